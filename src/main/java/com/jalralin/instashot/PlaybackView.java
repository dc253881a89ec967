package com.jalralin.instashot;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens: an AppCompatActivity that the splash, the language screen and
 * {@link PauseHookActivity} build on.
 */
public abstract class PlaybackView extends AppCompatActivity {
}
