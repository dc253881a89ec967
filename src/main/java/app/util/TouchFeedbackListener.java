/*
 * Touch listener that dims a view tree while it is pressed and restores it on release or cancel.
 * applyTouchState recurses into every descendant before handling the view itself. On down it sets
 * each TextView's text alpha and each ImageView's alpha to 51 of 255 (20%), and on up or cancel it
 * sets them back to 255.
 */
package app.util;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.MotionEventCompat;

public class TouchFeedbackListener implements View.OnTouchListener {
    private void applyTouchState(View v, MotionEvent event) {
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                applyTouchState(((ViewGroup) v).getChildAt(i), event);
        }

        // Other actions, such as move, leave the views unchanged.
        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_DOWN: {
                if (v instanceof TextView) {
                    // Only alpha changes and the current RGB is kept. Release sets full opacity,
                    // not the alpha the text had before.
                    int textColor = ((TextView) v).getCurrentTextColor();
                    ((TextView) v).setTextColor(Color.argb(51,
                            Color.red(textColor),
                            Color.green(textColor),
                            Color.blue(textColor)));
                } else if (v instanceof ImageView) {
                    ((ImageView)v).setAlpha(51);
                }
                break;

            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (v instanceof TextView) {
                    int textColor =((TextView)v).getCurrentTextColor();
                    ((TextView) v).setTextColor(Color.argb(255,
                            Color.red(textColor),
                            Color.green(textColor),
                            Color.blue(textColor)));
                }else if (v instanceof ImageView) {
                    ((ImageView)v).setAlpha(255);
                }
                break;
            }
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        applyTouchState(v, event);
        // Returning false leaves the touch unconsumed, so the view's own press and click handling
        // still runs.
        return false;
    }
}
