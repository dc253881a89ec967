/*
 * Holds an in-memory list of media groups and looks up entries in it by id or by group position.
 * When a request can't be answered from memory, loadCategoriesAsync runs loadCategories on the
 * RxJava io scheduler, replaces the shared list on the main thread, and passes a copy to the
 * caller's consumers. The loading consumer receives true when the load is subscribed and false
 * when it completes. loadCategories returns a new empty list, so after a load a missing position
 * or id ends with a null group.
 */
package app.material;

import app.media.model.MediaEntry;
import android.content.Context;

import androidx.core.util.Consumer;

import com.google.gson.Gson;

import app.media.model.MediaGroup;
import app.util.AppLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import io.reactivex.Observable;

import io.reactivex.disposables.Disposable;

import strings.StringDecoder;

public class CategoryManager {
   /**
    * The constructor is private, so this is the only instance.
    */
   public static final CategoryManager INSTANCE = new CategoryManager();
   private final String logTag = StringDecoder.decode("", "");
   private final Gson gson = new Gson();
   /**
    * replaceCategories swaps the contents of this list in place, so the reference returned by
    * getCategories also sees later loads.
    */
   private final List<MediaGroup> categories = new ArrayList<>();

   private CategoryManager() {
   }

   private boolean isValidIndex(int position) {
      return position >= 0 && position < this.categories.size();
   }

   private List loadCategories(Context context) {
      return this.createEmptyCategories(context);
   }

   /**
    * The Disposable is ignored; the method only reports that loading has begun.
    */
   private static void acceptTrue(Consumer consumer, Disposable disposable) {
      if (consumer != null) {
         consumer.accept(true);
      }
   }

   /**
    * The list is stored before the callback runs, so the callback can already query the new data
    * through this manager.
    */
   private void deliverList(Consumer consumer, List list) {
      this.replaceCategories(list);
      if (consumer != null) {
         consumer.accept(list);
      }
   }

   private void logError(Throwable throwable) {
      AppLog.errorWithStack(this.logTag, StringDecoder.decode("", ""), throwable);
   }

   private static void acceptFalse(Consumer consumer) {
      if (consumer != null) {
         consumer.accept(false);
      }
   }

   /**
    * An out-of-range position delivers null instead of throwing; nothing is delivered when the
    * consumer is null.
    */
   private void deliverItemAt(int position, List categories, Consumer consumer) {
      if (consumer != null) {
         MediaGroup category = position >= 0 && position < categories.size() ? (MediaGroup)categories.get(position) : null;
         consumer.accept(category);
      }

   }

   private List<MediaGroup> createEmptyCategories(Context context) {
      return new ArrayList<>();
   }

   private void loadCategoriesAsync(Context context, Consumer callback, Consumer listCallback) {
      // fromCallable emits one list and then completes, so on success the main-thread order is
      // loading true, list delivered, loading false. On error only logError runs, and the loading
      // consumer never receives false.
      Observable.fromCallable(() -> this.loadCategories(context)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doOnSubscribe((disposable) -> acceptTrue(callback, disposable)).subscribe((list) -> this.deliverList(listCallback, list), (throwable) -> this.logError(throwable), () -> acceptFalse(callback));
   }

   private void replaceCategories(List list) {
      // A null list leaves the cache unchanged instead of clearing it.
      if (list != null) {
         this.categories.clear();
         this.categories.addAll(list);
      }
   }

   public void findItemAsync(Context context, int position, Consumer<Boolean> loadingCallback, Consumer<List<MediaGroup>> listCallback, Consumer<MediaGroup> groupCallback) {
      // A position already in the cache is answered synchronously; otherwise the callbacks fire
      // later on the main thread. Both paths hand out a copy, so adding or removing elements in it
      // does not change the cache.
      if (this.isValidIndex(position)) {
         ArrayList<MediaGroup> groups = new ArrayList<>(this.categories);
         if (listCallback != null) {
            listCallback.accept(groups);
         }

         this.deliverItemAt(position, groups, groupCallback);
      } else {
         this.loadCategoriesAsync(context, loadingCallback, new Consumer<List<MediaGroup>>() {
            @Override
            public void accept(List<MediaGroup> loaded) {
               ArrayList<MediaGroup> groups = new ArrayList<>(loaded);
               if (listCallback != null) {
                  listCallback.accept(groups);
               }
               CategoryManager.this.deliverItemAt(position, groups, groupCallback);
            }
         });
      }

   }

   public void findItemPositionAsync(Context context, int id, Consumer<Boolean> loadingCallback, Consumer<List<MediaGroup>> listCallback, Consumer<MediaGroup> groupCallback) {
      // The lookup is by entry id across all groups, and the group holding the entry is delivered,
      // not the entry itself.
      if (this.findItemById(id) != null) {
         ArrayList<MediaGroup> groups = new ArrayList<>(this.categories);
         if (listCallback != null) {
            listCallback.accept(groups);
         }

         // For example, entry 7 in the third group gives groupIndex 2.
         int groupIndex = this.indexOfItem(groups, id);
         this.deliverItemAt(groupIndex, groups, groupCallback);
      } else {
         this.loadCategoriesAsync(context, loadingCallback, new Consumer<List<MediaGroup>>() {
            @Override
            public void accept(List<MediaGroup> loaded) {
               ArrayList<MediaGroup> groups = new ArrayList<>(loaded);
               if (listCallback != null) {
                  listCallback.accept(groups);
               }
               int groupIndex = CategoryManager.this.indexOfItem(groups, id);
               CategoryManager.this.deliverItemAt(groupIndex, groups, groupCallback);
            }
         });
      }

   }

   /**
    * Scans every group's items in order and returns the first entry with this id, or null.
    */
   public MediaEntry findItemById(int id) {
      Iterator groups = this.categories.iterator();
      while(groups.hasNext()) {
         Iterator items = ((MediaGroup)groups.next()).items.iterator();

         while(items.hasNext()) {
            MediaEntry item = (MediaEntry) items.next();
            if (item.id == id) {
               return item;
            }
         }
      }
      return null;
   }

   public MediaEntry ensureAndFindItem(Context context, int id) {
      // Only an empty cache is refilled, synchronously on the calling thread. The refill comes
      // from createEmptyCategories, which returns an empty list, so an empty cache stays empty.
      if (this.categories.isEmpty()) {
         this.replaceCategories(this.createEmptyCategories(context));
      }

      Iterator groups = this.categories.iterator();

      while (groups.hasNext()) {
         Iterator items = ((MediaGroup)groups.next()).items.iterator();
         while (items.hasNext()) {
            MediaEntry item = (MediaEntry) items.next();
            if (item.id == id) {
               return item;
            }
         }
      }

      return null;
   }

   public int indexOfItem(List<MediaGroup> list, int id) {
      // Returns the index of the first group containing the id. A negative id, a null or empty
      // list, and no match all give 0, the same value as a match in the first group. For example,
      // groups [[3, 5], [9]] give 1 for id 9 and 0 for id 4.
      boolean negative = id < 0;
      int result = 0;
      if (!negative && list != null) {
         if (list.isEmpty()) {
            return 0;
         } else {
            for(int groupIndex = 0; groupIndex < list.size(); ++groupIndex) {
               for(int itemIndex = 0; itemIndex < list.get(groupIndex).items.size(); ++itemIndex) {
                  if (list.get(groupIndex).items.get(itemIndex).id == id) {
                     result = groupIndex;
                     return result;
                  }
               }
            }
            return result;
         }
      } else {
         return 0;
      }
   }

   /**
    * Returns the url of the first entry with this id, or null when no entry matches.
    */
   public String getItemName(int id) {
      Iterator cats = this.categories.iterator();
      while (cats.hasNext()) {
         MediaGroup cat = (MediaGroup) cats.next();

         for (int i = 0; i < cat.items.size(); i++) {
            MediaEntry item = cat.items.get(i);
            if (item.id == id) {
               return item.url;
            }
         }
      }
      return null;
   }

   public List<MediaGroup> getCategories() {
      return this.categories;
   }

   /**
    * Compares by id only, so a different MediaEntry object with the same id counts as present; a
    * null argument gives false.
    */
   public boolean containsItem(MediaGroup category, MediaEntry item) {
      if (category != null && item != null) {
         for(int i = 0; i < category.items.size(); ++i) {
            if (category.items.get(i).id == item.id) {
               return true;
            }
         }
      }
      return false;
   }
}
