/*
 * System properties pick the server URL, the activity class, string extras and the output path.
 * The activity is built and the main looper runs for about three seconds. Then the decor view is
 * walked for its texts and drawn into a bitmap.
 */
package com.landevan.duihuaedit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/** The README's start command: opens one screen of the app against the running server, prints its texts, writes a PNG. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartScreen {

    @Test
    public void start() throws Exception {
        // An explicitly set app.server.url wins; the local default is filled in only when it is
        // absent.
        if (System.getProperty("app.server.url") == null) System.setProperty("app.server.url", "http://127.0.0.1:8900");
        Class<?> screen = Class.forName(System.getProperty("screen", "com.landevan.duihuaedit.main.MainActivity"));
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // extras takes key=value pairs split by commas, each split at its first '=', so a=b=c
        // gives key a and value b=c; an empty property or a pair with no key is skipped.
        for (String pair : System.getProperty("extras", "").split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
        }
        // Robolectric's native graphics set up on first use, which aborts when the image loaders' threads decode first together.
        BitmapFactory.decodeFile("stubs/server/files/pic1.png");
        @SuppressWarnings("unchecked")
        Activity activity = Robolectric.buildActivity((Class<Activity>) screen, intent).setup().get();
        // Thirty rounds of 100 ms looper time plus 100 ms of real sleep let background work post
        // its results before the screen is read.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("---- " + screen.getSimpleName() + " ----\n" + texts + "----");
        // The bitmap takes the decor view's laid-out size; at the configured 360x640 dp and
        // xhdpi's 2x density that is 720x1280 px.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File(System.getProperty("png", "target/screen.png"));
        // getAbsoluteFile gives a bare name like screen.png a parent directory, which a relative
        // File without one would lack.
        out.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream file = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
        System.out.println("PNG written to " + out);
    }

    private static void collect(View view, StringBuilder texts) {
        // isShown also checks ancestors, so a hidden view and everything inside it are left out;
        // the rest is read depth-first.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }
}
