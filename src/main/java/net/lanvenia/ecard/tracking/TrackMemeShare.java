/*
 * Sends share analytics events through a Tracker. shared reports the chosen package and activity
 * and sets a flag that didShare returns, while aborted reports the meme type and identifier given
 * at construction. The flag only ever goes from false to true, so once shared has run, callers
 * that check didShare skip the abort event.
 */
package net.lanvenia.ecard.tracking;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class TrackMemeShare {
  Tracker mTracker = null;
  String mMemeType;
  String mMemeIdentifier;
  boolean mShared = false;

  public TrackMemeShare(Tracker t, String memeType, String memeUrl) {
    mTracker = t;
    mMemeType = memeType;
    mMemeIdentifier = memeUrl;
  }

  public void shared(String package_name, String activity_name) {
    mTracker.send(new HitBuilders.EventBuilder()
            .setCategory(Tracking.CATEGORY.SHARE_WITH_APPLICATION)
            .setLabel(package_name + "." + activity_name)
            .setAction(Tracking.ACTION.SHARE_SUCCESS)
            .build());
    mShared = true;
  }

  public void aborted() {
    mTracker.send(new HitBuilders.EventBuilder()
            .setCategory(Tracking.CATEGORY.SHARE)
            .setLabel(mMemeType + "." + mMemeIdentifier)
            .setAction(Tracking.ACTION.SHARE_ABORT)
            .build());
  }

  public boolean didShare() {
    return mShared;
  }
}
