package ru.sollenix.guide.excercise;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Stand-in for Robolectric's ShadowTabHost, which fakes TabHost and its TabSpec (its tab widget is
 * found only through the activity, so ExerciseViewPage's TabHost has none while the page's view is
 * built). With these shadows (robolectric.properties) the real TabHost runs.
 */
@Implements(TabHost.class)
public class RealTabHostShadow extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpecShadow {
    }
}
