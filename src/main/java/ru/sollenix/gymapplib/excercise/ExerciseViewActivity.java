/*
 * Shows the exercises whose ids arrive in the "exercise_array" extra as a tabbed pager, opening on
 * the tab for "ex_id". Each page can report prev/next clicks back through IPrevNextListener; the
 * activity turns these into tab selections that wrap around at both ends. The overflow menu opens
 * a popup with settings and, for exercises whose striked flag is false, an edit wizard. When the
 * wizard returns, the adapter is rebuilt and the same tab is selected again. The menu also offers
 * a screenshot sent to LangErrorActivity and a pro-version dialog, and an ads banner follows the
 * pause/resume lifecycle.
 */
package ru.sollenix.gymapplib.excercise;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.ads.AdsController;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.Exercise;
import ru.sollenix.gymapplib.dialog.MapPositiveClickListener;
import ru.sollenix.gymapplib.excercise.wizard.ui.AddExerciseWizardActivity;
import ru.sollenix.gymapplib.main.AbstractAnimateTransitionActivity;
import ru.sollenix.gymapplib.market.AppProMarketPage;
import ru.sollenix.gymapplib.market.GuideProMarketPage;
import ru.sollenix.gymapplib.pro.AboutProDialog;
import ru.sollenix.gymapplib.report.LangErrorActivity;
import ru.sollenix.gymapplib.utils.LocaleUtils;
import ru.sollenix.gymapplib.utils.Log;
import ru.sollenix.gymapplib.utils.ShopBannerUtil;

public class ExerciseViewActivity extends AbstractAnimateTransitionActivity implements IPrevNextListener {

	private ViewPager pager;
	private TabLayout tabs;
	private ExerciseViewPagerAdapter adapter;

	private Tracker mTracker;

	/**
	 * Request code that onActivityResult checks to know the edit wizard has returned.
	 */
	private static final int INTENT_EDIT_EXERCISE_CODE = 10;
	private AdsController adsController = null;
	/**
	 * Guards the read of the selected tab together with the selection of its neighbour in
	 * prevOnClick and nextOnClick.
	 */
	private final Object exercisePosLock = new Object();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Let the layout extend behind the status bar
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_exercise_view);
		Toolbar toolbar = (Toolbar) findViewById(R.id.plain_toolbar);
		setSupportActionBar(toolbar);
		// After setSupportActionBar the support action bar is non-null, so these calls need no
		// check.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(true);
		
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setOffscreenPageLimit(4);

		Long ex_id = getIntent().getExtras().getLong("ex_id");
		Log.d("LOG_TAG", "ex_id: " + ex_id);
		// The extra is required; its order sets the tab order.
		long[] array = getIntent().getExtras().getLongArray("exercise_array");
		// Boxes the primitive ids, because the adapter takes a List<Long>.
		List<Long> list = Arrays.asList(ArrayUtils.toObject(array));

		adapter = new ExerciseViewPagerAdapter(getSupportFragmentManager(), this, list);
		adapter.setNavigateListener(this);
		// This later call is the one in effect: three pages on each side of the current page stay
		// alive.
		pager.setOffscreenPageLimit(3);
		pager.setAdapter(adapter);
		tabs = (TabLayout) findViewById(R.id.tabs);
		// Must come after setAdapter so the tabs are created from the adapter's pages.
		tabs.setupWithViewPager(pager);

		// A negative result skips the selection, leaving the pager on its default first page.
		int exercisePos = adapter.getExercisePos(ex_id);
		if (exercisePos >= 0) {
			tabs.getTabAt(exercisePos).select();
		}

		LinearLayout adsLayout = (LinearLayout) this
				.findViewById(R.id.ads_layout);
		// May return null; onPause and onResume check for that.
		adsController = ShopBannerUtil.initShopBanner(this, adsLayout);
		
		AndroidApplication application = (AndroidApplication) getApplication();
        mTracker = application.getDefaultTracker();
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.exercise_menu_more, menu);
		
		MenuItem disableAdsItem = menu.findItem(R.id.action_disable_ads);
		if (AndroidApplication.getInstance().isProVersion())
			disableAdsItem.setVisible(false);
		
		String lang = LocaleUtils.getCurrentLang(this);
		// The screenshot item is hidden for "ru" and "en", so it shows only for other languages,
		// for example "de".
		if (lang.equalsIgnoreCase("ru") || lang.equalsIgnoreCase("en")) {
            MenuItem item = menu.findItem(R.id.action_screenshot);
			item.setVisible(false);
		}
		return super.onCreateOptionsMenu(menu);
	}

	public void showPopUpMenu(View v) {
		Context wrapper = new ContextThemeWrapper(v.getContext(),
				R.style.Toolbar_Popup);
		PopupMenu popup = new PopupMenu(wrapper, v, Gravity.RIGHT);
		popup.getMenuInflater().inflate(R.menu.popup_exercise,
				popup.getMenu());

		// The exercise is loaded again on each popup open, for the page currently shown, and held
		// final for the click listener.
		final Exercise exercise = DBHelper.getInstance().READ
				.getExerciseById(adapter.getExerciseId(adapter.getCurrentPos()));
		// Same striked flag that makes ExerciseImageActivity use stored bytes instead of URLs.
		if (!exercise.getIs_striked())
			popup.getMenu().findItem(R.id.action_edit_ex).setVisible(true);

		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
				case R.id.action_settings_ex:
					if (AndroidApplication.getInstance().isGymGuide()) {
						Intent intentStat = new Intent(
								ExerciseViewActivity.this,
								ru.sollenix.guide.SettingsActivity.class);
						startActivity(intentStat);
					} else {
						Intent intentStat = new Intent(
								ExerciseViewActivity.this,
								ru.sollenix.gymapplib.settings.SettingsActivity.class);
						startActivity(intentStat);
					}
					break;

				case R.id.action_edit_ex:
					Intent intent = new Intent(ExerciseViewActivity.this,
							AddExerciseWizardActivity.class);
					// The wizard is given the id under this exact key, spaces included.
					intent.putExtra("launched for edit exercise",
							exercise.getId());
					startActivityForResult(intent, INTENT_EDIT_EXERCISE_CODE);
					break;
				}
				return false;
			}
		});
		popup.show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int i = item.getItemId();
		if (i == R.id.action_settings) {
			// The popup is anchored to the whole toolbar.
			View menuItemView = findViewById(R.id.plain_toolbar); 
			showPopUpMenu(menuItemView);

		} else if (i == android.R.id.home) {
			onBackPressed();
		}
		
		else if (i == R.id.action_screenshot) {

			// The drawing cache must be enabled before getDrawingCache returns the window's
			// bitmap.
			View view = getWindow().getDecorView();
			view.setDrawingCacheEnabled(true);
			Bitmap bmap = view.getDrawingCache();

			Intent myIntent = new Intent(this, LangErrorActivity.class);

			ByteArrayOutputStream bs = new ByteArrayOutputStream();
			// JPEG at quality 50 keeps a full-screen picture small enough to travel in the intent.
			bmap.compress(Bitmap.CompressFormat.JPEG, 50, bs);
			myIntent.putExtra("screenshot", bs.toByteArray());

			startActivity(myIntent);
			// compress has already copied the pixels into the byte array, so the cache can be
			// dropped.
			view.setDrawingCacheEnabled(false);
		} else if (i == R.id.action_disable_ads) {
            // On confirm, the market page opened matches isGymGuide.
            AboutProDialog.newInstance(new MapPositiveClickListener() {
                @Override
                public void positiveClick(Map<String, Object> data) {
                    if (AndroidApplication.getInstance().isGymGuide()) {
                        (new GuideProMarketPage()).open(ExerciseViewActivity.this);
                    } else {
                        (new AppProMarketPage()).open(ExerciseViewActivity.this);
                    }
                }
            }).show(getSupportFragmentManager(), "");
		}

		// Every item is reported as handled, including ids not matched above.
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs for any result code, cancel included. It rebuilds the adapter from the same intent
		// ids so edited data is loaded again.
		if (requestCode == INTENT_EDIT_EXERCISE_CODE) {
			// Read from the old adapter before it is replaced; for example, editing on tab 2 comes
			// back to tab 2.
			int currentPos = adapter.getCurrentPos();
			long[] array = getIntent().getExtras()
					.getLongArray("exercise_array");
			List<Long> list = Arrays.asList(ArrayUtils.toObject(array));
			adapter = new ExerciseViewPagerAdapter(getSupportFragmentManager(), this,
					list);
			adapter.setNavigateListener(this);
			pager.setAdapter(adapter);
			// The tabs are linked again, because the pager now holds a new adapter.
			tabs.setupWithViewPager(pager);
			tabs.getTabAt(currentPos).select();
		}
	}

	

	@Override
	public void onPause() {
		super.onPause();
		if (adsController != null) {
			adsController.onPause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adsController != null) {
			adsController.onResume();
		}
		if (mTracker != null) {
            mTracker.setScreenName("Image~" + getClass().getSimpleName());
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
	}

	/**
	 * Wraps at both ends. With 5 tabs, pos 5 selects tab 0 and pos -1 selects tab 4; any other pos
	 * is selected as given.
	 */
	private void navigate(int pos) {
		if(pos > tabs.getTabCount()-1) {
			tabs.getTabAt(0).select();
		} else if (pos < 0) {
			tabs.getTabAt(tabs.getTabCount() - 1).select();
		} else {
			tabs.getTabAt(pos).select();
		}
	}

	@Override
	public void prevOnClick() {
		synchronized (exercisePosLock) {
			// From the first tab this gives -1, which navigate turns into the last tab.
			navigate(tabs.getSelectedTabPosition()-1);
		}
	}

	@Override
	public void nextOnClick() {
		synchronized (exercisePosLock) {
			// From the last tab this goes past the end, which navigate turns into tab 0.
			navigate(tabs.getSelectedTabPosition()+1);
		}
	}
}
