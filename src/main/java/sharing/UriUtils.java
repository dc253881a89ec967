package sharing;

import android.net.Uri;

import com.jalralin.instashot.FileProvider;
import com.jalralin.instashot.InstashotApplication;

import java.io.File;

/** Content uris that other apps may read, for files of this app. */
public final class UriUtils {
    private UriUtils() {
    }

    public static Uri fromFile(File file) {
        return FileProvider.getUriForFile(InstashotApplication.getAppContext(), file);
    }
}
