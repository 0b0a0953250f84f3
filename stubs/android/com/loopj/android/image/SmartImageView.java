/*
 * Stand-in for the android-smart-image-view library (com.loopj.android.image), which no registry
 * serves: an ImageView that downloads the image at a URL off the main thread, caches it in
 * WebImage.webImageCache, shows it (or the error image) and then tells the listener on the main
 * thread.
 */
package com.loopj.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SmartImageView extends ImageView {
  private static final int TIMEOUT_MS = 10000;
  private static final ExecutorService LOADER = Executors.newFixedThreadPool(4);
  private static final Handler MAIN = new Handler(Looper.getMainLooper());

  /** The URL this view shows now; a load that ends after another URL was set shows nothing. */
  private String mUrl;

  public SmartImageView(Context context) {
    super(context);
  }

  public SmartImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setImageUrl(String url, SmartImageTask.OnCompleteListener listener) {
    setImageUrl(url, null, null, listener);
  }

  public void setImageUrl(final String url, Integer loadingResource, final Integer errorResource,
      final SmartImageTask.OnCompleteListener listener) {
    mUrl = url;
    if (loadingResource != null) {
      setImageResource(loadingResource);
    }
    LOADER.execute(new Runnable() {
      @Override
      public void run() {
        final Bitmap bitmap = load(url);
        MAIN.post(new Runnable() {
          @Override
          public void run() {
            if (url != null && url.equals(mUrl)) {
              if (bitmap != null) {
                setImageBitmap(bitmap);
              } else if (errorResource != null) {
                setImageResource(errorResource);
              }
            }
            if (listener != null) {
              listener.onComplete(bitmap);
            }
          }
        });
      }
    });
  }

  private static Bitmap load(String url) {
    if (url == null) {
      return null;
    }
    Bitmap bitmap = WebImage.webImageCache.get(url);
    if (bitmap != null) {
      return bitmap;
    }
    try {
      HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
      connection.setConnectTimeout(TIMEOUT_MS);
      connection.setReadTimeout(TIMEOUT_MS);
      try (InputStream in = connection.getInputStream()) {
        bitmap = BitmapFactory.decodeStream(in);
      } finally {
        connection.disconnect();
      }
    } catch (Exception e) {
      return null;
    }
    if (bitmap != null) {
      WebImage.webImageCache.put(url, bitmap);
    }
    return bitmap;
  }
}
