/*
 * Shows the exercise catalog fragment in the container below a Toolbar that serves as the action
 * bar. It also keeps the layout's SearchView, which the fragment reaches through getMySearchView.
 * The fragment is added only on a fresh start; after recreation the fragment manager restores it.
 */
package ru.sollenix.guide;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;

import ru.sollenix.guide.main.ExercisePageFragment;
import ru.sollenix.gymapplib.R;

/**
 * The guide's start: the exercise catalog under a Toolbar that holds its SearchView.
 */
public class MainActivity extends AppCompatActivity implements AppInterface {
    private SearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // Kept in a field so getMySearchView can hand the same view to the fragment; it stays null
        // until onCreate runs.
        searchView = (SearchView) findViewById(R.id.search_view);
        // After recreation the fragment manager restores the fragment it already holds, so adding
        // another here would stack a second catalog in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, ExercisePageFragment.newInstance()).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.guide_main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public View getMySearchView() {
        return searchView;
    }
}
