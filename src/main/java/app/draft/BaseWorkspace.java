/*
 * Loads, upgrades, saves and deletes one draft stored as JSON at draftPath, holding the project
 * profile that subclasses build through createProfile. openWorkspace reads the file into the
 * profile and upgrades it to the version set in the constructor, while saveProfile writes new JSON
 * through a cache file and a rename. saveEditInfo records the graphic-item count from the shared
 * GraphicItemStore, and shouldRestoreFromGc compares that stored count with the live one to decide
 * whether the editor scene must be restored. repairLegacyItems strips unusable items from restored
 * lists for a narrow range of old versions.
 */
package app.draft;

import android.content.Context;
import android.text.TextUtils;

import alrevia.ItemRestoreHelper;
import alrevia.ItemRestoreInfo;
import app.profile.TemplateConfig;
import app.settings.AppPreferences;
import app.util.FileUtils;
import app.util.FileUtils2;
import app.util.Logger;
import app.util3.AppUtils;
import com.jalralin.graphicproc.graphicsitems.GraphicItem;
import com.jalralin.graphicproc.graphicsitems.GraphicItemStore;
import com.jalralin.graphicproc.graphicsitems.ImageItem;
import com.jalralin.graphicproc.graphicsitems.StickerItem;
import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.jalralin.instashot.common.Project;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Iterator;
import java.util.List;

public abstract class BaseWorkspace<T extends TemplateConfig> {
    String draftPath;
    Context context;
    int currentVersion;
    T profile;
    Gson gson;
    GraphicItemStore itemCounter;

    /**
     * createProfile is called here, before subclass fields are initialised; a null result aborts
     * construction with IllegalStateException.
     */
    BaseWorkspace(Context context, String draftPath) {
        this.gson = new Gson();
        this.context = context;
        this.draftPath = draftPath;
        this.currentVersion = 1293;
        this.profile = createProfile();
        this.itemCounter = GraphicItemStore.getInstance(this.context);
        if (this.profile == null) {
            throw new IllegalStateException("You have to create one project profile");
        }
    }

    abstract public T createProfile();

    public void deleteDraft() {
        FileUtils2.deleteFilePath(draftPath);
        Logger.error("BaseWorkspace", "delete draft " + draftPath);
    }

    private int currentItemCount() {
        return this.countItems();
    }

    private int getGcItemCount(Context context) {
        return AppPreferences.getItemCountForVideoGc(context);
    }

    /**
     * An item is invalid if any one of ItemRestoreHelper's empty-size, hasValidEmptyText or
     * empty-font checks holds.
     */
    private boolean isInvalidTextItem(GraphicItem item) {
        return ItemRestoreHelper.hasEmptySize(item) || ItemRestoreHelper.hasValidEmptyText(item) || ItemRestoreHelper.hasEmptyFont(item);
    }

    /**
     * Removes through the iterator, so the list must support removal; a fixed-size or unmodifiable
     * list would throw.
     */
    private void removeInvalidTextItems(List<? extends GraphicItem> items) {
        Iterator<? extends GraphicItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            GraphicItem item = iterator.next();
            if (isInvalidTextItem(item)) {
                iterator.remove();
                Logger.error("BaseWorkspace", "removeInvalidTextItem: remove item=" + item);
            }
        }
    }

    private void applyProfileUpdate(T profile, int oldVersion, int version) {
        if (profile != null) {
            profile.upgradeConfigs(profile, oldVersion, version);
        }
    }

    /**
     * Only a VideoWorkspace records its item count for the later comparison in
     * shouldRestoreFromGc; the method itself reports success in every case.
     */
    public boolean saveEditInfo(Project editInfo) throws IOException {
        if (this instanceof VideoWorkspace) {
            AppPreferences.setItemCountForVideoGc(context, this.countItems());
        }
        return true;
    }

    public boolean shouldRestoreFromGc(Context context) {
        // A stored count of -1 means no count was recorded, so nothing is restored. Otherwise any
        // difference from the live count, for example 5 stored against 0 now, triggers a restore.
        int itemCountForGc = this.getGcItemCount(context);
        String message;
        if (itemCountForGc == -1) {
            message = "From Gc: There is no need to restore the editor scene, No Gc occurred, itemCountForGc=" + itemCountForGc;
            Logger.error("BaseWorkspace", message);
            return false;
        }
        int itemCountForCurrent = this.currentItemCount();
        if (itemCountForGc != itemCountForCurrent) {
            Logger.error("BaseWorkspace", "From Gc: restore editor workspace from Gc");
            return true;
        }
        message = "From Gc: There is no need to restore the editor scene, No Gc occurred, itemCountForGc=" + itemCountForGc + ", itemCountForCurrent=" + itemCountForCurrent;
        Logger.error("BaseWorkspace", message);
        return false;
    }

    void repairLegacyItems(ItemRestoreInfo restoreEditItemInfo, int oldVersion, int version) {
        // Repairs only drafts whose saved version lies between 249 and 253 inclusive: oldVersion
        // 250 is repaired, while 248 and 254 return at once.
        if (oldVersion <= 248 || oldVersion >= 254) return;

        List<TextItem> textItems = restoreEditItemInfo.textItems;
        if (textItems != null) {
            removeInvalidTextItems(textItems);
        }

        List<StickerItem> stickerItems = restoreEditItemInfo.stickerItems;
        if (stickerItems != null) {
            removeInvalidTextItems(stickerItems);
        }

        List<ImageItem> animationItems = restoreEditItemInfo.animationItems;
        if (animationItems != null) {
            removeInvalidTextItems(animationItems);
        }
        Logger.error("BaseWorkspace", "fxied, oldVersion:" + oldVersion + " newVersion:" + version);
    }

    public T getProfile() {
        return this.profile;
    }

    int countItems() {
        // Sums the sticker, text and overlay counts from the shared store; this is the value saved
        // by saveEditInfo and compared in shouldRestoreFromGc.
        return this.itemCounter.getStickerItemCount() + this.itemCounter.getTextItemCount() + this.itemCounter.getOverlayItemCount();
    }

    boolean isVersionAboveCurrent() {
        // Compares against the same constant 1293 that the constructor stores in currentVersion; a
        // null profile also gives false.
        return this.profile != null && this.profile.version > 1293;
    }

    /**
     * Returns 1 on success, -2000 when the file text is missing or empty, and -2001 when
     * checkResource rejects the JSON. The upgrade runs only after a successful load, from the
     * version read from the file up to currentVersion.
     */
    public int openWorkspace() {
        String jsonConfig = FileUtils2.readFileText(this.draftPath);

        if (TextUtils.isEmpty(jsonConfig)) {
            Logger.error("BaseWorkspace", "No workspace config json");
            return -2000;
        }
        if (this.profile.checkResource(context, jsonConfig)) {
            this.applyProfileUpdate(this.profile, this.profile.version, this.currentVersion);
            return 1;
        }
        Logger.error("BaseWorkspace", "Open workspace failed");
        return -2001;
    }

    void deselectItems(ItemRestoreInfo itemInfo) {
        // Clears the selection flag only on animation items; a null list is left alone.
        List<ImageItem> animationItems = itemInfo.animationItems;

        if (animationItems == null) return;
        for (GraphicItem item : animationItems) {
            item.setSelected(false);
        }
    }

    public void saveProfile(String destPath, String templateJson) throws IOException {
        // Writes the JSON to a timestamped file in the cache directory first, and renames it onto
        // destPath only after the writer has closed, so a failed write leaves destPath untouched.
        // The writer uses the platform default charset.
        File stagingFile = FileUtils2.createTimestampTempFile(AppUtils.getCacheDir(this.context), ".profile");
        FileOutputStream stream = new FileOutputStream(stagingFile);
        OutputStreamWriter writer = new OutputStreamWriter(stream);
        try {
            writer.write(templateJson);
        } finally {
            writer.close();
        }
        FileUtils2.renameFile(stagingFile.getPath(), destPath);
    }
}
