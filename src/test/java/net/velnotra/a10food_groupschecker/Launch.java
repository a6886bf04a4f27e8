/*
 * Runs one app activity under Robolectric with native graphics on a 400×800 dp xhdpi screen as a
 * helper for looking at screens. It resolves the activity from a system property and drives it
 * through setup, then lets the main looper run for a second. After that it prints the title and
 * the visible texts of the view tree and draws the decor view into a PNG file.
 */
package net.velnotra.a10food_groupschecker;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric: not a test (mvn test skips it), run as
 * {@code mvn -B test -Dtest=Launch [-Dscreen=ListActivity]}. Opens the named activity
 * (MainActivity when none is named), prints the texts on screen and writes
 * target/screens/&lt;name&gt;.png (or the folder -Dscreens names).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp-xhdpi")
public class Launch {
    @Test
    public void launch() throws Exception {
        String name = System.getProperty("screen", "MainActivity");
        // An empty -Dscreen also falls back to MainActivity.
        if (name.isEmpty()) name = "MainActivity";
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName("net.velnotra.a10food_groupschecker." + name);
        Activity activity = Robolectric.buildActivity(cls).setup().get();
        // Runs main-looper tasks due within one second, so posted layout and loading work is
        // finished before the capture.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + name + ": " + activity.getTitle());
        printTexts(root);
        // Math.max keeps each side at least 1 pixel, since Bitmap.createBitmap rejects a width or
        // height of 0.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("screens", "target/screens"));
        dir.mkdirs();
        File png = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screen: " + png);
    }

    /**
     * Walks the tree depth first and skips a view and its whole subtree unless it is VISIBLE; any
     * non-empty TextView, buttons included, is printed once.
     */
    private static void printTexts(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) printTexts(g.getChildAt(i));
        }
    }
}
