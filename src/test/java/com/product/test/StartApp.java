/*
 * Runs a single Robolectric test that boots the launcher screen and lets two seconds of posted
 * work run. It then dumps every visible, non-empty text in view-tree order and renders the decor
 * view into a 1280 by 800 PNG. Native graphics mode is what makes the drawing produce real pixels.
 */
package com.product.test;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start (README): launches the launcher activity TestActivity with the real manifest and
 * resources, prints the texts on screen and writes target/screenshot.png. -Dmodel=NAME sets
 * Build.MODEL and Build.DEVICE, which pick the test plan.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        String model = System.getProperty("model", "");
        // Without the property, the model and device stay at Robolectric's defaults.
        if (!model.isEmpty()) {
            ShadowBuild.setModel(model);
            ShadowBuild.setDevice(model);
        }
        Activity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        // Advancing the clock two seconds runs delayed work, so the printed texts and the
        // screenshot show the settled screen.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + " on " + Build.MODEL + " ==");
        printTexts(root);
        // Measuring and laying out at exactly 1280x800 makes the view tree match the bitmap's size
        // whatever screen is emulated.
        root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1280, 800);
        Bitmap bitmap = Bitmap.createBitmap(1280, 800, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        File out = new File("target/screenshot.png");
        try (OutputStream os = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A view that is invisible or gone hides its whole subtree, so its children are not
        // visited.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and other TextView subclasses are printed too; empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
