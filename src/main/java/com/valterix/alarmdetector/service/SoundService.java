/*
 * Declares an IntentService whose work handler ignores every intent it receives.
 */
package com.valterix.alarmdetector.service;

import android.app.IntentService;
import android.content.Intent;

public class SoundService extends IntentService {
	
	public SoundService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent arg0) {
	}

}
