/*
 * Pages through exercise detail fragments for one catalog, building each page from the catalog id
 * and its position. The page count is re-queried from the database on every getCount call, using
 * the tr_id given to the constructor.
 */
package ru.sollenix.guide.excercise;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import ru.sollenix.gymapplib.db.DBHelper;

public class ExercisesPagerAdapter extends FragmentStatePagerAdapter {

    private int catalogID;
    private int tr_id;
    private DBHelper dbHelper = DBHelper.getInstance();

    public ExercisesPagerAdapter(FragmentManager fm, int catalogID, int tr_id) {
        super(fm);

        this.tr_id = tr_id;
        this.catalogID = catalogID;
    }

    @Override
    public Fragment getItem(int position) {

        ExerciseDetailsFragment fragment = ExerciseDetailsFragment.newInstance(catalogID, position);
        return fragment;
    }

    @Override
    public int getCount() {
        return  dbHelper.READ.getExerciseCatalogsExceptExInTr(tr_id).size();
    }

}
