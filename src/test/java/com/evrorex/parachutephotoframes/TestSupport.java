package com.evrorex.parachutephotoframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;

/** What the tests do as the user and the Android host would. */
final class TestSupport {
    private TestSupport() {
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    static <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    static <T extends Activity> T launch(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** The activity that the given one started, launched as the host would. */
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(expected.getName())) {
            fail("expected " + expected.getSimpleName() + " to start, got " + next);
        }
        return launch(expected, next);
    }

    /** Photo, then Gallery in the dialog, and the gallery answers with the file. */
    static void pickFromGallery(Activity editor, File photo) {
        editor.findViewById(R.id.add_image_lay).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.action_gallery).performClick();
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        idle();
    }

    /** Scrolls a grid to the position, lays it out and taps the item there. */
    static void clickItem(RecyclerView grid, int position) {
        grid.scrollToPosition(position);
        grid.measure(View.MeasureSpec.makeMeasureSpec(grid.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(grid.getHeight(), View.MeasureSpec.EXACTLY));
        grid.layout(grid.getLeft(), grid.getTop(), grid.getRight(), grid.getBottom());
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /** The item view the grid's adapter binds for the position. */
    static View bound(RecyclerView grid, int position) {
        RecyclerView.Adapter adapter = grid.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(grid, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    static boolean locked(RecyclerView grid, int position) {
        return bound(grid, position).findViewById(R.id.reward_ad_lay).getVisibility() == View.VISIBLE;
    }

    static int drawable(String name) {
        Context context = RuntimeEnvironment.getApplication();
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /** A finger event at the given points, one pair of coordinates per finger. */
    static boolean touch(View view, int action, float... points) {
        int count = points.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[2 * i];
            coords[i].y = points[2 * i + 1];
        }
        MotionEvent event = MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        boolean handled = view.dispatchTouchEvent(event);
        event.recycle();
        return handled;
    }

    /** One finger down, moved by (dx, dy), and up. */
    static void drag(View view, float x, float y, float dx, float dy) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(view, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    /** Two fingers spread from `from` apart to `to` apart, horizontally about (x, y). */
    static void pinch(View view, float x, float y, float from, float to) {
        touch(view, MotionEvent.ACTION_DOWN, x - from / 2, y);
        touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - from / 2, y, x + from / 2, y);
        touch(view, MotionEvent.ACTION_MOVE, x - to / 2, y, x + to / 2, y);
        touch(view, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - to / 2, y, x + to / 2, y);
        touch(view, MotionEvent.ACTION_UP, x - to / 2, y);
    }

    static int bitmapWidth(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
    }

    /** The colour near the top middle of a bitmap: the ring of a frame, the fill of the others. */
    static int topColor(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, 1);
    }

    static int topColor(int drawableId) {
        return topColor(BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), drawableId));
    }

    /** Waits for the image view to show the drawable (Glide loads in the background). */
    static void awaitShown(ImageView view, int drawableId) throws InterruptedException {
        int expected = topColor(drawableId);
        for (int i = 0; i < 500; i++) {
            idle();
            Drawable shown = view.getDrawable();
            if (shown instanceof BitmapDrawable && topColor(((BitmapDrawable) shown).getBitmap()) == expected) {
                return;
            }
            Thread.sleep(20);
        }
        fail("the view does not show drawable " + drawableId);
    }

    /** A PNG photo of the given size in one colour, as the gallery or the camera leaves it. */
    static void photo(OutputStream out, int width, int height, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    static File photo(File file, int width, int height, int color) throws IOException {
        file.getParentFile().mkdirs();
        photo(new FileOutputStream(file), width, height, color);
        return file;
    }
}
