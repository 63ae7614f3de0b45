/*
 * Runs on the IntentService worker thread. It fetches the instance ID token for the sender in
 * R.string.g_app_id and passes it to Contentor only when it differs from the token stored in
 * preferences.
 */
package com.elroto.valeracontemporanea.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.elroto.valeracontemporanea.R;
import com.elroto.valeracontemporanea.config.Preferences;
import com.elroto.valeracontemporanea.webApi.Contentor;
import com.google.android.gms.iid.InstanceID;

public class RegistrationIntentService extends IntentService {


    private static final String TAG = "RegIntentService";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    public void onHandleIntent(Intent intent) {

        // Aqui retornamos nuestro key GCM que te da nuestro proyecto de la consola
        InstanceID instanceID = InstanceID.getInstance(this);
        // getToken can block and throw; any failure here is only logged, and this class writes
        // nothing to preferences.
        try {
            String token = instanceID.getToken(getString(R.string.g_app_id),
                    "GCM", null);
            Log.d(TAG, token);

            String gcmToken = Preferences.readStringConfig(getBaseContext(),
                    "Preferences.gcm_token");

            // If nothing is stored, the token cannot equal it, so the token is sent.
            if(!token.equals(gcmToken)) {
                // llamamos la api del contentor
                Contentor c = new Contentor(getBaseContext());
                c.registerGcm(token);
            } else {
                Log.d(TAG, "equal tokens");
            }
        } catch(Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
        }
    }
}
