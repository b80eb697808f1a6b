/*
 * Shows a swipeable pager of days around the Date passed as the "date" extra, with tabs bound to
 * the pager, a shop banner and analytics screen tracking. onCreate builds DAY_COUNT consecutive
 * dates, starting one day after the date three months before the given one, and opens the page
 * that getToday picks for that date. The ads controller and tracker follow the activity's pause
 * and resume.
 */
package ru.sollenix.gymapplib.history;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.widget.LinearLayout;

import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.ads.AdsController;
import ru.sollenix.gymapplib.main.AbstractAnimateTransitionActivity;
import ru.sollenix.gymapplib.utils.ShopBannerUtil;

public class TrainingDayHistoryActivity extends AbstractAnimateTransitionActivity {
    /**
     * Number of pages; for a date of 15 June the pages run from 16 March to 1 October, and 15 June
     * sits at index 91.
     */
    public static final int DAY_COUNT = 200;

    private LinearLayout adsLayout;
    private AdsController adsController = null;

    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_history_detail);

        ViewPager vpHistory = (ViewPager) findViewById(R.id.pager);

        Toolbar toolbar = (Toolbar) findViewById(R.id.plain_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The intent must carry a Date under "date"; there is no fallback when it is absent.
        Date training_date = (Date) getIntent().getExtras().get("date");

        ArrayList<Date> trItemArrayList = new ArrayList<>();

        Calendar cal = Calendar.getInstance();
        cal.setTime(training_date);
        // Three months back is the anchor; since the loop adds a day before each read, the anchor
        // itself is never a page.
        cal.add(Calendar.MONTH, -3);

        for (int i = 0; i < DAY_COUNT; i++) {
            cal.add(Calendar.DAY_OF_YEAR, 1);
            // Calendar.getTime returns a new Date each call, so every entry stays distinct as cal
            // keeps moving.
            trItemArrayList.add(cal.getTime());
        }

        HistoryPagerAdapter hAdapter = new HistoryPagerAdapter(getSupportFragmentManager(), findViewById(R.id.rootView), this, trItemArrayList);
        vpHistory.setAdapter(hAdapter);
        vpHistory.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Any scroll between pages brings the floating menu button back if it is hidden.
                if (((FloatingActionMenu) findViewById(R.id.menu)).isMenuButtonHidden()) {
                    ((FloatingActionMenu) findViewById(R.id.menu)).showMenuButton(true);
                }
            }

            @Override
            public void onPageSelected(int position) { }

            @Override
            public void onPageScrollStateChanged(int state) { }
        });
        vpHistory.setCurrentItem(hAdapter.getToday(training_date));

        adsLayout = (LinearLayout)findViewById(R.id.ads_layout);
        // The pause and resume calls below are skipped while this controller is null.
        adsController = ShopBannerUtil.initShopBanner(this, adsLayout);

        TabLayout tabs = (TabLayout) findViewById(R.id.tabs);
        tabs.setupWithViewPager(vpHistory);

        // Obtain the shared Tracker instance.
        AndroidApplication application = (AndroidApplication) getApplication();
        mTracker = application.getDefaultTracker();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adsController != null)
            adsController.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adsController != null)
            adsController.onResume();

        // GA
        if (mTracker != null) {
            // The screen name is the class's simple name with an "Image~" prefix, and a screen
            // view is sent on every resume.
            mTracker.setScreenName("Image~" + getClass().getSimpleName());
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }
}
