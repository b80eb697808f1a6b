/*
 * Shows the exercise catalogs from the database as an expandable list and lets the user view,
 * edit, delete, create and search exercises. Exercises already in the training given by tr_id are
 * left out of the list. A tap, a long tap or the adapter's tool button stores the picked exercise
 * in cur_ex_id, and the quick-action popup and the delete dialog then act on that id. Typing in
 * the host's SearchView is debounced by one background watcher thread, which hands off to search()
 * on the UI thread. search() starts a SearchTask that reloads and filters the catalogs off the UI
 * thread, then swaps the result into the shared adapter.
 */
package ru.sollenix.guide.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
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
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

import org.apache.commons.lang3.StringUtils;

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

public class ExercisePageFragment_old extends Fragment implements SearchView.OnQueryTextListener {
	 /**
	  * Action ids given to the popup's ActionItems and matched again in its click handler, so each
	  * must stay distinct.
	  */
	 private static final int ID_RENAME_EXERCISE = 5;
	 private static final int ID_REMOVE_EXERCISE = 6;
	 private static final int ID_VIEW_EXERCISE = 7;
	 private static final int ID_STAT_EXERCISE=8; 	 
	 private static final int ID_HISTORY_EXERCISE=9;
	private ExpandableListView exerciseList;
	private QuickAction exerciseActionTools;
	private ExercisesListAdapter exerciseAdapter;
	/**
	 * Id of the exercise the user last picked; it is written by the child click, long click and
	 * adapter tool callbacks and read later by the popup handler and the delete dialog.
	 */
	private long cur_ex_id;
	private DBHelper dbHelper;	
	private AlertDialog removeExerciseDialog;
	private SearchView searchView; 
	private ProgressBar searchLoader;

	private String trainingName;
	/**
	 * Stays -1 when the page is built with newInstance() and no argument; the create-dialog
	 * listener treats only values above zero as a training.
	 */
	private long tr_id = -1;

	public static ExercisePageFragment_old newInstance() {
		ExercisePageFragment_old fragment = new ExercisePageFragment_old();

		return fragment;
	}

	/**
	 * Builds a page whose list leaves out exercises already in training tr_id.
	 */
	public static ExercisePageFragment_old newInstance(long tr_id) {
		ExercisePageFragment_old fragment = new ExercisePageFragment_old();
		fragment.setTr_id(tr_id);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this flag, onCreateOptionsMenu and onOptionsItemSelected are never called for
		// this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_page_exercise, null);
		
		// dbHelper must be set before initExerciseList, which reads catalogs from it right away.
		dbHelper = DBHelper.getInstance();

		// The popup and the delete dialog are built before initExerciseList, because the adapter
		// callback and the long-click listener it installs show exerciseActionTools.
		createExcerciseTools();
		createDeletionDialog();

		exerciseList = (ExpandableListView) view.findViewById(R.id.exercise_list);

		// Задаем позицию индикатора группы (стрелочки)
	    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {   
			// setIndicatorBoundsRelative exists only from API 18 (JELLY_BEAN_MR2), so older
			// devices get the absolute left/right pixel bounds instead.
			exerciseList.setIndicatorBounds(5, 40);
		} else {
			exerciseList.setIndicatorBoundsRelative(5, 40);
		}

		initExerciseList();

       Log.d("adhoc", "exerciseList.setOnItemClickListener");
		exerciseList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                    int childPosition, long id) {
                // Reads the child from whatever adapter the list holds; returning true marks the
                // click as handled.
                Exercise ex = (Exercise) exerciseList
                        .getExpandableListAdapter()
                        .getChild(groupPosition, childPosition);
                cur_ex_id = ex.getId();
                if (ex.getDescription() != null)
                    startExerciseViewActivity(ex);
                else
                    Toast.makeText(getActivity(), R.string.no_description,
                            Toast.LENGTH_SHORT).show();
                return true;
               
            }
        });
		
		View emptyView =    view.findViewById(R.id.empty_view);
		exerciseList.setEmptyView(emptyView);
		// The host's SearchView, as ExercisePageFragment takes it; typing and submits reach search().
		searchView = (SearchView) ((AppInterface) getActivity()).getMySearchView();
		searchView.setOnQueryTextListener(this);
		searchLoader=      (ProgressBar) view.findViewById(R.id.search_loader);		
		return view;
	}

	private void startExerciseViewActivity(Exercise exercise) {
		Intent intent = new Intent(getActivity(), ExerciseViewActivity.class);
        // The exercise id travels under the key "ex_id", the same key that the stats and history
        // screens receive.
        intent.putExtra("ex_id", exercise.getId());
        startActivity(intent);
    }

	public long getTr_id() {
		return tr_id;
	}

	public void setTr_id(long tr_id) {
		this.tr_id = tr_id;
	}

	private MapPositiveNegativeClickListener createCreateExerciseDialogListener() {
		return new MapPositiveNegativeClickListener() {

			@Override
			public void positiveClick(Map<String, Object> ex_map) {
				// The create dialog hands back the new exercise under the key "exercise".
				Exercise exercise = (Exercise) ex_map.get("exercise");


				// Inside a training only a message is shown; the list is reloaded only on the
				// branch without a training.
				if (tr_id > 0) {
					Toast.makeText(
							getActivity(),
							getResources().getString(
									R.string.create_exercise_add_in_tr_success,
									exercise.getLocalisedName(), trainingName),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(
							getActivity(),
							getResources().getString(
									R.string.create_exercise_success,
									exercise.getLocalisedName()),
							Toast.LENGTH_SHORT).show();
                    refreshList();
                }
			}

			@Override
			public void negativeClick() {

			}
		};
	}

	private MapPositiveNegativeClickListener createEditExerciseDialoglistener() {
		return new MapPositiveNegativeClickListener() {
			@Override
			public void positiveClick(Map<String, Object> valuesMap) {
				// Keys are matched by substring. Any key containing "measure" updates the measure
				// of the type stored under "exType", and any key containing "exercise" renames
				// that exercise and asks for a sync. For example, the map {exType, measure,
				// exercise} gives one measure update and one rename, while "exType" itself matches
				// neither key.
				for (String key : valuesMap.keySet()) {
					if (key.contains("measure")) {
						ExerciseType exerciseType = (ExerciseType) valuesMap
								.get("exType");
						Measure measure = (Measure) valuesMap.get(key);
                        dbHelper.WRITE.updateTypeMeasure(exerciseType.getId(), measure);
					}
					if (key.contains("exercise")) {
						Exercise exercise = (Exercise) valuesMap.get(key);
                        dbHelper.WRITE.renameExercise(exercise.getId(),
								exercise.getName());
                        AndroidApplication.getInstance().delayedSync();
                    }
				}
				Toast.makeText(getActivity(), R.string.edit_success,
						Toast.LENGTH_SHORT).show();
				// The reload runs after every key has been written, so the list shows the new name
				// and measure together.
				refreshList();
			}

			@Override
			public void negativeClick() {

			}
		};
	}

	private void createDeletionDialog() {
        String title = getResources().getString(R.string.Dialog_del_ex_title);
        String btnCancel = getResources().getString(R.string.cancel_button);
        String btnDel= getResources().getString(R.string.delete_button);

		// The dialog is built once with no message; the popup's delete action fills in the message
		// with the exercise name before each show.
		removeExerciseDialog = DialogProvider
				.createSimpleDialog(
						getActivity(),
						title,
						null,
						btnDel,
						btnCancel,
						new DialogProvider.SimpleDialogClickListener() {
							@Override
							public void onPositiveClick() {
                                // Deletes by the cur_ex_id held at click time. On success it asks
                                // for a sync, reloads and shows a toast; on failure the list is
                                // left untouched.
                                if(dbHelper.WRITE.deleteExerciseWithStat(cur_ex_id)) {
                                    AndroidApplication.getInstance().delayedSync();
                                    refreshList();
								Toast.makeText(getActivity(), R.string.deleted,
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getActivity(),
										R.string.delete_not_succesful,
										Toast.LENGTH_SHORT).show();
							}

							}

							@Override
							public void onNegativeClick() {
								removeExerciseDialog.cancel();
							}
						});
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// This method inflates nothing, so the screenshot item comes from the menu already built
		// for the host; it is only hidden while this page is shown.
		menu.findItem(R.id.action_screenshot).setVisible(false);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean result;
	    // The add action opens the create dialog; every other item falls through to super so the
	    // host can handle it.
	    if (item.getItemId() == R.id.action_add) {
			CreateExerciseDialog exerciseDialog = CreateExerciseDialog
					.newInstance(createCreateExerciseDialogListener());
			exerciseDialog.show(getFragmentManager(), "");
			result= true;
		}
		else {
	    	result = super.onOptionsItemSelected(item);
		}
	    return result;
	}

	/**
	 * Reloads the full list for tr_id; a term still in the SearchView filters it again.
	 */
	private void refreshList() {
		// This is the same query that initExerciseList and SearchTask use, so all three start from
		// one data set.
		List<Catalog> catalogs = dbHelper.READ.getExerciseCatalogsExceptExInTr(tr_id);
		exerciseAdapter.clear();
		exerciseAdapter.addAll(catalogs);
		exerciseAdapter.notifyDataSetChanged();
		// Clearing searchLastTerm makes search() see a change whenever the box holds text, so a
		// term such as "press" is applied again to the fresh data. With an empty box, search()
		// does nothing and the unfiltered list stays.
		searchLastTerm = "";
		search();
	}

	private void initExerciseList() {

		List<Catalog> catalogs = dbHelper.READ.getExerciseCatalogsExceptExInTr(tr_id);
		searchLastResult = catalogs;
		// Starting from "" means a first search() with an empty box starts no task.
		searchLastTerm = "";
		exerciseAdapter = new ExercisesListAdapter(getActivity(), catalogs,
				new MapPositiveClickListener() { 
                    @Override
                    public void positiveClick(Map<String, Object> clickParam) {
                    	Log.d("adhoc","ex tool click");
                    	
                    	
                        View v=(View) clickParam.get("view");
                        Long ex_id =(Long) clickParam.get("ex_id");
                        exerciseActionTools.show(v);
                        cur_ex_id=ex_id;
                    }
                });
			
		// For an ExpandableListView, the id passed here is a packed position that encodes both the
		// group and the child.
		exerciseList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			 @Override
		        public boolean onItemLongClick(AdapterView<?> parent, View view,
		                int position, long id) {
		            boolean result;
		            int itemType = ExpandableListView
		                    .getPackedPositionType(id);
		                   
		            // A child long press selects the exercise and opens the popup. A group long
		            // press is consumed with no action, so nothing else reacts to it, and any
		            // other type returns false.
		            if (itemType == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
		                int childPosition = ExpandableListView
		                            .getPackedPositionChild(id);                    
                        int groupPosition = ExpandableListView
                                    .getPackedPositionGroup(id);
                        Exercise ex = (Exercise) exerciseAdapter
                                    .getChild(groupPosition, childPosition);    
                        cur_ex_id=ex.getId();                                                
                        exerciseActionTools.show(view);
                        result= true;
                    } else if (itemType == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
                        result= true;
                    } else {
                        result= false;
                    }
                    return result;   
		        }
		        });

	        exerciseList.setAdapter(exerciseAdapter);

	}

	/**
	 * Builds the popup once, with the view, edit and delete items in that order, and one shared
	 * click handler.
	 */
	private void createExcerciseTools() {
		ActionItem renameAction = new ActionItem(ID_RENAME_EXERCISE,
				getResources().getString(R.string.edit_action), 
				getResources().getDrawable(R.drawable.icon_content_edit_white));
		ActionItem viewAction = new ActionItem(ID_VIEW_EXERCISE,
                getResources().getString(R.string.browse),
                getResources().getDrawable(R.drawable.icon_action_info));
        ActionItem removeAction = new ActionItem(ID_REMOVE_EXERCISE, 
                getResources().getString(R.string.delete_action),
                getResources().getDrawable(R.drawable.icon_content_remove_white));

		exerciseActionTools = new QuickAction(getActivity());
		exerciseActionTools.addActionItem(viewAction);
		exerciseActionTools.addActionItem(renameAction);
		exerciseActionTools.addActionItem(removeAction);

		QuickAction.OnActionItemClickListener exerciseActionListener = new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				// Each case reloads the exercise by cur_ex_id from the database instead of using
				// the object in the list.
				switch (actionId) {
				case ID_REMOVE_EXERCISE:
					Exercise exercise = dbHelper.READ
							.getExerciseById(cur_ex_id);
					// The name is fed into the string resource through String.format.
					removeExerciseDialog.setMessage(String.format(
							getResources().getString(
									R.string.Dialog_delete_completely_txt),
									exercise.getLocalisedName()));
					removeExerciseDialog.show();
					break;
				case ID_RENAME_EXERCISE:
					// The result of the edit dialog is handled by
					// createEditExerciseDialoglistener.
					Exercise exEdit = dbHelper.READ.getExerciseById(cur_ex_id);
					EditExerciseDialog
							.newInstance(exEdit,
									createEditExerciseDialoglistener()).show(
											getFragmentManager(), null);
					break;
				case ID_VIEW_EXERCISE:
					Exercise exDescr = dbHelper.READ
							.getExerciseById(cur_ex_id);
					if (exDescr.getDescription() != null)
						startExerciseViewActivity(exDescr);
					else
						Toast.makeText(getActivity(), R.string.no_description,
								Toast.LENGTH_SHORT).show();
					break;
				case ID_STAT_EXERCISE:
					openStatActivity(cur_ex_id);
					break;
				case ID_HISTORY_EXERCISE:
					openHistoryDetailActivity(cur_ex_id);
					break;
				default:
					break;
				}
			}
		};
		exerciseActionTools.setOnActionItemClickListener(exerciseActionListener);
	}

    private void openHistoryDetailActivity(long ex_id) {
		Intent intentOpenAct = new Intent(getActivity(),
				ExerciseHistoryActivity.class);
		intentOpenAct.putExtra("ex_id", ex_id);
		intentOpenAct.putExtra("history_type", 1);
		startActivity(intentOpenAct);

	}

	private void openStatActivity(long ex_id) {
		Intent intent = new Intent(getActivity(), StatisticActivity.class);
		intent.putExtra("ex_id", ex_id);
		startActivity(intent);
	}

    @Override
    public boolean onQueryTextSubmit(String query) {
          // Submit searches at once without waiting for the debounce, but search() still skips a
          // term that has not changed. Returning false lets the SearchView run its default submit
          // handling.
          search();
          searchView.clearFocus();          
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Updated on every key, even while a watcher is running, which pushes back the watcher's
        // deadline.
        lastKeyInterTime=System.currentTimeMillis();
        // At most one watcher runs at a time; DelayedSearchAction nulls the reference once its
        // search runs.
        if(textChangeControllThread==null || !textChangeControllThread.isAlive()) {
            final ExercisePageFragment_old fragment=this;
            // Waits until no key was typed for 600 ms, then runs the search on the UI thread
            textChangeControllThread=new Thread () {
                @Override
                public void run() {
                    do {
                        try {
                            Thread.sleep(600);
                        } catch (InterruptedException e) {
                            // An interrupt ends the watcher without searching.
                            return;
                        }    
                    } while (System.currentTimeMillis()-fragment.lastKeyInterTime<=600);
                   // getActivity() is null once the fragment is detached, and the search is then
                   // dropped. The thread still finishes, so the next key starts a new one.
                   Activity activity = fragment.getActivity();
                   if (activity != null) {
                       activity.runOnUiThread(new DelayedSearchAction(fragment));
                   }
                }
            };
            textChangeControllThread.start();
        }     
        return false;
    }
    
 /**
  * Volatile because it is written on the UI thread in onQueryTextChange and read by the watcher
  * thread.
  */
 public volatile long lastKeyInterTime=0;

   
  /**
   * Posted through runOnUiThread so that search() touches the SearchView and the adapter only on
   * the UI thread.
   */
  private class DelayedSearchAction implements Runnable {
       ExercisePageFragment_old controller;
      
      public DelayedSearchAction(ExercisePageFragment_old controller) {
          this.controller=controller;
    }
      
    @Override
    public void run() {
         // The watcher is done once its search runs here, so a later key starts a new one.
         controller.textChangeControllThread=null;
         controller.search();      
    }  
  }


    private String searchLastTerm="";
    private List<Catalog> searchLastResult= new ArrayList<Catalog>();
    private Thread textChangeControllThread=null;
   
    public void search() {
        // The query is trimmed, so " press " and "press" count as the same term.
        String newTerm=searchView.getQuery().toString().trim();
        if (!newTerm.equals(searchLastTerm)) {
               searchLastTerm=newTerm;
               // cancel(false) does not interrupt work already running. The isCancelled() check in
               // onPostExecute keeps a stale result off the list, and onCancelled restores the
               // views.
               if (searchTaskInstance!=null && !searchTaskInstance.isCancelled()) searchTaskInstance.cancel(false);
               searchTaskInstance=new SearchTask();
               // The serial executor runs these tasks one after another, in the order they were
               // submitted.
               searchTaskInstance.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new String[]{searchLastTerm});     
               // Emptying the box drops focus from the SearchView.
               if (searchLastTerm.equals("")) searchView.clearFocus();
        }
    }
    
    
    private SearchTask searchTaskInstance;
    
    public class SearchTask extends
        PriorityAsyncTask<String, Void, List<Catalog>> {
        protected String term = "";
        
    @Override
    protected int getPriority() {
        return 4;
    }


    @Override
    protected List<Catalog> doInBackground(String... params) {
         term=params[0];
         // Reloads from the database on every run, so filtering starts from the full set rather
         // than from the previous result.
         List<Catalog> catalogs = dbHelper.READ.getExerciseCatalogsExceptExInTr(tr_id);   
         if (!term.equals("")) {
            List<Exercise> exToRemove=new ArrayList<Exercise>();
            List<Catalog>  catToRemove=new ArrayList<Catalog>();       
             for(int i=0; i<catalogs.size();i++) {
                 Catalog catalog=catalogs.get(i);
                 if (catalog==null) {
                     catToRemove.add(catalog);
                 } else { 
                 List<Exercise> exercises=catalog.getExercises();
                 if (exercises!=null && exercises.size()>0) {
                     exToRemove.clear();
                     for(int j=0;j<exercises.size();j++) {
                       Exercise exercise = exercises.get(j);
                       // Each non-null field is added after a space and matched ignoring case, so
                       // a term can span adjacent fields. Name "Squat", a null description and
                       // equipment "Barbell" give " Squat Barbell", which "squat barb" matches.
                       String cmp="";
                       if (exercise.getName()!=null) cmp+=" "+exercise.getName();
                       if (exercise.getDescription()!=null) cmp+=" "+exercise.getDescription();
                       if (exercise.getUser_name()!=null) cmp+=" "+exercise.getUser_name();
                       if (exercise.getEquipment()!=null) cmp+=" "+exercise.getEquipment();
                       if (exercise.getMechanics()!=null) cmp+=" "+exercise.getMechanics();
                       if (exercise.getPrimary_muscle()!=null) cmp+=" "+exercise.getPrimary_muscle();
                       if (exercise.getSecondary_muscles()!=null) cmp+=" "+exercise.getSecondary_muscles();
                       if (!StringUtils.containsIgnoreCase(cmp, term)) {
                           // Misses are collected first and removed after the loop, so the list is
                           // not changed while it is being indexed.
                           exToRemove.add(exercise);
                       }
                     }
                     exercises.removeAll(exToRemove);      
                     // A catalog that is null, had no exercises, or has none left after filtering
                     // is dropped, so no empty group is shown.
                     if (exercises.size()<=0) {
                         catToRemove.add(catalog);            
                     }
                     
                 } else {
                     catToRemove.add(catalog);                     
                 }
                 }
             }
             catalogs.removeAll(catToRemove); 
             
         }
            // With an empty term the full reload comes back unfiltered.
            return catalogs;
        } 


        @Override
        protected void onPostExecute(List<Catalog> result) {
            
            // The views are touched only if the task was not cancelled and the fragment still has
            // its views and activity.
            if (!isCancelled() && exerciseAdapter!=null && searchLoader!=null && getActivity()!=null) {
                exerciseAdapter.clear();
                exerciseAdapter.addAll(result);
                exerciseAdapter.notifyDataSetChanged();
                searchLoader.setVisibility(View.GONE);
                exerciseList.setVisibility(View.VISIBLE);           
            }      
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            // Hides the list and shows the loader while the task runs; onPostExecute or
            // onCancelled reverses this.
            exerciseList.setVisibility(View.INVISIBLE);
            searchLoader.setVisibility(View.VISIBLE);
             super.onPreExecute();
        }

        @Override
        protected void onCancelled() {
            searchLoader.setVisibility(View.GONE);
            exerciseList.setVisibility(View.VISIBLE);
        }
   
}

}
