/*
 * Runs the app's launcher entry points under Robolectric and records what each shows. Each
 * activity that answers MAIN with LAUNCHER in this package is built with the intent the host would
 * send, its title and grid size are printed, then the main looper is run until Glide has finished
 * every image in the grid or 20 seconds pass. The whole window is then drawn into a bitmap and
 * written as a PNG named after the activity in the target folder. Every launcher activity must be
 * an AppCompatActivity with a support action bar and a recycler_view grid, or the run stops with
 * an exception.
 */
package com.evrorex.parachutephotoframes;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The app's start, as the Android host does it: every MAIN/LAUNCHER activity is launched,
 * its screen described and a screenshot saved under target/. Not part of the test run; the
 * README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The package restriction keeps any launcher entries outside this app out of the list.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> entries = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        for (ResolveInfo entry : entries) {
            Class<? extends Activity> type = Class.forName(entry.activityInfo.name).asSubclass(Activity.class);
            // The component is set explicitly, as the host does when it starts an entry from the
            // launcher.
            Activity activity = Robolectric.buildActivity(type, new Intent(launcher).setClassName(entry.activityInfo.packageName, entry.activityInfo.name)).setup().get();
            View root = activity.getWindow().getDecorView();
            RecyclerView grid = activity.findViewById(R.id.recycler_view);
            System.out.println(type.getSimpleName() + ": \"" + ((AppCompatActivity) activity).getSupportActionBar().getTitle()
                    + "\", " + grid.getAdapter().getItemCount() + " grid items");
            // A timeout only prints a note; the screenshot is still taken with whatever has
            // loaded.
            if (!awaitImages(grid)) {
                System.out.println("  some images were still loading after 20 s");
            }
            // The decor view covers the whole window, action bar included.
            Bitmap screenshot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(screenshot));
            File file = new File("target", type.getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  screenshot: " + file.getPath());
        }
    }

    /** Lets the main looper deliver Glide's loads until every image request in the grid's cells is complete, 20 s at most. */
    private static boolean awaitImages(RecyclerView grid) throws InterruptedException {
        // Wall-clock deadline, because Glide decodes on its own threads regardless of the main
        // looper.
        long end = System.currentTimeMillis() + 20_000;
        while (!loaded(grid)) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // The sleep gives background loads time to finish; idle then delivers their results to
            // the views on the main looper.
            Thread.sleep(20);
            TestSupport.idle();
        }
        return true;
    }

    /**
     * A group counts as loaded only when all its children do, and an empty group counts as loaded;
     * a leaf counts as loaded unless Glide's tag on it holds a request that has not completed.
     */
    private static boolean loaded(View view) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (!loaded(((ViewGroup) view).getChildAt(i))) {
                    return false;
                }
            }
            return true;
        }
        Object request = view.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        return !(request instanceof Request) || ((Request) request).isComplete();
    }
}
