/*
 * Dims views while they are pressed. onTouch passes each event to applyTouchAlpha, which first
 * recurses into every ViewGroup child. On down it sets TextView text alpha or ImageView alpha to
 * 51 of 255 (20%), and on up or cancel it restores 255.
 */
package app.util;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.MotionEventCompat;

public class TouchAlphaListener implements View.OnTouchListener {
	private void applyTouchAlpha(View v, MotionEvent event) {
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup)v).getChildCount(); i++) {
				View child = ((ViewGroup)v).getChildAt(i);
				applyTouchAlpha(child, event);
			}
		}

		// Other actions, such as MOVE, change nothing. Only the alpha channel is replaced and RGB
		// is kept, so a text color that had its own alpha comes back fully opaque.
		switch (MotionEventCompat.getActionMasked(event)) {
			case MotionEvent.ACTION_DOWN: {
				if(v instanceof TextView) {
					TextView textView = (TextView)v;
					int color = textView.getCurrentTextColor();
					textView.setTextColor(Color.argb(51, Color.red(color), Color.green(color), Color.blue(color)));
				} else if(v instanceof ImageView) {
					((ImageView)v).setAlpha(51);
				}
				break;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
				if(v instanceof TextView) {
					TextView textView = (TextView)v;
					int color = textView.getCurrentTextColor();
					textView.setTextColor(Color.argb(255, Color.red(color), Color.green(color), Color.blue(color)));
				} else if(v instanceof ImageView) {
					((ImageView)v).setAlpha(255);
				}
				break;
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		applyTouchAlpha(v, event);
		// Returning false leaves the event unconsumed, so the view's own click handling still
		// runs.
		return false;
	}
}
