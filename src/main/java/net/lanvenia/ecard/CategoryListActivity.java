/*
 * Shows one ListView whose contents switch between four tabs. The tabs are e-card categories read
 * from a bundled CSV, the newest internet memes and popular meme generators fetched a page at a
 * time, and the user's saved memes. The selected tab is stored under "current_tab" in the shared
 * preferences, and that stored value, not the action bar, is what onCreate, onResume, the context
 * menu callbacks and the upgrade callback read to decide which list is showing. Every tab change
 * goes through assignListAdapter, which strips the previous list's listeners and footer before the
 * matching set method installs an adapter, click handlers and, for the two web lists, a Load More
 * footer that requests the next page. Rows of the two meme lists are shared as images taken from
 * the web image cache, and a long press opens a context menu that acts on the row position saved
 * in mCurrentItem.
 */
package net.lanvenia.ecard;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.image.WebImage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.lanvenia.memegenerator.MemeCreateActivity;
import net.lanvenia.memegenerator.MemeGeneratorApplication;
import net.lanvenia.memegenerator.api.QueryGeneratorsSelectByPopular;
import net.lanvenia.memegenerator.api.QueryInstancesSelectByNew;
import net.lanvenia.memegenerator.model.MemeGenerator;
import net.lanvenia.memegenerator.model.MemeInstance;

/**
 * Populates list based on category names provided with application
 */
public class CategoryListActivity extends CommonListActivity implements
        ActionBar.TabListener, AbsListView.OnScrollListener  {

    private static final String TAG = CategoryListActivity.class.getSimpleName();

    /**
     * Tab tags. The tabs are added in this order, so each value is also the tab's index in the
     * action bar, which selectTab relies on when it calls getTabAt.
     */
    public static final int ECARD_ID = 0;
    public static final int MEME_ID = 1;
    public static final int CREATE_ID = 2;
    public static final int MY_MEMES_ID = 3;
    /**
     * Labels shown on the four tabs.
     */
    private static final String TAB_ECARD = "Classic Ecards";
    private static final String TAB_MEME = "Internet Memes";
    private static final String TAB_CREATE = "Create a Meme";
    private static final String TAB_MY_MEMES = "My Memes";

    /**
     * Item ids for the context menu; onContextItemSelected matches on them for the two meme tabs.
     */
    private static final int CONTEXT_MENU_SHARE = 0;
    private static final int CONTEXT_MENU_DELETE = 1;
    private static final int CONTEXT_MENU_CANCEL = 2;
    private static final int CONTEXT_MENU_ADD_TO_MY_MEMES = 3;

    private final int CONTEXT_MENU_ID = 1;

    /**
     * Fixed query arguments; the language is passed only to the new-memes query.
     */
    static final String QUERY_LANGUAGE = "en";
    static final int QUERY_DAYS = 0;
    /**
     * Each request asks for 24 entries at the next page index of its own list: mQueryPageIndex for
     * the generators, mNewMemesQueryPageIndex for the new memes.
     */
    static final int QUERY_PAGE_SIZE = 24;
    /**
     * Next page to request for each web list. Both start at 0 and last as long as the activity
     * object, so coming back to a tab fetches the page after the last one rather than page 0
     * again.
     */
    int mQueryPageIndex = 0;
    int mNewMemesQueryPageIndex = 0;
    /**
     * Footer of the web list currently shown. setNewMemesList and setMemeGeneratorsList each make
     * a new one, and assignListAdapter removes it before the next list is set up.
     */
    Button mLoadMoreButton = null;

    /**
     * Raw resource the e-card adapter was last filled from; -1 until the first fill.
     */
    int mPurchaseResourceId = -1;

    /**
     * List position of the last long-pressed row, read by onContextItemSelected to pick the meme
     * to share, save or delete.
     */
    int mCurrentItem = 0;

    /**
     * Adapters are created on first use and then reused across tab switches, so their items
     * survive switching away and back.
     */
    private CategoryAdapter mEcardAdapter = null;
    private MemeGeneratorsListAdapter mMemeGeneratorsAdapter = null;
    private MemeInstancesListAdapter mMyMemesAdapter = null;
    private InternetMemesListAdapter mNewInternetMemesAdapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The activity handles scrolling for every tab's list in onScroll.
        mListView.setOnScrollListener(this);

        // Set up the action bar to show tabs.
        getSupportActionBar().
                setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);


        // Falls back to the e-card tab when no tab has been saved yet. Read before the tabs are
        // added, because adding the first tab selects it, which saves the e-card tab.
        int current = mSharedPrefs.getInt("current_tab", ECARD_ID);

        // Tags and add order must match, since selectTab finds a tab by index using its tag value.
        ActionBar.Tab tab = getSupportActionBar().newTab();
        tab.setTag(ECARD_ID);
        tab.setText(TAB_ECARD);
        tab.setTabListener(this);
        getSupportActionBar().addTab(tab);

       tab = getSupportActionBar().newTab();
        tab.setTag(MEME_ID);
        tab.setText(TAB_MEME);
        tab.setTabListener(this);
        getSupportActionBar().addTab(tab);

        tab = getSupportActionBar().newTab();
        tab.setTag(CREATE_ID);
        tab.setText(TAB_CREATE);
        tab.setTabListener(this);
        getSupportActionBar().addTab(tab);

        tab = getSupportActionBar().newTab();
        tab.setTag(MY_MEMES_ID);
        tab.setText(TAB_MY_MEMES);
        tab.setTabListener(this);
        getSupportActionBar().addTab(tab);

        // runs once at first run
        if (!mSharedPrefs.getBoolean("first_run", false)) {
           // Only the flag is written here; nothing else in this class reads it.
           SharedPreferences.Editor editor = mSharedPrefs.edit();

           editor.putBoolean("first_run", true);
           editor.commit();
        }

        // Rate popup, unless already rated
        if (! mSharedPrefs.getBoolean("rate_ecard", false)) {
            showDialogIfModulusReached(DIALOG_RATE_APP, "rate_ecard_popup", RATE_APP_POPUP_MODULUS);
        }

        // eCard upgrade popup, unless already upgraded
        if (! mSharedPrefs.getBoolean("ecard_upgrade", false)) {
            showDialogIfModulusReached(DIALOG_UPGRADE, "ecard_upgrade_popup", UPGRADE_POPUP_MODULUS);
        }

        // Set tab to last tab viewed
        selectTab(current);

        assignListAdapter(current);

        // Registered for every tab, but onCreateContextMenu adds items only on the two meme tabs.
        registerForContextMenu(mListView);
    }

    /**
     * Fills the e-card list with category names from the CSV that matches the purchase state. The
     * CSV is parsed only when the adapter doesn't exist yet or the chosen resource differs from
     * the one last loaded. For example, after "ecard_upgrade" turns true,
     * category_list_plus_holidays no longer equals mPurchaseResourceId, so the existing adapter is
     * cleared and refilled in place instead of being replaced.
     */
    void setAdapterCategoriesAccordingToPurchase() {

        //change category list
        int resourceId = getCategoryResourceBasedOnPurchased();

        if (resourceId != mPurchaseResourceId || mEcardAdapter == null) {

            ArrayList<String> catList = CSVHelper.
                    getCategoriesFromCsv(getResources().openRawResource(resourceId));


            if (mEcardAdapter == null) {
                mEcardAdapter = new CategoryAdapter(getApplicationContext(), catList);
            } else {
                mEcardAdapter.clear();
                mEcardAdapter.addAll(catList);
            }
            mPurchaseResourceId = resourceId;
        }

        // Set on every call, since assignListAdapter may have left another tab's adapter on the
        // list.
        mListView.setAdapter(mEcardAdapter);

        // list item click filter to list of selected category
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> list, View view, int position,
                                    long id) {
                // get the text view
                TextView text = (TextView) view.findViewById(R.id.categoryButton);
                // The category passed on is whatever text the row's categoryButton shows;
                // CardListActivity receives it under "category".
                CharSequence chrSeq = text.getText();

                // log category click stat
                trackCategoryClick(chrSeq.toString());

                // create the onclick intent
                Intent intent = new Intent(getApplicationContext(), CardListActivity.class);

                // set the category in the click intent
                intent.putExtra("category", chrSeq.toString());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // go to the filter view
                startActivity(intent);
            }
        });
    }

    /**
     * Shows popular meme generators with a Load More footer. Each call, and each button press,
     * asks for one more page, which the response callback appends to the reused adapter.
     */
    void setMemeGeneratorsList() {


        mLoadMoreButton = new Button(this);
        mLoadMoreButton.setTextSize(30);
        mLoadMoreButton.setGravity(Gravity.CENTER);
        mLoadMoreButton.setText("Load More");
        mLoadMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retrieveMoreGenerators();
            }
        });
        if (mMemeGeneratorsAdapter == null) {
            mMemeGeneratorsAdapter = new MemeGeneratorsListAdapter(
                    getApplicationContext(), R.layout.meme_row, R.id.generatorName, new ArrayList<MemeGenerator>());
        }
        mMemeGeneratorsAdapter.resetHasLoadedStates();


        // The footer is added before setAdapter, as older Android versions require. With it the
        // ListView wraps the adapter in a HeaderViewListAdapter, which onScroll unwraps.
        mListView.addFooterView(mLoadMoreButton);

        mListView.setAdapter(mMemeGeneratorsAdapter);

        retrieveMoreGenerators();

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                Log.d(TAG, "onItemClick called for cheesy memes");

                // The clicked position indexes the adapter directly, because the only extra view
                // is a footer after the last item.
                Intent intent = new Intent(getApplicationContext(), MemeCreateActivity.class);
                // pass the generator JSON
                intent.putExtra(getString(R.string.extra_key_generator),
                        mMemeGeneratorsAdapter.getItem(position).toJson());
                // Pass the imageUrl in a separate extra and display name for the images and sharing
                intent.putExtra(getString(R.string.extra_image_url), mMemeGeneratorsAdapter.getItem(position).getImageUrl());
                intent.putExtra(getString(R.string.extra_display_name), mMemeGeneratorsAdapter.getItem(position).getDisplayName());
                startActivity(intent);
            }
        });
    }

    /**
     * Shares a meme image only if its bitmap is already in WebImage's cache; for an uncached URL
     * nothing happens and no message is shown. The bitmap goes to the media store first. If that
     * returns null, it is written to a fixed file name under the external storage prefix, so every
     * fallback share uses the same path.
     */
    void shareMeme(String url) {
        String fileName = getResources().getString(R.string.meme_share_filename);

        Bitmap b = WebImage.webImageCache.get(url);
        if (b != null) {
            // Store image to default external storage directory
            Uri bitmapUri = Helper.saveBitmapToMedia(b, this);

            if (bitmapUri == null) {
                File sdCard = new File(Environment.getExternalStorageDirectory() +
                        getString(R.string.saved_image_path_prefix), fileName) ;
                bitmapUri = Helper.writeBitmapToFile(b, sdCard);
            }

            // Launch intent to share the stored image
            Intent intent = ShareIntentListActivity.generateImageShareIntent(
                    getBaseContext(), bitmapUri, "image/jpg");
            startActivity(intent);
        }
    }


    /**
     * Rebuilds the My Memes list from the saved memes each time the tab is shown. The reused
     * adapter is cleared first so entries are not doubled. A tap shares the meme; a long press
     * records the row and opens the context menu.
     */
    void setMyMemesList() {

        List<MemeInstance> myMemes = MemeGeneratorApplication.getSavedMemes(getApplicationContext(),
                getString(R.string.pref_file_created_memes), getString(R.string.pref_key_generated_memes));

        if (mMyMemesAdapter == null) {
            mMyMemesAdapter = new MemeInstancesListAdapter(
                    getApplicationContext(), R.layout.meme_row, R.id.generatorName, new ArrayList<MemeInstance>());
        }
        mMyMemesAdapter.clear();
        mMyMemesAdapter.addAll(myMemes);

        mListView.setAdapter(mMyMemesAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {

                String url = mMyMemesAdapter.getItem(position).getInstanceImageUrl();
                shareMeme(url);
            }
        });

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> av, View view, int pos, long id) {

                mCurrentItem = pos;
                openContextMenu(mListView);
                // Returning true consumes the long press, so the list does not open the menu again.
                return true;
            }
        });
    }

    // Create the menu based on which tab is selected
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        int current = mSharedPrefs.getInt("current_tab", ECARD_ID);

        // Only the two meme tabs get items; on the e-card and create tabs the menu stays empty.
        switch (current) {
            case MEME_ID:
                menu.add(Menu.NONE, CONTEXT_MENU_SHARE, Menu.NONE, R.string.share)
                        .setAlphabeticShortcut('s');
                menu.add(Menu.NONE, CONTEXT_MENU_ADD_TO_MY_MEMES, Menu.NONE, R.string.add_to_my_memes)
                        .setAlphabeticShortcut('a');
                break;

            case MY_MEMES_ID:
                menu.add(Menu.NONE, CONTEXT_MENU_SHARE, Menu.NONE, R.string.share)
                        .setAlphabeticShortcut('s');
                menu.add(Menu.NONE, CONTEXT_MENU_DELETE, Menu.NONE, R.string.delete)
                        .setAlphabeticShortcut('d');
                break;
        }

    }

    /**
     * Acts on the row saved in mCurrentItem, in the adapter of the stored tab. Add-to-My-Memes
     * saves to the same preference file and key that setMyMemesList reads, so the meme appears
     * there when that tab is next shown. An item id that matches no case is passed to
     * super.onOptionsItemSelected.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();

        MemeInstance meme;
        String url;

        int current = mSharedPrefs.getInt("current_tab", ECARD_ID);

        switch (current) {
            case MEME_ID:
                switch (menuItem.getItemId()) {
                    case CONTEXT_MENU_SHARE:

                        url = mNewInternetMemesAdapter.getItem(mCurrentItem).getInstanceImageUrl();
                        shareMeme(url);

                        return true;

                    case CONTEXT_MENU_ADD_TO_MY_MEMES:

                        meme = mNewInternetMemesAdapter.getItem(mCurrentItem);
                        MemeGeneratorApplication.saveMeme(getApplicationContext(), meme,
                                getString(R.string.pref_file_created_memes), getString(R.string.pref_key_generated_memes));
                        return true;
                }
                return super.onOptionsItemSelected(menuItem);

            case MY_MEMES_ID:
                switch (menuItem.getItemId()) {
                    case CONTEXT_MENU_SHARE:
                        url = mMyMemesAdapter.getItem(mCurrentItem).getInstanceImageUrl();
                        shareMeme(url);

                        return true;

                    case CONTEXT_MENU_DELETE:

                        // Delete removes the row from the adapter, then saves the adapter's
                        // remaining list under the saved-memes key, so the stored list follows
                        // what is shown.
                        mMyMemesAdapter.remove(mMyMemesAdapter.getItem(mCurrentItem));
                        mMyMemesAdapter.notifyDataSetChanged();
                        MemeGeneratorApplication.saveMemeList(getApplicationContext(), mMyMemesAdapter.getAllData(),
                                getString(R.string.pref_file_created_memes), getString(R.string.pref_key_generated_memes));

                        return true;
                }
            return super.onOptionsItemSelected(menuItem);
        }

        return super.onOptionsItemSelected(menuItem);
    }


    /**
     * Same arrangement as setMemeGeneratorsList, but for the newest internet memes with their own
     * page index. Tapping a row shares it, and a long press opens the share and add menu.
     */
    void setNewMemesList() {

        mLoadMoreButton = new Button(this);
        mLoadMoreButton.setTextSize(30);
        mLoadMoreButton.setGravity(Gravity.CENTER);
        mLoadMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retrieveMoreNewMemes();
            }
        });
        mLoadMoreButton.setText("Load More");

        // Added before setAdapter for the same reason as in setMemeGeneratorsList.
        mListView.addFooterView(mLoadMoreButton);

        if (mNewInternetMemesAdapter == null) {
            mNewInternetMemesAdapter = new InternetMemesListAdapter(
                    getApplicationContext(), R.layout.meme_row, R.id.generatorName, R.id.generatorPreviewImage, new ArrayList<MemeInstance>());
        }
        mNewInternetMemesAdapter.resetHasLoadedStates();
        mListView.setAdapter(mNewInternetMemesAdapter);

        retrieveMoreNewMemes();

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {

                String url = mNewInternetMemesAdapter.getItem(position).getInstanceImageUrl();
                shareMeme(url);
            }
        });

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> av, View view, int pos, long id) {

                mCurrentItem = pos;
                openContextMenu(mListView);
                return true;
            }
        });
    }

    /**
     * Re-reads the stored tab and reassigns its list on each resume. This reloads My Memes from
     * storage and, on the web tabs, requests another page.
     */
    @Override
    protected void onResume() {
        super.onResume();

        int current = mSharedPrefs.getInt("current_tab", ECARD_ID);

        // Set tab to last tab viewed
        selectTab(current);

        assignListAdapter(current);
    }

    /**
     * Picks the bundled category CSV: the base list until the "ecard_upgrade" flag is set, then
     * the list with holidays.
     */
    private int getCategoryResourceBasedOnPurchased() {

        if (! mSharedPrefs.getBoolean("ecard_upgrade", false)) {
            return (R.raw.category_list);
        } else {
            return (R.raw.category_list_plus_holidays);
        }
    }

    // hook for subclasses to track category clicks
    public void trackCategoryClick(String category) {}

    // run when purchase of ecard unlock is complete
    @Override
    protected void ecardUpgradePurchased() {
        super.ecardUpgradePurchased();

        // refresh the category adapter and populate screen with unlocked categories; another tab
        // keeps its list, and the e-card tab is refreshed when it is next selected
        if (mSharedPrefs.getInt("current_tab", ECARD_ID) == ECARD_ID)
            setAdapterCategoriesAccordingToPurchase();
    }

    /**
     * Reselecting the current tab does nothing, which is why onCreate assigns the list itself.
     */
    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }

    /**
     * The tab is saved before the list is built, so the context menu and upgrade callbacks, which
     * read the preference, agree with the list that is assigned.
     */
    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        //selected tab in the navigation bar
        int current = (Integer)tab.getTag();

        saveSelectedTab(current);

        assignListAdapter(current);
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }

    /**
     * Every tab switch passes through here. Click listeners are cleared because the e-card and
     * create tabs set no long-click listener, so one left from a meme tab would open a menu on the
     * wrong list. An id outside the four tabs leaves the list with no listeners and whatever
     * adapter it had.
     */
    private void assignListAdapter(int current) {

        // clear the list views and listeners before assigning the new list
        mListView.removeAllViewsInLayout();
        mListView.setOnItemClickListener(null);
        mListView.setOnItemLongClickListener(null);

        // mLoadMoreButton is the footer added by the last web tab; removing it keeps a Load More
        // button off the e-card and My Memes lists.
        if (mLoadMoreButton != null && mListView.getFooterViewsCount() > 0) {
            mListView.removeFooterView(mLoadMoreButton);
        }

        switch (current) {
            case ECARD_ID:
                setAdapterCategoriesAccordingToPurchase();
                break;
            case MEME_ID:
                setNewMemesList();
                break;
            case CREATE_ID:
                setMemeGeneratorsList();
                break;
            case MY_MEMES_ID:
                setMyMemesList();
                break;
        }
    }


    /**
     * Selecting a tab other than the current one makes the action bar call onTabSelected, which
     * saves the tab and assigns its list. An id other than the four tab ids is ignored.
     */
    void selectTab(int current) {

        ActionBar.Tab tab;

        switch (current) {
            case ECARD_ID:
                tab = getSupportActionBar().getTabAt(ECARD_ID);
                getSupportActionBar().selectTab(tab);
                break;
            case MEME_ID:
                tab = getSupportActionBar().getTabAt(MEME_ID);
                getSupportActionBar().selectTab(tab);
                break;
            case CREATE_ID:
                tab = getSupportActionBar().getTabAt(CREATE_ID);
                getSupportActionBar().selectTab(tab);
                break;
            case MY_MEMES_ID:
                tab = getSupportActionBar().getTabAt(MY_MEMES_ID);
                getSupportActionBar().selectTab(tab);
                break;
        }
    }

    /**
     * commit writes synchronously, so the stored tab is in place before the next read of
     * "current_tab".
     */
    void saveSelectedTab(int current) {
        SharedPreferences.Editor editor = mSharedPrefs.edit();
        editor.putInt("current_tab", current);
        editor.commit();
    }

    /**
     * Requests page mQueryPageIndex of popular generators. A non-null reply is appended to the
     * adapter, while a null list or an error shows the web failure toast. For example, the first
     * call requests page 0 and the second page 1, each with QUERY_PAGE_SIZE entries.
     */
    private void retrieveMoreGenerators() {
        QueryGeneratorsSelectByPopular queryGenerators = new QueryGeneratorsSelectByPopular(mQueryPageIndex, QUERY_PAGE_SIZE, QUERY_DAYS);
        queryGenerators.execute(new QueryGeneratorsSelectByPopular.ResponseListener() {
            @Override
            public void onComplete(List<MemeGenerator> generators) {
                if (generators != null) {
                    mMemeGeneratorsAdapter.addAll(generators);
                } else {
                    webRequestFailToast();
                }
            }

            @Override
            public void onError(Exception error) {
                webRequestFailToast();
            }
        });
        // The index advances as soon as the request is sent, not when it completes, so the next
        // call asks for the following page even if this one fails.
        mQueryPageIndex++;
    }

    /**
     * Same pattern as retrieveMoreGenerators, for the newest meme instances in QUERY_LANGUAGE;
     * results go to mNewInternetMemesAdapter.
     */
    private void retrieveMoreNewMemes() {
        QueryInstancesSelectByNew queryInstances = new QueryInstancesSelectByNew(QUERY_LANGUAGE, mNewMemesQueryPageIndex, QUERY_PAGE_SIZE, null, QUERY_DAYS);

        queryInstances.execute(new QueryInstancesSelectByNew.ResponseListener() {
            @Override
            public void onComplete(List<MemeInstance> instances) {
                if (instances != null) {
                    mNewInternetMemesAdapter.addAll(instances);
                } else {
                    webRequestFailToast();
                }
            }

            @Override
            public void onError(Exception error) {
                webRequestFailToast();
            }
        });
        // The index advances when the request is sent, as in retrieveMoreGenerators.
        mNewMemesQueryPageIndex++;
    }

    /**
     * Shared failure message for both web queries, for a null reply or an error.
     */
    private void webRequestFailToast() {
        Toast.makeText(getApplicationContext(), R.string.toast_web_fail, Toast.LENGTH_LONG).show();
    }

    /**
     * Finds the data adapter behind the list. With a footer, the ListView returns a
     * HeaderViewListAdapter, whose wrapped adapter is used; otherwise the cast throws and the
     * adapter is taken as it is. Adapters that are not a CommonListAdapter, such as the e-card
     * CategoryAdapter unless it extends one, make the method return.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

        ListAdapter listAdapter= null;
        boolean get_adapter_directly = false;
        try {
            HeaderViewListAdapter headerListAdapter= (HeaderViewListAdapter)mListView.getAdapter();
            // A null adapter casts without throwing, so it is caught here: no list is set yet and
            // there is nothing to check.
            if (headerListAdapter == null) return;
            listAdapter = headerListAdapter.getWrappedAdapter();
        } catch (ClassCastException exception) {
            get_adapter_directly = true;
        }

        if (get_adapter_directly)
            listAdapter = mListView.getAdapter();

        if (listAdapter != null) {
            CommonListAdapter<?> listAdapterDetail;

            try {
                listAdapterDetail = ( CommonListAdapter<?>) listAdapter;
            } catch (ClassCastException exception) {
                return;
            }

            int firstPosition = mListView.getFirstVisiblePosition();
            int lastPosition = mListView.getLastVisiblePosition();

            if (listAdapterDetail.getCount() != 0) {
                // Walks the visible positions in order, calling checkHasLoaded on each and
                // stopping at the first that returns false. For example, with rows 5 to 11 visible
                // and row 7 not loaded, positions 5, 6 and 7 are checked. A position that throws
                // ArrayIndexOutOfBoundsException, such as the footer's past the data, counts as
                // loaded.
                for (int i = firstPosition; i <= lastPosition; ++i) {

                    boolean has_loaded = true;
                    try {
                        has_loaded = listAdapterDetail.checkHasLoaded(i);
                    } catch (ArrayIndexOutOfBoundsException exception) {}

                    if (has_loaded == false) break;
                }
            }
        }
    }
    /**
     * Required by OnScrollListener; the scroll state is not used.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }
}
