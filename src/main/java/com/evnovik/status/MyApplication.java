/*
 * Loads a font from the app's assets when the application starts and keeps it in a static field
 * that other code can read.
 */
package com.evnovik.status;

import android.app.Application;
import android.graphics.Typeface;

public final class MyApplication extends Application {

	/**
	 * Stays null until onCreate has run.
	 */
	public static Typeface typeface;

	@SuppressWarnings("unused")
	public static final class Companion {

		private Companion() {
		}
	}

	public static final Companion companion = new Companion();

	@Override
	public void onCreate() {
		super.onCreate();
		typeface = Typeface.createFromAsset(getAssets(), "fonts/Chilanka-Regular.ttf");
	}
}
