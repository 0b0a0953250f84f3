/*
 * Stand-in for the device that hosts the app: under Robolectric it starts the meme API stand-in
 * on the proxy port the build sets, launches the activity the manifest marks LAUNCHER, and prints
 * what its first screen shows. Run: mvn -q test -Dtest=launcher.Launch
 */
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.ActionBar;
import android.widget.ListView;

import memeapi.MemeApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Launch {

  @Test
  public void launch() throws Exception {
    MemeApiServer server = new MemeApiServer().start(Integer.getInteger("http.proxyPort"));
    try {
      Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
          .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
      Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
      Activity activity = Robolectric.buildActivity(type, launcher).setup().get();
      shadowOf(Looper.getMainLooper()).idle();
      System.out.println("== " + activity.getTitle() + " (" + type.getSimpleName() + ")");
      ActionBar bar = ((AppCompatActivity) activity).getSupportActionBar();
      for (int i = 0; i < bar.getTabCount(); i++) {
        System.out.println((i == bar.getSelectedNavigationIndex() ? " [" : "  ") + bar.getTabAt(i).getText()
            + (i == bar.getSelectedNavigationIndex() ? "]" : ""));
      }
      ListView list = (ListView) activity.findViewById(android.R.id.list);
      for (int i = 0; i < list.getAdapter().getCount(); i++) {
        System.out.println("   - " + list.getAdapter().getItem(i));
      }
    } finally {
      server.stop();
    }
  }
}
