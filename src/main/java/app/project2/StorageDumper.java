/*
 * Describes the device's storage volumes as text, one line per volume. Each line holds the
 * volume's directory path, its primary, removable and emulated flags, its state and its
 * description. ProjectBuilder stores the result as the project name. Any Throwable is caught and
 * printed, and the text appended before the failure is returned, which may be an empty string.
 */
package app.project2;

import android.content.Context;
import android.os.Build;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.File;
import java.util.List;

import strings.StringDecoder;

class StorageDumper {

    public static String describeVolumes(Context context) {
        File file;
        StringBuilder sb = new StringBuilder();
        try {
            StorageManager sm =
                    (StorageManager) context.getSystemService(StringDecoder.decode("", ""));
            List<StorageVolume> volumes = sm.getStorageVolumes();
            for (StorageVolume volume : volumes) {
                // StorageVolume.getDirectory exists only from API 30 (R). On older versions an
                // empty path is appended.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    file = volume.getDirectory();
                } else {
                    file = null;
                }
                sb.append(StringDecoder.decode("", ""));
                sb.append(StringDecoder.decode("", ""));
                sb.append(file != null ? file.getPath() : "");
                sb.append(
                        StringDecoder.decode(
                                "",
                                ""));
                sb.append(volume.isPrimary());
                sb.append(
                        StringDecoder.decode(
                                "",
                                ""));
                sb.append(volume.isRemovable());
                sb.append(StringDecoder.decode("", ""));
                sb.append(volume.isEmulated());
                sb.append(
                        StringDecoder.decode(
                                "",
                                ""));
                sb.append(volume.getState());
                sb.append(StringDecoder.decode("", ""));
                sb.append(volume.getDescription(context));
                sb.append("\n");
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return sb.toString();
    }
}
