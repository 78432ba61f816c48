/*
 * Runs the app from its launcher entry through each screen it opens by itself, printing each
 * screen's visible text and saving a PNG of it under target/screens. Each round builds an activity
 * from the current intent, then polls the application's started-activity queue for up to six
 * seconds to find the next one. The screen is printed and drawn only after that wait, so it shows
 * what loaded in the meantime. The walk ends when no activity is started, when an intent has no
 * component, or after ten screens.
 */
package com.lanmerix.cine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanmerix.cine.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start (README): the stand-in server, SplashActivity launched as the launcher does, and
 * each activity the app starts followed until a screen waits for the user. Not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends StandInTestBase {

    @Test
    public void start() throws Exception {
        System.out.println("Stand-in server: " + server.getBaseUrl());
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(mContext, SplashActivity.class);
        // n caps the walk at ten screens, so screens that keep starting each other still end the
        // run.
        for (int n = 1; intent != null && n <= 10; n++) {
            // Class.forName on the component's class name builds whichever activity the previous
            // screen started, not only SplashActivity.
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            intent = null;
            // Each screen gets six seconds. esperar is handed a condition that is already true,
            // and the 100 ms sleep spaces out the reads of the started-activity queue.
            long fin = System.currentTimeMillis() + 6000;
            while (intent == null && System.currentTimeMillis() < fin) {
                esperar(() -> true);
                Thread.sleep(100);
                intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            mostrar(n, activity);
            // An intent with no component cannot be built by Class.forName, so it is printed and
            // the walk stops there.
            if (intent != null && intent.getComponent() == null) {
                System.out.println("  opens outside the app: " + intent);
                intent = null;
            }
        }
        System.out.println("The screen waits for the user.");
    }

    private static void mostrar(int n, Activity activity) throws Exception {
        String nombre = activity.getClass().getSimpleName();
        System.out.println("== Screen " + n + ": " + nombre);
        View raiz = activity.getWindow().getDecorView().getRootView();
        textos(raiz);
        // Math.max keeps the bitmap at least 1x1, because createBitmap rejects a zero width or
        // height, which a view with no layout would give.
        Bitmap bmp = Bitmap.createBitmap(Math.max(raiz.getWidth(), 1), Math.max(raiz.getHeight(), 1), Bitmap.Config.ARGB_8888);
        raiz.draw(new Canvas(bmp));
        File png = new File("target/screens/" + n + "-" + nombre + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved " + png.getPath());
    }

    /**
     * Prints non-empty TextView text depth-first in child order. A view that is not VISIBLE is
     * skipped with its whole subtree, so shown children of a hidden parent are left out too.
     */
    private static void textos(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  | " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                textos(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
