/*
 * Shows one exercise's pictures full screen in a swipeable pager, where each page can be zoomed.
 * The exercise comes from the database by the "ex_id" extra, and its striked flag picks the page
 * source. When the flag is false, the pages are image bytes stored with the exercise, decoded on
 * the spot. When it is true, the pages are web URLs built from the technique fields and the
 * primary muscle, fetched by ImageLoader. For fetched pages, a shared progress bar stands in for
 * the page until the loader's listener reports the result. A screen view is sent to the analytics
 * tracker on each resume.
 */
package ru.sollenix.gymapplib.excercise;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import ru.sollenix.guide.view.HackyViewPager;
import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.Exercise;
import ru.sollenix.gymapplib.utils.Log;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ExerciseImageActivity extends Activity {
    private static final String TAG = "GG.ExerciseImageA";

    /**
     * Bundle key for the pager's locked state.
     */
    private static final String ISLOCKED_ARG = "isLocked";
    private ViewPager mViewPager;
    private Tracker mTracker;
    /**
     * Filled by getPhotosURLs and read only when userPhotoMode is false; the page order follows
     * the order of this list.
     */
    ArrayList<String> urlList = new ArrayList<String>();
    /**
     * Read only when userPhotoMode is true; one byte array per page.
     */
    List<byte[]> imagesAsBytes = new ArrayList<byte[]>();

    private Long ex_id;
    ImageLoadingListener imageLoadingListener;
    ProgressBar progress;
    /**
     * Set before the adapter is created, because getCount and instantiateItem both use it to
     * choose which list backs the pager.
     */
    boolean userPhotoMode;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only a non-null HackyViewPager has a lock state to save.
        if (isViewPagerActive()){
            outState.putBoolean(ISLOCKED_ARG, ((HackyViewPager) mViewPager).isLocked());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise_image);
        // The extras bundle is required; a missing "ex_id" reads as 0.
        this.ex_id = getIntent().getExtras().getLong("ex_id");
        // A missing "cur_tab" reads as 0, which opens the first page.
        int currentItem = getIntent().getExtras().getInt("cur_tab");
        Exercise exercise = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getExerciseById(ex_id);
        userPhotoMode = !exercise.getIs_striked();
        if (userPhotoMode) {
            // Replaces the empty list the field started with.
            imagesAsBytes = exercise.getAllTechniqueBytes();
        } else {
            getPhotosURLs(exercise);
        }
        // The cast needs the layout to supply a HackyViewPager; any other view type throws
        // ClassCastException.
        mViewPager = (HackyViewPager) findViewById(R.id.pager_photo_fullscreen);
        progress = (ProgressBar) findViewById(R.id.loading_photo_fullscreen);
        // Built before the adapter, because every URL page passes this one listener to the loader.
        imageLoadingListener = new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                // The page stays hidden behind the shared progress bar until onLoadingComplete or
                // onLoadingFailed swaps the two back.
                view.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // A failure is logged only when both the cause and the type are present. The page
                // and the progress bar are swapped back as on success, so loading ends either way.
                if (failReason != null && failReason.getCause() != null && failReason.getType() != null) {
                    Log.d(TAG, "fail " + imageUri + failReason.getCause().toString() + failReason.getType().toString());
                }
                view.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                view.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                // Cancelling only logs; the visibility of the page and of the progress bar is left
                // as it was.
                Log.d(TAG, "cancel " + imageUri);
            }
        };
        ImageAdapter adapter = new ImageAdapter(this, exercise);
        mViewPager.setAdapter(adapter);
        // ViewPager clamps an index past the last page, so a large "cur_tab" opens the last page.
        mViewPager.setCurrentItem(currentItem);
        AndroidApplication application = (AndroidApplication) getApplication();
        mTracker = application.getDefaultTracker();

        findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private boolean isViewPagerActive(){
        return (mViewPager != null && mViewPager instanceof HackyViewPager);
    }

    /**
     * Each page is a bare ImageView, which is also the key object the pager tracks, so
     * isViewFromObject can compare by identity.
     */
    private class ImageAdapter extends PagerAdapter {
        Exercise exercise;
        Context context;

        ImageAdapter(Context context, Exercise exercise) {
            this.context = context;
            this.exercise = exercise;
        }

        @Override
        public int getCount() {
            return userPhotoMode ? imagesAsBytes.size() : urlList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(context);

            // Starts hidden; the byte branch shows it at once, and the URL branch leaves that to
            // the listener.
            imageView.setVisibility(View.GONE);

            PhotoViewAttacher mAttacher = new PhotoViewAttacher(imageView);

            if (userPhotoMode) {

                // Decodes on the calling thread. If the bytes are not a decodable image,
                // decodeStream returns null and the page shows nothing.
                ByteArrayInputStream imageStream = new ByteArrayInputStream(imagesAsBytes.get(position));
                Bitmap theImage = BitmapFactory.decodeStream(imageStream);

                imageView.setImageBitmap(theImage);
                imageView.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);

            } else {
                // Loads asynchronously; the listener's callbacks toggle this view and the progress
                // bar.
                ImageLoader.getInstance().displayImage(urlList.get(position), imageView, imageLoadingListener);
            }


            mAttacher.setZoomable(true);
            // Each page opens at twice its fitted size, and update() applies the new scale.
            mAttacher.setScale(2f);
            mAttacher.update();
            // Index 0 only sets the child order; the pager places pages by position itself.
            container.addView(imageView, 0);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((ImageView) object);
        }
    }

    /**
     * Each technique field is skipped when it is null, empty or "0". For example, technique_1
     * "12", technique_2 "0" and the rest null give one technique JPEG. A muscle PNG follows it if
     * a primary muscle is set.
     */
    private void getPhotosURLs(Exercise exercise) {

        if (exercise.getTechnique_1() != null && !exercise.getTechnique_1().isEmpty() && !exercise.getTechnique_1().equals("0")) {
            urlList.add("http://images.example/img/origs/" + exercise.getTechnique_1() + ".jpg");
        }
        if (exercise.getTechnique_2() != null && !exercise.getTechnique_2().isEmpty() && !exercise.getTechnique_2().equals("0")) {
            urlList.add("http://images.example/img/origs/" + exercise.getTechnique_2() + ".jpg");
        }
        if (exercise.getTechnique_3() != null && !exercise.getTechnique_3().isEmpty() && !exercise.getTechnique_3().equals("0")) {
            urlList.add("http://images.example/img/origs/" + exercise.getTechnique_3() + ".jpg");
        }
        if (exercise.getTechnique_4() != null && !exercise.getTechnique_4().isEmpty() && !exercise.getTechnique_4().equals("0")) {
            urlList.add("http://images.example/img/origs/" + exercise.getTechnique_4() + ".jpg");
        }
        // The muscle image is keyed by the muscle's id and is always the last page.
        if (exercise.getPrimary_muscle() != null) {
            urlList.add("http://images.example/img/site/muscles/" + exercise.getPrimary_muscle().getId() + ".png");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
		// Nothing is sent when the application returned no tracker.
		if (mTracker != null) {
			mTracker.setScreenName("Image~" + getClass().getSimpleName());
			mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		}
    }
}
