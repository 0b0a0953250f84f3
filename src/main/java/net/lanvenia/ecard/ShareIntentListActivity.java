/*
 * Shows the apps that accept an image via ACTION_SEND, sorted by label, and hands the incoming
 * image to the app the user taps. onCreate reads the image Uri from the launching intent, builds a
 * share tracker from it, fills the adapter and then wires the click listener. The tracker needs
 * the Uri, and clicks need the adapter. On a tap, an app labelled Instagram first gets a square
 * copy of the image, and one labelled Messaging gets message text. The share is then recorded and
 * an explicit intent is started for the chosen activity. mImageUri is shared state that an
 * Instagram tap can replace for later taps, and pressing back records an abort if no share
 * happened.
 */
package net.lanvenia.ecard;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import net.lanvenia.ecard.tracking.TrackMemeShare;

public class ShareIntentListActivity extends CommonListActivity {
  private static final String TAG = ShareIntentListActivity.class.getSimpleName();
  private ShareIntentListAdapter mAdapter;
  /**
   * Image to share. It is first read from EXTRA_STREAM and may later be replaced by the Instagram
   * copy.
   */
  private Uri mImageUri;
  private TrackMemeShare mTrackMemeShare;

  // App labels that get special handling
  private static final String INSTAGRAM_NAME = "Instagram";
  private static final String PINTEREST_NAME = "Pinterest";
  private static final String MESSAGING_NAME = "Messaging";

  // Append content to message for SMS/MMS
  private static final String messageAppText = "Sent from eCard http://share.example/app";

  //**********************************************************************
  // onCreate
  //**********************************************************************
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Order matters: the tracker is built from this Uri, and the click listener indexes into the
    // adapter built next.
    mImageUri = parseIntent(getIntent());
    mTrackMemeShare = createMemeTracker(mImageUri);
    mAdapter = populateAdapterWithSharingCapableApps(mListView);
    setupClickListener(mListView);
  }

  //**********************************************************************
  // Intent parsing
  //**********************************************************************
  private Uri parseIntent(Intent intent) {
    // Stays null when the activity was started without an intent.
    Uri imageUri = null;

    if (intent == null) {
        Log.w(TAG, "No intent for share intent");
    } else {
        // generateImageShareIntent below stores the image Uri under EXTRA_STREAM, which is where
        // this reads it.
        imageUri = (Uri) intent.getExtras().get(Intent.EXTRA_STREAM);
    }

    return imageUri;
  }

  private TrackMemeShare createMemeTracker(Uri imageUri) {
    // The meme type is the fixed "NA" and the identifier is the Uri string, so an abort event is
    // labelled "NA." followed by that Uri.
    return new TrackMemeShare(mTracker, "NA", imageUri.toString());
  }

  //**********************************************************************
  // Find activities capable of sharing
  //**********************************************************************
  private ArrayList<ResolveInfo> getActivitiesCapableOfSharingImages() {
    // Only activities that resolve an ACTION_SEND intent of type image/png are listed, with no
    // extra query flags.
    Intent sendIntent = new Intent(Intent.ACTION_SEND);
    sendIntent.setType("image/png");
    ArrayList<ResolveInfo> list = (ArrayList<ResolveInfo>)getPackageManager().
            queryIntentActivities(sendIntent, 0);

    // Order the items by their application label using the Comparator class below
    Collections.sort(list, new ResolveInfoComparator());

    return list;
  }
  
  private ShareIntentListAdapter populateAdapterWithSharingCapableApps(ListView listView) {
    ArrayList<ResolveInfo> list = getActivitiesCapableOfSharingImages();
    // Rows use share_row, and the adapter holds the sorted list, so list positions match the click
    // handler's getItem index.
    ShareIntentListAdapter adapter = new ShareIntentListAdapter(this, R.layout.share_row, list);

    listView.setAdapter(adapter);
    return adapter;
  }
  
  //**********************************************************************
  // Create intent(s) for sharing content
  //**********************************************************************
  private void setupShare(Intent intent, Uri imgUri, String chosenAppPackageName, String chosenActivityName) {
    // The package and class name we want to send the share to
    intent.setClassName(chosenAppPackageName, chosenActivityName);

    intent.setType("image/png");
    // This is the current mImageUri, which already holds the square Instagram copy when one was
    // made on this tap.
    intent.putExtra(Intent.EXTRA_STREAM, mImageUri);
  }
  
  /**
   * Creates a square copy of the shared image and stores it, first to media storage and then to a
   * file under external storage. It returns the new Uri, or the unchanged mImageUri when neither
   * save produced one.
   */
  private Uri setupShareInstagram(Intent intent, Uri imgUri, Context context) {
    // Transform image so it will be cropped properly for instagram
    File imageFile = Helper.UriToFile(mImageUri, context);
    Bitmap bitmapInstagram = BitmapFactory.decodeFile(imageFile.toString());
    bitmapInstagram = Helper.createSquareBitmapMaintainAspectRatio(bitmapInstagram);
    Uri instagramImageUri = Helper.saveBitmapToMedia(bitmapInstagram, context);
    
    // Fallback when saving to media gave no Uri: the bitmap is written under the share filename
    // inside the saved-image path of external storage.
    if (instagramImageUri == null) {
      String fileNameInstagram = getResources().getString(R.string.ecard_share_filename);
      File fileInstagram = new File(Environment.getExternalStorageDirectory() + getString(R.string.saved_image_path_prefix), fileNameInstagram);
      instagramImageUri = Helper.writeBitmapToFile(bitmapInstagram, fileInstagram);
    }
    // mImageUri is replaced only by a successful save, so if both saves fail the original image is
    // shared.
    if (instagramImageUri != null) {
      mImageUri = instagramImageUri;
    }
    
    return mImageUri;
  }
  
  
  private void setupShareMessaging(Intent intent, String message) {
    intent.putExtra(Intent.EXTRA_SUBJECT, "eCard");
    intent.putExtra(Intent.EXTRA_TEXT, message);
    // Also pass the message as sms_body for messaging apps
    intent.putExtra("sms_body", message);
  }
  
  private void setupSharePinterest(Intent intent) {  }

  //**********************************************************************
  // Handler to determine which app was selected for sharing
  //**********************************************************************
  public void onListItemClick(ListView l, View v, int position, long id)
  {
    // launchable is the tapped entry of the label-sorted list, and it carries the package and
    // class name used for the explicit intent.
    ResolveInfo launchable = mAdapter.getItem(position);
    
    Context context = getApplicationContext();
    String chosenAppPackageName = launchable.activityInfo.packageName;
    String chosenActivityName = launchable.activityInfo.name;
    
    Log.d(TAG, "About to launch intent!!");

    // The app label is compared without regard to case, so a label of "instagram" or "INSTAGRAM"
    // both take the Instagram branch. A label matching none of the names gets only the common
    // setup.
    String simpleName = launchable.activityInfo.applicationInfo.loadLabel(getApplicationContext().getPackageManager()).toString();
    Intent intent = new Intent(Intent.ACTION_SEND);
    
    if (simpleName.compareToIgnoreCase(INSTAGRAM_NAME) == 0) {
      mImageUri = setupShareInstagram(intent, mImageUri, context);
    } else if (simpleName.compareToIgnoreCase(MESSAGING_NAME) == 0) {
      setupShareMessaging(intent, messageAppText);
    } else if (simpleName.compareToIgnoreCase(PINTEREST_NAME) == 0) {
      setupSharePinterest(intent);
    }

    // Track Share With
    mTrackMemeShare.shared(chosenAppPackageName, chosenActivityName);
    // The share is recorded before the launch, which makes didShare true so back does not log an
    // abort. setupShare runs after the special cases, so the class name, type and final Uri go
    // onto the intent they prepared.
    setupShare(intent, mImageUri, chosenAppPackageName, chosenActivityName);
    startActivity(intent);

  }

  //**********************************************************************
  // Click handling
  //**********************************************************************
  private void setupClickListener(ListView list) {
    list.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      public void onItemClick(AdapterView<?> l, View v, int position, long id)
      {
        // The item listener just forwards to onListItemClick with the same position.
        onListItemClick(list, v, position, id);
      }
    });
  }

  /**
   * Builds an explicit intent for this activity that carries the file Uri in EXTRA_STREAM, where
   * parseIntent reads it. FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start it.
   */
  public static Intent generateImageShareIntent(Context context, Uri fileUri, String type) {
    Intent shareIntent = new Intent(context, ShareIntentListActivity.class);
    shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
    shareIntent.setAction(Intent.ACTION_SEND);
    shareIntent.setType(type);
    shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    return shareIntent;
  }

  public static Intent generateImageShareIntent(Context context, Uri fileUri) {
    // Defaults the MIME type to image/png, the same type used to query apps.
    return generateImageShareIntent(context, fileUri, "image/png");
  }

  @Override
  public void onBackPressed() {
    // An abort is sent only when no app was tapped, because onListItemClick marks the tracker as
    // shared.
    if(!mTrackMemeShare.didShare()) {
      mTrackMemeShare.aborted();
    }
    super.onBackPressed();
  }

  //**********************************************************************
  // Comparator to order a list of ResolveInfo items based on application label
  //**********************************************************************
  public class ResolveInfoComparator implements Comparator<ResolveInfo> {
      @Override
      public int compare(ResolveInfo l, ResolveInfo r) {
          // The comparison uses case-sensitive String.compareTo on the loaded labels, so an
          // uppercase first letter sorts before any lowercase one: "Zeta" comes before "alpha".
          // Labels are loaded again on every comparison.
          return l.activityInfo.applicationInfo.loadLabel(getPackageManager()).toString().compareTo
                  (r.activityInfo.applicationInfo.loadLabel(getPackageManager()).toString());
      }
  }

}
