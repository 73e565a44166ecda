/*
 * Gives the activity a full setup, then runs the main looper's pending tasks. It draws the decor
 * view into a bitmap of the same size. When a dialog is showing, it dims that bitmap and draws the
 * dialog's window centred on top. Texts are printed depth first, the activity's before the
 * dialog's, and the PNG path is printed last.
 */
package com.qb.ad;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, not a test (Surefire's default patterns leave it out): launches the activity named by
 * -Dactivity in Robolectric, with the application that the manifest names, saves what the screen
 * shows as a PNG and prints its path and the texts that show.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        // The default is SplashActivity. A class that is not an Activity fails at asSubclass with
        // ClassCastException.
        Class<?> type = Class.forName(System.getProperty("activity", SplashActivity.class.getName()));
        Activity activity = Robolectric.buildActivity(type.asSubclass(Activity.class)).setup().get();
        // idle runs only the tasks due now. Delayed work, such as a timer posted for later, has
        // not run when the picture is taken.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        printTexts(screen);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            // Black at alpha 0x99, about 60 percent, dims the screen behind the dialog.
            canvas.drawColor(0x99000000);
            // For example, a 1080-pixel-wide screen and a 900-pixel-wide dialog give a shift of 90
            // pixels.
            canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            printTexts(window);
        }
        // The path is relative to the working directory. If target does not exist,
        // FileOutputStream throws.
        File png = new File("target/" + type.getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // isShown also needs every ancestor to be visible, so text under a hidden parent is
        // skipped. Any other view is ignored.
        if (view instanceof TextView && view.isShown()) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
