/*
 * Activity base that, after the parent setup, copies the application debug flag into the static
 * DEBUG and clears the static isauto2k, which every screen built on the parent class shares.
 */
package com.cyrotor.android.lib;

import android.os.Bundle;

import id.co.cyrotor.ai.dev1.global.AstraApplication;

public class AWOBasicActivity extends AstraBasicActivity{
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		DEBUG = AstraApplication.DEBUG;
		isauto2k = false;
    }
}
