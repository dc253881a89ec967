/*
 * Gives every custom-view tab of a TabLayout the same width: the widest label, measured with its
 * TextView's paint, plus start and end padding. Text and styling must be final before the call,
 * because widths are read from the current values.
 */
package app.util3;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.hjq.toast.R;

public class TabWidthUtils {

    public static float measureTextWidth(TextView textView, String text) {
        return textView.getPaint().measureText(text);
    }

    public static void equalizeTabWidths(TabLayout tabLayout) {
        // Step 1: 测量所有 tab 中最长文字（含 padding）的宽度
        float maxTextWidth = 0f;

        int tabCount = tabLayout.getTabCount();
        for (int i = 0; i < tabCount; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            // Tabs without a custom view, or without an R.id.text TextView, are left out of the
            // maximum.
            if (tab == null || tab.getCustomView() == null) continue;

            TextView textView = (TextView) tab.getCustomView().findViewById(R.id.text);
            if (textView == null) continue;

            float textWidth = measureTextWidth(textView, textView.getText().toString());
            float paddingWidth = (float) textView.getPaddingStart() + textView.getPaddingEnd();
            float totalWidth = textWidth + paddingWidth;

            if (totalWidth > maxTextWidth) {
                maxTextWidth = totalWidth;
            }
        }

        // Step 2: 给所有 tab 设置一样的宽度
        for (int i = 0; i < tabCount; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab == null || tab.getCustomView() == null) continue;

            View customView = tab.getCustomView();
            ViewGroup.LayoutParams params = customView.getLayoutParams();
            // The width is truncated to int, so 120.8 becomes 120, and it stays 0 if no label was
            // measured. Tabs without a TextView still receive this width.
            params.width = (int) maxTextWidth;
            customView.setLayoutParams(params);
        }

    }
}
