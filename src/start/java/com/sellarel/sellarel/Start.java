/*
 * Walks the chain of activities that the app starts by itself. Each activity is built and set up
 * through Robolectric, and the main looper runs four seconds of virtual time. Then the visible
 * texts and fragments are printed and the decor view is drawn into a PNG. The next class comes
 * from the intent that this activity started, and the loop ends once a screen starts none.
 */
package com.sellarel.sellarel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.sellarel.sellarel.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app with Robolectric as its host: the launcher activity first, then every screen the
 * app opens by itself, each printed with its fragments and texts and saved as target/screens/N.png.
 * Run with: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        File dir = new File("target/screens");
        dir.mkdirs();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        Class<? extends Activity> type = SplashActivity.class;
        // screen only numbers the output; the loop condition depends on intent alone.
        for (int screen = 1; intent != null; screen++) {
            // setup() runs create, start, resume and makes the window visible, so the view tree
            // exists and is laid out before it is drawn.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Advances the paused main looper by four seconds of virtual time, so tasks posted
            // with a delay in that window also run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            StringBuilder texts = new StringBuilder();
            collectTexts(activity.getWindow().getDecorView(), texts);
            System.out.println("Screen " + screen + ": " + activity.getClass().getSimpleName());
            // Only support-library fragments are listed; a plain Activity prints no fragment
            // lines.
            if (activity instanceof FragmentActivity)
                for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments())
                    System.out.println("  fragment: " + fragment.getClass().getSimpleName());
            System.out.println("  texts: " + texts);
            View root = activity.getWindow().getDecorView();
            // The size comes from the last layout pass; createBitmap throws
            // IllegalArgumentException if the width or height is zero.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File(dir, screen + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality value 100 has no effect here.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  picture: " + png);
            // Returns the next recorded start intent, which includes startActivityForResult calls,
            // or null when none is left.
            intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null)
                type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        }
    }

    /**
     * Depth-first walk: a view that is not VISIBLE cuts off its whole subtree. Buttons and edit
     * fields extend TextView, so their labels and contents are collected as [text] too.
     */
    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.append('[').append(((TextView) view).getText()).append("] ");
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
    }
}
