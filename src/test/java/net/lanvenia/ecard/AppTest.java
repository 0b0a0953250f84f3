package net.lanvenia.ecard;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.android.gms.analytics.Tracker;
import com.loopj.android.image.WebImage;

import java.lang.reflect.Field;
import java.util.Map;

import java.util.function.BooleanSupplier;

import memeapi.MemeApiServer;
import net.lanvenia.memegenerator.MemeGeneratorApplication;
import net.lanvenia.ecard.billing.BillingHelper;
import net.lanvenia.ecard.billing.BillingService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.mockito.Mockito;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Base of the app's tests: the host's part (server, services, waiting) and a clean process. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
  protected MemeApiServer server;

  @Before
  public void cleanProcess() {
    // statics outlive a test in Robolectric's reused class loader, as they would not across starts
    CommonListActivity.mTransactionHandler = null;
    CommonListActivity.billingServiceReferenceCount = 0;
    BillingHelper.stopService();
    WebImage.webImageCache.evictAll();
    // a phone's user touches the screen, so lists keep no selection that scrolls them
    androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
  }

  @After
  public void stopServer() {
    if (server != null) {
      server.stop();
    }
  }

  protected MemeApiServer startServer() throws Exception {
    return server = new MemeApiServer().start(Integer.getInteger("http.proxyPort"));
  }

  protected static void putPref(String key, Object value) {
    android.content.SharedPreferences.Editor editor =
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
    if (value instanceof Boolean) {
      editor.putBoolean(key, (Boolean) value);
    } else {
      editor.putInt(key, (Integer) value);
    }
    editor.commit();
  }

  /** Runs the main looper until the condition holds, as the device would while the user waits. */
  protected static void waitFor(BooleanSupplier condition) {
    for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; ) {
      shadowOf(Looper.getMainLooper()).idle();
      if (condition.getAsBoolean()) {
        return;
      }
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
    fail("condition not met in time");
  }

  /** Presses a button of the dialog on screen. */
  protected static void clickLatestDialog(int button) {
    org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** The image a share intent carries can be read back. */
  protected static void assertSharedImage(Context context, Intent share) throws Exception {
    Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
    assertNotNull(BitmapFactory.decodeStream(context.getContentResolver().openInputStream(image)));
  }

  /** A mock in place of the app's analytics tracker, to see the hits it is sent. */
  @SuppressWarnings("unchecked")
  protected static Tracker mockTracker() throws Exception {
    Tracker tracker = Mockito.mock(Tracker.class);
    Field trackers = MemeGeneratorApplication.class.getDeclaredField("mTrackers");
    trackers.setAccessible(true);
    ((Map<Object, Tracker>) trackers.get(RuntimeEnvironment.getApplication()))
        .put(MemeGeneratorApplication.TrackerName.APP_TRACKER, tracker);
    return tracker;
  }

  /** Creates the billing service the app started, as the host does. */
  protected static void runStartedBillingService() {
    for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
      if (started.getComponent() != null && started.getComponent().getClassName().equals(BillingService.class.getName())) {
        Robolectric.buildService(BillingService.class, started).create();
        return;
      }
    }
    fail("the billing service was not started");
  }
}
