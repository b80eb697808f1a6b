/*
 * Serves the pager from a list of exercise ids. Each position creates a new ExerciseViewPage for
 * its id and hands it the navigation listener held at that moment, and each title is looked up in
 * the database by id on every call. setPrimaryItem records the position the pager shows, which
 * getCurrentPos returns. Set the listener before pages are created, because only pages built
 * afterwards receive it.
 */
package ru.sollenix.gymapplib.excercise;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.List;

import ru.sollenix.guide.excercise.ExerciseViewPage;
import ru.sollenix.gymapplib.db.DBHelper;

/**
 * One ExerciseViewPage per exercise id, in the order of the list; the page titles are the
 * exercises' names.
 */
public class ExerciseViewPagerAdapter extends FragmentStatePagerAdapter {

	private final Context context;
	private final List<Long> exerciseIds;
	private IPrevNextListener navigateListener;
	private int currentPos;

	public ExerciseViewPagerAdapter(FragmentManager fm, Context context, List<Long> exerciseIds) {
		super(fm);
		this.context = context;
		this.exerciseIds = exerciseIds;
	}

	@Override
	public Fragment getItem(int position) {
		ExerciseViewPage page = ExerciseViewPage.newInstance(exerciseIds.get(position));
		page.setNavigateListener(navigateListener);
		return page;
	}

	@Override
	public int getCount() {
		return exerciseIds.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return DBHelper.getInstance(context).READ.getExerciseById(exerciseIds.get(position)).getLocalisedName();
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		// Updated whenever the pager sets its primary page; before the first call it is 0.
		currentPos = position;
	}

	/**
	 * indexOf compares with Long.equals and returns -1 when the id is not in the list.
	 */
	public int getExercisePos(Long exerciseId) {
		return exerciseIds.indexOf(exerciseId);
	}

	public Long getExerciseId(int position) {
		return exerciseIds.get(position);
	}

	public int getCurrentPos() {
		return currentPos;
	}

	public void setNavigateListener(IPrevNextListener navigateListener) {
		this.navigateListener = navigateListener;
	}
}
