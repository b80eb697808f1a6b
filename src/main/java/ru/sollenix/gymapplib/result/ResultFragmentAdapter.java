package ru.sollenix.gymapplib.result;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import ru.sollenix.gymapplib.db.entity.Exercise;

/**
 * A ResultFragment per exercise of the day, titled with its name. getItem gives the instance the
 * pager shows for that position.
 */
public class ResultFragmentAdapter extends FragmentStatePagerAdapter {
    private final List<Exercise> exercises;
    private final List<Fragment> fragments = new ArrayList<>();

    public ResultFragmentAdapter(FragmentManager fm, long dayId, Boolean isCatalogProgram, List<Exercise> exercises) {
        super(fm);
        this.exercises = exercises;
        for (Exercise exercise : exercises) {
            fragments.add(ResultFragment.newInstance(exercise, dayId));
        }
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    /**
     * A pager restoring its state shows the restored fragments: keep those.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.set(position, fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        return exercises.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return exercises.get(position).getLocalisedName();
    }
}
