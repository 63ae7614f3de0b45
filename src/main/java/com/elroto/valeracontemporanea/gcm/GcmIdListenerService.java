/*
 * When the instance ID token is refreshed, starts RegistrationIntentService, which fetches the new
 * token and sends it through Contentor if it changed.
 */
package com.elroto.valeracontemporanea.gcm;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class GcmIdListenerService extends InstanceIDListenerService {
	
	Context context;
	
	@Override
	public void onTokenRefresh() {
		Intent intent = new Intent(this, RegistrationIntentService.class);
		startService(intent);
    }
}
