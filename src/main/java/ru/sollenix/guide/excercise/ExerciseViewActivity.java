/*
 * Hosts a swipeable, tabbed pager of the exercises in one catalog. onCreate reads the exercise,
 * program, catalog and start-position values from the intent extras and finds the catalog in the
 * shared list held by AppDelegate. It passes the ids of that catalog's exercises to
 * ExerciseViewPagerAdapter, and a TabLayout mirrors the pager. The toolbar menu opens settings,
 * goes back, or offers the pro version through a dialog that opens its store listing. A shop
 * banner is attached, and its controller is paused and resumed with the activity.
 */
package ru.sollenix.guide.excercise;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ru.sollenix.guide.AppDelegate;
import ru.sollenix.guide.SettingsActivity;
import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.ads.AdsController;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.Catalog;
import ru.sollenix.gymapplib.db.entity.Exercise;
import ru.sollenix.gymapplib.dialog.MapPositiveClickListener;
import ru.sollenix.gymapplib.excercise.ExerciseViewPagerAdapter;
import ru.sollenix.gymapplib.pro.AboutProDialog;
import ru.sollenix.gymapplib.utils.ShopBannerUtil;

public class ExerciseViewActivity extends AppCompatActivity {

    private static final String TAG = "ExerciseViewActivity";
    private Toolbar toolbar;
    private int catalogID;
    private Long ex_id;
    private DBHelper dbHelper;
    private ExerciseViewPagerAdapter adapter;
    private ViewPager pager;
    private int childPosition;
    private Long tr_id;
    private TabLayout tabLayout;

    private LinearLayout adsLayout;

    private AdsController adsController = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_exercise_view_new);
        dbHelper = DBHelper.getInstance(this);

        pager = (ViewPager) findViewById(R.id.pager);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(net.londatiga.android.R.string.app_name));
        toolbar.inflateMenu(R.menu.gymguide_buy_add_to_program_menu);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);

        ex_id = getIntent().getExtras().getLong("ex_id");
        tr_id = getIntent().getExtras().getLong("tr_id");
        catalogID = getIntent().getExtras().getInt("gr_id");
        childPosition = getIntent().getExtras().getInt("ch_pos");

        Log.d(TAG, "ex_id: " + ex_id);
        // Stays empty when no catalog has the given id, which leaves the pager with no pages; the
        // loop stops at the first match.
        List<Exercise> list = new ArrayList<>();
        List<Catalog> catalogs = AppDelegate.getCatalogs();
        for(int i = 0, size = catalogs.size(); i < size; i++){
            if(catalogs.get(i).getId() == catalogID){
                list = catalogs.get(i).getExercises();
                break;
            }
        }


        // Keeps three pages on each side of the current one alive, so neighbouring exercise
        // fragments are not rebuilt on short swipes.
        pager.setOffscreenPageLimit(3);
        List<Long> ids = new ArrayList<>();
        for (int i = 0, size = list.size(); i < size; i++) {
            ids.add(list.get(i).getId());
        }
        adapter = new ExerciseViewPagerAdapter(getSupportFragmentManager(), this, ids);
        pager.setAdapter(adapter);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(pager);

        // The start position is applied twice: here on the pager, and again 50 ms later on the
        // matching tab. The delayed step does nothing when there are no tabs or no tab at
        // childPosition.
        pager.setCurrentItem(childPosition);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (tabLayout.getTabCount() != 0) {
                    TabLayout.Tab tab = tabLayout.getTabAt(childPosition);
                    if (tab != null) {
                        tab.select();
                    }
                }
            }
        }, 50);

        adsLayout = (LinearLayout) findViewById(R.id.ads_layout_exercise_view_activity);
        // onPause and onResume forward to this controller only when it is non-null.
        adsController = ShopBannerUtil.initShopBanner(this, adsLayout);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.gymguide_buy_add_to_program_menu, menu);
        // In the pro version, the item that leads to the pro offer is hidden.
        if (AndroidApplication.getInstance().isProVersion()) {
            MenuItem item = menu.findItem(R.id.action_disable_ads);
            item.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Returns true for every item, including ids it does not handle, so no selection reaches the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == R.id.action_settings) {
            Intent intentStat = new Intent(this, SettingsActivity.class);
            startActivity(intentStat);
        } else if (i == android.R.id.home) {
            onBackPressed();
        } else if (i == R.id.action_disable_ads) {
            AndroidApplication.getInstance().
                    sendStatistic("user_actions", "go_pro_click", "", 1L);

            // Two statistics events are sent: one when the item is tapped, and one only if the
            // user confirms in the dialog.
            AboutProDialog.newInstance(new MapPositiveClickListener() {
                @Override
                public void positiveClick(Map<String, Object> map) {
                    AndroidApplication.getInstance().
                            sendStatistic("user_actions", "go_pro_positive_click", "", 1L);
                    // First tries the store app's market URI. If starting it throws anything, such
                    // as when no activity handles that scheme, the code falls back to the web page
                    // of the same listing.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=ru.sollenix.gymguidepro"));
                        startActivity(intent);
                    } catch (Throwable e) {
                        Log.e("adhoc", e.getMessage());
                        // if there's no market app installed (e.g. in emulator),
                        // open market page in browser
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("http://play.google.com/store/apps/details?id=ru.sollenix.gymguidepro"));
                        startActivity(intent);
                    }
                }
            })
                    .show(getSupportFragmentManager(), "");
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        if(adsController != null) adsController.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(adsController != null) adsController.onResume();
    }
}
