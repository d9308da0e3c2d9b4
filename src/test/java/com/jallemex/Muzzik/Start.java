/*
 * Drives the app under Robolectric from its first screen. run starts MuzzikServer and builds Grub,
 * then for each screen asks AppHost for the next Intent before capturing the current screen with
 * show. It then opens that Intent and repeats. show walks the decor view with collectText and
 * renders the same view into a PNG. The server is stopped in finally even when a screen throws.
 */
package com.jallemex.Muzzik;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jallemex.Muzzik.activity.Grub;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import server.MuzzikServer;
import testsupport.AppHost;

/**
 * The start command (README): plays the phone's part. Starts the stand-in server, launches Grub,
 * follows each activity that the app starts, prints the text on each screen and writes a
 * screenshot of each to target/screens/. Run with: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void run() throws Exception {
        MuzzikServer server = MuzzikServer.start();
        File dir = new File("target/screens");
        dir.mkdirs();
        try {
            Activity activity = Robolectric.buildActivity(Grub.class).setup().get();
            // At most eight screens are captured, and the loop also ends when AppHost.open gives
            // null; files are numbered from 1, so the first is 1-Grub.png.
            for (int screen = 1; activity != null && screen <= 8; screen++) {
                Intent next = AppHost.nextActivity(15);
                show(activity, new File(dir, screen + "-" + activity.getClass().getSimpleName() + ".png"));
                // The screen is saved before this check, so the last screen of the chain still
                // gets its text and image.
                if (next == null) {
                    break;
                }
                activity = AppHost.open(next);
            }
        } finally {
            server.stop();
        }
    }

    static void show(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        StringBuilder text = new StringBuilder();
        collectText(root, text);
        System.out.println("== " + activity.getClass().getName() + " ==" + text);
        // A view that has not been laid out can report width or height 0, and createBitmap rejects
        // zero sizes, so each side is at least 1 px.
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collectText(View view, StringBuilder text) {
        // Returning before the child loop skips the whole subtree of a hidden view, not only the
        // view itself.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
