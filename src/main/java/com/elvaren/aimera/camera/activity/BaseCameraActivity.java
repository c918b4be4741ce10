package com.elvaren.aimera.camera.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

/**
 * Base of the app's screens: the permission flow, and the app's default preferences.
 */
public class BaseCameraActivity extends PermissionActivity {

    protected SharedPreferences sharedPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These are separate from the "s_lumera" file. They are set only in onCreate, so
        // subclasses call super.onCreate before reading them.
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
    }
}
