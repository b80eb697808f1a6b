/*
 * Pages through the given dates, one HistoryPageFragment per date, with each tab titled by its
 * date in the user's system date format. getToday finds the page that holds a given day.
 */
package ru.sollenix.gymapplib.history;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.format.DateFormat;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A page per date listing that day's sets by exercise; the tabs show the dates.
 */
public class HistoryPagerAdapter extends FragmentStatePagerAdapter {
    private View rootView;
    private Context context;
    private List<Date> dates;

    public HistoryPagerAdapter(FragmentManager fm, View rootView, Context context, List<Date> dates) {
        super(fm);
        this.rootView = rootView;
        this.context = context;
        this.dates = dates;
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is built each time the pager asks for one, and it carries rootView so the
        // page can hide the floating menu.
        return HistoryPageFragment.newInstance(dates.get(position), rootView);
    }

    @Override
    public int getCount() {
        return dates.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return DateFormat.getDateFormat(context).format(dates.get(position));
    }

    /**
     * The index of the page of the given date's day, -1 when there is none.
     */
    public int getToday(Date date) {
        // Days are compared as yyyyMMdd strings in the default time zone, so the time within a day
        // does not matter, and Locale.US keeps the digits stable. The first matching index wins.
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
        for (int i = 0; i < dates.size(); i++) {
            if (day.format(dates.get(i)).equals(day.format(date))) {
                return i;
            }
        }
        return -1;
    }
}
