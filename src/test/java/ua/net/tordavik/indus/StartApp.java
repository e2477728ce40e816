/*
 * Runs the app's start as a command-style test rather than a check. It brings up the backend stub,
 * launches the splash, passes its one-second delay and takes the activity it starts. It prints
 * that activity's class name and the text of every visible TextView found by walking the view
 * tree. It then draws the decor view into a bitmap and writes it as target/screen.png; native
 * graphics mode makes that drawing produce real pixels.
 */
package ua.net.tordavik.indus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): the host's part only. Starts the launcher activity with the
 * backend stand-in up, lets the splash pass and prints the screen reached.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Backend.get();
        Activity splash = AppHost.launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Activity screen = AppHost.next(splash);
        System.out.println("screen: " + screen.getClass().getSimpleName());
        View root = screen.getWindow().getDecorView();
        print(root);
        // The bitmap takes the decor view's laid-out size; Bitmap.createBitmap throws if either
        // dimension is 0.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream fails if the target
        // directory does not exist there.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/screen.png");
    }

    private static void print(View view) {
        // A view that is not VISIBLE is skipped together with its whole subtree, so hidden text is
        // never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty text views are left out of the listing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
