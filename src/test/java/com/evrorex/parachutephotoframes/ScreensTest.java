/*
 * Drives the crop, text and share screens the way the editors reach them, with the fake media
 * store registered before each test so saved crops and pictures land in the app's cache. Most
 * tests launch an editor, capture the intent it starts for a result, launch that screen with the
 * intent, act on it and hand its result code or intent back to the editor. AppState's static
 * fields carry the chosen frame, the cropped bitmap, text colour and typeface and the saved
 * picture's uri between screens, and the tests read them directly. storedCrops counts crop rows in
 * the fake store by bucket name to show whether a crop was kept.
 */
package com.evrorex.parachutephotoframes;

import static com.evrorex.parachutephotoframes.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.parachutephotoframes.Activity.CropActivity;
import com.evrorex.parachutephotoframes.Activity.CropLandscapeActivity;
import com.evrorex.parachutephotoframes.Activity.LandscapeActivity;
import com.evrorex.parachutephotoframes.Activity.PortraitActivity;
import com.evrorex.parachutephotoframes.Activity.ShareActivity;
import com.evrorex.parachutephotoframes.Activity.SquareActivity;
import com.evrorex.parachutephotoframes.Activity.TextActivity;
import com.evrorex.parachutephotoframes.Utility.PhotoSortrView;

import helper.AppState;
import helper.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The crop, text and share screens as the editors use them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {
    /**
     * Fields are built per test instance, so the screen width is read from the running application
     * each time.
     */
    Context app = RuntimeEnvironment.getApplication();
    int screenWidth = app.getResources().getDisplayMetrics().widthPixels;

    @Before
    public void chooseTheFirstFrameWithAMediaStore() {
        // AppState is static and outlives a test, so the frame choice is reset before each one.
        AppState.selectedFrame = 0;
        // A new provider per test starts with no rows, so media ids restart at 1.
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
    }

    /** Done on a crop screen opened on a 200 x 100 photo file. */
    CropActivity cropAPhoto() throws Exception {
        File shot = photo(new File(app.getCacheDir(), "shot.png"), 200, 100, Color.GREEN);
        // The photo's path goes in the "path" extra the crop screen reads.
        CropActivity crop = launch(CropActivity.class, new Intent(app, CropActivity.class).putExtra("path", shot.getPath()));
        crop.findViewById(R.id.done_button).performClick();
        return crop;
    }

    int storedCrops() {
        // The fake provider matches on the bucket argument only, so this counts every stored row
        // whose relative path ends in the crop folder's name.
        try (Cursor crops = app.getContentResolver().query(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL),
                new String[]{MediaStore.Images.ImageColumns._ID}, MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " =? ",
                new String[]{app.getString(R.string.crop_files_location)}, null)) {
            return crops.getCount();
        }
    }

    @Test
    public void aCameraShotGoesThroughTheCropScreenIntoTheEditor() throws Exception {
        // A resolvable camera activity must exist, or the capture intent would have nowhere to go.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        LandscapeActivity editor = launch(LandscapeActivity.class);
        editor.findViewById(R.id.add_image_lay).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.action_camera).performClick();
        Intent capture = shadowOf(editor).getNextStartedActivityForResult().intent;
        // The camera's part: a 200 by 100 photo is written to the uri the editor asked for,
        // through the fake provider's openFile.
        photo(app.getContentResolver().openOutputStream((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), 200, 100, Color.GREEN);
        shadowOf(editor).receiveResult(capture, Activity.RESULT_OK, null);

        // After the capture result, the editor sends the photo on to the crop screen.
        Intent cropping = shadowOf(editor).getNextStartedActivityForResult().intent;
        CropActivity crop = launch(CropActivity.class, cropping);
        crop.findViewById(R.id.done_button).performClick();
        // The crop screen's own result code is handed back, as the host would do.
        shadowOf(editor).receiveResult(cropping, shadowOf(crop).getResultCode(), null);
        ImageView photo = (ImageView) ((PhotoSortrView) editor.findViewById(R.id.photoSortrView)).getChildAt(0);
        // The added photo is laid out at half the screen width.
        assertEquals(screenWidth / 2, photo.getLayoutParams().width);
        assertSame(AppState.selectedBitmap, ((BitmapDrawable) photo.getDrawable()).getBitmap());
        // Done without moving keeps the starting rectangle, an eighth in from each side: 200 - 2 ×
        // 25 = 150 pixels wide.
        assertEquals(150, AppState.selectedBitmap.getWidth());
    }

    @Test
    public void theCropRectangleMovesAndResizesOnThePhotoAndDoneStoresTheCrop() throws Exception {
        Bitmap shot = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.GREEN);
        // A red strip five pixels wide down the left edge shows later whether the crop starts left
        // of x = 5.
        for (int y = 0; y < 100; y++) {
            for (int x = 0; x < 5; x++) {
                shot.setPixel(x, y, Color.RED);
            }
        }
        File file = new File(app.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CropActivity crop = launch(CropActivity.class, new Intent(app, CropActivity.class).putExtra("path", file.getPath()));
        View view = crop.findViewById(R.id.crop_view);
        // The photo fills the view's width and is centred vertically; at 1080 pixels wide, scale
        // is 5.4 and the photo is 540 pixels high with top the leftover half.
        float scale = view.getWidth() / 200f, top = (view.getHeight() - 100 * scale) / 2;
        // The rectangle starts an eighth inside the photo. Its corner is pulled past the photo's
        // edge, the rectangle pushed past the left edge and 10 up, then 10 right: it stays on the
        // photo, so the crop starts right of the red strip and ends 10 above the photo's bottom.
        drag(view, 175 * scale, top + 87.5f * scale, view.getWidth(), view.getHeight());
        // (100, 50) lies inside the rectangle, so this moves it: clamped to x 0 to 175, and 10 up
        // to y 2.5 to 90.
        drag(view, 100 * scale, top + 50 * scale, -view.getWidth(), -10 * scale);
        // Ten right gives x 10 to 185, so pixel column 0 of the crop is photo column 10, right of
        // the strip.
        drag(view, 100 * scale, top + 50 * scale, 10 * scale, 0);
        crop.findViewById(R.id.done_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        assertTrue(crop.isFinishing());
        // Tolerance of one pixel covers rounding between view and photo coordinates.
        assertEquals(175, AppState.selectedBitmap.getWidth(), 1);
        assertEquals(87.5, AppState.selectedBitmap.getHeight(), 1);
        assertEquals(Color.GREEN, AppState.selectedBitmap.getPixel(0, 40));
        // Done keeps exactly one crop in the media store.
        assertEquals(1, storedCrops());

        Bitmap photo = AppState.selectedBitmap;
        // Opened without a path; back must cancel, leave the last crop in AppState and store
        // nothing more.
        CropActivity back = launch(CropActivity.class);
        back.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
        assertSame(photo, AppState.selectedBitmap);
        assertEquals(1, storedCrops());
    }

    @Test
    public void textIsAddedInTheChosenColourAndEmptyTextAddsNothing() {
        SquareActivity editor = launch(SquareActivity.class);
        editor.findViewById(R.id.add_text_lay).performClick();
        // The editor asks the text screen for a result, and this intent is what the result is
        // matched against.
        Intent asking = shadowOf(editor).getNextStartedActivityForResult().intent;
        TextActivity text = launch(TextActivity.class, asking);
        ((EditText) text.findViewById(R.id.text_input)).setText("Hello");
        ((RadioGroup) text.findViewById(R.id.color_group)).getChildAt(2).performClick();
        ((RadioGroup) text.findViewById(R.id.font_group)).getChildAt(3).performClick();
        text.findViewById(R.id.done_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(text).getResultCode());
        assertEquals(Color.RED, AppState.textColor);
        assertEquals(Typeface.SERIF, AppState.textTypeface);

        ViewGroup main = editor.findViewById(R.id.main_hold_lay);
        int before = main.getChildCount();
        // The text screen's own result intent goes back to the editor, which adds one view for the
        // text.
        shadowOf(editor).receiveResult(asking, Activity.RESULT_OK, shadowOf(text).getResultIntent());
        assertEquals(before + 1, main.getChildCount());
        View sticker = main.getChildAt(before);
        // The sticker is measured and laid out here so it has a size to be drawn at.
        sticker.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        sticker.layout(0, 0, sticker.getMeasuredWidth(), sticker.getMeasuredHeight());
        Bitmap drawn = Bitmap.createBitmap(sticker.getWidth(), sticker.getHeight(), Bitmap.Config.ARGB_8888);
        sticker.draw(new Canvas(drawn));
        // Counts pixels that are exactly red; any one proves the text used the chosen colour.
        int red = 0;
        for (int x = 0; x < drawn.getWidth(); x++) {
            for (int y = 0; y < drawn.getHeight(); y++) {
                red += drawn.getPixel(x, y) == Color.RED ? 1 : 0;
            }
        }
        assertTrue("the text is drawn in red", red > 0);

        // A result carrying an empty string in the TADA extra must add no view.
        shadowOf(editor).receiveResult(asking, Activity.RESULT_OK, new Intent().putExtra("TADA", ""));
        assertEquals(before + 1, main.getChildCount());
    }

    @Test
    public void theBackgroundEditorsPhotoComesThroughTheCropScreenAndMovesAndZooms() throws Exception {
        CropLandscapeActivity editor = launch(CropLandscapeActivity.class);
        // A 40 by 40 photo comes back from the gallery and the editor sends it to the crop screen.
        pickFromGallery(editor, photo(new File(app.getCacheDir(), "picked.png"), 40, 40, Color.RED));
        Intent cropping = shadowOf(editor).getNextStartedActivityForResult().intent;
        CropActivity crop = launch(CropActivity.class, cropping);
        crop.findViewById(R.id.done_button).performClick();
        shadowOf(editor).receiveResult(cropping, shadowOf(crop).getResultCode(), null);
        ImageView photo = editor.findViewById(R.id.crop_imageView);
        // The unmoved crop keeps three quarters of each side: 40 × 3 / 4 = 30.
        assertEquals(30, bitmapWidth(photo));
        // A one-finger drag by (30, 20) must move the photo by the same amount.
        drag(photo, 5, 5, 30, 20);
        assertEquals(30, photo.getTranslationX(), 0.5);
        assertEquals(20, photo.getTranslationY(), 0.5);
        // Two fingers going from 10 to 30 apart triple the scale: 30 / 10 = 3.
        pinch(photo, 10, 10, 10, 30);
        assertEquals(3, photo.getScaleX(), 0.01);
    }

    @Test
    public void theHistoryPanelAddsAnEarlierCropAsAStickerAndSaysSoWhenThereIsNone() throws Exception {
        CropLandscapeActivity empty = launch(CropLandscapeActivity.class);
        // With no stored crop the history panel stays hidden and a toast says so.
        empty.findViewById(R.id.hist_lay).performClick();
        assertEquals("No History Image", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, empty.findViewById(R.id.history_lay).getVisibility());

        // One stored crop is enough for the panel to have an entry.
        cropAPhoto();
        CropLandscapeActivity editor = launch(CropLandscapeActivity.class);
        editor.findViewById(R.id.hist_lay).performClick();
        // Lets the main looper deliver the panel's load before it is checked.
        idle();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.history_lay).getVisibility());
        // Choosing the first entry adds it as the last child of the picture and hides the panel
        // again.
        clickItem((RecyclerView) editor.findViewById(R.id.history_recycler_view), 0);
        ViewGroup main = editor.findViewById(R.id.main_hold_lay);
        assertTrue(main.getChildAt(main.getChildCount() - 1) instanceof StickerView);
        assertEquals(View.GONE, editor.findViewById(R.id.history_lay).getVisibility());
    }

    @Test
    public void saveWritesTheComposedPictureWithNoStickerSelectedAndShareSendsIt() throws Exception {
        PortraitActivity editor = launch(PortraitActivity.class);
        awaitShown(editor.findViewById(R.id.frame), drawable("frame1"));
        StickerView sticker = EditorsTest.addSticker(editor, 0);
        // A touch without movement selects the sticker, which saving must undo so no selection
        // marks are drawn into the picture.
        drag(sticker, 5, 5, 0, 0);
        assertTrue(sticker.isSelected());
        View main = editor.findViewById(R.id.main_hold_lay);
        editor.findViewById(R.id.done_lay).performClick();
        assertFalse(sticker.isSelected());
        assertTrue(editor.isFinishing());
        Uri saved = AppState.savedImageUri;
        Bitmap picture = BitmapFactory.decodeStream(app.getContentResolver().openInputStream(saved));
        // The saved picture has the picture area's size in pixels.
        assertEquals(main.getWidth(), picture.getWidth());
        assertEquals(main.getHeight(), picture.getHeight());
        // The top middle pixel of the saved picture must match the frame's within 12 per channel.
        int ring = topColor(drawable("frame1")), top = topColor(picture);
        assertEquals(Color.red(ring), Color.red(top), 12);
        assertEquals(Color.green(ring), Color.green(top), 12);
        assertEquals(Color.blue(ring), Color.blue(top), 12);

        ShareActivity share = follow(editor, ShareActivity.class);
        share.findViewById(R.id.share_button).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // The share screen sends the uri that the save stored in AppState.
        assertEquals(saved, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void aSaveThatCannotBeWrittenKeepsTheEditOpenAndSaysSo() {
        // Each editor's save is the next insert into this test's provider, so ids go 1 to 4 in
        // loop order.
        int id = 1;
        for (Class<? extends Activity> type : java.util.Arrays.asList(LandscapeActivity.class, SquareActivity.class, PortraitActivity.class, CropLandscapeActivity.class)) {
            Activity editor = launch(type);
            // Drains whatever was started on launch, so the null check below sees only what the
            // failed save starts.
            shadowOf(editor).getNextStartedActivity();
            // A folder where the media store would put the picture's file, so writing it fails.
            assertTrue(new File(app.getCacheDir(), "media" + id++).mkdir());
            editor.findViewById(R.id.done_lay).performClick();
            assertFalse(type.getSimpleName(), editor.isFinishing());
            assertNull(shadowOf(editor).getNextStartedActivity());
            assertEquals("Image not saved", ShadowToast.getTextOfLatestToast());
        }
    }
}
