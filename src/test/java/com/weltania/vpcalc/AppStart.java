/*
 * Robolectric test that builds the splash activity ACMain and saves a PNG of its window. It then
 * advances the main looper clock by one second so the splash's pending start fires, builds
 * MenuActivity from the intent that was started and saves that window too. The file paths and the
 * started class name are printed to standard output.
 */
package com.weltania.vpcalc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part of the start command: runs the splash screen, lets its second pass, opens the
 * menu it starts and writes a screenshot of both under target/screenshots.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws IOException {
        Activity splash = Robolectric.buildActivity(ACMain.class).setup().get();
        screenshot(splash, "acmain.png");

        // This runs every main-looper task due within one simulated second; if nothing starts an
        // activity by then, next is null and the following lines fail.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity menu = Robolectric.buildActivity(MenuActivity.class, next).setup().get();
        screenshot(menu, "menu.png");
        System.out.println("Started " + next.getComponent().getClassName());
    }

    private static void screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        // setup has already laid out the decor view, and its size sets the bitmap size; a zero
        // width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screenshots");
        // The result of mkdirs is ignored, since it returns false when the folder already exists
        // and the write still proceeds.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            // The quality value of 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + new File(dir, name));
    }
}
