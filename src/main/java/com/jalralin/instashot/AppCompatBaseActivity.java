/*
 * Base activity whose onCreate first records this activity through
 * InstashotApplication.initAppContext and passes it to AppInitializer.initActivity, and only then
 * calls the framework's onCreate.
 */
package com.jalralin.instashot;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.torsavia.slideshow.application.AppInitializer;

public abstract class AppCompatBaseActivity extends AppCompatActivity {
    protected void onCreate(Bundle savedInstanceState) {
        InstashotApplication.initAppContext(this);
        AppInitializer.initActivity(this);
        super.onCreate(savedInstanceState);
    }
}
