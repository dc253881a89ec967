/*
 * Describes each storage volume as one line of text giving path, primary, removable, emulated,
 * state and description. The text is empty below API 24, and any failure is printed and ends the
 * listing with what was built so far.
 */
package app.export3;

import android.content.Context;
import android.os.Build;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.File;
import java.util.List;

class StorageInfo {
    public static String describeStorageVolumes(Context context) {
        StringBuilder builder = new StringBuilder();
        try {
            // StorageManager.getStorageVolumes needs API 24.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
                List<StorageVolume> volumes = sm.getStorageVolumes();
                for (StorageVolume volume : volumes) {
                    File directory = null;
                    // StorageVolume.getDirectory needs API 30; on older releases the path is
                    // written as an empty string.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        directory = volume.getDirectory();
                    }
                    builder.append("StorageVolume");
                    builder.append(", Path: ")
                            .append(directory != null ? directory.getPath() : "");
                    builder.append(", Primary: ").append(volume.isPrimary());
                    builder.append(", Removable: ").append(volume.isRemovable());
                    builder.append(", Emulated: ").append(volume.isEmulated());
                    builder.append(", State: ").append(volume.getState());
                    builder.append(", Description: ").append(volume.getDescription(context));
                    builder.append("\n");
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return builder.toString();
    }
}
