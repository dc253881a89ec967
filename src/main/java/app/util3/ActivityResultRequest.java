/*
 * Subclass of BaseShareHelper that adds no behaviour of its own: the constructor passes every
 * argument up unchanged, and onActivityResult only forwards to the superclass.
 */
package app.util3;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

public class ActivityResultRequest extends BaseShareHelper {
    public ActivityResultRequest(AppCompatActivity activity, ShareCallback shareCallback, String projectId,String metaPath) {
        super(activity, shareCallback, projectId,metaPath);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
