/*
 * Runs the four editor screens under Robolectric with native graphics, using clicks and synthetic
 * touches, and checks what ends up in their views. The tests share the static AppState, so the
 * frame choice is reset before each one. Several tests loop over editor classes to run one
 * scenario per screen. They cover the photo picked from the gallery, the frame panel with free and
 * locked items, stickers and their selection, and how the frame and sticker buttons open and close
 * their panels.
 */
package com.evrorex.parachutephotoframes;

import static com.evrorex.parachutephotoframes.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.parachutephotoframes.Activity.CropLandscapeActivity;
import com.evrorex.parachutephotoframes.Activity.LandscapeActivity;
import com.evrorex.parachutephotoframes.Activity.PortraitActivity;
import com.evrorex.parachutephotoframes.Activity.SquareActivity;
import com.evrorex.parachutephotoframes.Utility.PhotoSortrView;

import helper.AppState;
import helper.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** Photo, frame panel and stickers in the editors. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorsTest {
    Context app = RuntimeEnvironment.getApplication();
    /**
     * Device width in pixels: the expected photo width and the base for sticker sizes.
     */
    int screenWidth = app.getResources().getDisplayMetrics().widthPixels;

    @Before
    public void chooseTheFirstFrame() {
        AppState.selectedFrame = 0;
    }

    @Test
    public void aGalleryPhotoGoesIntoThePhotoCanvasWhereItMovesZoomsAndRecentres() throws Exception {
        File picked = photo(new File(app.getCacheDir(), "picked.png"), 40, 30, Color.RED);
        Activity editor = null;
        ImageView photo = null;
        // Each editor is checked in turn; the last, PortraitActivity, and its photo stay in use
        // for the gestures below.
        for (Class<? extends Activity> type : java.util.Arrays.asList(LandscapeActivity.class, SquareActivity.class, PortraitActivity.class)) {
            editor = launch(type);
            pickFromGallery(editor, picked);
            PhotoSortrView canvas = editor.findViewById(R.id.photoSortrView);
            assertEquals(1, canvas.getChildCount());
            photo = (ImageView) canvas.getChildAt(0);
            // The view is screen-wide while its bitmap stays 40 pixels wide, so the picture is
            // stretched in display only.
            assertEquals(screenWidth, photo.getLayoutParams().width);
            assertEquals(40, bitmapWidth(photo));
        }
        drag(photo, 10, 10, 30, 20);
        // Half-pixel tolerance allows for float rounding in the touch mapping.
        assertEquals(30, photo.getTranslationX(), 0.5);
        assertEquals(20, photo.getTranslationY(), 0.5);
        pinch(photo, 100, 100, 50, 100);
        assertEquals(2, photo.getScaleX(), 0.01);
        // Recentring sets the translation to exactly zero, hence no tolerance; the zoom from the
        // pinch is not touched.
        editor.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals(0, photo.getTranslationX(), 0);
        assertEquals(0, photo.getTranslationY(), 0);
        pickFromGallery(editor, photo(new File(app.getCacheDir(), "other.png"), 60, 20, Color.BLUE));
        PhotoSortrView canvas = editor.findViewById(R.id.photoSortrView);
        // Still one child: a new pick replaces the old photo instead of stacking, and the 60-pixel
        // width shows it is the new bitmap.
        assertEquals(1, canvas.getChildCount());
        assertEquals(60, bitmapWidth((ImageView) canvas.getChildAt(0)));
    }

    @Test
    public void theFramePanelAppliesAFreeFrameAtOnceAndUnlocksALockedOneWithARewardedAd() throws Exception {
        // editor, its frame view, a locked panel position, its key, and the drawable at position 0
        Object[][] editors = {
                {LandscapeActivity.class, R.id.frame, 1, "frame_oneValue", "frame", 1},
                {SquareActivity.class, R.id.frame, 2, "frame_tweleveValue", "frame", 11},
                {PortraitActivity.class, R.id.frame, 0, "frame_twentyValue", "frame", 21},
                {CropLandscapeActivity.class, R.id.bg_frame, 1, "oneValue", "bg", 1}};
        for (Object[] e : editors) {
            Class<? extends Activity> type = (Class<? extends Activity>) e[0];
            // The position after the locked one is expected to be free.
            int lockedPosition = (Integer) e[2], freePosition = lockedPosition + 1;
            Activity editor = launch(type);
            ImageView frame = editor.findViewById((Integer) e[1]);
            RecyclerView panel = editor.findViewById(R.id.frames_recycler_view);
            editor.findViewById(R.id.add_frame_lay).performClick();
            idle();
            clickItem(panel, freePosition);
            // The expected drawable name is prefix plus position plus offset: the landscape row's
            // free position 2 gives frame3, the background row's gives bg3.
            awaitShown(frame, drawable((String) e[4] + (freePosition + (Integer) e[5])));
            assertEquals(View.GONE, editor.findViewById(R.id.frames_lay).getVisibility());

            editor.findViewById(R.id.add_frame_lay).performClick();
            idle();
            assertTrue(locked(panel, lockedPosition));
            clickItem(panel, lockedPosition);
            // Reading with a default of true means the key must have been stored as false, not
            // merely be absent.
            assertFalse(GridsTest.prefs().getBoolean((String) e[3], true));
            assertFalse(locked(panel, lockedPosition));
            awaitShown(frame, drawable((String) e[4] + (lockedPosition + (Integer) e[5])));
            // A freshly launched editor still shows the item unlocked, so the unlock outlives the
            // screen instance.
            assertFalse(locked((RecyclerView) launch(type).findViewById(R.id.frames_recycler_view), lockedPosition));
        }
    }

    @Test
    public void aStickerFromThePanelIsAddedOverThePhotoAtTheEditorsSize() {
        // Divisor of the screen width for each editor's sticker: a quarter in landscape, a half
        // elsewhere, by integer division.
        Object[][] editors = {{LandscapeActivity.class, 4}, {SquareActivity.class, 2}, {PortraitActivity.class, 2}, {CropLandscapeActivity.class, 2}};
        for (Object[] e : editors) {
            Activity editor = launch((Class<? extends Activity>) e[0]);
            editor.findViewById(R.id.add_stickers_lay).performClick();
            idle();
            assertEquals(View.VISIBLE, editor.findViewById(R.id.stickers_lay).getVisibility());
            clickItem((RecyclerView) editor.findViewById(R.id.stickers_recycler_view), 0);
            ViewGroup main = editor.findViewById(R.id.main_hold_lay);
            // The newest sticker is the last child of main_hold_lay.
            View sticker = main.getChildAt(main.getChildCount() - 1);
            assertTrue(sticker instanceof StickerView);
            // StickerView.onMeasure ignores the specs, so any spec yields its fixed size.
            sticker.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            assertEquals(screenWidth / (Integer) e[1], sticker.getMeasuredWidth());
            assertEquals(View.GONE, editor.findViewById(R.id.stickers_lay).getVisibility());
        }
    }

    /**
     * Opens the sticker panel, picks the item at position and returns the sticker it added to
     * main_hold_lay.
     */
    static StickerView addSticker(Activity editor, int position) {
        editor.findViewById(R.id.add_stickers_lay).performClick();
        idle();
        clickItem((RecyclerView) editor.findViewById(R.id.stickers_recycler_view), position);
        ViewGroup main = editor.findViewById(R.id.main_hold_lay);
        return (StickerView) main.getChildAt(main.getChildCount() - 1);
    }

    @Test
    public void aStickerIsSelectedByTouchDraggedAndScaledAndATapElsewhereDeselectsIt() {
        LandscapeActivity editor = launch(LandscapeActivity.class);
        StickerView first = addSticker(editor, 0);
        StickerView second = addSticker(editor, 1);
        drag(first, 10, 10, 30, 20);
        assertTrue(first.isSelected());
        assertEquals(30, first.getTranslationX(), 0.5);
        assertEquals(20, first.getTranslationY(), 0.5);
        pinch(first, 20, 20, 20, 30);
        assertEquals(1.5, first.getScaleX(), 0.01);
        // Touching the second sticker clears the first one's selection before selecting the
        // second.
        drag(second, 5, 5, 0, 0);
        assertFalse(first.isSelected());
        assertTrue(second.isSelected());

        CropLandscapeActivity background = launch(CropLandscapeActivity.class);
        StickerView sticker = addSticker(background, 0);
        drag(sticker, 5, 5, 0, 0);
        assertTrue(sticker.isSelected());
        View main = background.findViewById(R.id.main_hold_lay);
        // A down 2 pixels inside the layout's bottom-right corner is expected to deselect the
        // sticker.
        touch(main, MotionEvent.ACTION_DOWN, main.getWidth() - 2, main.getHeight() - 2);
        assertFalse(sticker.isSelected());
    }

    @Test
    public void theOptionButtonsToggleTheirPanelAndCloseTheOther() {
        for (Class<? extends Activity> type : java.util.Arrays.asList(LandscapeActivity.class, SquareActivity.class, PortraitActivity.class, CropLandscapeActivity.class)) {
            Activity editor = launch(type);
            View frames = editor.findViewById(R.id.frames_lay), stickers = editor.findViewById(R.id.stickers_lay);
            // Each button toggles its own panel and hides the other; pressing the frame button
            // twice opens the panel and then closes it.
            editor.findViewById(R.id.add_frame_lay).performClick();
            assertEquals(View.VISIBLE, frames.getVisibility());
            editor.findViewById(R.id.add_stickers_lay).performClick();
            assertEquals(View.GONE, frames.getVisibility());
            assertEquals(View.VISIBLE, stickers.getVisibility());
            editor.findViewById(R.id.add_stickers_lay).performClick();
            assertEquals(View.GONE, stickers.getVisibility());
            editor.findViewById(R.id.add_frame_lay).performClick();
            editor.findViewById(R.id.add_frame_lay).performClick();
            assertEquals(View.GONE, frames.getVisibility());
        }
    }
}
