package net.lanvenia.ecard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

public class ShareTest extends AppTest {
  private Tracker tracker;
  private ShareIntentListActivity activity;

  private static void installSharingApp(String label) throws Exception {
    String name = "com.example." + label.toLowerCase();
    PackageInfo app = new PackageInfo();
    app.packageName = name;
    app.applicationInfo = new ApplicationInfo();
    app.applicationInfo.packageName = name;
    app.applicationInfo.nonLocalizedLabel = label;
    ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    packages.installPackage(app);
    ComponentName share = new ComponentName(name, name + ".Share");
    packages.addActivityIfNotPresent(share);
    IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
    filter.addDataType("image/*");
    packages.addIntentFilterForActivity(share, filter);
  }

  @Before
  public void openShareScreenForAWideImage() throws Exception {
    // The packages are installed in this order, yet the list shows Drive, Instagram, Messaging, so
    // the screen orders apps by label.
    for (String label : new String[] {"Messaging", "Instagram", "Drive"}) {
      installSharingApp(label);
    }
    tracker = mockTracker();
    File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "wide.png");
    try (OutputStream out = new FileOutputStream(image)) {
      // The image is wider than tall, so Instagram's squared copy differs from the original: 40x20
      // becomes 40x40.
      Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    Intent intent = ShareIntentListActivity.generateImageShareIntent(RuntimeEnvironment.getApplication(), Uri.fromFile(image));
    activity = Robolectric.buildActivity(ShareIntentListActivity.class, intent).setup().get();
  }

  private Intent pick(int position) {
    // No row view is needed, and the position doubles as the row id.
    activity.mListView.performItemClick(null, position, position);
    return shadowOf(activity).getNextStartedActivity();
  }

  private void verifyHit(String action, String label) {
    // &ea and &el are the event action and event label keys of a Google Analytics hit map; any
    // send with both matching passes.
    verify(tracker).send(argThat(hit -> action.equals(hit.get("&ea")) && label.equals(hit.get("&el"))));
  }

  @Test
  public void listsImageTakersByLabelAndSendsThePickedOneTheImage() {
    ListAdapter apps = activity.mListView.getAdapter();
    assertEquals(3, apps.getCount());
    for (int i = 0; i < 3; i++) {
      TextView row = (TextView) apps.getView(i, null, activity.mListView);
      assertEquals(new String[] {"Drive", "Instagram", "Messaging"}[i], row.getText().toString());
    }
    Intent sent = pick(0);
    assertEquals(Intent.ACTION_SEND, sent.getAction());
    assertEquals("com.example.drive.Share", sent.getComponent().getClassName());
    assertEquals("image/png", sent.getType());
    assertTrue(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("wide.png"));
    // The label joins package and class with a dot: com.example.drive, then a dot, then
    // com.example.drive.Share.
    verifyHit("Share Success", "com.example.drive.com.example.drive.Share");
  }

  @Test
  public void instagramGetsASquaredCopyAndMessagingTheText() throws Exception {
    Intent instagram = pick(1);
    // Instagram gets a different stream, which is read back through the content resolver and
    // decoded to check its size.
    Bitmap squared = BitmapFactory.decodeStream(activity.getContentResolver()
        .openInputStream(instagram.getParcelableExtra(Intent.EXTRA_STREAM)));
    assertEquals(40, squared.getWidth());
    assertEquals(40, squared.getHeight());

    Intent messaging = pick(2);
    assertEquals("eCard", messaging.getStringExtra(Intent.EXTRA_SUBJECT));
    // Messaging gets the message under both sms_body and EXTRA_TEXT, with eCard as the subject.
    assertTrue(messaging.getStringExtra("sms_body").startsWith("Sent from eCard"));
    assertEquals(messaging.getStringExtra("sms_body"), messaging.getStringExtra(Intent.EXTRA_TEXT));
  }

  @Test
  public void backWithoutAPickReportsTheAbort() {
    // Pressing back before any pick finishes the screen and reports an abort labelled NA. followed
    // by the shared image Uri.
    activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    assertTrue(activity.isFinishing());
    verifyHit("Share Abort", "NA." + activity.getIntent().getParcelableExtra(Intent.EXTRA_STREAM));
  }

  @Test
  public void backAfterAPickReportsNoAbort() {
    pick(0);
    activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    // After a pick, back must send no abort hit at all, whatever its label.
    verify(tracker, never()).send(argThat(hit -> "Share Abort".equals(hit.get("&ea"))));
  }
}
