/*
 * Checks that LcdBrightnessTest shows the testbrightness drawable as the background of the content
 * view's first child and puts the window in full screen with the bars hidden. When the bars come
 * back, the activity should hide them again after a delay that ends between one and 2.1 seconds of
 * main-looper time.
 */
package com.product.test.thirdparty;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.product.test.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LcdBrightnessTestTest {

    /**
     * These are the system UI flags the test expects on the decor view while the bars are hidden.
     */
    private static final int FULL_SCREEN = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

    @Test
    public void showsTheImageFullScreenAndHidesTheBarsAgain() {
        Activity activity = Robolectric.buildActivity(LcdBrightnessTest.class,
                ThirdPartyTestTest.open("LCD Brightness Burnin")).setup().get();
        View decor = activity.getWindow().getDecorView();
        View image = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(R.drawable.testbrightness, shadowOf(image.getBackground()).getCreatedFromResId());
        assertEquals(FULL_SCREEN, decor.getSystemUiVisibility());

        // A swipe brings the bars back; two seconds later they are hidden again.
        decor.setSystemUiVisibility(0);
        // Clearing the flags alone notifies no one, so the change is dispatched to the image view
        // by hand, as a swipe would deliver it.
        image.dispatchSystemUiVisibilityChanged(0);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0, decor.getSystemUiVisibility());
        // After 1 s plus 1.1 s, past the two-second delay, the flags must be set again.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        assertEquals(FULL_SCREEN, decor.getSystemUiVisibility());
    }
}
