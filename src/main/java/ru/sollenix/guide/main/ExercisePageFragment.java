/*
 * Shows exercise catalogs (groups of exercises) in an expandable list, loads them from the
 * database without the exercises already in training tr_id, and lets the user open, edit, delete
 * or create an exercise and filter the list by a search term. Every reload path (initExerciseList,
 * refreshList, SearchTask.onPostExecute) pushes the same list to both AppDelegate.setCatalogs and
 * the adapter. A tap on a row's tool stores the exercise id and its positions in fields, and the
 * QuickAction popup and the deletion dialog later act on those fields. Typing starts a watcher
 * thread that posts search() to the UI thread once typing pauses, and search() runs a SearchTask
 * that filters the catalogs off the UI thread. onCreate must run before onCreateView, which uses
 * appInterface.
 */
package ru.sollenix.guide.main;

import android.app.AlertDialog;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

import org.apache.commons.lang3.StringUtils;

import ru.sollenix.guide.AppDelegate;
import ru.sollenix.guide.AppInterface;
import ru.sollenix.guide.excercise.ExerciseViewActivity;
import ru.sollenix.guide.excercise.ExercisesListAdapter;
import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.Catalog;
import ru.sollenix.gymapplib.db.entity.Exercise;
import ru.sollenix.gymapplib.db.entity.ExerciseType;
import ru.sollenix.gymapplib.db.entity.Measure;
import ru.sollenix.gymapplib.dialog.CreateExerciseDialog;
import ru.sollenix.gymapplib.dialog.DialogProvider;
import ru.sollenix.gymapplib.dialog.EditExerciseDialog;
import ru.sollenix.gymapplib.dialog.MapPositiveClickListener;
import ru.sollenix.gymapplib.dialog.MapPositiveNegativeClickListener;
import ru.sollenix.gymapplib.history.ExerciseHistoryActivity;
import ru.sollenix.gymapplib.statistic.StatisticActivity;
import ru.sollenix.gymapplib.utils.PriorityAsyncTask;

/**
 * Registered with the host activity's SearchView in onCreateView, so query submits and text
 * changes arrive in the two OnQueryTextListener methods below.
 */
public class ExercisePageFragment extends Fragment implements SearchView.OnQueryTextListener {
    private static final String TAG = "ExercisePageFragment";
    // ----------Exercise action ids------------------------------------------------------------------------------------------------
    private static final int ID_RENAME_EXERCISE = 5;
    /**
     * These values are given to the ActionItem objects and matched against actionId in the
     * QuickAction listener's switch, so each value must be distinct.
     */
    private static final int ID_REMOVE_EXERCISE = 6;
    private static final int ID_VIEW_EXERCISE = 7;
    private static final int ID_STAT_EXERCISE = 8;
    private static final int ID_HISTORY_EXERCISE = 9;
    /**
     * Built once in createExcerciseTools and shown anchored to the tool view of whichever row was
     * tapped.
     */
    private QuickAction exerciseActionTools;
    private DBHelper dbHelper;
    /**
     * Built once in createDeletionDialog; its message is replaced with the exercise name before
     * each show.
     */
    private AlertDialog removeExerciseDialog;
    private ExercisesListAdapter exerciseListAdapter;
    private ExpandableListView exerciseList;
    private SearchView searchView;
    /**
     * -1 means no training. It is passed to every catalog query and to ExerciseViewActivity, and
     * the create listener treats only values above 0 as a running training.
     */
    private long tr_id = -1;
    /**
     * Last exercise touched, set by a child click or a tool click; the popup actions and the
     * delete confirmation all act on this id.
     */
    private long cur_ex_id;

    // ----------Search--------------------------------------------------------------------------------------------------------------------
    private String searchLastTerm = "";
    private List<Catalog> searchLastResult = new ArrayList<Catalog>();
    /**
     * Latest search task, cancelled before a newer one is started.
     */
    private SearchTask searchTaskInstance;
    private ProgressBar searchLoader;

    private String trainingName;
    private List<Catalog> catalog = new ArrayList<Catalog>();

    /**
     * Group and child positions from the last tool click, used by the view action to open
     * ExerciseViewActivity.
     */
    private int groupOpenID;
    private int itemChildPosition;

    /**
     * Cast from the host activity in onCreate, so the activity must implement AppInterface or the
     * cast throws ClassCastException.
     */
    private AppInterface appInterface;

    public static ExercisePageFragment newInstance() {
        ExercisePageFragment fragment = new ExercisePageFragment();
        return fragment;
    }

    /**
     * Use this factory to exclude a training's exercises; the no-argument factory keeps tr_id at
     * -1.
     */
    public static ExercisePageFragment newInstance(long tr_id) {
        ExercisePageFragment fragment = new ExercisePageFragment();
        fragment.setTr_id(tr_id);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
        appInterface = (AppInterface) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_page_exercise, null);

        // dbHelper must be set before initExerciseList, which queries it immediately.
        dbHelper = DBHelper.getInstance();

        createExcerciseTools();
        createDeletionDialog();

        // exerciseList must be found before initExerciseList, which sets the adapter on it.
        exerciseList = (ExpandableListView) view.findViewById(R.id.exercise_list);
        initExerciseList();
        Log.d(TAG, "exerciseList.setOnItemClickListener");
        exerciseList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
                    long id) {
                // The cast assumes the adapter's children are Exercise objects.
                Exercise ex = (Exercise) exerciseList.getExpandableListAdapter().getChild(groupPosition,
                        childPosition);
                cur_ex_id = ex.getId();
                groupOpenID = groupPosition;

                // Only exercises with a description open the viewer; the others get a toast.
                // Returning true marks the click as handled.
                if (ex.getDescription() != null) {
                    startExerciseViewActivity(ex, groupPosition, childPosition);
                } else {
                    Toast.makeText(getActivity(), R.string.no_description, Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });

        View emptyView = view.findViewById(R.id.empty_view);
        // Shown whenever the adapter has no groups, for example after a search that matches
        // nothing.
        exerciseList.setEmptyView(emptyView);

        // The SearchView belongs to the activity; this fragment only sets its text color and
        // listener.
        searchView = (SearchView) appInterface.getMySearchView();

        ((SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text)).setTextColor(Color.WHITE);
        searchView.setOnQueryTextListener(this);
        searchView.clearFocus();

        searchLoader = (ProgressBar) view.findViewById(R.id.search_loader);

        return view;
    }

    private void startExerciseViewActivity(Exercise exercise, int groupPosition, int childPosition) {
        // The group id is narrowed from long to int before it goes into the gr_id extra.
        int catalogId = (int) exerciseListAdapter.getCatalogID(groupPosition);
        Intent intent = new Intent(getActivity(), ExerciseViewActivity.class);
        intent.putExtra("ex_id", exercise.getId());
        intent.putExtra("gr_id", catalogId);
        intent.putExtra("tr_id", tr_id);
        intent.putExtra("ch_pos", childPosition);
        startActivity(intent);
    }

    public long getTr_id() {
        return tr_id;
    }

    public void setTr_id(long tr_id) {
        this.tr_id = tr_id;
    }

    /**
     * On confirm, a toast names the new exercise. With a training set, trainingName goes into the
     * toast and the list is not reloaded; otherwise the list is refreshed.
     */
    private MapPositiveNegativeClickListener createCreateExerciseDialogListener() {
        @SuppressWarnings("unchecked")
        MapPositiveNegativeClickListener createExerciseDialogListener = new MapPositiveNegativeClickListener() {

            @SuppressWarnings("boxing")
            @Override
            public void positiveClick(Map<String, Object> map) {
                // The dialog is expected to put the created Exercise under the key "exercise".
                Exercise exercise = (Exercise) map.get("exercise");
                if (tr_id > 0) { // added to running training
                    Toast.makeText(
                            getActivity(),
                            getResources().getString(R.string.create_exercise_add_in_tr_success,
                                    exercise.getLocalisedName(), trainingName), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(),
                            getResources().getString(R.string.create_exercise_success, exercise.getLocalisedName()),
                            Toast.LENGTH_SHORT).show();
                    refreshList();
                }
            }

            @Override
            public void negativeClick() {
            }
        };

        return createExerciseDialogListener;
    }

    /**
     * Scans every map key. A key containing "measure" updates the measure of the type under
     * "exType". A key containing "exercise" renames that exercise and schedules a sync. For keys
     * {"exType", "measure", "exercise"} this gives one measure update and one rename, then one
     * toast and one refresh.
     */
    private MapPositiveNegativeClickListener createEditExerciseDialoglistener() {
        @SuppressWarnings("unchecked")
        MapPositiveNegativeClickListener editExerciseDialoglistener = new MapPositiveNegativeClickListener() {

            @Override
            public void positiveClick(Map<String, Object> map) {
                for (String key : map.keySet()) {
                    if (key.contains("measure")) {
                        ExerciseType exerciseType = (ExerciseType) map.get("exType");
                        Measure measure = (Measure) map.get(key);
                        dbHelper.WRITE.updateTypeMeasure(exerciseType.getId(), measure);
                    }
                    if (key.contains("exercise")) {
                        Exercise exercise = (Exercise) map.get(key);
                        dbHelper.WRITE.renameExercise(exercise.getId(), exercise.getName());
                        AndroidApplication.getInstance().delayedSync();
                    }
                }
                Toast.makeText(getActivity(), R.string.edit_success, Toast.LENGTH_SHORT).show();
                refreshList();
            }

            @Override
            public void negativeClick() {
            }
        };

        return editExerciseDialoglistener;
    }

    /**
     * Title and buttons are fixed here; the confirm callback reads cur_ex_id only when clicked, so
     * it deletes whichever exercise was chosen last.
     */
    private void createDeletionDialog() {
        String title = getResources().getString(R.string.Dialog_del_ex_title);
        String cancelButton = getResources().getString(R.string.cancel_button);
        String btnDel = getResources().getString(R.string.delete_button);
        removeExerciseDialog = DialogProvider.createSimpleDialog(getActivity(), title, null, btnDel, cancelButton,
                new DialogProvider.SimpleDialogClickListener() {

                    @Override
                    public void onPositiveClick() {
                        // Deletes the exercise together with its statistics. On success it
                        // schedules a sync, reloads and shows a toast; on failure the list is left
                        // as it is.
                        if (dbHelper.WRITE.deleteExerciseWithStat(cur_ex_id)) {
                            AndroidApplication.getInstance().delayedSync();
                            refreshList();
                            Toast.makeText(getActivity(), R.string.deleted, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), R.string.delete_not_succesful, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onNegativeClick() {
                        removeExerciseDialog.cancel();
                    }
                });
    }

    // ----------Menu--------------------------------------------------------------------------------------------------------------------------------------------

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Hides the screenshot item from the menu the activity inflated; the activity's menu must
        // already contain that item.
        menu.findItem(R.id.action_screenshot).setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean res = false;
        // The add action opens the create dialog; every other item goes to the superclass.
        if (id == R.id.action_add) {
            CreateExerciseDialog.newInstance(createCreateExerciseDialogListener()).show(getFragmentManager(), "");
            res = true;
        } else {
            res = super.onOptionsItemSelected(item);
        }
        return res;
    }

    @SuppressWarnings("boxing")
    private void refreshList() {
        // Reloads the unfiltered list for the current training; AppDelegate gets the new list, so
        // the pager opens what the list shows. A term still in the SearchView filters it again.
        List<Catalog> exercises = dbHelper.READ.getExerciseCatalogsExceptExInTr(tr_id);
        AppDelegate.setCatalogs(exercises);
        exerciseListAdapter.clear();
        exerciseListAdapter.addAll(exercises);
        exerciseListAdapter.notifyDataSetChanged();
        // Clearing the remembered term makes search() treat any non-empty query as new. A query
        // "press" differs from "" and starts a filtering task over the fresh list, while an empty
        // query equals "" and leaves the full list just loaded.
        searchLastTerm = "";
        search();
    }

    private void initExerciseList() {
        // Same query as refreshList. The remembered term starts empty, so the first typed term
        // always triggers a search.
        List<Catalog> exercises = dbHelper.READ.getExerciseCatalogsExceptExInTr(tr_id);
        AppDelegate.setCatalogs(exercises);
        searchLastResult = exercises;
        searchLastTerm = "";
        // The adapter reports a tap on a row's tool with the keys view, ex_id, childPosition and
        // groupPosition; unboxing a missing position throws NullPointerException.
        exerciseListAdapter = new ExercisesListAdapter(getActivity(), exercises, new MapPositiveClickListener() {

            @SuppressWarnings("boxing")
            @Override
            public void positiveClick(Map<String, Object> map) {
                Log.d(TAG, "ex tool click");
                View v = (View) map.get("view");
                Long ex_id = (Long) map.get("ex_id");
                itemChildPosition = (Integer) map.get("childPosition");
                groupOpenID = (Integer) map.get("groupPosition");
                Log.d(TAG, "positiveClick = " + itemChildPosition);
                // Setting cur_ex_id after show is enough, because an action runs only when the
                // user later taps a popup item.
                exerciseActionTools.show(v);
                cur_ex_id = ex_id;
            }

        });
        exerciseList.setAdapter(exerciseListAdapter);
    }

    /**
     * The popup lists view, edit and remove in the order they are added.
     */
    private void createExcerciseTools() {
        ActionItem renameItem = new ActionItem(ID_RENAME_EXERCISE, getResources().getString(R.string.edit_action),
                getResources().getDrawable(R.drawable.icon_content_edit_white));
        ActionItem viewItem = new ActionItem(ID_VIEW_EXERCISE, getResources().getString(R.string.browse),
                getResources().getDrawable(R.drawable.icon_action_info));

        ActionItem removeItem = new ActionItem(ID_REMOVE_EXERCISE, getResources().getString(R.string.delete_action),
                getResources().getDrawable(R.drawable.icon_content_remove_white));
        exerciseActionTools = new QuickAction(getActivity());

        exerciseActionTools.addActionItem(viewItem);
        exerciseActionTools.addActionItem(renameItem);
        exerciseActionTools.addActionItem(removeItem);

        exerciseActionTools.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

            @Override
            public void onItemClick(QuickAction quickAction, int pos, int actionId) {
                switch (actionId) {
                    case ID_RENAME_EXERCISE:
                        // Loads the current record by id so the edit dialog starts from stored
                        // values.
                        Exercise exercise = dbHelper.READ.getExerciseById(cur_ex_id);
                        EditExerciseDialog.newInstance(exercise, createEditExerciseDialoglistener()).show(
                                getFragmentManager(), null);
                        break;
                    case ID_REMOVE_EXERCISE:
                        exercise = dbHelper.READ.getExerciseById(cur_ex_id);
                        // The confirmation text embeds the exercise's localised name.
                        removeExerciseDialog.setMessage(String.format(
                                getResources().getString(R.string.Dialog_delete_completely_txt),
                                exercise.getLocalisedName()));
                        removeExerciseDialog.show();
                        break;
                    case ID_STAT_EXERCISE:
                        openStatActivity(cur_ex_id);
                        break;
                    case ID_HISTORY_EXERCISE:
                        openHistoryDetailActivity(cur_ex_id);
                        break;
                    // Uses the positions stored by the tool click rather than the list's current
                    // state.
                    case ID_VIEW_EXERCISE:
                        Log.d(TAG, "onCItemlick = " + itemChildPosition);
                        Exercise ex = dbHelper.READ.getExerciseById(cur_ex_id);
                        if (ex.getDescription() != null) {
                            startExerciseViewActivity(ex, groupOpenID, itemChildPosition);
                        } else {
                            Toast.makeText(getActivity(), R.string.no_description, Toast.LENGTH_SHORT).show();
                        }
                        break;

                    default:
                        break;
                }
            }
        });
    }

    private void openHistoryDetailActivity(long ex_id) {
        Intent intentOpenAct = new Intent(getActivity(), ExerciseHistoryActivity.class);
        intentOpenAct.putExtra("ex_id", ex_id);
        // The history screen gets history_type 1 along with the exercise id.
        intentOpenAct.putExtra("history_type", 1);
        startActivity(intentOpenAct);
    }

    private void openStatActivity(long ex_id) {
        Intent intent = new Intent(getActivity(), StatisticActivity.class);
        intent.putExtra("ex_id", ex_id);
        startActivity(intent);
    }

    // ----------Search List
    // ------------------------------------------------------------------------------------------

    @Override
    public boolean onQueryTextSubmit(String s) {
        // A submit searches at once, without the typing delay; returning false also lets the
        // SearchView do its default handling.
        search();
        searchView.clearFocus();
        return false;
    }

    public void search() {
        // The query is trimmed, so "bench " after "bench" is the same term and starts no new
        // search.
        String term = searchView.getQuery().toString().trim();
        if (!term.equals(searchLastTerm)) {
            searchLastTerm = term;
            if ((searchTaskInstance != null) && !searchTaskInstance.isCancelled()) {
                // cancel(false) does not interrupt the running background work; onPostExecute also
                // checks isCancelled so a stale result is not shown.
                searchTaskInstance.cancel(false);
            }
            searchTaskInstance = new SearchTask();
            // The serial executor runs tasks one after another in start order, so results arrive
            // in the order the terms were typed.
            searchTaskInstance.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, searchLastTerm);
            // An empty term shows the full list and drops keyboard focus.
            if (searchLastTerm.equals("")) {
                searchView.clearFocus();
            }
        }
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Written on the UI thread and read by the watcher thread, which is why the field is
        // volatile.
        lastKeyInterTime = System.currentTimeMillis();
        // Only one watcher runs at a time; later keys just move the timestamp. With keys at 0, 300
        // and 800 ms, the watcher wakes at 600 (300 ms since the last key), at 1200 (400 ms) and
        // at 1800 (1000 ms), and only then searches.
        if (textChangeControllThread == null || !textChangeControllThread.isAlive()) {
            final ExercisePageFragment fragment = this;
            // waits until no key was typed for 600 ms, then searches on the UI thread
            textChangeControllThread = new Thread() {
                @Override
                public void run() {
                    try {
                        do {
                            Thread.sleep(600);
                        } while ((System.currentTimeMillis() - fragment.lastKeyInterTime) <= 600);
                        // getActivity returns null once the fragment is detached; then no search
                        // is posted.
                        Activity activity = fragment.getActivity();
                        if (activity != null) {
                            // search touches the SearchView and starts an AsyncTask, so it must
                            // run on the UI thread.
                            activity.runOnUiThread(new DelayedSearchAction(fragment));
                        }
                    } catch (InterruptedException e) {
                        // An interrupt ends the watcher without searching.
                        return;
                    }
                }
            };
            textChangeControllThread.start();
        }
        return false;
    }

    public volatile long lastKeyInterTime = 0;
    private Thread textChangeControllThread = null;

    /**
     * Posted from the watcher thread and run on the UI thread, holding the fragment whose search
     * it runs.
     */
    private class DelayedSearchAction implements Runnable {
        ExercisePageFragment controller;

        public DelayedSearchAction(ExercisePageFragment controller) {
            this.controller = controller;
        }

        @Override
        public void run() {
            // The watcher is done once its search runs here, so a later key starts a new one.
            controller.textChangeControllThread = null;
            controller.search();
        }
    }

    /**
     * Each run reloads the catalogs from the database and filters that list, so a term is always
     * applied to the full set rather than to the previous result.
     */
    public class SearchTask extends PriorityAsyncTask<String, Void, List<Catalog>> {

        protected String term = "";

        @Override
        protected List<Catalog> doInBackground(String... params) {
            term = params[0];
            List<Catalog> catalogs = dbHelper.READ.getExerciseCatalogsExceptExInTr(tr_id);

            if (!term.equals("")) {// if term is an empty string -> show full
                                   // list

                List<Exercise> exToRemove = new ArrayList<Exercise>();
                List<Catalog> catToRemove = new ArrayList<Catalog>();

                // Null catalogs and catalogs with no exercises are dropped; in the rest, exercises
                // that do not match are removed.
                for (int i = 0; i < catalogs.size(); i++) {
                    Catalog catalog = catalogs.get(i);
                    if (catalog == null) {
                        catToRemove.add(catalog);
                        continue;
                    }
                    List<Exercise> exercises = catalog.getExercises();

                    if ((exercises == null) || (exercises.size() <= 0)) {
                        catToRemove.add(catalog);
                        continue;
                    }

                    // The same removal list is reused for each catalog, so it is cleared first.
                    exToRemove.clear();
                    for (int j = 0; j < exercises.size(); j++) {
                        Exercise exercise = exercises.get(j);
                        // Non-null text fields are joined, each after a space, and checked
                        // case-insensitively. With name "Bench Press", equipment "Barbell" and
                        // term "barb", cmp is " Bench Press Barbell", which contains the term, so
                        // the exercise stays; "press barbell" also matches across the two fields.
                        String cmp = "";
                        if (exercise.getName() != null)
                            cmp += " " + exercise.getName();
                        if (exercise.getDescription() != null)
                            cmp += " " + exercise.getDescription();
                        if (exercise.getUser_name() != null)
                            cmp += " " + exercise.getUser_name();
                        if (exercise.getEquipment() != null)
                            cmp += " " + exercise.getEquipment();
                        if (exercise.getMechanics() != null)
                            cmp += " " + exercise.getMechanics();
                        if (exercise.getPrimary_muscle() != null)
                            cmp += " " + exercise.getPrimary_muscle();
                        if (exercise.getSecondary_muscles() != null)
                            cmp += " " + exercise.getSecondary_muscles();

                        if (!StringUtils.containsIgnoreCase(cmp, term))
                            exToRemove.add(exercise);

                    }

                    // Removes the non-matching exercises from the catalog's own exercise list.
                    exercises.removeAll(exToRemove);

                    // A catalog with no exercise left after filtering is dropped as well.
                    if (exercises.size() <= 0)
                        catToRemove.add(catalog);
                }

                // Removals are collected and applied after the loop so the loop's indices stay
                // valid.
                catalogs.removeAll(catToRemove);
            }// end if

            return catalogs;
        }

        @SuppressWarnings("boxing")
        @Override
        protected void onPostExecute(List<Catalog> catalogs) {
            // The update is skipped for a cancelled task, before the views exist, or once the
            // fragment is detached.
            if (!isCancelled() && (exerciseListAdapter != null) && (searchLoader != null) && (getActivity() != null)) {
                // AppDelegate gets the filtered list so it matches what the adapter shows.
                AppDelegate.setCatalogs(catalogs);
                exerciseListAdapter.clear();
                exerciseListAdapter.addAll(catalogs);
                exerciseListAdapter.notifyDataSetChanged();
                searchLoader.setVisibility(View.GONE);
                exerciseList.setVisibility(View.VISIBLE);
            }
            super.onPostExecute(catalogs);
        }

        @SuppressWarnings("boxing")
        @Override
        protected void onPreExecute() {
            // The list is hidden and the loader shown before the background query starts.
            exerciseList.setVisibility(View.INVISIBLE);
            searchLoader.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {
            // A cancelled task restores the list and hides the loader, because onPostExecute does
            // not run for it.
            searchLoader.setVisibility(View.GONE);
            exerciseList.setVisibility(View.VISIBLE);
        }

        @Override
        protected int getPriority() {
            return 4;
        }

    }

}
