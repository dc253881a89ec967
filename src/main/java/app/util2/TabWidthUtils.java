/*
 * Gives every tab's custom view the same width, set to the widest text-plus-padding found among
 * them. A first pass measures each custom view's R.id.text label, and a second pass writes that
 * maximum into every custom view's layout params.
 */
package app.util2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.hjq.toast.R;

public class TabWidthUtils {

    public static float measureTextWidth(TextView view, String textString) {
        return view.getPaint().measureText(textString);
    }

    public static void equalizeTabWidths(TabLayout tabLayout) {
        int tabCount = tabLayout.getTabCount();
        float maxWidth = 0;

        for (int i = 0; i < tabCount; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                View customView = tab.getCustomView();
                if (customView != null) {
                    TextView textView = customView.findViewById(R.id.text);

                    if (textView != null) {
                        float textWidth = measureTextWidth(textView, textView.getText().toString());
                        // For example, text measured at 120.4 px with 16 px start and end padding
                        // gives 152.4, which becomes the new maximum if it beats earlier tabs.
                        float totalWidth = textWidth + (textView.getPaddingStart() + textView.getPaddingEnd());
                        if (totalWidth > maxWidth) {
                            maxWidth = totalWidth;
                        }
                    }
                }
            }
        }

        for (int i = 0; i < tabCount; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                View customView = tab.getCustomView();
                if (customView != null) {
                    ViewGroup.LayoutParams layoutParams = customView.getLayoutParams();
                    // The cast truncates, so 152.4 becomes 152; if no tab had a text view,
                    // maxWidth stays 0 and every custom view gets width 0.
                    layoutParams.width = (int) maxWidth;
                    customView.setLayoutParams(layoutParams);
                }
            }
        }
    }
}
