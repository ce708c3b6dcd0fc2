/*
 * Launches MainActivity under Robolectric the way the launcher would, waits until a fragment fills
 * the content frame, then prints the toolbar title and every drawer item and writes a PNG of the
 * whole window. The native graphics mode is what lets the decor view draw real pixels into the
 * bitmap. TestApp.waitFor pumps the main looper during the wait.
 */
package com.lornetro.cadrex;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.Nameable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start in its host here, Robolectric (not a test: README's start command runs it): MainActivity from
 * the launcher intent; prints the toolbar's title and the drawer's items, and saves the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Polls in 20 ms steps while running the main looper; if content_frame holds no fragment
        // within about ten seconds, it throws AssertionError and nothing is printed.
        TestApp.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) != null);
        System.out.println("Title: " + activity.toolbar.getTitle());
        for (IDrawerItem item : activity.getResult().getDrawerItems()) {
            // Items that are not Nameable print as ---- and disabled ones get a suffix, so the
            // output shows the drawer's order and state.
            System.out.println("Drawer: " + (item instanceof Nameable ? ((Nameable) item).getName().getText(activity) : "----")
                    + (item.isEnabled() ? "" : " (disabled)"));
        }
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream does not create the
        // target folder, so it must already exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screen.png");
    }
}
