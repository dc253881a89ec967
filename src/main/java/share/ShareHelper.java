/*
 * Builds one ACTION_SEND or ACTION_SEND_MULTIPLE intent per call and routes it through send, which
 * sets the mime type, the receiver and the read grant. Files go out as content uris from
 * UriUtils.fromFile rather than as raw paths. A failed launch is caught and shown as a toast that
 * names the target's label.
 */
package share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.util2.AppToast;
import sharing.UriUtils;
import slideshow.videomaker.music.photoslideshow.R;

/**
 * Sends a text, a file or several files to one app: to the given activity, or else to the
 * given package.
 */
public class ShareHelper {
    /**
     * When true, every sent intent carries FLAG_GRANT_READ_URI_PERMISSION so the receiving app may
     * open the content uris.
     */
    private final boolean grantReadPermission;
    private final Activity activity;

    public ShareHelper(boolean grantReadPermission, Activity activity) {
        this.grantReadPermission = grantReadPermission;
        this.activity = activity;
    }

    public void share(ComponentName component, String label, String packageName, String mimeType, String filePath) {
        if (TextUtils.isEmpty(filePath)) return;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, UriUtils.fromFile(new File(filePath)));
        send(intent, component, label, packageName, mimeType);
    }

    public void shareText(ComponentName component, String label, String packageName, String mimeType, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        send(intent, component, label, packageName, mimeType);
    }

    public void shareImages(ComponentName component, String label, String packageName, String mimeType, List<String> paths) {
        // A null or empty list does nothing, and a single path goes through share as ACTION_SEND.
        // Each entry of a longer list must be non-null, since new File(null) throws.
        if (paths == null || paths.isEmpty()) return;
        if (paths.size() == 1) {
            share(component, label, packageName, mimeType, paths.get(0));
            return;
        }
        ArrayList<Uri> uris = new ArrayList<>(paths.size());
        for (String path : paths) {
            uris.add(UriUtils.fromFile(new File(path)));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        send(intent, component, label, packageName, mimeType);
    }

    private void send(Intent intent, ComponentName component, String label, String packageName, String mimeType) {
        intent.setType(mimeType);
        // An explicit component wins over the package. With neither, the intent stays implicit and
        // the system resolves the receiver.
        if (component != null) {
            intent.setComponent(component);
        } else if (!TextUtils.isEmpty(packageName)) {
            intent.setPackage(packageName);
        }
        if (grantReadPermission) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            AppToast.showText(activity, activity.getString(R.string.aw, label));
        }
    }
}
