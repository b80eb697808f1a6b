/*
 * Full-screen, swipeable gallery of one exercise's images. onCreate reads the exercise id and the
 * start index from the intent extras and loads the exercise from the database. getPhotosURLs then
 * fills urlList with up to four technique photo URLs and one muscle image URL. ImageAdapter gives
 * the pager one zoomable ImageView per URL, and the pager opens at the requested index.
 */
package ru.sollenix.guide.excercise;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import ru.sollenix.guide.view.HackyViewPager;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.Exercise;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ExerciseImageActivity extends Activity {
    private ImageLoadingListener imageLoadingListener;
    private Long ex_id;
    private ArrayList<String> urlList = new ArrayList<String>();
    private DBHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise_image);
        ex_id = getIntent().getExtras().getLong("ex_id");
        // Index into urlList, so it counts only the images that passed the filters in
        // getPhotosURLs.
        int currentItem = getIntent().getExtras().getInt("cur_tab");
        dbHelper = DBHelper.getInstance(this);
        final Exercise exercise = dbHelper.READ.getExerciseById(ex_id);
        // Must run before the adapter is attached, since getCount reads urlList directly.
        getPhotosURLs(exercise);
        final HackyViewPager viewPager = (HackyViewPager) findViewById(R.id.pager_photo_fullscreen);
        final ProgressBar progress = (ProgressBar)findViewById(R.id.loading_photo_fullscreen);

        // While a load runs, this hides the target view and shows the shared spinner, then swaps
        // them back on completion; failure and cancellation change neither.
        imageLoadingListener = new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                view.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                view.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        };
        ImageAdapter adapter = new ImageAdapter(this, exercise);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentItem);
    }

    /**
     * Adds URLs in a fixed order: techniques 1 to 4, then the primary muscle. A technique value
     * counts only if it is non-null, non-empty and not "0". For example, techniques "", "17", "0",
     * "22" plus a muscle give photo 17 at index 0, photo 22 at index 1 and the muscle image at
     * index 2.
     */
    private void getPhotosURLs(Exercise exercise){
        if (exercise.getTechnique_1() != null && !exercise.getTechnique_1().isEmpty() && !exercise.getTechnique_1().equals("0")){
            urlList.add("http://photos.example/img/origs/"+exercise.getTechnique_1()+".jpg");
        }
        if (exercise.getTechnique_2() != null && !exercise.getTechnique_2().isEmpty() && !exercise.getTechnique_2().equals("0")) {
            urlList.add("http://photos.example/img/origs/" + exercise.getTechnique_2() + ".jpg");
        }
        if (exercise.getTechnique_3() != null && !exercise.getTechnique_3().isEmpty() && !exercise.getTechnique_3().equals("0")) {
            urlList.add("http://photos.example/img/origs/" + exercise.getTechnique_3() + ".jpg");
        }
        if (exercise.getTechnique_4() != null && !exercise.getTechnique_4().isEmpty() && !exercise.getTechnique_4().equals("0")) {
            urlList.add("http://photos.example/img/origs/" + exercise.getTechnique_4() + ".jpg");
        }
        if(exercise.getPrimary_muscle()!=null){
            urlList.add("http://photos.example/img/site/muscles/"+exercise.getPrimary_muscle().getId()+".png");
        }
    }


    /**
     * Pages read the outer urlList, so the page count follows whatever getPhotosURLs collected.
     * Each page is a fresh ImageView, created when the pager asks for it and removed when the
     * pager discards it.
     */
    private class ImageAdapter extends PagerAdapter {

        Context context;
        Exercise exercise;

        ImageAdapter(Context context, Exercise exercise) {
            this.context = context;
            this.exercise = exercise;
        }

        public int getCount() {
            return urlList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(context);
            // Attached before the image arrives so the view gets pinch zoom. Picasso loads
            // asynchronously, and update makes the attacher refresh its state for the view.
            PhotoViewAttacher mAttacher = new PhotoViewAttacher(imageView);
            Picasso.with(context)
                    .load(urlList.get(position))
                    .into(imageView);
            mAttacher.setZoomable(true);
            mAttacher.update();
            container.addView(imageView, 0);
            // The view itself serves as the page key, which is why isViewFromObject compares by
            // identity and destroyItem casts the key back to remove it.
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((ImageView) object);
        }
    }
}
