package com.hp.marykay;

import android.app.Application;

import com.google.firebase.analytics.FirebaseAnalytics;

public class MaryKayApplication extends Application {
	public static FirebaseAnalytics mFirebaseAnalytics;

	@Override
	public void onCreate() {
		super.onCreate();
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
	}
}
