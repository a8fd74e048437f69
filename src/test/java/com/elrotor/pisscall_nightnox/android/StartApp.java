/*
 * Starts MainActivity through Robolectric, prints the Home screen's user list, profile fields and
 * tabs, then draws the window into a PNG. The main looper is idled first so posted UI work has
 * filled the views. The selected user and the checked tab are marked with brackets.
 */
package com.elrotor.pisscall_nightnox.android;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README), not a test: Robolectric plays Android, creating PNApplication
 * from the manifest and then MainActivity as the launcher would; this prints the Home screen and
 * saves a picture of it as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs work posted to the main looper so the spinner and text fields are filled before
        // they are read.
        shadowOf(Looper.getMainLooper()).idle();
        Spinner users = activity.findViewById(R.id.user_name_select);
        StringBuilder out = new StringBuilder("\n== " + activity.getString(R.string.app_name) + " ==\nusers:");
        // Lists every user in the spinner and marks the selected one as [name].
        for (int i = 0; i < users.getCount(); i++) {
            out.append(i == users.getSelectedItemPosition() ? " [" : " ").append(users.getItemAtPosition(i))
                    .append(i == users.getSelectedItemPosition() ? "]" : "");
        }
        // Each field is printed under its resource entry name, followed by its current text.
        int[] ids = {R.id.home_user_name, R.id.home_user_sex, R.id.home_user_birthday, R.id.home_user_age,
                R.id.home_user_diary_start, R.id.home_user_constipation};
        for (int id : ids) {
            TextView view = activity.findViewById(id);
            out.append("\n").append(activity.getResources().getResourceEntryName(id)).append(": ").append(view.getText());
        }
        Menu tabs = ((android.support.design.widget.BottomNavigationView) activity.findViewById(R.id.navigation)).getMenu();
        out.append("\ntabs:");
        // Lists the bottom-navigation titles and marks the checked tab in brackets.
        for (int i = 0; i < tabs.size(); i++) {
            out.append(tabs.getItem(i).isChecked() ? " [" : " ").append(tabs.getItem(i).getTitle())
                    .append(tabs.getItem(i).isChecked() ? "]" : "");
        }
        System.out.println(out);
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the image covers the whole window.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; PNG is lossless, so the quality value 100
        // has no effect.
        try (FileOutputStream file = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
        System.out.println("screenshot: target/start.png");
    }
}
