/*
 * Stand-in for the android-smart-image-view library (com.loopj.android.image), which no registry
 * serves: the in-memory cache of downloaded images, read by URL.
 */
package com.loopj.android.image;

import android.graphics.Bitmap;
import android.util.LruCache;

public class WebImage {
  private static final int CACHED_IMAGES = 200;

  /** Downloaded images by their URL; get(url) is null for an image not (yet) loaded. */
  public static final LruCache<String, Bitmap> webImageCache = new LruCache<String, Bitmap>(CACHED_IMAGES);
}
