/*
 * Shows a bottom-anchored feedback sheet where the user picks preset tags and types a message,
 * then hands the combined text to a chooser intent. showFeedbackDialog uses a persisted call count
 * to decide whether to show at all, then inflates the layout and finds its views. Only if every
 * one of those views is present does it wire the tag list, send-button enabling, scrolling and
 * click handlers. The send handler maps the selected tag positions back to strings and calls
 * sendFeedbackEmail, which assembles the body, title and device info into the intent.
 */
package app.ui3;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.jalralin.instashot.FileProvider;
import com.jalralin.instashot.MainActivity;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import app.export.AppState;
import app.image.GlLog;
import app.log.AppLogger;
import app.util2.AppDiagnostics;
import app.util2.AppUtils;
import strings.StringDecoder;

import slideshow.videomaker.music.photoslideshow.R;

public class FeedbackDialog {
    private static void onDialogDismissed(AppCompatActivity activity, DialogInterface dialogInterface) {
        // Called on dismiss with 0, the value of View.VISIBLE, undoing the 8 (View.GONE) passed
        // when the dialog opened; other activity types are left alone.
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).setItemVisibility(2, 0);
        }
    }

    /**
     * Logs an analytics event, reveals the first view and marks the second as selected; the third
     * argument is the clicked view and is not used.
     */
    private static void showTagPanel(View view, View view2, View view3) {
        AppLogger.sendEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        view.setVisibility(View.VISIBLE);
        view2.setSelected(true);
    }

    /**
     * Logs an event, then hides the first panel and shows the second in its place.
     */
    private static void swapPanels(View view, View view2, View view3) {
        AppLogger.sendEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        view.setVisibility(View.GONE);
        view2.setVisibility(View.VISIBLE);
    }

    private static void dismissDialog(AlertDialog dialog, View view) {
        dialog.dismiss();
    }

    private static void submitFeedback(EditText editText, TagFlowLayout tagFlowLayout, List list, AppCompatActivity activity, AlertDialog dialog, View view) {
        String message = editText.getText().toString();
        Set selectedList = tagFlowLayout.getSelectedList();
        // When the message is empty and no tag is selected, nothing happens and the dialog stays
        // open.
        if (!TextUtils.isEmpty(message) || !selectedList.isEmpty()) {
            ArrayList arrayList = new ArrayList(selectedList.size());
            Iterator it = selectedList.iterator();
            while (true) {
                if (it.hasNext()) {
                    // getSelectedList holds adapter positions, so each one is looked up in the
                    // same list the adapter was built from; for example, position 2 gives the
                    // third tag string.
                    arrayList.add((String) list.get(((Integer) it.next()).intValue()));
                } else {
                    sendFeedbackEmail(activity, arrayList, message, null);
                    dialog.dismiss();
                    break;
                }
            }
        }
    }

    public static void showFeedbackDialog(AppCompatActivity activity, String str) {
        int showCount = PrefsHelper.getShowCount();
        int newShowCount = showCount + 1;
        PrefsHelper.setShowCount(newShowCount);
        // The dialog shows only when the incremented count is 1 or less, or exactly 6: a stored 0
        // gives 1 and shows, 3 gives 4 and is skipped, 5 gives 6 and shows, and 6 gives 7 and only
        // logs.
        if (!(newShowCount > 1 && newShowCount < 6) && newShowCount <= 6) {
            AppState.lastSeen.remove(str);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity).setView(R.layout.im)
                    .setOnDismissListener(dialogInterface -> onDialogDismissed(activity, dialogInterface));
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).setItemVisibility(2, 8);
            }
            // Views are looked up only after show(), which creates the dialog content; lookups
            // made before the dialog is created return null.
            AlertDialog dialog = builder.show();
            Window window = dialog.getWindow();
            // Zero decor padding, MATCH_PARENT width and bottom gravity together make the dialog a
            // full-width sheet along the bottom edge of the screen.
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.getDecorView().setBackground(activity.getResources().getDrawable(R.drawable.a8s));
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(attributes);
            window.setGravity(Gravity.BOTTOM);
            View findViewById = dialog.findViewById(R.id.ags);
            View findViewById2 = dialog.findViewById(R.id.ahd);
            View findViewById3 = dialog.findViewById(R.id.a7x);
            View findViewById4 = dialog.findViewById(R.id.a7w);
            View findViewById5 = dialog.findViewById(R.id.p9);
            TagFlowLayout tagFlowLayout = (TagFlowLayout) dialog.findViewById(R.id.qj);
            EditText editText = (EditText) dialog.findViewById(R.id.p_);
            View findViewById6 = dialog.findViewById(R.id.wx);
            TextView findViewById7 = (TextView) dialog.findViewById(R.id.ab4);
            // If any view is missing, the dialog still shows but no tags or handlers are wired.
            if (findViewById != null && findViewById2 != null && findViewById5 != null && tagFlowLayout != null && editText != null && findViewById6 != null && findViewById7 != null && findViewById4 != null && findViewById3 != null) {
                List<String> asList = Arrays.asList(activity.getResources().getStringArray(R.array.f));
                tagFlowLayout.setAdapter(new TagAdapter<String>(asList) {
                    @Override
                    public View getView(FlowLayout itemViewHolder, int position, String text) {
                        TextView textView = (TextView) View.inflate(activity, R.layout.g_, null);
                        textView.setText(text);
                        return textView;
                    }
                });
                // The send button starts disabled with a decoded color, and the text watcher below
                // toggles it.
                findViewById7.setEnabled(false);
                findViewById7.setTextColor(Color.parseColor(StringDecoder.decode("", "")));
                View.OnTouchListener touchListener = new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        if (!editText.hasFocus()) {
                            return false;
                        }
                        // While the field has focus, the parent is asked not to intercept touches,
                        // so drags inside the field reach the field.
                        view.getParent().requestDisallowInterceptTouchEvent(true);
                        // Masking with 255 keeps the action code, and 8 is
                        // MotionEvent.ACTION_SCROLL, for which interception is allowed again and
                        // the event is consumed. All other actions return false, so the EditText
                        // still handles them.
                        if ((motionEvent.getAction() & 255) != 8) {
                            return false;
                        }
                        view.getParent().requestDisallowInterceptTouchEvent(false);
                        return true;
                    }
                };
                editText.setOnTouchListener(touchListener);
                TextWatcher textWatcher = new TextWatcher() {
                    @Override
                    public void afterTextChanged(Editable editable) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                        String charSequence2 = charSequence.toString();
                        // The button is enabled exactly when the text is non-empty, so selecting
                        // tags alone never enables sending.
                        findViewById7.setEnabled(charSequence2.length() > 0);
                        findViewById7.setTextColor(Color.parseColor(charSequence2.length() > 0
                                ? StringDecoder.decode("", "") : StringDecoder.decode("", "")));
                    }
                };
                editText.addTextChangedListener(textWatcher);
                findViewById.setOnClickListener(v -> showTagPanel(findViewById5, findViewById, v));
                findViewById2.setOnClickListener(v -> swapPanels(findViewById4, findViewById3, v));
                findViewById6.setOnClickListener(v -> dismissDialog(dialog, v));
                findViewById7.setOnClickListener(v -> submitFeedback(editText, tagFlowLayout, asList, activity, dialog, v));
                return;
            }
            return;
        }
        GlLog.logMessage(StringDecoder.decode("", "") + newShowCount);
    }

    public static void sendFeedbackEmail(AppCompatActivity activity, List<String> tags, String message, List<String> attachmentPaths) {
        String string = activity.getString(R.string.h7);
        StringBuilder sb = new StringBuilder();
        // Each tag is followed by a separator constant, and another separator comes before the
        // message.
        for (String tag : tags) {
            sb.append(tag);
            sb.append(StringDecoder.decode("", ""));
        }
        StringBuilder sb2 = new StringBuilder();
        sb2.append(sb.toString());
        sb2.append(StringDecoder.decode("", ""));
        sb2.append(message);
        // The body goes through AppUtils.buildFeedbackBody and then has device information
        // appended by AppDiagnostics.
        CharSequence buildFeedbackBody = AppUtils.buildFeedbackBody(activity, sb2.toString());
        String appendDeviceInfo = AppDiagnostics.appendDeviceInfo(activity, buildFeedbackBody.toString());
        // Locale.ENGLISH keeps the formatting independent of the device locale; the title combines
        // the app-name string with the version name.
        String format = String.format(Locale.ENGLISH, StringDecoder.decode("", ""), new Object[]{string, AppUtils.getVersionNameOrEmpty(activity)});
        Intent intent = new Intent(StringDecoder.decode("", ""));
        intent.setType(StringDecoder.decode("", ""));
        intent.putExtra(StringDecoder.decode("", ""), new String[]{StringDecoder.decode("", "")});
        // The same formatted text is put as an extra and reused as the chooser title.
        intent.putExtra(StringDecoder.decode("", ""), format);
        intent.putExtra(StringDecoder.decode("", ""), appendDeviceInfo);
        ArrayList arrayList = new ArrayList();
        if (attachmentPaths != null && attachmentPaths.size() > 1) {
            for (String filePath : attachmentPaths) {
                arrayList.add(FileProvider.getUriForFile(activity, new File(filePath)));
            }
        }
        if (!arrayList.isEmpty()) {
            intent.putParcelableArrayListExtra(StringDecoder.decode("", ""), arrayList);
        }
        // When AppUtils reports the target app as enabled, the intent is pinned to one package and
        // started with FLAG_ACTIVITY_NEW_TASK; otherwise the chooser offers every matching app.
        if (AppUtils.isTargetAppEnabled(activity)) {
            intent.setPackage(StringDecoder.decode("", ""));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        activity.startActivity(Intent.createChooser(intent, format));
    }
}
