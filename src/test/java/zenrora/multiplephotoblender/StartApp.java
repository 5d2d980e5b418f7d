/*
 * Runs under JUnit so that Robolectric provides an Android environment, and reuses
 * MultiplePhotoBlenderTest's launch and next so the saved screens match what the tests open. Each
 * activity's decor view is drawn into a bitmap the size of the window and written as a PNG for a
 * person to look at. Nothing is asserted beyond the component check inside next.
 */
package zenrora.multiplephotoblender;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** The start, not a test: opens the launcher activity, saves its window to target/screens/, taps
 * Start and saves the blend screen too. Run with mvn -B test -Dtest=StartApp */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity home = MultiplePhotoBlenderTest.launch();
        save(home, "home.png");
        home.findViewById(R.id.start).performClick();
        save(MultiplePhotoBlenderTest.next(home, Blend_Activity.class), "blend.png");
    }

    private static void save(Activity activity, String name) throws Exception {
        View window = activity.getWindow().getDecorView();
        // The decor view must already be laid out by setup(), because createBitmap throws on a
        // zero width or height.
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        // The mkdirs result is ignored; if the folder is missing, the stream constructor throws
        // FileNotFoundException. The path is relative to the working directory.
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/screens/" + name);
    }
}
