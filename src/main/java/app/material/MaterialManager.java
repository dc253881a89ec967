/*
 * Keeps the user's ordered, switchable list of material groups, builds from it the flat list of
 * resources to show, and downloads single resources with progress tracking. The cache pairs
 * MaterialItem entries with the MediaSection groups they name by id. Each entry holds a group id,
 * a state and, through its list position, an order, and the entries are stored in AppPrefs as
 * JSON. fetchMaterials and getMaterialPosition answer from the cache when it has sections.
 * Otherwise they rebuild a cache on a background thread, copy it into the shared one on the main
 * thread, and then answer. Downloads are tracked by resource id, and their events reach every
 * registered MaterialListener.
 */
package app.material;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import androidx.core.util.Consumer;

import com.jalralin.baseutils.network.retrofit.Call;
import com.jalralin.baseutils.network.retrofit.Callback;
import com.google.gson.Gson;

import com.torsavia.slideshow.edit.loaddata.ApiServiceProvider;

import app.export.AppPrefs;
import app.media.model.LocalResource;
import app.media.model.MediaSection;
import app.util.AppLog;
import app.util.FileDigestUtils;
import app.util2.FileUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import io.reactivex.Observable;

import io.reactivex.disposables.Disposable;

import okhttp3.ResponseBody;

import strings.StringDecoder;

public class MaterialManager {
    /**
     * loadItems treats stored JSON equal to this value the same as no stored list.
     */
    private static final String defaultJson = StringDecoder.decode("", "");
    public static final MaterialManager INSTANCE = new MaterialManager();
    private final String logTag = StringDecoder.decode("", "");
    private final Gson gson = new Gson();
    /**
     * The shared cache. buildCache fills a separate instance off the main thread, and its contents
     * move in here only through copyFrom on the main thread.
     */
    private final MaterialCache cache = new MaterialCache();
    /**
     * Maps a resource's remoteUrl to its last reported percent. An entry exists only from download
     * start until success or failure, and isDownloaded relies on that.
     */
    private final Map<String, Integer> progressMap = new HashMap<>();
    private final List<MaterialListener> listeners = new ArrayList();
    /**
     * Requests keyed by resource id. Entries are removed by the success and failure callbacks, not
     * by cancelDownloads.
     */
    private androidx.collection.SparseArrayCompat<Call<File>> downloadRequests = new androidx.collection.SparseArrayCompat<>();

    private static class MaterialCache {
        List<MaterialItem> items = new ArrayList<>();
        List<MediaSection> categories = new ArrayList<>();

        /**
         * Copies element references, so both caches share the same MaterialItem objects
         * afterwards.
         */
        void copyFrom(MaterialCache other) {
            this.items.clear();
            this.categories.clear();
            this.items.addAll(other.items);
            this.categories.addAll(other.categories);
            AppLog.error(StringDecoder.decode("", ""), StringDecoder.decode("", "") + this);
        }

        @Override
        public String toString() {
            return StringDecoder.decode("", "") + this.items.size() + StringDecoder.decode("", "") + this.categories.size() + "}";
        }
    }

    /**
     * One entry in the user's ordered material list; materialId is matched against MediaSection
     * ids, and the JSON keys are id, name, color and state.
     */
    public static class MaterialItem {
        @com.google.gson.annotations.SerializedName("id")
        public int materialId;
        @com.google.gson.annotations.SerializedName("name")
        public String name;
        @com.google.gson.annotations.SerializedName("color")
        public String color;
        /**
         * State 0 means disabled, and 1 or 2 means ready; a new item starts ready.
         */
        @com.google.gson.annotations.SerializedName("state")
        public int state = 1;

      public boolean isDisabled() {
         return this.state == 0;
      }

      public boolean isReady() {
         return this.state == 1 || this.state == 2;
      }

        public void toggleState() {
            // States 1 and 2 both become 0, and any other state becomes 1, so a 2 comes back as 1
            // after two toggles.
            this.state = isReady() ? 0 : 1;
        }

        @Override
        public boolean equals(Object obj) {
            // Equality uses only id and name, so the same group with another color or state still
            // matches; syncList and List.contains depend on this. hashCode uses the same two
            // fields.
            boolean equal = true;
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            MaterialItem that = (MaterialItem) obj;
            if (this.materialId != that.materialId || !Objects.equals(this.name, that.name)) {
                equal = false;
            }
            return equal;
        }

        @Override
        public int hashCode() {
            return Objects.hash(Integer.valueOf(this.materialId), this.name);
        }

        @Override
        public String toString() {
            return StringDecoder.decode("", "") + this.materialId + StringDecoder.decode("", "") + this.name + StringDecoder.decode("", "") + this.color + StringDecoder.decode("", "") + this.state + "}";
        }
    }

    /**
     * moveItem sends onMaterialsLoaded and toggleItem sends onItemChanged; the other four methods
     * are sent by download events.
     */
    public interface MaterialListener {
      void onError(LocalResource resource, Throwable error);

      void onMaterialsLoaded(List<LocalResource> materials);

      void onProgress(LocalResource resource, int percent);

      void onItemChanged(List<LocalResource> materials, MediaSection category, MaterialItem item);

      void onStart(LocalResource resource);

      void onSuccess(LocalResource resource, String path);
   }

   private MaterialManager() {
   }

   /**
    * Returns the title of the first section that holds a resource with this id, or null.
    */
   private String findNameById(MaterialCache source, int id) {
      Iterator sections = source.categories.iterator();

      while (sections.hasNext()) {
         MediaSection section = (MediaSection) sections.next();
         Iterator resources = section.resources.iterator();

         while (resources.hasNext()) {
            LocalResource resource = (LocalResource) resources.next();
            if (resource.id == id) {
               return section.title;
            }
         }
      }

      return null;
   }

   /**
    * Keeps the stored order (target) when it is usable. A null or empty stored list, or one with a
    * null element, is replaced by the default list (source). When the sizes differ, stored entries
    * missing from the defaults are dropped and new defaults are appended. For example, stored [B,
    * A] with defaults [A, B, C] becomes [B, A, C]. Equal sizes skip the sync even if the contents
    * differ.
    */
   private List mergeItems(Context context, List target, List source) {
      if (target != null && !target.isEmpty()) {
         Iterator iterator = target.iterator();

         while (iterator.hasNext()) {
            if ((MaterialItem) iterator.next() == null) {
               return source;
            }
         }

         if (target.size() != source.size()) {
            this.syncList(target, source);
         }

         return target;
      } else {
         return source;
      }
   }

   private boolean isValidItemIndex(int index) {
      // True only for an index inside the item list whose element is not null.
      MaterialItem item = index >= 0 && index < this.cache.items.size() ? (MaterialItem)this.cache.items.get(index) : null;
      return item != null;
   }

   private MaterialCache buildCache(Context context) {
      MaterialCache cache = new MaterialCache();
      // Runs on the io thread; the categories come from createEmptyCategories, which returns a new
      // empty list.
      cache.items = this.loadItems(context);
      cache.categories = this.createEmptyCategories(context);
      return cache;
   }

   private static void acceptTrue(Consumer callback, Disposable disposable) {
      if (callback != null) {
         callback.accept(true);
      }

   }

   /**
    * Runs on the main thread. The shared cache is updated before either consumer runs, so both see
    * the new contents. With a null itemCallback, notifyItems neither saves nor delivers.
    */
   private void onCacheLoaded(Context context, Consumer itemCallback, Consumer categoryCallback, MaterialCache targetCache) {
      this.cache.copyFrom(targetCache);
      this.notifyItems(context, itemCallback);
      if (categoryCallback != null) {
         categoryCallback.accept(targetCache.categories);
      }

   }

   private void logError(Throwable throwable) {
      AppLog.errorWithStack(this.logTag, StringDecoder.decode("", ""), throwable);
   }

   private void onSyncFailed(Consumer callback) {
      AppLog.error(this.logTag, StringDecoder.decode("", ""));
      if (callback != null) {
         callback.accept(false);
      }

   }

   private Boolean saveItems(Context context, List items) {
      this.persistItems(context, items);
      return true;
   }

   private void logSaveDone() {
      AppLog.error(this.logTag, StringDecoder.decode("", ""));
   }

   private void deliverMaterialList(Consumer callback) {
      if (callback != null) {
         callback.accept(this.getMaterialList());
      }

   }

   /**
    * The default entry has id 0 and is added first to both forms of the material list. That is why
    * indexOfMaterial counts real resources from 1 and maps an unmatched id 0 to 0.
    */
   private LocalResource createDefaultMaterial() {
      LocalResource material = new LocalResource();
      material.id = 0;
      material.name = StringDecoder.decode("", "");
      material.fileName = StringDecoder.decode("", "");
      material.startFrames = new int[]{8, 8};
      material.endFrames = new int[]{8, 8, 8, 8};
      return material;
   }

   private List<MediaSection> createEmptyCategories(Context context) {
      return new ArrayList<>();
   }

   @SuppressLint("CheckResult")
   private void fetchCategories(Context context, Consumer callback, Consumer itemCallback, Consumer categoryCallback) {
      // The loading consumer receives true on subscribe. On success, onCacheLoaded runs and then
      // onSyncFailed reports false on completion. On error only logError runs.
      Observable.fromCallable(() -> this.buildCache(context)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doOnSubscribe((disposable) -> acceptTrue(callback, disposable)).subscribe((loadedCache) -> this.onCacheLoaded(context, itemCallback, categoryCallback, loadedCache), (throwable) -> this.logError(throwable), () -> this.onSyncFailed(callback));
   }

   public void removeListener(MaterialListener listener) {
      if (listener != null) {
         this.listeners.remove(listener);
      }

   }

   /**
    * Two passes: the first removes target elements that source lacks, and the second appends
    * source elements that target lacks, in source order. contains relies on MaterialItem.equals,
    * that is, id and name.
    */
   private void syncList(List target, List source) {
      Iterator iterator = target.iterator();

      while (iterator.hasNext()) {
         MaterialItem targetItem = (MaterialItem) iterator.next();
         if (!source.contains(targetItem)) {
            iterator.remove();
         }
      }

      iterator = source.iterator();

      while (iterator.hasNext()) {
         MaterialItem sourceItem = (MaterialItem) iterator.next();
         if (!target.contains(sourceItem)) {
            target.add(sourceItem);
         }
      }

   }

   private void persistItems(Context context, List<MaterialItem> list) {
      // An empty list is not written, so the previously saved JSON stays in place. Serialization
      // or storage failures are printed and swallowed.
      if (!list.isEmpty()) {
         try {
            AppPrefs.setMaterialItemsJson(context, this.gson.toJson(list, new com.google.gson.reflect.TypeToken<List<MaterialItem>>() {
            }.getType()));
         } catch (Throwable throwable) {
            throwable.printStackTrace();
         }
      }

   }

   private void saveItemsAsync(Context context, List<MaterialItem> list) {
      // The live cache.items list is passed in, so it is serialized later on the io thread from
      // whatever the list holds at that time.
      Observable.fromCallable(() -> this.saveItems(context, list)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doFinally(() -> this.logSaveDone()).subscribe();
   }

   private void notifyItems(Context context, Consumer callback) {
      if (callback != null) {
         this.saveItemsAsync(context, cache.items);
         // The caller gets a copy of the list, but the MaterialItem objects in it are the cached
         // ones, so changing an item's state changes the cache.
         callback.accept(new ArrayList<>(cache.items));
      }
   }

   /**
    * Used when no items are stored: the default entry, then every section's resources in section
    * order, whatever the enabled states.
    */
   private List buildMaterialList() {
      List<LocalResource> materials = new ArrayList();
      materials.add(this.createDefaultMaterial());
      Iterator sections = cache.categories.iterator();

      while (sections.hasNext()) {
         MediaSection section = (MediaSection) sections.next();
         materials.addAll(section.resources);
      }

      return materials;
   }

   private List readItems(Context context) {
      String json = "";
      Type type = new com.google.gson.reflect.TypeToken<List<MaterialItem>>() {
      }.getType();
      return (List)this.gson.fromJson(json, type);
   }

   private void onDownloadFailed(LocalResource material, String outputPath, Throwable throwable) {
      // The partial file and the progress entry are removed before the listeners run, so
      // isDownloaded already returns false inside onError.
      FileUtils.deleteFilePath(outputPath);
      this.progressMap.remove(material.remoteUrl);

      // Counting down lets a listener remove itself during its callback without the loop skipping
      // another listener.
      for(int index = this.listeners.size() - 1; index >= 0; --index) {
         MaterialManager.MaterialListener listener = (MaterialManager.MaterialListener)this.listeners.get(index);
         if (listener != null) {
            listener.onError(material, throwable);
         }
      }

   }

   private void onDownloadProgress(LocalResource material, int percent) {
      // Each report overwrites the previous percent, so the entry stays present for the whole
      // download.
      this.progressMap.put(material.remoteUrl, percent);

      for(int index = this.listeners.size() - 1; index >= 0; --index) {
         MaterialManager.MaterialListener listener = (MaterialManager.MaterialListener)this.listeners.get(index);
         if (listener != null) {
            listener.onProgress(material, percent);
         }
      }

   }

   private void onDownloadStart(LocalResource material) {
      // Storing 0 at the start makes isDownloaded return true as soon as a download is queued.
      this.progressMap.put(material.remoteUrl, 0);

      for(int index = this.listeners.size() - 1; index >= 0; --index) {
         MaterialManager.MaterialListener listener = (MaterialManager.MaterialListener)this.listeners.get(index);
         if (listener != null) {
            listener.onStart(material);
         }
      }

   }

   private void onDownloadSuccess(LocalResource material, String path) {
      this.progressMap.remove(material.remoteUrl);

      for(int index = this.listeners.size() - 1; index >= 0; --index) {
         MaterialManager.MaterialListener listener = (MaterialManager.MaterialListener)this.listeners.get(index);
         if (listener != null) {
            listener.onSuccess(material, path);
         }
      }

   }

   private void notifyMaterialsChanged(List materials) {
      for (int index = this.listeners.size() - 1; index >= 0; --index) {
         MaterialManager.MaterialListener listener = (MaterialManager.MaterialListener) this.listeners.get(index);
         if (listener != null) {
            listener.onMaterialsLoaded(materials);
         }
      }
   }

   private void notifyItemChanged(List materials, MediaSection category, MaterialManager.MaterialItem item) {
      for(int index = this.listeners.size() - 1; index >= 0; --index) {
         MaterialManager.MaterialListener listener = (MaterialManager.MaterialListener)this.listeners.get(index);
         if (listener != null) {
            listener.onItemChanged(materials, category, item);
         }
      }

   }

   /**
    * With stored items, the list is the default entry followed by the resources of each enabled
    * item's section, in item order; an item whose section is not cached adds nothing. For example,
    * items [A on, B off, C on], with A holding r1 and r2 and C holding r5, give [default, r1, r2,
    * r5].
    */
   private List<LocalResource> getMaterialList() {
      // Check if the items list is empty
      if (this.cache.items.isEmpty()) {
         return this.buildMaterialList();
      } else {
         // Initialize the list to store materials
         List<LocalResource> list = new ArrayList<>();
         // Add the default material to the list
         list.add(this.createDefaultMaterial());

         // Iterator over the items in the cache
         Iterator items = this.cache.items.iterator();

         while (items.hasNext()) {
            MaterialItem ms = (MaterialItem) items.next();

            // Skip null and disabled items
            if (ms != null && !ms.isDisabled()) {
               // Find the category for the material item
               MediaSection s1 = this.findCategoryById(ms.materialId);
               if (s1 != null) {
                  list.addAll(s1.resources);
               }
            }

         }
         return list;
      }
   }

   private List<MaterialItem> loadItems(Context context) {
      List<MaterialItem> defaultItems = this.readItems(context);
      List<MaterialItem> items = readItems(context);

      try {
         String json = AppPrefs.getMaterialItemsJson(context);
         // Stored JSON replaces the defaults only when it is non-empty and differs from
         // defaultJson; a parse failure is printed and the defaults are kept.
         if (!TextUtils.isEmpty(json) && !TextUtils.equals(json, defaultJson)) {
            items = (List) this.gson.fromJson(json, new com.google.gson.reflect.TypeToken<List<MaterialItem>>() {
            }.getType());
         }
      } catch (Throwable throwable) {
         throwable.printStackTrace();
      }

      return this.mergeItems(context, items, defaultItems);
   }

   /**
    * Returns the position of a resource id in the list that getMaterialList builds from stored
    * items. Counting starts at 1, after the default entry, and advances over each resource of
    * every enabled item's section; disabled items add nothing. For example, enabled A with r1 and
    * r2 and enabled C with r5 give 3 for r5 and 1 for r1. An id found nowhere gives -1, except id
    * 0, which gives 0.
    */
   public int indexOfMaterial(int id) {
      int index = -1;
      int currentIndex = 1;

      Iterator itrItems = this.cache.items.iterator();

      while (true) {
         MaterialItem item;
         do {
            if (!itrItems.hasNext()) {
               if (index == -1 && id == 0) {
                  index = 0;
               }

               return index;
            }

            item = (MaterialItem)itrItems.next();
         } while (item.isDisabled());

         MediaSection category = this.findCategoryById(item.materialId);
         if (category != null) {
            Iterator itrResources = category.resources.iterator();

            while (itrResources.hasNext()) {
               LocalResource resource = (LocalResource)itrResources.next();
               if (resource.id == id) {
                  index = currentIndex;
                  break;
               }

               ++currentIndex;
            }
         }
      }
   }

   public void getMaterialPosition(final Context context, final int id, final Consumer<Boolean> stateCallback, final Consumer<List<MaterialItem>> itemCallback, final Consumer<Integer> positionCallback) {
      // A non-empty section list counts as loaded. positionCallback is called on both paths
      // without a null check, so it must not be null.
      if (cache.categories.size() > 0) {
         notifyItems(context, itemCallback);
         positionCallback.accept(indexOfMaterial(id));
      } else {
          fetchCategories(context, stateCallback, itemCallback, new Consumer<List<MediaSection>>() {
              @Override
              public void accept(List<MediaSection> categories) {
                  positionCallback.accept(indexOfMaterial(id));
              }
          });
      }
   }

   public MediaSection findCategoryById(int id) {
      return this.findCategory(this.cache, id);
   }

   /**
    * Returns the first non-null section with this id, or null; null entries in the list are
    * skipped.
    */
   public MediaSection findCategory(MaterialCache source, int id) {
      Iterator sections = source.categories.iterator();
      while (sections.hasNext()) {
         MediaSection section = (MediaSection)sections.next();
         if (section != null && section.id == id) {
            return section;
         }
      }
      return null;
   }

   /**
    * Searches sections in cache order and returns the first resource with this id, or null.
    */
   public LocalResource findMaterialById(int id) {
      Iterator sections = this.cache.categories.iterator();

      while (sections.hasNext()) {
         Iterator resources = ((MediaSection)sections.next()).resources.iterator();
         while (resources.hasNext()) {
            LocalResource resource = (LocalResource)resources.next();
            if (resource.id == id) {
               return resource;
            }
         }
      }
      return null;
   }

   public String findNameById(int id) {
      return this.findNameById(this.cache, id);
   }

   public boolean isDownloaded(LocalResource resource) {
      // Returns true only for a resource whose isLocalPath() is false and that has a progress
      // entry of 0 or more. That means a download has started and has not yet succeeded or failed;
      // a local-path resource always gives false.
      boolean remote = resource.isLocalPath();
      boolean defaultResult = false;
      boolean result = defaultResult;
      if (!remote) {
         Integer progress = (Integer)this.progressMap.get(resource.remoteUrl);
         boolean downloading;
         if (progress != null && progress >= 0) {
            downloading = true;
         } else {
            downloading = false;
         }

         result = downloading;
      }

      return result;
   }

   public void moveItem(Context context, final int sourcePos, final int targetPos) {
      // Both indices must point at existing items. The item is removed first and then inserted
      // into the shortened list, so moving index 0 to 2 in [A, B, C] gives [B, C, A].
      if (this.isValidItemIndex(sourcePos) && this.isValidItemIndex(targetPos)) {
         MaterialItem item = this.cache.items.remove(sourcePos);
         this.cache.items.add(targetPos, item);
         this.saveItemsAsync(context, this.cache.items);
         this.notifyMaterialsChanged(this.getMaterialList());
      }

   }

   public void toggleItem(Context context, final int itemPos, final Consumer<MaterialItem> itemCallback) {
      if (this.isValidItemIndex(itemPos)) {
         MaterialItem item = (MaterialItem)this.cache.items.get(itemPos);
         // The cached item is changed in place, and the consumer runs before saving and listener
         // notification.
         item.toggleState();
         MediaSection category = this.findCategoryById(item.materialId);
         if (itemCallback != null) {
            itemCallback.accept(item);
         }

         this.saveItemsAsync(context, this.cache.items);
         this.notifyItemChanged(this.getMaterialList(), category, item);
      }

   }

   public void addListener(MaterialListener listener) {
      if (listener != null) {
         this.listeners.add(listener);
      }
   }

   public void cancelDownloads() {
      // Cancels each tracked request but leaves its entry in the map.
      for(int index = 0; index < this.downloadRequests.size(); ++index) {
         int key = this.downloadRequests.keyAt(index);
         Call<File> request = this.downloadRequests.get(key);
         if (request != null) {
            request.cancel();
         }
      }

   }

   public void downloadMaterial(Context context, final LocalResource resource) {
      final String fileName = resource.buildLocalPath(context);
      final Call<File> request = ApiServiceProvider.getService(context).downloadFile(resource.remoteUrl);
      Call<File> oldRequest = this.downloadRequests.get(resource.id);
      // A download starts only when no request is stored for this id or the stored one has not
      // been executed; otherwise the call does nothing.
      if (oldRequest == null || !oldRequest.isExecuted()) {
          this.onDownloadStart(resource);
         this.downloadRequests.put(resource.id, request);
         request.enqueue(new Callback<File>() {
            @Override
            public File convertResponse(Call<File> call, ResponseBody response) throws IOException {
               // The body is written to fileName, and the file is returned only if its digest
               // matches resource.md5; a mismatch returns null.
               File file = FileUtils.writeStreamToFile(response.byteStream(), fileName);
               if (FileDigestUtils.verifyDigest(resource.md5, file)) {
                  return file;
               } else {
                  AppLog.error(StringDecoder.decode("", ""), StringDecoder.decode("", "") + resource.md5);
                  return null;
               }
            }

            @Override
            public void onFailure(Call<File> call, Throwable throwable) {
                MaterialManager.this.onDownloadFailed(resource, fileName, throwable);
                MaterialManager.this.downloadRequests.remove(resource.id);
            }

            @Override
            public void onProgress(Call<File> call, long bytesRead, long totalBytes, boolean isDone) {
                // The percent is computed in float and truncated, so 512 of 2048 bytes gives 25.
                MaterialManager.this.onDownloadProgress(resource, (int)((float)bytesRead * 100.0F / (float)totalBytes));
            }

            @Override
            public void onSuccess(Call<File> call, File file) {
                MaterialManager.this.onDownloadSuccess(resource, file.getAbsolutePath());
                MaterialManager.this.downloadRequests.remove(resource.id);
            }
         });
      }

   }

   public void fetchMaterials(final Context context, final Consumer<Boolean> stateCallback, final Consumer<List<MaterialItem>> itemCallback, final Consumer<List<LocalResource>> materialCallback) {
      // Sections present means the answer comes now, including a re-save of items when
      // itemCallback is given. Otherwise the list is delivered after fetchCategories has replaced
      // the cache.
      if (this.cache.categories.size() > 0) {
         this.notifyItems(context, itemCallback);
         this.deliverMaterialList(materialCallback);
      } else {
         this.fetchCategories(context, stateCallback, itemCallback, new Consumer<List<MediaSection>>() {
            @Override
            public void accept(List<MediaSection> categories) {
               MaterialManager.this.deliverMaterialList(materialCallback);
            }
         });
      }

   }
}
