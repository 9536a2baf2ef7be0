/*
 * Checks the frames and backgrounds grids from the user's side through the shared helpers. It
 * covers which cells show a lock, the cell heights per block, what a tap on an unlocked or locked
 * cell opens, how a rewarded unlock is kept in the app's shared preferences and shown again in the
 * editor's panel, and what happens offline or on back. Lock state is read from freshly bound item
 * views rather than on-screen ones, so every position can be checked without scrolling, while taps
 * go through clickItem on laid-out views.
 */
package com.evrorex.parachutephotoframes;

import static com.evrorex.parachutephotoframes.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.parachutephotoframes.Activity.BackgroundsActivity;
import com.evrorex.parachutephotoframes.Activity.CropLandscapeActivity;
import com.evrorex.parachutephotoframes.Activity.FramesActivity;
import com.evrorex.parachutephotoframes.Activity.LandscapeActivity;
import com.evrorex.parachutephotoframes.Activity.PortraitActivity;
import com.evrorex.parachutephotoframes.Activity.SquareActivity;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** The two grids. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GridsTest {
    /**
     * Zero-based positions that show the reward lock in the frames grid; every other position must
     * show none.
     */
    static final List<Integer> FRAME_LOCKS = Arrays.asList(1, 4, 9, 12, 17, 20, 25, 28);
    /**
     * Zero-based positions locked in the backgrounds grid, which has fifteen cells.
     */
    static final List<Integer> BACKGROUND_LOCKS = Arrays.asList(1, 4, 9, 12);

    /**
     * The preferences file named after the package, where an unlock is stored as a false flag such
     * as frame_fourValue or nineValue.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.evrorex.parachutephotoframes", Context.MODE_PRIVATE);
    }

    static RecyclerView grid(Activity activity) {
        return activity.findViewById(R.id.recycler_view);
    }

    @Test
    public void framesGridShowsThirtyFramesSizedByTypeWithLocksAndABanner() {
        FramesActivity frames = launch(FramesActivity.class);
        RecyclerView grid = grid(frames);
        int width = frames.getResources().getDisplayMetrics().widthPixels;
        // One height per block of ten cells, all from the screen width with integer division: at
        // 1080 pixels they are 360, 540 and 540 + 180 = 720.
        int[] heights = {width / 3, width / 2, width / 2 + width / 6};
        assertEquals(30, grid.getAdapter().getItemCount());
        for (int position = 0; position < 30; position++) {
            assertEquals("lock at " + position, FRAME_LOCKS.contains(position), locked(grid, position));
            // position / 10 picks the block, so positions 0 to 9 use the first height and 20 to 29
            // the last.
            assertEquals(heights[position / 10], bound(grid, position).findViewById(R.id.inner_lay).getLayoutParams().height);
        }
        FrameLayout adContainer = frames.findViewById(R.id.ad_view_container);
        assertTrue(adContainer.getChildAt(0) instanceof AdView);
    }

    @Test
    public void anUnlockedFrameOpensTheEditorOfItsTypeShowingThatFrame() throws Exception {
        FramesActivity frames = launch(FramesActivity.class);
        // The first choice goes through the loaded interstitial, the later ones straight on.
        Object[][] choices = {{0, LandscapeActivity.class}, {13, SquareActivity.class}, {22, PortraitActivity.class}};
        for (Object[] choice : choices) {
            int position = (Integer) choice[0];
            clickItem(grid(frames), position);
            Activity editor = follow(frames, (Class<? extends Activity>) choice[1]);
            // Glide loads the frame in the background, so this waits until the view's top colour
            // matches the drawable's.
            awaitShown(editor.findViewById(R.id.frame), drawable("frame" + (position + 1)));
        }
    }

    @Test
    public void aLockedFrameUnlocksWithARewardedAdInTheGridAndInItsEditor() throws Exception {
        FramesActivity frames = launch(FramesActivity.class);
        clickItem(grid(frames), 4);
        // The default of true makes a missing key fail, so this proves the unlock wrote false.
        assertFalse(prefs().getBoolean("frame_fourValue", true));
        assertFalse(locked(grid(frames), 4));
        // Unlocking one cell leaves the other locks in place.
        assertTrue(locked(grid(frames), 1));
        // The grid closes itself once it has opened the editor.
        assertTrue(frames.isFinishing());
        LandscapeActivity editor = follow(frames, LandscapeActivity.class);
        awaitShown(editor.findViewById(R.id.frame), drawable("frame5"));
        RecyclerView panel = editor.findViewById(R.id.frames_recycler_view);
        // The editor's own frames panel reads the same stored flag, so the unlocked frame shows no
        // lock there either.
        assertFalse(locked(panel, 4));
        assertTrue(locked(panel, 1));
    }

    @Test
    public void offlineALockedFrameStaysLockedAndAnUnlockedOneStillOpens() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network makes the app treat the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        FramesActivity frames = launch(FramesActivity.class);
        // Offline, no banner is put into the container.
        assertEquals(0, ((FrameLayout) frames.findViewById(R.id.ad_view_container)).getChildCount());
        clickItem(grid(frames), 1);
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        // The flag is never written, not even as true.
        assertFalse(prefs().contains("frame_oneValue"));
        assertTrue(locked(grid(frames), 1));
        // Nothing is started for a locked cell while offline.
        assertNull(shadowOf(frames).getNextStartedActivity());
        // An unlocked cell still opens its editor without a connection.
        clickItem(grid(frames), 0);
        follow(frames, LandscapeActivity.class);
    }

    @Test
    public void backgroundsGridShowsFifteenWithLocksAndOpensTheBackgroundEditor() throws Exception {
        BackgroundsActivity backgrounds = launch(BackgroundsActivity.class);
        RecyclerView grid = grid(backgrounds);
        assertEquals(15, grid.getAdapter().getItemCount());
        for (int position = 0; position < 15; position++) {
            assertEquals("lock at " + position, BACKGROUND_LOCKS.contains(position), locked(grid, position));
        }
        clickItem(grid, 2);
        CropLandscapeActivity editor = follow(backgrounds, CropLandscapeActivity.class);
        // Position 2 maps to the third background, bg3.
        awaitShown(editor.findViewById(R.id.bg_frame), drawable("bg3"));
    }

    @Test
    public void aLockedBackgroundUnlocksWithARewardedAdInTheGridAndInTheEditor() throws Exception {
        BackgroundsActivity backgrounds = launch(BackgroundsActivity.class);
        clickItem(grid(backgrounds), 9);
        // Background unlocks use keys without the frame_ prefix; position 9 uses nineValue and
        // opens bg10.
        assertFalse(prefs().getBoolean("nineValue", true));
        assertFalse(locked(grid(backgrounds), 9));
        assertTrue(locked(grid(backgrounds), 12));
        CropLandscapeActivity editor = follow(backgrounds, CropLandscapeActivity.class);
        awaitShown(editor.findViewById(R.id.bg_frame), drawable("bg10"));
        // The background editor reuses the frames_recycler_view id for its own panel of
        // backgrounds.
        RecyclerView panel = editor.findViewById(R.id.frames_recycler_view);
        assertFalse(locked(panel, 9));
        assertTrue(locked(panel, 12));
    }

    @Test
    public void backOrUpOnAGridShowsTheInterstitialAndClosesIt() {
        FramesActivity frames = launch(FramesActivity.class);
        // Back finishes the grid without starting any other screen.
        frames.onBackPressed();
        assertTrue(frames.isFinishing());
        assertNull(shadowOf(frames).getNextStartedActivity());
        BackgroundsActivity backgrounds = launch(BackgroundsActivity.class);
        // The action bar's up button, clicked as the menu item android.R.id.home, must act like
        // back.
        shadowOf(backgrounds).clickMenuItem(android.R.id.home);
        assertTrue(backgrounds.isFinishing());
        assertNull(shadowOf(backgrounds).getNextStartedActivity());
    }
}
