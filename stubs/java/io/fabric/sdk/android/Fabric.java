package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the crash reporting framework (not served): with() starts the given kits, which
 * here only records that they were started.
 */
public class Fabric {

    public static Fabric with(Context context, Object... kits) {
        for (Object kit : kits) {
            Log.d("Fabric", "started " + kit.getClass().getSimpleName());
        }
        return new Fabric();
    }
}
