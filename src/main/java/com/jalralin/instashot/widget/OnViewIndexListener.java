/*
 * Callback that reports which indexed view was selected, along with its index.
 */
package com.jalralin.instashot.widget;

import android.view.View;

public interface OnViewIndexListener {
    void onViewIndexSelected(View v, int index);
}
