/*
 * Shows one exercise as a fragment page: up to four technique photos and a muscle image in a
 * TabHost, the mechanics type, the primary and secondary muscles, and an HTML description in a
 * WebView. newInstance stores the exercise id in the arguments; onCreateView reads it back, loads
 * the exercise from the database and adds a tab only for each image that exists. Tapping any image
 * starts a full-screen image activity at the current tab. Optional prev and next arrows call an
 * IPrevNextListener, which must be set before the view is created, and a view statistic is sent
 * when the page becomes visible.
 */
package ru.sollenix.guide.excercise;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.Exercise;
import ru.sollenix.gymapplib.db.entity.Muscle;
import ru.sollenix.gymapplib.excercise.IPrevNextListener;

public class ExerciseViewPage extends Fragment {

    /**
     * Loaded in onCreateView and null until then, which setUserVisibleHint checks before
     * reporting.
     */
    private Exercise exercise;
    private TabHost tabs;
    private DBHelper dbHelper;
    /**
     * Read only in onCreateView, so setting it later has no effect on a view that is already
     * built.
     */
    private IPrevNextListener navigateListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_page_exercise_view, null);

        dbHelper = DBHelper.getInstance(getActivity());
        final Long ex_id = getArguments().getLong("ex_id");
        exercise = dbHelper.READ.getExerciseById(ex_id);
        final ImageView photo_1 = (ImageView) rootView.findViewById(R.id.photo_1);
        final ImageView photo_2 = (ImageView) rootView.findViewById(R.id.photo_2);
        final ImageView photo_3 = (ImageView) rootView.findViewById(R.id.photo_3);
        final ImageView photo_4 = (ImageView) rootView.findViewById(R.id.photo_4);
        photo_1.setOnClickListener(clickImageListener);
        photo_2.setOnClickListener(clickImageListener);
        photo_3.setOnClickListener(clickImageListener);
        photo_4.setOnClickListener(clickImageListener);
        final ProgressBar progress_1 = (ProgressBar) rootView.findViewById(R.id.loading_photo_1);
        final ProgressBar progress_2 = (ProgressBar) rootView.findViewById(R.id.loading_photo_2);
        final ProgressBar progress_3 = (ProgressBar) rootView.findViewById(R.id.loading_photo_3);
        final ProgressBar progress_4 = (ProgressBar) rootView.findViewById(R.id.loading_photo_4);
        final ProgressBar progress_muscles = (ProgressBar) rootView.findViewById(R.id.loading_photo_5);
        final ImageView photo_muscles = (ImageView) rootView.findViewById(R.id.photo_muscles);
        photo_muscles.setOnClickListener(clickImageListener);

        tabs = (TabHost) rootView.findViewById(R.id.tabHost);
        // A TabHost that is not hosted by a TabActivity needs setup before any tab is added.
        tabs.setup();
        tabs.getTabWidget().setDividerDrawable(null);

        //Create tabs
        TabHost.TabSpec spec1 = tabs.newTabSpec("tag1");
        spec1.setContent(R.id.tab1);
        spec1.setIndicator(getActivity().getString(R.string.photo_1));
        TabHost.TabSpec spec2 = tabs.newTabSpec("tag2");
        spec2.setContent(R.id.tab2);
        spec2.setIndicator(getActivity().getString(R.string.photo_2));
        TabHost.TabSpec spec3 = tabs.newTabSpec("tag3");
        spec3.setContent(R.id.tab3);
        spec3.setIndicator(getActivity().getString(R.string.photo_3));
        TabHost.TabSpec spec4 = tabs.newTabSpec("tag4");
        spec4.setContent(R.id.tab4);
        spec4.setIndicator(getActivity().getString(R.string.photo_4));
        TabHost.TabSpec spec5 = tabs.newTabSpec("tag5");
        spec5.setContent(R.id.tab5);
        spec5.setIndicator(getActivity().getString(R.string.muscles));

        tabs.setCurrentTab(0);

        // Short labels are used when a third or fourth photo exists, so up to five tabs may be
        // shown. This must come before addTab, because a TabSpec's indicator is turned into its
        // view when the tab is added.
        if ((exercise.getTechnique_3() != null && !exercise.getTechnique_3().isEmpty() && !exercise.getTechnique_3().equals("0")) ||
                (exercise.getTechnique_4() != null && !exercise.getTechnique_4().isEmpty() && !exercise.getTechnique_4().equals("0"))) {
            spec1.setIndicator(getResources().getString(R.string.photo_1_short));
            spec2.setIndicator(getResources().getString(R.string.photo_2_short));
            spec3.setIndicator(getResources().getString(R.string.photo_3_short));
            spec4.setIndicator(getResources().getString(R.string.photo_4_short));
            spec5.setIndicator(getResources().getString(R.string.muscles_short));
        }

        Log.d("adhoc", "exercise.getTechnique." + "1: " + exercise.getTechnique_1() + " 2: " + exercise.getTechnique_2() + " 3: " + exercise.getTechnique_3() + " 4: " + exercise.getTechnique_4());
        // Each image gets a tab only if its value is non-null, non-empty and not "0". Tabs are
        // added in the order techniques 1 to 4, then muscles, so a tab's index counts only the
        // images present: with only techniques 2 and 4 set, tab 0 is photo 2 and tab 1 is photo 4.
        if (exercise.getTechnique_1() != null && !exercise.getTechnique_1().isEmpty() && !exercise.getTechnique_1().equals("0")) {
            tabs.addTab(spec1);
            tabs.getTabWidget().setDividerDrawable(null);
            ImageLoader.getInstance().displayImage("http://photos.example/img/origs/" + exercise.getTechnique_1() + ".jpg", photo_1, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    progress_1.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }
        if (exercise.getTechnique_2() != null && !exercise.getTechnique_2().isEmpty() && !exercise.getTechnique_2().equals("0")) {
            tabs.addTab(spec2);
            tabs.getTabWidget().setDividerDrawable(null);
            ImageLoader.getInstance().displayImage("http://photos.example/img/origs/" + exercise.getTechnique_2() + ".jpg", photo_2);
        }
        if (exercise.getTechnique_3() != null && !exercise.getTechnique_3().isEmpty() && !exercise.getTechnique_3().equals("0")) {
            tabs.addTab(spec3);
            tabs.getTabWidget().setDividerDrawable(null);
            ImageLoader.getInstance().displayImage("http://photos.example/img/origs/" + exercise.getTechnique_3() + ".jpg", photo_3);
        }
        if (exercise.getTechnique_4() != null && !exercise.getTechnique_4().isEmpty() && !exercise.getTechnique_4().equals("0")) {
            tabs.addTab(spec4);
            tabs.getTabWidget().setDividerDrawable(null);
            ImageLoader.getInstance().displayImage("http://photos.example/img/origs/" + exercise.getTechnique_4() + ".jpg", photo_4);
        }
        if (exercise.getPrimary_muscle() != null) {
            tabs.addTab(spec5);
            tabs.getTabWidget().setDividerDrawable(null);
            // The muscle image is keyed by the primary muscle's id, not by a technique value.
            ImageLoader.getInstance().displayImage("http://photos.example/img/site/muscles/" + exercise.getPrimary_muscle().getId() + ".png", photo_muscles);
        }
        TextView exercise_type = (TextView) rootView.findViewById(R.id.exercise_type);
        exercise_type.setText(exercise.getMechanics());
        TextView primary_muscles = (TextView) rootView.findViewById(R.id.primary_muscles);
        if (exercise.getPrimary_muscle() != null) {
            primary_muscles.setText(exercise.getPrimary_muscle().getName());
        }
        TextView secondary_muscles = (TextView) rootView.findViewById(R.id.secondary_muscles);
        // The empty check matters: toString would throw on an empty list.
        if (exercise.getSecondary_muscles() != null && !exercise.getSecondary_muscles().isEmpty()) {
            secondary_muscles.setText(toString(exercise.getSecondary_muscles()));
        }
        WebView description = (WebView) rootView.findViewById(R.id.technique);
        String mime = "text/html";
        String encoding = "utf-8";
        // JavaScript is enabled, and the description string is loaded as HTML with no base URL.
        description.getSettings().setJavaScriptEnabled(true);
        description.loadDataWithBaseURL(null, exercise.getDescription(), mime, encoding, null);
        // The arrows stay hidden (as in the layout) when no navigate listener was set.
        if (navigateListener != null) {
            View prev = rootView.findViewById(R.id.prev_exercise);
            View next = rootView.findViewById(R.id.next_exercise);
            prev.setVisibility(View.VISIBLE);
            next.setVisibility(View.VISIBLE);
            prev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigateListener.prevOnClick();
                }
            });
            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigateListener.nextOnClick();
                }
            });
        }
        return rootView;
    }

    /**
     * Joins the muscle names with ", " and then cuts off the trailing separator, so [Biceps,
     * Forearm] becomes "Biceps, Forearm". The caller guarantees a non-empty list; for an empty
     * one, result is "" and substring(0, -2) throws StringIndexOutOfBoundsException.
     */
    private String toString(List<Muscle> secondary_muscles) {
        String result = "";
        for (Muscle m : secondary_muscles) {
            result += m.getName() + ", ";
        }
        return result.substring(0, result.length() - 2);
    }

    /**
     * Shared by all five image views. It passes the exercise id from the arguments and the index
     * of the selected tab, which counts only the tabs that were added.
     */
    private View.OnClickListener clickImageListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent myIntent = new Intent(getActivity(), ru.sollenix.gymapplib.excercise.ExerciseImageActivity.class);
            myIntent.putExtra("ex_id", getArguments().getLong("ex_id"));
            myIntent.putExtra("cur_tab", tabs.getCurrentTab());
            getActivity().startActivity(myIntent);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The id travels in the arguments bundle, so onCreateView and the image click handler can read
     * it back, including after the fragment is recreated.
     */
    public static ExerciseViewPage newInstance(Long ex_id) {
        ExerciseViewPage hPage = new ExerciseViewPage();
        Bundle args = new Bundle();
        args.putLong("ex_id", ex_id);
        hPage.setArguments(args);
        return hPage;
    }

    public void setNavigateListener(IPrevNextListener navigateListener) {
        this.navigateListener = navigateListener;
    }

    /**
     * Reports a view only when the page is both visible and resumed and its exercise has been
     * loaded; a hint that arrives before the page is resumed sends nothing. A missing master id is
     * sent as the text "null".
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed() && exercise != null) {
            AndroidApplication.getInstance().
                    sendStatistic("user_actions", "view_exercise", String.valueOf(exercise.getMasterId() != null ? exercise.getMasterId() : "null"), 1L);
        }
    }
}
