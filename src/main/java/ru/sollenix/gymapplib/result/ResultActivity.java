/*
 * Runs one workout session screen. It reads which program day and exercise to show from the
 * launching intent or saved state, builds one pager tab per exercise in that day, and keeps a
 * collapsing header image in step with the selected tab. A floating button opens a wheel dialog,
 * prefilled from the current tab's pending row or its last stored set. Rest and total-workout
 * timers live in the TimerController and FullTimerController singletons: startTimer starts both
 * and posts a notification, while finishWorkout unbinds and stops them, clears per-exercise note
 * preferences and rebuilds the pager. A stop request, from the popup menu or from an intent whose
 * action is "STOP", asks for confirmation first, and a deleted program, or a notification launch
 * whose exercise is not in the day, closes the screen through emergencyFinish.
 */
package ru.sollenix.gymapplib.result;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.util.LruCache;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.annimon.stream.Stream;
import com.annimon.stream.function.Consumer;
import com.annimon.stream.function.Function;
import com.annimon.stream.function.Predicate;
import com.melnykov.fab.FloatingActionButton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang3.ArrayUtils;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.ads.AdsController;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.Exercise;
import ru.sollenix.gymapplib.db.entity.TrainingExSet;
import ru.sollenix.gymapplib.dialog.DialogProvider;
import ru.sollenix.gymapplib.dialog.adapters.DialogHolder;
import ru.sollenix.gymapplib.excercise.ExerciseViewActivity;
import ru.sollenix.gymapplib.excercise.TrainingDayActivity;
import ru.sollenix.gymapplib.history.ExerciseHistoryActivity;
import ru.sollenix.gymapplib.main.AbstractAnimateTransitionActivity;
import ru.sollenix.gymapplib.programcatalog.CatalogProgramFactory;
import ru.sollenix.gymapplib.programcatalog.MockProgramExercise;
import ru.sollenix.gymapplib.result.holders.TimerActivityController;
import ru.sollenix.gymapplib.result.utils.AppBarStateChangeListener;
import ru.sollenix.gymapplib.result.utils.ResultStringFormatter;
import ru.sollenix.gymapplib.result.utils.WheelFragmentDialog;
import ru.sollenix.gymapplib.result.utils.timer.FullTimerController;
import ru.sollenix.gymapplib.result.utils.timer.TimerController;
import ru.sollenix.gymapplib.service.FullTimerService;
import ru.sollenix.gymapplib.service.TimerService;
import ru.sollenix.gymapplib.settings.SettingsActivity;
import ru.sollenix.gymapplib.utils.Const;
import ru.sollenix.gymapplib.utils.Log;
import ru.sollenix.gymapplib.utils.NotificationBroadcastReceiver;
import ru.sollenix.gymapplib.utils.NotificationHelper;
import ru.sollenix.gymapplib.utils.ShopBannerUtil;
import ru.sollenix.gymapplib.utils.TrainingDurationManger;

/**
 * В этой активности проходит вся тренировка.
 */
public class ResultActivity extends AbstractAnimateTransitionActivity implements TimerActivityController {

    /**
     * Prefix for preference keys that hold per-exercise workout notes; finishWorkout removes
     * "comment_" plus the exercise id for every exercise of the day.
     */
    private static final String COMMENT = "comment_";

    /**
     * Pager adapter kept across initViewPagerAndTabs calls; finishWorkout sets it to null so the
     * next call builds fresh fragments.
     */
    private ResultFragmentAdapter mAdapter;
    /**
     * Holds the most recently created instance until it is destroyed. The FAB handler and toasts
     * use it.
     */
    public static ResultActivity activity;
    public static final String TAG = ".ResultActivity";
    /**
     * Confirmation dialog built by getStopDialog; hideDialog dismisses it whenever it runs,
     * including before state is saved.
     */
    private MaterialDialog stopWorkoutDialog;
    /**
     * Bitmap cache keyed by the exercise id as text; loadImage fills it and setImage reads it.
     * initMemoryCache sets its size.
     */
    private LruCache<String, Bitmap> mMemoryCache;
    /**
     * Id of the exercise on the selected tab, updated on every page change; history, description,
     * notifications and the image cache key all use it.
     */
    private long ex_id;
    /**
     * Program day id, read from the "tr_id" extra; it selects which exercises become tabs.
     */
    private long pr_day_id;
    private ImageView toolbarImage;
    private Toolbar toolbar;
    private FloatingActionButton fab;
    private int statusbarHeight;
    private RelativeLayout toolbarInfoRl;
    /**
     * Fragment of the selected tab; the FAB handler reads its adapter and database controller, so
     * it must be set before the button is pressed.
     */
    private ResultFragment curResultFragment;
    private AppBarLayout appBar;
    /**
     * Read from the "isCurrentProgramDeleted" extra; when true, checkExercises ends the screen at
     * once.
     */
    private boolean isCurrentProgramDeleted = false;
    /**
     * Boxed flag unboxed in checkExercises; restoreState only overwrites it when the key is
     * present.
     */
    private Boolean notificationLaunch = false;
    /**
     * True only when the intent action is "STOP"; forFinish() consumes it once by showing the stop
     * dialog and resetting it to false.
     */
    private Boolean forFinish;
    /**
     * True when the day comes from the catalog factory instead of the user's database; read from
     * the "is_mock" extra and set on every restoreState path.
     */
    private Boolean isCatalogProgram;
    /**
     * Set by onNewIntent so the next onResume re-reads the replaced intent exactly once.
     */
    private boolean newIntent = false;
    /**
     * Stays null until onCreate creates the banner, so the pause and resume calls check it first.
     */
    private AdsController adsController = null;
    private ImageLoader imLoader = ImageLoader.getInstance();
    private boolean emergencyFinishing = false; // флаг для принудительного завершения (удаление программы и тп)
    /**
     * Holds the one wheel dialog currently tracked; hideDialog swaps it atomically and hides the
     * previous one.
     */
    private final AtomicReference<DialogHolder> dialogReference = new AtomicReference<>();

    /**
     * Lets other components tell whether this screen was opened from the workout notification.
     */
    public Boolean getNotificationLaunch() {
        return notificationLaunch;
    }

    /**
     * Setup follows a fixed order. State is restored before the exercise list is read, because
     * isCatalogProgram and pr_day_id pick the source. initMemoryCache runs before the pager, whose
     * setImage reads the cache. The timer controllers are created last, after the views they
     * receive exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keep_screen_on preference is read on each creation; the window flag keeps the
        // display awake while this screen is visible.
        boolean keepScreenOn = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("keep_screen_on", false);
        if (keepScreenOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        setContentView(R.layout.activity_result);
        // Published before checkExercises may run emergencyFinish, whose toast uses this static
        // reference as its context.
        activity = this;

        restoreState(savedInstanceState); // восстановление контекста
        toolbar = (Toolbar) findViewById(R.id.plain_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        toolbarImage = (ImageView) findViewById(R.id.result_header);

        // Read once and shared by the check and the pager, so both see the same exercises in the
        // same order.
        List<Exercise> exerciseListInTraining = exerciseListInTraining();
        // May already close the screen through emergencyFinish; nothing is returned, so the setup
        // below still runs.
        checkExercises(exerciseListInTraining);

        // Any RuntimeException during setup is logged and ends the screen through emergencyFinish
        // instead of propagating.
        try {
            initFab();
            initMemoryCache();
            initViewPagerAndTabs(exerciseListInTraining);
            // Shows the stop confirmation when the intent action was "STOP".
            forFinish();
            final LinearLayout linId = (LinearLayout) findViewById(R.id.linearIdEx);
            final LinearLayout adsLayout = (LinearLayout) findViewById(R.id.ads_layout_result_activity);
            adsController = ShopBannerUtil.initShopBanner(this, adsLayout);
            // In the pro version the content container loses its padding.
            if (AndroidApplication.getInstance().isProVersion()) {
                linId.setPadding(0, 0, 0, 0);
            }
            initTimerController();
            AndroidApplication application = (AndroidApplication) getApplication();
            // Called for its side effect; the returned tracker is not kept.
            application.getDefaultTracker();
        } catch (RuntimeException e) {
            Log.e(TAG, e.getMessage());
            emergencyFinish();
        }
    }

    /**
     * The Bundle is consulted only when reading the intent extras throws; onResume passes the new
     * intent's extras as this argument.
     */
    private void restoreState(Bundle savedInstanceState) {
        try {
            // A missing extras bundle throws NullPointerException and drops to savedInstanceState.
            // If that fails too, ex_id and pr_day_id fall back to Const values, isCatalogProgram to
            // false and forFinish becomes null.
            ex_id = getIntent().getExtras().getLong("ex_id");
            pr_day_id = getIntent().getExtras().getLong("tr_id");
            isCatalogProgram = getIntent().getExtras().getBoolean("is_mock");
            forFinish = getIntent().getExtras().getBoolean("for_finish");
            String action = getIntent().getAction();
            // The boolean extra read just above is overwritten here, so only the intent action
            // decides: forFinish is true exactly when the action equals "STOP".
            forFinish = action != null && action.equals("STOP");
            // Optional keys are tested with containsKey, so a missing key leaves the field's
            // current value instead of resetting it to false.
            if (getIntent().getExtras().containsKey("notificationLaunch"))
                notificationLaunch = getIntent().getExtras().getBoolean("notificationLaunch");
            if (getIntent().getExtras().containsKey("isCurrentProgramDeleted"))
                isCurrentProgramDeleted = getIntent().getExtras().getBoolean("isCurrentProgramDeleted");
        } catch (Throwable e) {
            // Fallback to the given bundle; a null bundle throws here too and leads to the
            // constant defaults below.
            try {
                ex_id = savedInstanceState.getLong("ex_id");
                pr_day_id = savedInstanceState.getLong("tr_id");
                isCatalogProgram = savedInstanceState.getBoolean("is_mock");
                forFinish = savedInstanceState.getBoolean("for_finish");
                if (savedInstanceState.containsKey("notificationLaunch"))
                    notificationLaunch = savedInstanceState.getBoolean("notificationLaunch");
                if (savedInstanceState.containsKey("isCurrentProgramDeleted"))
                    isCurrentProgramDeleted = savedInstanceState.getBoolean("isCurrentProgramDeleted");
            } catch (Throwable e1) {
                ex_id = Const.EX_ID;
                pr_day_id = Const.PR_DAY_ID;
                isCatalogProgram = false;
                forFinish = null;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference only while it still points at this instance, so a newer
        // instance that was created first keeps its entry.
        if (activity == this) {
            activity = null;
        }
        // Each timer singleton that exists is disconnected and has its links cleared when this
        // screen is destroyed; the null checks cover a controller that was never created.
        if(TimerController.getInstance() != null) {
            TimerController.getInstance().disconnect();
            TimerController.getInstance().clearLinks();
        }
        if(FullTimerController.getInstance() != null) {
            FullTimerController.getInstance().disconnect();
            FullTimerController.getInstance().clearLinks();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adsController != null) adsController.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume: it re-reads the status bar height and the app bar views and
        // registers the header fade listener.
        initToolbar();

        if (adsController != null) adsController.onResume();

        // A new intent delivered to the live screen is applied here once: its extras replace the
        // restored fields, and a "STOP" action opens the stop dialog.
        if (newIntent) {
            newIntent = false;
            try {
                restoreState(getIntent().getExtras());
                forFinish();
            } catch (RuntimeException e) {
                Log.e(TAG, e.getMessage());
                emergencyFinish();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A null intent is ignored, so the next resume keeps the old state.
        if (intent != null) {
            newIntent = true;
            setIntent(intent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returning false shows no menu while emergencyFinish is closing the screen.
        if (emergencyFinishing) return false;

        getMenuInflater().inflate(R.menu.result_menu, menu);

        // These views come from the activity layout, not from the menu object; the rest timer
        // controller gets them so it can show its time in the collapsed toolbar.
        final TextView menuTimerText = (TextView) findViewById(R.id.menu_timer);
        final ImageView menuPause = (ImageView) findViewById(R.id.menu_pause);
        final ImageView menuRestart = (ImageView) findViewById(R.id.menu_restart);

        TimerController.getInstance().setMenuTimerText(menuTimerText);
        TimerController.getInstance().setMenuPause(menuPause);
        TimerController.getInstance().setMenuRestart(menuRestart);

        final ArrayList<View> menuViews = new ArrayList<>();
        menuViews.add(menuTimerText);
        menuViews.add(menuPause);
        menuViews.add(menuRestart);

        // The compact timer views are visible only while the app bar is fully collapsed. In any
        // other state they are hidden, and when it is fully expanded the FAB is shown again.
        appBar.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                if (state == State.COLLAPSED) {
                    for (final View view : menuViews) {
                        view.setVisibility(View.VISIBLE);
                    }
                } else {
                    for (final View view : menuViews) {
                        view.setVisibility(View.INVISIBLE);
                    }
                    if (state == State.EXPANDED) {
                        fab.show();
                    }
                }
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // When the rest timer is already running, both controllers are re-initialized and restart
        // their display once ready; the total timer is restarted only under that same rest timer
        // check.
        if (TimerController.getInstance().isTimerStarted()) {
            TimerController.getInstance().initializeTimer(new TimerController.TimerReadyCallback() {
                @Override
                public void onTimerReady() {
                    TimerController.getInstance().startExerciseTimer();
                }
            });
            FullTimerController.getInstance().initializeTimer(new TimerController.TimerReadyCallback() {
                @Override
                public void onTimerReady() {
                    FullTimerController.getInstance().startExerciseTimer();
                }
            });
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        switch (i) {
            case R.id.action_day_menu:
                // The toolbar action view shares the menu item's id, so the popup is anchored to
                // it.
                View menuItemView = findViewById(i); // SAME ID AS MENU ID
                showPopUpMenu(menuItemView);
                break;
            case android.R.id.home:
                // onBackPressed can throw IllegalStateException after state has been saved; here
                // it is logged and ignored.
                try {
                    onBackPressed();
                } catch (IllegalStateException e) {
                    Log.e(TAG, "onBackPressed after onSaveInstanceState, ignored", e);
                }
                break;
            default:
                break;
        }
        // Always returns true, so every item, including unknown ones, counts as handled.
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Hides the tracked wheel dialog and the stop dialog and clears the reference before state
        // is saved.
        hideDialog(null);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, the training day screen is brought forward; CLEAR_TOP
        // with SINGLE_TOP reuses an existing instance above which this screen sat.
        super.onBackPressed();

        Intent intent = new Intent(this, TrainingDayActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityIfNeeded(intent, 0);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void initMemoryCache() {
        // maxMemory is counted in kilobytes and an eighth of it is passed as the cache limit, which
        // each bitmap fills by its size in kilobytes. Example: a 256 MB heap gives
        // 262144 / 8 = 32768.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = maxMemory / 8;
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    /**
     * The total timer controller is created first because the rest timer controller takes it as an
     * argument; both get this activity as their callback target.
     */
    private void initTimerController() {

        final TextView timerText = (TextView) findViewById(R.id.timer);
        final TextView fullTimerText = (TextView) findViewById(R.id.full_time);
        final ImageView pause = (ImageView) findViewById(R.id.pause);
        final ImageView restart = (ImageView) findViewById(R.id.restart);

        FullTimerController fullTimerController = FullTimerController.newInstance(fullTimerText, this);
        TimerController.newInstance(timerText, pause, restart, fullTimerController, this);
    }
    private void initToolbar() {
        statusbarHeight = getStatusBarHeight();
        toolbarInfoRl = (RelativeLayout) findViewById(R.id.layout_toolbar_info);
        appBar = (AppBarLayout) findViewById(R.id.appBar);
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Toolbar plus status bar height marks the offset at which the header counts as
                // fully hidden.
                int toolBarHeight = toolbar.getMeasuredHeight() + statusbarHeight;
                int appBarHeight = appBarLayout.getMeasuredHeight();
                // Gives the header image alpha on a 0..255 scale. Example: appBar 600 and toolbar
                // plus status bar 200. Offset 0 gives 400/400*255 = 255. Offset -200 gives
                // 200/400*255 = 127.5, rounded to 128. Offset -400 gives 0. A view's alpha runs
                // from 0 to 1.
                Float f = (Float.valueOf((float) appBarHeight - toolBarHeight + verticalOffset)
                        / (appBarHeight - toolBarHeight)) * 255;

                if (toolbarImage != null) {
                    toolbarImage.setImageAlpha(Math.round(f));

                }
                // The toolbar info layout fades by the same ratio, converted to a view alpha in
                // 0..1.
                toolbarInfoRl.setAlpha(f / 255);
            }
        });
    }

    /**
     * Colors for the normal, pressed and ripple states come from the orange color resources.
     */
    private void initFab() {
        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setColorNormal(getResources().getColor(R.color.primary_orange));
        fab.setColorPressed(getResources().getColor(R.color.dark_primary_orange));
        fab.setColorRipple(getResources().getColor(R.color.light_primary_orange));

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                try {
                    // Builds the new-set wheel dialog from the current tab's fragment. A null
                    // fragment or adapter throws NullPointerException, which the handler below
                    // answers by recreating the activity.
                    WheelFragmentDialog dialog = curResultFragment.attachWheelFragment(getResources().getString(R.string.new_set), ResultActivity.activity, null);
                    final ArrayList<String> latestData = ((ResultAdapter) curResultFragment.getAdapter()).getLatestData();
                    final ArrayList<String> data = ((ResultAdapter) curResultFragment.getAdapter()).getData();
                    // "EMPTY" marks a row with no result yet; the first such row's index selects
                    // the latestData entry to prefill from. Example: "EMPTY" at index 1 makes
                    // latestData.get(1) the source, and filterString turns it into numbers.
                    if (data.contains("EMPTY")) {
                        final int emptyPosition = data.indexOf("EMPTY");
                        String latestSet = latestData.get(emptyPosition);
                        ArrayList<Double> values = ResultStringFormatter.filterString(latestSet);
                        dialog.setTrainingExerciseSet(values);
                    } else {
                        // With no empty row, the two values of the last set stored in the database
                        // prefill the wheel; with no stored set the dialog opens without prefill.
                        final TrainingExSet lastSet = curResultFragment.getResultDbController(activity).getLastTrainingExSetFromDb();
                        if (lastSet != null) {
                            ArrayList<Double> trainingExerciseSet = new ArrayList<>();
                            trainingExerciseSet.add(lastSet.getValue1());
                            trainingExerciseSet.add(lastSet.getValue2());
                            dialog.setTrainingExerciseSet(trainingExerciseSet);
                        }
                    }
                    // Registers the new dialog as the tracked one, hiding any previous dialog and
                    // the stop dialog before it is shown.
                    hideDialog(dialog);
                    dialog.show(getSupportFragmentManager(), "dialog");
                } catch (NullPointerException e) {
                    Log.e(TAG, null, e);
                    // A NullPointerException rebuilds the whole activity with recreate.
                    recreate();
                } catch (IllegalStateException e) {
                    Log.e(TAG, "Try to show dialog after onSaveInstanceState", e);
                }
            }
        });
    }

    public FloatingActionButton getFab() {
        return fab;
    }

    /**
     * Инициализировать/обновить фрагменты
     */
    private void initViewPagerAndTabs(List<Exercise> exerciseListInTraining) {

        //initialize the adapter
        if (mAdapter == null) {
            // The adapter is created only once; later calls reuse it unless finishWorkout has set
            // it to null.
            mAdapter = new ResultFragmentAdapter(getSupportFragmentManager(), pr_day_id, isCatalogProgram, exerciseListInTraining);
        }
        //set the adapter to the pager
        ViewPager mPager = (ViewPager) findViewById(R.id.viewPager);
        mPager.setAdapter(mAdapter);

        final TabLayout tabs = (TabLayout) findViewById(R.id.tabBar);
        tabs.setupWithViewPager(mPager);
        final TabLayout.OnTabSelectedListener onTabSelectedListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Leaving a tab stops pending image loads and clears the header, so a late image
                // from the old tab does not stay shown.
                imLoader.stop();
                toolbarImage.setImageBitmap(null);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        };
        tabs.addOnTabSelectedListener(onTabSelectedListener);

        // Ищем индекс упражнения по переданному id
        Exercise exercise = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getExerciseById(ex_id);
        // indexOf depends on Exercise equality between the database lookup and the list entries;
        // when no entry matches it returns -1 and the pager stays on its default page.
        final int exercisePosition = exerciseListInTraining.indexOf(exercise);

        if (exercisePosition != -1) {
            mPager.setCurrentItem(exercisePosition);
        }

        // The current fragment is the adapter's item at the found position, and the header shows
        // that fragment's exercise.
        curResultFragment = (ResultFragment) mAdapter.getItem(exercisePosition);
        setImage(curResultFragment.getExercise());


        // A page change updates the current fragment, ex_id and header image together, so the FAB,
        // popup menu and image cache key follow the visible tab.
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                curResultFragment = (ResultFragment) mAdapter.getItem(position);
                ex_id = curResultFragment.getExercise().getId();
                setImage(curResultFragment.getExercise());
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private List<Exercise> exerciseListInTraining() {
        // Catalog days are taken from the catalog factory and user days from the database, both by
        // the same day id.
        return isCatalogProgram ? extractExerciseFromProgramDay(pr_day_id) :
                DBHelper.getInstance(this).READ.getExerciseListInProgramDay(pr_day_id);
    }

    /**
     * Проверить упражнения в программе, для избежания глюков
     *
     * @param exerciseListInTraining
     */
    private void checkExercises(List<Exercise> exerciseListInTraining) {
        // A deleted program ends the screen at once, skipping the notification check.
        if (isCurrentProgramDeleted) {
            emergencyFinish();
            return;
        }
        // For a notification launch, the stored exercise must still be in the day's list, or the
        // screen closes. Example: ex_id 12 with list ids 3 and 7 finds no match and aborts.
        if (notificationLaunch) {
            boolean abort = true;
            for (Exercise exrc : exerciseListInTraining) {
                if (exrc.getId() == ex_id) {
                    abort = false;
                    break;
                }
            }
            if (abort) {
                emergencyFinish();
            }
            return;
        }
    }


    /**
     * Принудительное завершение активности
     */
    public void emergencyFinish() {
        // Флаг для onCreateOptionsMenu, которое вызывается перед onResume.
        emergencyFinishing = true;
        // A failure while resetting is logged, and the timer services are still stopped and the
        // screen left.
        try {
            // Сначала сбрасываем все объекты...
            finishWorkout();
        } catch (RuntimeException e) {
            Log.e(TAG, e.getMessage());
        }

        // ...ПОТОМ гасим окошко...
        AndroidApplication.getAppContext().stopService(new Intent(AndroidApplication.getAppContext(), TimerService.class));
        AndroidApplication.getAppContext().stopService(new Intent(AndroidApplication.getAppContext(), FullTimerService.class));
        // The toast uses the static instance as its context.
        Toast.makeText(activity, getResources().getString(R.string.workout_finished), Toast.LENGTH_SHORT).show();
        // ... и ТОЛЬКО потом уходим из активности.
        onBackPressed();
    }


    /**
     * извлекаем упражнения из дня тренировок программы каталога
     *
     * @param tr_id айди день тренировок, трен день
     * @return вернет список упражений по айди дня тренировок в трен программе
     */
    private List<Exercise> extractExerciseFromProgramDay(Long tr_id) {
        // For each catalog program exercise whose day id equals tr_id, the matching catalog
        // exercise is looked up by its master id and appended in catalog order. Example: entries
        // (day 5, ex 10), (day 6, ex 11), (day 5, ex 12) with tr_id 5 give the exercises for 10
        // and then 12.
        final List<Exercise> collect = new ArrayList<>();
        Stream.of(CatalogProgramFactory.getInstance().fetchMockProgramObject().getMockProgramExercisesList())
                .filter(new Predicate<MockProgramExercise>() {
                    @Override
                    public boolean test(MockProgramExercise value) {
                        // equals on boxed Long values compares ids by value, not by identity.
                        return value.getDayId().equals(tr_id);
                    }
                })
                .map(new Function<MockProgramExercise, Long>() {
                    @Override
                    public Long apply(MockProgramExercise value) {
                        return value.getExerciseId();
                    }
                })
                .forEach(new Consumer<Long>() {
                    @Override
                    public void accept(Long value) {
                        collect.add(DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getExerciseFromCatalogByMasterId(value));
                    }
                });
        return collect;
    }


    /**
     * Returns 0 below Lollipop or when the platform has no such dimension; the height feeds the
     * header fade calculation.
     */
    public int getStatusBarHeight() {
        int result = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = getResources().getDimensionPixelSize(resourceId);
            }
        }
        return result;
    }

    /**
     * Рисует картинку на прямоугольнике
     *
     * @param exercise упражнение
     */
    private void setImage(Exercise exercise) {
        // The image name is the exercise's second technique field; the same name, prefixed with
        // "i", also selects a bundled drawable.
        String urlAddress = ("http://workout-media.example/img/origs/" + exercise.getTechnique_2() + ".jpg");

        toolbarImage = (ImageView) findViewById(R.id.result_header);

        final DisplayImageOptions options = new DisplayImageOptions.Builder()
                .displayer(new FadeInBitmapDisplayer(4000)).build();

        String fileName = urlAddress;
        // Keeps the text between the last slash and the last dot, which is the technique value
        // itself. Example: a value "abc" yields "abc" and the drawable name "iabc".
        fileName = fileName.substring(fileName.lastIndexOf('/') + 1, fileName.lastIndexOf('.'));
        // Yields 0 when no such drawable exists and -1 when the lookup throws.
        int resId = getResourceId("i" + fileName, "drawable", getPackageName());

        // The cache is keyed by ex_id, not by the file name.
        final Bitmap image = getBitmapFromMemoryCache(String.valueOf(ex_id));

        // With no cached bitmap, a bundled placeholder, or the default training drawable when none
        // matches, fades in while the full image downloads.
        if (image == null) {

            // показываем заготовку для изображения пока картинка не загрузится с сервера.
            if (resId != 0) {
                imLoader.displayImage("drawable://" + String.valueOf(resId), toolbarImage, options);
            } else {
                imLoader.displayImage("drawable://" + String.valueOf(R.drawable.ic_default_training), toolbarImage, options);
            }

            loadImage(imLoader, urlAddress, options);
        } else {
            // The cached bitmap replaces the bundled drawable once that drawable finishes loading,
            // or at once when there is none to load. On cancel nothing is swapped in.
            imLoader.displayImage("drawable://" + String.valueOf(resId), toolbarImage, options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    toolbarImage.setImageBitmap(image);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    toolbarImage.setImageBitmap(image);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }
    }

    /**
     * Подгружает картинку
     *
     * @param imLoader
     * @param urlAddress
     * @param options
     */
    private void loadImage(ImageLoader imLoader, String urlAddress, DisplayImageOptions options) {
        // Captures the exercise id at request time, because ex_id can change before the download
        // finishes.
        final long imageExId = ex_id;
        imLoader.loadImage(urlAddress, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The image belongs to the exercise it was asked for; the header shows it only
                // while that exercise is still the current one.
                if (imageExId == ex_id) {
                    toolbarImage.setImageBitmap(loadedImage);
                }
                // The image is cached under the requested exercise whether or not it was shown, so
                // returning to that tab takes it from the cache.
                addBitmapToMemoryCache(String.valueOf(imageExId), loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    /**
     * Кэширует картинку
     *
     * @param key
     * @param bitmap
     */
    private void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // Stores only when the key is absent, so an existing entry is kept; the lookup also marks
        // it as recently used in the LRU order.
        if (getBitmapFromMemoryCache(key) == null) {
            mMemoryCache.put(key, bitmap);
        }
    }

    /**
     * Возвращает картинку из кэша
     *
     * @param key
     * @return
     */
    private Bitmap getBitmapFromMemoryCache(String key) {
        return mMemoryCache.get(key);
    }

    private int getResourceId(String name, String defType, String defPackage) {
        try {
            return getResources().getIdentifier(name, defType, defPackage);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Возвращает диалог для подтверждения остановки тернировки
     *
     * @return
     */
    private MaterialDialog getStopDialog() {
        final String title = getResources().getString(R.string.do_you_really_want_to_finish_current);
        final String btnCancel = getResources().getString(R.string.cancel_1);
        final String btnStop = getResources().getString(R.string.finish_1);
        // Confirming calls finishWorkout; cancelling closes the dialog. Each call builds a new
        // dialog and stores it in stopWorkoutDialog.
        stopWorkoutDialog = DialogProvider.createSimpleDialog(this, title, null, btnStop, btnCancel, new DialogProvider.SimpleDialogClickListener() {
            @Override
            public void onPositiveClick() {
                finishWorkout();
            }

            @Override
            public void onNegativeClick() {
                stopWorkoutDialog.cancel();
            }
        });
        // Runs after stopWorkoutDialog holds the new dialog, so it hides the tracked wheel dialog,
        // and its dismiss reaches the new stop dialog before the caller shows it.
        hideDialog(null);
        return stopWorkoutDialog;
    }

    /**
     * Показывает кастомное меню в Банере
     *
     * @param v
     */
    public void showPopUpMenu(View v) {
        // The popup gets the Toolbar_Popup style through a themed context wrapper.
        Context wrapper = new ContextThemeWrapper(v.getContext(), R.style.Toolbar_Popup);
        PopupMenu popup = new PopupMenu(wrapper, v);
        popup.inflate(R.menu.popup_result);
        popup.show();
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_history:
                        ResultActivity.this.openHistoryDetailActivity(ex_id);
                        break;
                    case R.id.action_description:
                        // The description screen opens only when the exercise has a description;
                        // otherwise a toast says there is none.
                        Exercise ex = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getExerciseById(ex_id);
                        if (ex.getDescription() != null) {
                            ResultActivity.this.startExerciseViewActivity(ex);
                        } else {
                            Toast.makeText(ResultActivity.this, R.string.no_description, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case R.id.action_options:
                        Intent intentStat = new Intent(activity, SettingsActivity.class);
                        startActivity(intentStat);
                        break;
                    case R.id.action_stop:
                        try {
                            getStopDialog().show();
                        } catch (IllegalStateException e) {
                            Log.e(TAG, "Try to show dialog after onSaveInstanceState", e);
                        }
                        break;
                    default:
                        break;
                }
                // Returns false for every item, so the click is not reported as consumed even
                // though each case has already acted.
                return false;
            }
        });
    }

    /**
     * Открывает активность истории упражнения
     *
     * @param ex_id
     */
    protected void openHistoryDetailActivity(long ex_id) {
        // Passes the exercise id and a fixed history type of 1, with request code 0.
        final Intent intentOpenAct = new Intent(this, ExerciseHistoryActivity.class);
        intentOpenAct.putExtra("ex_id", ex_id);
        intentOpenAct.putExtra("history_type", 1);
        startActivityForResult(intentOpenAct, 0);
    }

    private void startExerciseViewActivity(Exercise exercise) {
        final Intent intent = new Intent(this, ExerciseViewActivity.class);
        intent.putExtra("ex_id", exercise.getId());
        // The ids of the whole day come from the same source as the tabs. The boxed list becomes a
        // long array for the extra, and an empty list gives an empty array.
        final List<Long> longList = isCatalogProgram ? CatalogProgramFactory.getInstance().
                fetchMockProgramObject().extractExerciseIdFromProgramDay(pr_day_id) : DBHelper.
                getInstance(AndroidApplication.getAppContext()).READ.getExerciseIdsInTraining(pr_day_id);
        intent.putExtra("exercise_array", ArrayUtils.toPrimitive(longList.toArray(new Long[longList.size()])));
        startActivityForResult(intent, 0);
    }

    /**
     * Скрывает диалог после смены ориентации или остановки тренировки
     *
     * @param dialogHolder
     */
    public void hideDialog(DialogHolder dialogHolder) {
        // getAndSet installs the new holder and hides the previous one; passing null only clears
        // it. The stop dialog is dismissed on every call where it has been created.
        DialogHolder dialog = dialogReference.getAndSet(dialogHolder);
        if (dialog != null) dialog.hide();
        if (stopWorkoutDialog != null) stopWorkoutDialog.dismiss();
    }

    /**
     * Если нотификейшн Стоп обработка происходит тут.
     */
    private void forFinish() {
        // Unboxes the flag; resetting it to false makes the stop dialog appear only once per
        // "STOP" intent.
        if (forFinish) {
            forFinish = false;
            try {
                getStopDialog().show();
            } catch (IllegalStateException e) {
                Log.e(TAG, "Try to show dialog after onSaveInstanceState", e);
            }
        }
    }

    /**
     * Обновление Базы данных, удаляет временные переменные, обновляет все фрагменты, после конца тренировки.
     */

    @Override
    public void finishWorkout() {
        // Both timer controllers are unbound before their services are stopped.
        TimerController.getInstance().unBind();
        FullTimerController.getInstance().unBind();
        TimerService.stop(AndroidApplication.getAppContext());
        FullTimerService.stop(AndroidApplication.getAppContext());

        // Closes any open training duration stamps for this session.
        TrainingDurationManger.closeOpenTrainingStamps();

        // На всякий случай - отключаем нотификейшн
        NotificationBroadcastReceiver.getInstance().stopNotificationReceiver();
        // Stops the notification receiver and the shown notification even when they were never
        // started.
        NotificationHelper.getInstance(AndroidApplication.getAppContext()).stopShowNotification();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AndroidApplication.getAppContext());
        final SharedPreferences.Editor editor = prefs.edit();

        //user will have to retype their workout notes for the next workout
        final List<Exercise> exercises = exerciseListInTraining();
        // The exercise list is read again, so catalog and database days both have their notes
        // cleared.
        for (final Exercise exercise : exercises) {
            if (prefs.contains(COMMENT + exercise.getId())) {
                editor.remove(COMMENT + exercise.getId());
            }
        }
        // apply writes the removals asynchronously.
        editor.apply();

        //initViewPager and tabs again
        mAdapter = null;
        // With the adapter nulled, this builds new fragments from a fresh exercise list after the
        // workout ends.
        initViewPagerAndTabs(exerciseListInTraining());
        Toast.makeText(activity, getResources().getString(R.string.workout_finished), Toast.LENGTH_SHORT).show();
    }


    @Override
    public void startTimer() {

        // Called through the TimerActivityController interface each time a timer is to start; both
        // controllers act only once initialized.
        TimerController.getInstance().initializeTimer(new TimerController.TimerReadyCallback() {
            @Override
            public void onTimerReady() {
                // Start, stop, reset, start: once ready, the rest timer begins again from zero.
                TimerController.getInstance().startExerciseTimer();
                TimerController.getInstance().stopExerciseTimer();
                TimerController.getInstance().resetExerciseTimer();
                TimerController.getInstance().startExerciseTimer();
            }
        });
        FullTimerController.getInstance().initializeTimer(new TimerController.TimerReadyCallback() {
            @Override
            public void onTimerReady() {
                FullTimerController.getInstance().startExerciseTimer();
                FullTimerController.getInstance().stopExerciseTimer();
                // The total timer is reset only while the rest timer does not report started;
                // otherwise it resumes and keeps the accumulated workout time.
                if(!TimerController.getInstance().isTimerStarted()) {
                    // обновляем основной таймер если обобщенный запущен впервые
                    FullTimerController.getInstance().resetExerciseTimer();
                }
                FullTimerController.getInstance().startExerciseTimer();
            }
        });
        // The notification gets the current exercise, day and catalog flag, and then its broadcast
        // receiver is started.
        NotificationHelper.getInstance(this).showNotification(ex_id, pr_day_id, isCatalogProgram);
        NotificationBroadcastReceiver.getInstance().startNotificationReceiver();
    }
}
