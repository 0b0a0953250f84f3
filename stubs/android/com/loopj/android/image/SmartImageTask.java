/*
 * Stand-in for the android-smart-image-view library (com.loopj.android.image), which no registry
 * serves: only the members this app calls. See SmartImageView.
 */
package com.loopj.android.image;

import android.graphics.Bitmap;

public class SmartImageTask {
  /** Told on the main thread when a load ends: the image, or null when it could not be had. */
  public interface OnCompleteListener {
    void onComplete(Bitmap bitmap);
  }
}
