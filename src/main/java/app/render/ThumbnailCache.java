/*
 * Keeps opened FrameSource objects per request key in two LruCache instances whose capacities are
 * entry counts, and releases any entry that LruCache evicts. getThumbnail returns a cached source
 * on a hit. On a miss it builds a ThumbnailLoader, parks it in one cache while it opens outside
 * the lock, then files it in secondaryCache when its source is a VideoFrameExtractor and in
 * primaryCache otherwise. recentKeys orders primary keys from most to least recently touched.
 * setFactory must be called before the first miss, since each new loader gets
 * factory.getCache(key).
 */
package app.render;

import android.util.LruCache;

import app.imageloader2.ImageRequest;

import app.thumbnail.cache.KeyFrameCacheManager;

import java.util.ArrayList;
import java.util.List;

public class ThumbnailCache {
  private int counter;
  
  private KeyFrameCacheManager factory;
  
  private final LruCache<String, FrameSource> primaryCache;
  
  private final LruCache<String, FrameSource> secondaryCache;
  
  private final int maxPrimarySize;
  
  private final int maxSecondarySize;
  
  private final List<String> recentKeys;
  
  public ThumbnailCache(int maxPrimary, int maxSecondary) {
    maxPrimarySize = maxPrimary;
    maxSecondarySize = maxSecondary;
    recentKeys = new ArrayList<>();
    primaryCache = new LruCache<String, FrameSource>(maxPrimary) {
        @Override
        protected void entryRemoved(boolean evicted, String key, FrameSource oldValue, FrameSource newValue) {
          super.entryRemoved(evicted, key, oldValue, newValue);
          // Only true evictions release the source. An explicit remove or a replacement by put
          // arrives with evicted false, so a loader moved between caches or released in releaseAll
          // is not released again here.
          if (evicted && oldValue != null)
            oldValue.release(); 
        }
      };
    secondaryCache = new LruCache<String, FrameSource>(maxSecondary) {
        @Override
        protected void entryRemoved(boolean evicted, String key, FrameSource oldValue, FrameSource newValue) {
          super.entryRemoved(evicted, key, oldValue, newValue);
          if (evicted && oldValue != null)
            oldValue.release(); 
        }
      };
  }
  
  private boolean shouldUsePrimary(ImageRequest request) {
    boolean usePrimary = request.isNoCache();
    if (isSecondaryFull() && isPrimaryFull()) {
      int count = this.counter;
      int total = this.maxPrimarySize + this.maxSecondarySize;
      // When both caches are full the choice rotates. With sizes 4 and 2 the total is 6, so counts
      // 0, 6 and 12 pick the secondary cache and every other count picks the primary.
      usePrimary = (count % total != 0) ? true : false;
      this.counter = count + 1;
    } else if (isSecondaryFull()) {
      // With only the secondary full the primary is chosen; otherwise the request's no-cache flag
      // decides.
      usePrimary = true;
    } 
    return usePrimary;
  }
  
  private synchronized FrameSource getCached(String key) {
    if (this.primaryCache.get(key) != null) {
      touchKey(key);
      // A primary hit also moves the key to the front of recentKeys, while a secondary hit leaves
      // recentKeys unchanged.
      return this.primaryCache.get(key);
    } 
    return (this.secondaryCache.get(key) != null) ? this.secondaryCache.get(key) : null;
  }
  
  private void touchKey(String key) {
    this.recentKeys.remove(key);
    this.recentKeys.add(0, key);
  }
  
  private synchronized void putSource(String key, FrameSource source, boolean usePrimary) {
    LruCache<String, FrameSource> cache = usePrimary ? this.primaryCache : this.secondaryCache;
    cache.put(key, source);
  }
  
  private synchronized void removeSource(String key, boolean usePrimary) {
    LruCache<String, FrameSource> cache = usePrimary ? this.primaryCache : this.secondaryCache;
    cache.remove(key);
  }
  
  public FrameSource getThumbnail(ImageRequest request) {
    String key = request.getKey();
    FrameSource cachedSource = getCached(key);

    boolean usePrimary;
    ThumbnailLoader loader;

    if (cachedSource != null)
      return cachedSource;

    synchronized (this) {
        usePrimary = shouldUsePrimary(request);
        // The same flag picks the placeholder cache and is passed to the loader, where true makes
        // it start on an FfmpegThumbnailSource.
        loader = new ThumbnailLoader(usePrimary, factory.getCache(key));
        putSource(key, loader, usePrimary);
    }

    // Opening happens outside the lock, and meanwhile a lookup for the same key finds the
    // not-yet-opened loader in the cache.
    boolean opened = loader.open(key, request.getWidth(), request.getHeight());
    // The placeholder is removed with evicted false, so the loader survives. Its final cache
    // depends on the source it ended with, which open may have switched.
    removeSource(key, usePrimary);

    if (!opened) return null;

    synchronized (this) {
      if (loader.usesFfmpegSource()) {
        secondaryCache.put(key, loader);
      } else {
        primaryCache.put(key, loader);
        touchKey(key);
      }
      return loader;
    }
  }
  
  public boolean isSecondaryFull() {
    return (this.secondaryCache.size() >= this.maxSecondarySize);
  }
  
  public boolean isPrimaryFull() {
    return (this.primaryCache.size() >= this.maxPrimarySize);
  }
  
  public void clear() {
    this.primaryCache.evictAll();
    this.secondaryCache.evictAll();
  }
  
  public void releaseAll(List<String> keys) {
    for (String key : keys) {
      FrameSource frameSource = this.primaryCache.get(key);
      if (frameSource != null) {
        frameSource.release();
        this.primaryCache.remove(key);
      } 
      frameSource = this.secondaryCache.get(key);
      if (frameSource != null) {
        frameSource.release();
        this.secondaryCache.remove(key);
      } 
    } 
  }
  
  public void setFactory(KeyFrameCacheManager factory) {
    this.factory = factory;
  }
}
