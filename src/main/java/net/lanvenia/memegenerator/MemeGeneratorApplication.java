/*
 * Provides a lazily created, cached analytics tracker, and static helpers that keep lists of meme
 * instances as one JSON string in SharedPreferences. In every helper, the argument named
 * shared_pref_key selects the preferences file and shared_pref_file names the entry inside it. A
 * missing entry reads as an empty list. saveMeme reads the list, appends to it and rewrites it,
 * while saveMemeList overwrites it outright.
 */
package net.lanvenia.memegenerator;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.lanvenia.ecard.R;
import net.lanvenia.memegenerator.model.MemeInstance;

public class MemeGeneratorApplication extends Application {

  // The following line should be changed to include the correct property id.
  static final String PROPERTY_ID = "UA-XXXXXXXX-X";
  
  public static enum TrackerName {
    APP_TRACKER // Tracker used only in this app.
  }
  
  /**
   * One tracker per TrackerName, created on first request.
   */
  HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
  
  /**
   * The method is synchronized so that concurrent first calls create only one tracker per name.
   * Every name is built from the same global_tracker configuration.
   */
  synchronized public Tracker getTracker(TrackerName trackerId) {
    if (!mTrackers.containsKey(trackerId)) {
      GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
      Tracker t = analytics.newTracker(R.xml.global_tracker);
      t.enableAdvertisingIdCollection(true);
      mTrackers.put(trackerId, t);
    }
    return mTrackers.get(trackerId);
  }

  public static List<MemeInstance> getSavedMemes(Context context, String shared_pref_file, String shared_pref_key) {
    List<MemeInstance> memes;
    SharedPreferences persistence = context.getSharedPreferences(shared_pref_key, Context.MODE_PRIVATE);
    String generatedMemesStr = persistence.getString(shared_pref_file, null);

    // With no stored entry, a new empty list is returned, which callers can add to.
    if(generatedMemesStr == null) {
      memes = new ArrayList<MemeInstance>();
    }
    else {
      memes = MemeInstance.fromJsonToList(generatedMemesStr);
    }

    return memes;
  }

  public static void saveMeme(Context context, MemeInstance meme, String shared_pref_file, String shared_pref_key) {
    List<MemeInstance> memes;
    SharedPreferences persistence = context.getSharedPreferences(shared_pref_key, Context.MODE_PRIVATE);
    String generatedMemesStr = persistence.getString(shared_pref_file, null);

    if(generatedMemesStr == null) {
      memes = new ArrayList<MemeInstance>();
    }
    else {
      memes = MemeInstance.fromJsonToList(generatedMemesStr);
    }

    // The meme is appended at the end without checking for duplicates, so saving the same instance
    // twice stores it twice.
    memes.add(meme);

    SharedPreferences.Editor editor = persistence.edit();
    editor.putString(shared_pref_file, MemeInstance.fromListToJson(memes));
    // commit writes synchronously, so the updated list is stored before this method returns.
    editor.commit();
  }

  public static void saveMemeList(Context context, List<MemeInstance> memes, String shared_pref_file, String shared_pref_key) {
    SharedPreferences persistence = context.getSharedPreferences(shared_pref_key, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = persistence.edit();
    // The whole stored list is replaced by the given one, and an empty list stores an empty JSON
    // list rather than removing the entry.
    editor.putString(shared_pref_file, MemeInstance.fromListToJson(memes));
    editor.commit();
  }

  public static void debugClearSharedPrefFileKey(Context context, String shared_pref_file, String shared_pref_key) {
    SharedPreferences persistence = context.getSharedPreferences(shared_pref_key, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = persistence.edit();
    // Entries are stored under shared_pref_file inside the shared_pref_key preferences
    editor.remove(shared_pref_file);
    editor.commit();
  }
}
