package app.ui3

import android.view.View
import app.util2.ClickThrottle

/** Runs the action on a click of this view, at most once a second. */
fun View.setThrottledClick(action: (View) -> Unit) {
    ClickThrottle.throttleClicks(this).subscribe { action(it) }
}
