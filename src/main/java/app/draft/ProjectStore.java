/*
 * Loads and saves one project's JSON at a fixed path into a data object that the subclass creates.
 * The constructor fails if createInstance returns null, so data is never null afterwards.
 * loadFromFile reads the text, parses it into data, then applies version upgrades. Item totals
 * from the shared ItemManager are compared with a count stored in preferences to decide
 * compatibility. Writes go to a temporary file first and are then copied to the destination.
 */
package app.draft;

import android.content.Context;
import android.text.TextUtils;

import app.draft2.ItemConfig;
import app.export.AppPrefs;
import app.graphic.edit.ItemSnapshot;
import app.graphic.edit.ItemSnapshotUtils;
import app.settings.AppPreferences;
import app.util.AppLog;
import app.util.FileUtils2;
import app.util2.AppUtils;

import com.jalralin.graphicproc.graphicsitems.GraphicItem;
import com.jalralin.graphicproc.graphicsitems.ImageItem;
import com.jalralin.graphicproc.graphicsitems.StickerItem;
import com.jalralin.graphicproc.graphicsitems.ItemManager;
import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.jalralin.instashot.common.TimelineSnapshot;
import com.google.gson.Gson;

import strings.StringDecoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Iterator;
import java.util.List;

public abstract class ProjectStore<T extends ItemConfig> {

    private static final String LOG_TAG = StringDecoder.decode("", "");
    T data;
    ItemManager itemManager;
    int version;
    Gson gson;
    String path;
    Context context;

    ProjectStore(Context context, String path) {
        gson = new Gson();
        this.context = context;
        this.path = path;
        // The store's own version, passed to applyItem as the project version and used as the
        // threshold in isVersionValid.
        version = 0x50d;
        data = createInstance();
        itemManager = ItemManager.getInstance(this.context);

        if (data == null) {
            throw new IllegalStateException(StringDecoder.decode("", ""));
        }
    }

    private int countItems() {
        return getItemTotal();
    }

    private int getGcItemCount(Context context) {
        return AppPreferences.getItemCountForVideoGc(context);
    }

    /**
     * An item is dropped when any one of the three snapshot checks matches it.
     */
    private boolean isRemovableItem(GraphicItem item) {
        return ItemSnapshotUtils.hasEmptySize(item) ||
                ItemSnapshotUtils.isUriValid(item) ||
                ItemSnapshotUtils.hasInvalidPath(item);
    }

    /**
     * Uses the iterator's remove so items can be deleted safely while the list is being walked.
     */
    private void removeInvalidItems(List<? extends GraphicItem> itemList) {
        Iterator<? extends GraphicItem> iterator = itemList.iterator();
        while (iterator.hasNext()) {
            GraphicItem item = iterator.next();
            if (isRemovableItem(item)) {
                iterator.remove();
                AppLog.error(LOG_TAG, StringDecoder.decode("", "") + item);
            }
        }
    }

    private void applyItem(T item, int appVersion, int projectVersion) {
        if (item != null) {
            item.applyToItems(item, appVersion, projectVersion);
        }
    }

    public abstract T createInstance();

    /**
     * Only a DraftOpener records the current item total. Every other subclass does nothing here,
     * and the method always returns true.
     */
    public boolean writeVersion(TimelineSnapshot snapshot) throws IOException {
        if (this instanceof DraftOpener) {
            int count = getItemTotal();
            AppPrefs.setItemCountForVideoGc(context, count);
        }
        return true;
    }

    public void deleteFile() {
        FileUtils2.deleteFilePath(path);
        AppLog.error(LOG_TAG, StringDecoder.decode("", "") + path);
    }

    /**
     * Returns false when no count was stored (-1) or when the stored count equals the current
     * total. For example, stored 5 against a current 7 returns true.
     */
    public boolean isCompatible(Context context) {
        int gcItemCount = getGcItemCount(context);
        if (gcItemCount == -1) {
            AppLog.error(LOG_TAG, StringDecoder.decode("", "") + gcItemCount);
            return false;
        }

        int itemTotal = countItems();
        if (gcItemCount == itemTotal) {
            AppLog.error(LOG_TAG, StringDecoder.decode("", "") + gcItemCount + StringDecoder.decode("", "") + itemTotal);
            return false;
        }

        AppLog.error(LOG_TAG, StringDecoder.decode("", ""));
        return true;
    }

    void cleanupItems(ItemSnapshot snapshot, int appVersion, int projectVersion) {
        // Applies only to app versions 249 to 253 inclusive, since both bounds are exclusive.
        // Outside that range nothing is removed or logged.
        if (appVersion > 0xf8 && appVersion < 0xfe) {
            List<TextItem> videos = snapshot.textItems;
            if (videos != null) {
                removeInvalidItems(videos);
            }

            List<StickerItem> images = snapshot.images;
            if (images != null) {
                removeInvalidItems(images);
            }

            List<ImageItem> texts = snapshot.videos;
            if (texts != null) {
                removeInvalidItems(texts);
            }
            AppLog.error(LOG_TAG, StringDecoder.decode("", "") + appVersion + StringDecoder.decode("", "") + projectVersion);
        }
    }

    public T getItem() {
        return data;
    }

    /**
     * Sums the secondary, primary and subtitle counts from the shared ItemManager, so the value
     * reflects global editor state and not this file.
     */
    int getItemTotal() {
        return itemManager.getSecondaryItemCount() + itemManager.getPrimaryItemCount() + itemManager.getSubtitleItemCount();
    }

    boolean isVersionValid() {
        // Only a version strictly greater than the store's own version passes. An equal version
        // returns false.
        return data != null && data.version > 0x50d;
    }

    /**
     * Returns 1 on success, -2000 when the file is missing or empty, and -2001 when parsing fails.
     * Upgrades run only after a successful parse, using the file's version and the store's
     * version.
     */
    public int loadFromFile() {
        String fileContent = FileUtils2.readFileText(path);
        if (TextUtils.isEmpty(fileContent)) {
            AppLog.error(LOG_TAG, StringDecoder.decode("", ""));
            return -2000;
        }

        if (data.loadJson(context, fileContent)) {
            applyItem(data, data.version, version);
            return 1;
        }

        AppLog.error(LOG_TAG, StringDecoder.decode("", ""));
        return -2001;
    }

    void deselectItems(ItemSnapshot snapshot) {
        List<ImageItem> textItems = snapshot.videos;
        if (textItems == null) {
            return;
        }

        for (GraphicItem item : textItems) {
            item.setSelected(false);
        }
    }

    /**
     * The content is fully written and the writer closed before anything is copied. If the write
     * throws, the exception propagates and the destination is left untouched.
     */
    public void writeToFile(String destinationPath, String content) throws IOException {
        String tempDir = AppUtils.getLogDir(context);
        String prefix = StringDecoder.decode("", "");
        File tempFile = FileUtils2.createTimestampTempFile(tempDir, prefix);

        FileOutputStream fos = new FileOutputStream(tempFile);
        OutputStreamWriter writer = new OutputStreamWriter(fos);
        try {
            writer.write(content);
        } finally {
            writer.close();
        }

        FileUtils2.copyFile(tempFile.getPath(), destinationPath);
    }
}
