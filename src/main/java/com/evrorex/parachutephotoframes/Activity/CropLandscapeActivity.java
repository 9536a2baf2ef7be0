/*
 * Builds a landscape photo from layered views and saves it. The layers are a cropped photo over a
 * chosen background frame, plus stickers, text and past crops, each added as a StickerView inside
 * mainHoldLayout. The saved result is handed to ShareActivity. onCreate measures the screen and
 * reads frame-unlock flags from SharedPreferences into rewardUnlocks. It then builds the frame
 * list, wires the three side panels to their RecyclerView adapters and fills the history list,
 * from MediaStore on Android Q and above or from a directory listing below it. A picked image goes
 * from onActivityResult through loadImageAndOpenSelection to CropActivity and back into
 * cropImageView. A locked frame needs a watched rewarded ad: the reward callback sets
 * rewardPending, and closing the ad saves the unlock and rebuilds the frame list. The panels and
 * mainHoldLayout are static fields set in onCreate, so the static hideAllPanels works only after
 * onCreate has run.
 */
package com.evrorex.parachutephotoframes.Activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.parachutephotoframes.R;
import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import helper.AppState;
import helper.DragTouchListener;
import helper.StickerView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import model.FrameItem2;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;


/**
 * Serves as the click listener for every toolbar button and as the touch listener for
 * mainHoldLayout, so onClick and onTouch tell sources apart by comparing the view reference with
 * the stored fields.
 */
public class CropLandscapeActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {
    /**
     * Display size in pixels, set in onCreate and used by the adapters and dialogs to size views.
     * For example, a width of 1080 gives sticker cells of 270 px and frame cards of 360 px.
     */
    public static int screenWidth, screenHeight;
    SharedPreferences prefs;
    ImageView cropImageView, bgFrameView;
    RelativeLayout optionsLayout, secondOptionsLayout;
    /**
     * These are static so that hideAllPanels, which is static, can reach them. They stay null
     * until onCreate assigns them with findViewById.
     */
    public static RelativeLayout stickersLayout, framesLayout, historyLayout;
    public static RelativeLayout mainHoldLayout;
    RelativeLayout addImageLayout, addFrameLayout, addTextLayout, addStickersLayout, doneLayout, histLayout;
    RecyclerView stickersRecyclerView, framesRecyclerView, historyRecyclerView;
    StickerAdapter stickerAdapter;
    FrameAdapter frameAdapter;
    HistoryAdapter historyAdapter;
    /**
     * Sticker drawables shown by StickerAdapter, one grid cell each; the adapter position is used
     * directly as the index into this array.
     */
    int[] stickerIds = {R.drawable.sticker_1, R.drawable.sticker_2, R.drawable.sticker_3, R.drawable.sticker_4, R.drawable.sticker_5, R.drawable.sticker_6, R.drawable.sticker_7, R.drawable.sticker_8, R.drawable.sticker_9, R.drawable.sticker_10, R.drawable.sticker_11, R.drawable.sticker_12, R.drawable.sticker_13, R.drawable.sticker_14,
            R.drawable.sticker_15, R.drawable.sticker_16, R.drawable.sticker_17, R.drawable.sticker_18, R.drawable.sticker_19, R.drawable.sticker_20, R.drawable.sticker_21, R.drawable.sticker_22, R.drawable.sticker_23, R.drawable.sticker_24, R.drawable.sticker_25, R.drawable.sticker_26, R.drawable.sticker_27, R.drawable.sticker_28, R.drawable.sticker_29, R.drawable.sticker_30,
            R.drawable.sticker_31, R.drawable.sticker_32, R.drawable.sticker_33, R.drawable.sticker_34, R.drawable.sticker_35, R.drawable.sticker_36, R.drawable.sticker_37, R.drawable.sticker_38, R.drawable.sticker_39, R.drawable.sticker_40, R.drawable.sticker_41, R.drawable.sticker_42, R.drawable.sticker_43,
            R.drawable.sticker_44, R.drawable.sticker_45, R.drawable.sticker_46, R.drawable.sticker_47, R.drawable.sticker_48, R.drawable.sticker_49, R.drawable.sticker_50, R.drawable.sticker_51, R.drawable.sticker_52, R.drawable.sticker_53, R.drawable.sticker_54,
            R.drawable.sticker_55, R.drawable.sticker_56, R.drawable.sticker_57, R.drawable.sticker_58, R.drawable.sticker_59};
    /**
     * Next id handed to a newly added StickerView. It is read and then incremented with each add,
     * so the first sticker, text or history image gets id 0, the next gets 1, and so on.
     */
    int viewCounter = 0;
    /**
     * Each flag mirrors whether its panel is showing, and the toggle branches in onClick read it
     * to decide between showing and hiding. Code that hides a panel also resets the flag;
     * otherwise the next tap would only hide an already hidden panel and a second tap would be
     * needed.
     */
    boolean framesVisible = false, stickersVisible = false, historyVisible = false;
    /**
     * Request codes for the camera and gallery intents. TextActivity and CropActivity use the
     * literals 1 and 10, so onActivityResult separates four sources by these values.
     */
    int cameraRequestCode = 121, galleryRequestCode = 212;
    /**
     * File URI of frameFile, assigned at the end of onCreate. It is given to the camera as the
     * output target and later read back in onActivityResult.
     */
    Uri tempImageUri;
    public static File frameFile;
    List<FrameItem2> frameItems;
    /**
     * Fifteen lock states, one per frame position, where 1 means locked behind a rewarded ad and 0
     * means free. buildFrameItems reads indexes 0 to 14, so the list must be filled with all 15
     * entries before it is called.
     */
    ArrayList<Integer> rewardUnlocks = new ArrayList<>();
    private RewardedAd rewardedAd;
    /**
     * Set to true by the reward callback while the ad is showing, and read and cleared when the ad
     * is dismissed.
     */
    boolean rewardPending = false;
    ProgressDialog progressDialog;

    /**
     * Renders mainHoldLayout with all its children into a bitmap and writes it to the shared
     * Downloads folder. Panels are hidden and stickers deselected first, so the capture is taken
     * in that state.
     */
    private void saveImage() {
        hideAllPanels();
        stickersVisible = false;
        framesVisible = false;
        framesLayout.setVisibility(View.GONE);
        stickersLayout.setVisibility(View.GONE);
        String mPath;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                // The drawing cache is turned on only long enough to take a mutable ARGB_8888
                // copy; the copy is made before the cache is switched off, because switching it
                // off discards the cached bitmap.
                mainHoldLayout.setDrawingCacheEnabled(true);
                Bitmap bm = mainHoldLayout.getDrawingCache(true).copy(Bitmap.Config.ARGB_8888, true);
                mainHoldLayout.setDrawingCacheEnabled(false);
                // The file name is a timestamp with seconds precision. A capture at 14:05:09 ends
                // in _140509, so two saves within the same second get the same display name.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
                Date now = new Date();
                String fileName = simpleDateFormat.format(now);
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                // On Q and above files are placed through MediaStore with a relative path rather
                // than a direct file path, so the folders Downloads/app name/save location are
                // created by the media provider, not by this code.
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/" + getString(R.string.app_name) + "/" + getString(R.string.save_files_location) + "/");
                Uri uri = getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
                OutputStream os = getContentResolver().openOutputStream(uri);
                try {
                    // JPEG at quality 100. A false return from compress is turned into an
                    // IOException so that the outer catch shows the failure toast and returns
                    // before AppState is touched.
                    boolean written = bm.compress(Bitmap.CompressFormat.JPEG, 100, os);
                    os.close();
                    if (!written) throw new IOException("Image not written");
                } catch (FileNotFoundException e) {
                    Log.d("error", "File not found: " + e.getMessage());
                    // Rethrown so that the outer catch, not this one, decides the outcome; the
                    // method then returns before the share screen is opened.
                    throw e;
                } catch (IOException e) {
                    Log.d("error", "Error accessing file: " + e.getMessage());
                    throw e;
                }
                // Only the Q branch sets AppState.savedImageUri. The older branch leaves it
                // unchanged and sets only the path.
                mPath = AppState.getPathFromUri(this, uri);
                File savedFile = new File(mPath);
                AppState.savedImagePath = savedFile.getAbsolutePath();
                AppState.savedImageUri = uri;
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this, "Image not saved", Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            try {
                mainHoldLayout.setDrawingCacheEnabled(true);
                // Same capture as the Q branch. Below Q the file is written directly into the
                // public Downloads directory, and mkdirs creates the app and save folders when
                // they are missing.
                Bitmap bm = mainHoldLayout.getDrawingCache(true).copy(Bitmap.Config.ARGB_8888, true);
                mainHoldLayout.setDrawingCacheEnabled(false);
                File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
                File appDir = new File(dir, getString(R.string.app_name));
                if (!appDir.exists()) {
                    appDir.mkdirs();
                }
                File saveDir = new File(appDir, getString(R.string.save_files_location));
                if (!saveDir.exists()) {
                    saveDir.mkdirs();
                }
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
                String timeStamp = simpleDateFormat.format(new Date());
                // The pre-Q branch saves PNG with a .png name, while the Q branch saves JPEG, so
                // the saved format depends on the Android version.
                String imageFileName = timeStamp + ".png";
                File image = new File(saveDir.getAbsolutePath() + File.separator + imageFileName);
                FileOutputStream fos = new FileOutputStream(image);
                boolean written = bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
                if (!written) throw new IOException("Image not written");
                AppState.savedImagePath = image.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "Image not saved", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // Reached only when saving succeeded. A failure above says so and keeps the edit open.
        Intent intent = new Intent(CropLandscapeActivity.this, ShareActivity.class);
        startActivity(intent);
        finish();
    }


    /**
     * Closes all three side panels and deselects every StickerView child of mainHoldLayout; other
     * children such as the frame and crop image views are left alone. It does not reset the
     * visibility flags, so each caller clears them itself.
     */
    public static void hideAllPanels() {
        framesLayout.setVisibility(View.GONE);
        stickersLayout.setVisibility(View.GONE);
        historyLayout.setVisibility(View.GONE);
        for (int i = 0; i < mainHoldLayout.getChildCount(); i++) {
            if (mainHoldLayout.getChildAt(i) instanceof StickerView) {
                ((StickerView) mainHoldLayout.getChildAt(i)).deselect();
            }
        }
    }

    /**
     * Returns content URIs for the images whose bucket name equals the crop files location string.
     * onCreate calls it only on Q and above, where the BUCKET_DISPLAY_NAME selection is applied.
     */
    private List<Uri> loadGalleryUris() {
        List<Uri> list = new ArrayList<>();
        Uri collection;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            collection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
        } else {
            collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
        String[] projection = new String[]{
                MediaStore.Images.ImageColumns._ID,
                MediaStore.Images.ImageColumns.DISPLAY_NAME,
                MediaStore.Images.ImageColumns.SIZE
        };
        String selection = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            selection = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " =? ";
        }
        String[] selectionArgs = new String[]{
                getString(R.string.crop_files_location)
        };
        // Sorted by display name, descending, so a file named b.jpg is listed before a.jpg.
        String sortOrder = MediaStore.Images.Media.DISPLAY_NAME + " DESC";
        Cursor cursor = this.getApplicationContext().getContentResolver().query(collection, projection, selection, selectionArgs, sortOrder);
        // An empty or null cursor leaves the list empty. The history button then shows the
        // no-history toast instead of opening the panel.
        if (cursor != null && cursor.moveToFirst()) {
            Log.d("continue", "not null");
            int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID);
            int nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DISPLAY_NAME);
            int sizeColumn =
                    cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.SIZE);
            do {
                long id = cursor.getLong(idColumn);
                String name = cursor.getString(nameColumn);
                int size = cursor.getInt(sizeColumn);
                Uri uri = ContentUris.withAppendedId(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                Log.d("continue", "path-->" + uri);
                list.add(uri);
            } while (cursor.moveToNext());
        } else {
            Log.d("continue", "null return");
        }
        // The cursor is closed on both the empty and the filled path.
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    /**
     * Pairs the 15 background drawables with the lock state at the same index of rewardUnlocks, so
     * list position n is frame bg(n+1). Fewer than 15 entries in rewardUnlocks makes get throw.
     */
    private List<FrameItem2> buildFrameItems() {
        List<FrameItem2> frameItems = new ArrayList<>();
        frameItems.add(new FrameItem2(R.drawable.bg1, rewardUnlocks.get(0)));
        frameItems.add(new FrameItem2(R.drawable.bg2, rewardUnlocks.get(1)));
        frameItems.add(new FrameItem2(R.drawable.bg3, rewardUnlocks.get(2)));
        frameItems.add(new FrameItem2(R.drawable.bg4, rewardUnlocks.get(3)));
        frameItems.add(new FrameItem2(R.drawable.bg5, rewardUnlocks.get(4)));
        frameItems.add(new FrameItem2(R.drawable.bg6, rewardUnlocks.get(5)));
        frameItems.add(new FrameItem2(R.drawable.bg7, rewardUnlocks.get(6)));
        frameItems.add(new FrameItem2(R.drawable.bg8, rewardUnlocks.get(7)));
        frameItems.add(new FrameItem2(R.drawable.bg9, rewardUnlocks.get(8)));
        frameItems.add(new FrameItem2(R.drawable.bg10, rewardUnlocks.get(9)));
        frameItems.add(new FrameItem2(R.drawable.bg11, rewardUnlocks.get(10)));
        frameItems.add(new FrameItem2(R.drawable.bg12, rewardUnlocks.get(11)));
        frameItems.add(new FrameItem2(R.drawable.bg13, rewardUnlocks.get(12)));
        frameItems.add(new FrameItem2(R.drawable.bg14, rewardUnlocks.get(13)));
        frameItems.add(new FrameItem2(R.drawable.bg15, rewardUnlocks.get(14)));
        return frameItems;
    }

    /**
     * If the image cannot be opened, nothing changes and CropActivity is not started. If decoding
     * fails, AppState.selectedBitmap becomes null. Otherwise CropActivity is started with request
     * code 10.
     */
    private void loadImageAndOpenSelection(Uri imageUri) {
        // On Q and above the image is decoded from a file descriptor, and below Q from a stream;
        // try-with-resources closes either one before CropActivity starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try (ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(imageUri, "r")) {
                if (pfd != null) {
                    AppState.selectedBitmap = BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor());
                }
            } catch (IOException e) {
                return;
            }
        } else {
            try (InputStream imageStream = getContentResolver().openInputStream(imageUri)) {
                AppState.selectedBitmap = BitmapFactory.decodeStream(imageStream);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }
        // The result for code 10 is handled in onActivityResult without checking resultCode, so
        // even a cancelled crop updates cropImageView whenever AppState.selectedBitmap is not
        // null.
        Intent intent = new Intent(this.getApplicationContext(), CropActivity.class);
        startActivityForResult(intent, 10);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == cameraRequestCode && resultCode == RESULT_OK) {
            // The file deleted here is a different name in a different folder from frameFile; the
            // captured photo itself is read from tempImageUri.
            final File temDir = this.getExternalFilesDir("Temp File");
            if (!temDir.exists()) {
                temDir.mkdir();
            }
            final File tempFile = new File(temDir, "my_temp_image.jpg");
            if (tempFile.exists()) {
                tempFile.delete();
            }
            loadImageAndOpenSelection(tempImageUri);
        } else if (requestCode == galleryRequestCode && resultCode == RESULT_OK) {
            // A gallery pick supplies the chosen image's URI through the result intent's data.
            loadImageAndOpenSelection(data.getData());
        } else if (requestCode == 10 && AppState.selectedBitmap != null) {
            // Panels are closed before the cropped bitmap replaces the main image.
            hideAllPanels();
            cropImageView.setImageBitmap(AppState.selectedBitmap);
        }
        // A text sticker is added only when TextActivity returned OK and the TADA extra is not
        // empty; an empty string adds nothing.
        if (requestCode == 1 && resultCode == RESULT_OK && !(data.getExtras().getString("TADA").equalsIgnoreCase(""))) {
            // Colour and typeface come from AppState, so they must be set before TextActivity
            // returns.
            Bitmap bitmap = createTextBitmap(data.getExtras().getString("TADA"), AppState.textColor, AppState.textTypeface);
            hideAllPanels();
            // New stickers use half the screen width for both size arguments; for a 1080 px wide
            // screen that is 540 and 540.
            StickerView dragView = new StickerView(getApplicationContext(), bitmap, screenWidth / 2, screenWidth / 2);
            mainHoldLayout.addView(dragView);
            // The id is taken from viewCounter after the view is added, so each added sticker gets
            // a distinct id.
            dragView.setId(viewCounter++);
            // Tapping a sticker closes the panels and clears all three flags, which keeps the
            // flags in step with the now hidden panels.
            dragView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideAllPanels();
                    framesVisible = stickersVisible = historyVisible = false;
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Leaves the editor without saving; anything composed so far is dropped.
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view == addImageLayout) {
            framesVisible = false;
            stickersVisible = false;
            historyVisible = false;
            framesLayout.setVisibility(View.GONE);
            stickersLayout.setVisibility(View.GONE);
            historyLayout.setVisibility(View.GONE);
            // A non-cancellable dialog offers camera or gallery; it can be closed only through the
            // cancel button or by choosing a source.
            final Dialog dialog = new Dialog(CropLandscapeActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.layout_choose_dialog);
            RelativeLayout mainHolder = dialog.findViewById(R.id.main_hold_lay);
            // The dialog takes five sixths of the screen width and half its height. On a 1080 by
            // 1920 screen that is 900 by 960.
            mainHolder.getLayoutParams().width = screenWidth - (screenWidth / 6);
            mainHolder.getLayoutParams().height = screenHeight / 2;
            RelativeLayout titleLayout = (RelativeLayout) dialog.findViewById(R.id.moreapps_title_lay);
            titleLayout.getLayoutParams().width = screenWidth - (screenWidth / 6);
            titleLayout.getLayoutParams().height = screenHeight / 10;
            RelativeLayout cancelLay = dialog.findViewById(R.id.cancel_lay);
            // The cancel button is a square sized from the height; 1920 / 12 gives 160 px.
            cancelLay.getLayoutParams().width = (screenHeight / 12);
            cancelLay.getLayoutParams().height = (screenHeight / 12);
            cancelLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            RelativeLayout appsLay = dialog.findViewById(R.id.apps_layout);
            appsLay.getLayoutParams().width = screenWidth - (screenWidth / 6);
            // The button area fills the dialog below the title. On a 1920 px screen that is 960
            // minus 192, or 768 px.
            appsLay.getLayoutParams().height = (screenHeight / 2) - (screenHeight / 10);
            FloatingActionButton fabCamera = dialog.findViewById(R.id.action_camera);
            FloatingActionButton fabGallery = dialog.findViewById(R.id.action_gallery);
            fabCamera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Below Android N the file URI is passed as is. From N on it is wrapped
                    // through the FileProvider with authority packageName.provider, because file
                    // URIs cannot be passed to another app's intent there.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, tempImageUri);
                    } else {
                        File photoFile = new File(tempImageUri.getPath());
                        Uri photoUri = FileProvider.getUriForFile(CropLandscapeActivity.this, getPackageName() + ".provider", photoFile);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    }
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // The camera is started only if an activity can handle the capture intent; the
                    // dialog is dismissed either way, so a device without a camera app just closes
                    // it.
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivityForResult(intent, cameraRequestCode);
                    }
                    dialog.dismiss();
                }
            });
            fabGallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_PICK on the external images collection returns the chosen image in
                    // the result data, which onActivityResult reads under galleryRequestCode.
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, galleryRequestCode);
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else if (view == addFrameLayout) {
            stickersVisible = false;
            stickersLayout.setVisibility(View.GONE);
            historyVisible = false;
            historyLayout.setVisibility(View.GONE);
            // Frames, stickers and history toggle the same way: if the flag says visible the panel
            // is hidden, otherwise it is shown, and the flag is flipped together with the
            // visibility.
            if (framesVisible) {
                framesLayout.setVisibility(View.GONE);
                framesVisible = false;
            } else {
                framesLayout.setVisibility(View.VISIBLE);
                framesVisible = true;
            }
        } else if (view == addTextLayout) {
            framesVisible = false;
            stickersVisible = false;
            historyVisible = false;
            framesLayout.setVisibility(View.GONE);
            stickersLayout.setVisibility(View.GONE);
            historyLayout.setVisibility(View.GONE);
            Intent intent = new Intent(CropLandscapeActivity.this, TextActivity.class);
            // The typed text returns under request code 1 and is turned into a bitmap sticker in
            // onActivityResult.
            startActivityForResult(intent, 1);
        } else if (view == addStickersLayout) {
            framesVisible = false;
            framesLayout.setVisibility(View.GONE);
            historyVisible = false;
            historyLayout.setVisibility(View.GONE);
            if (stickersVisible) {
                stickersLayout.setVisibility(View.GONE);
                stickersVisible = false;
            } else {
                stickersLayout.setVisibility(View.VISIBLE);
                stickersVisible = true;
            }
        } else if (view == doneLayout) {
            saveImage();
        } else if (view == histLayout) {
            framesVisible = false;
            framesLayout.setVisibility(View.GONE);
            stickersVisible = false;
            stickersLayout.setVisibility(View.GONE);
            if (historyVisible) {
                historyLayout.setVisibility(View.GONE);
                historyVisible = false;
            } else {
                // The emptiness check uses the same list onCreate filled for this version:
                // historyUris on Q and above, historyPaths below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (AppState.historyUris.size() == 0) {
                        Toast.makeText(this, "No History Image", Toast.LENGTH_SHORT).show();
                    } else {
                        historyLayout.setVisibility(View.VISIBLE);
                        historyVisible = true;
                    }
                } else {
                    if (AppState.historyPaths.size() == 0) {
                        Toast.makeText(this, "No History Image", Toast.LENGTH_SHORT).show();
                    } else {
                        historyLayout.setVisibility(View.VISIBLE);
                        historyVisible = true;
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_croplandscape);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        // Frame unlock flags are stored here under four keys. Each defaults to true, meaning
        // locked, so a fresh install starts with those frames locked.
        prefs = this.getSharedPreferences("com.evrorex.parachutephotoframes", Context.MODE_PRIVATE);
        rewardUnlocks.clear();
        // Frames 1, 4, 9 and 12 stay locked (1) until a rewarded ad unlocks them
        for (int i = 0; i < 15; i++) {
            if (i == 1) {
                Boolean value = prefs.getBoolean("oneValue", true);
                Log.e("vlaue", "oneValue : " + value);
                if (value) {
                    rewardUnlocks.add(1);
                } else {
                    rewardUnlocks.add(0);
                }
            } else if (i == 4) {
                Boolean value = prefs.getBoolean("fourValue", true);
                Log.e("vlaue", "fourValue : " + value);
                if (value) {
                    rewardUnlocks.add(1);
                } else {
                    rewardUnlocks.add(0);
                }
            } else if (i == 9) {
                Boolean value = prefs.getBoolean("nineValue", true);
                Log.e("vlaue", "nineValue : " + value);
                if (value) {
                    rewardUnlocks.add(1);
                } else {
                    rewardUnlocks.add(0);
                }
            } else if (i == 12) {
                Boolean value = prefs.getBoolean("tweleve", true);
                Log.e("tweleve", "tweleve : " + value);
                if (value) {
                    rewardUnlocks.add(1);
                } else {
                    rewardUnlocks.add(0);
                }
            } else {
                rewardUnlocks.add(0);
            }
        }
        // Built after the loop above, because buildFrameItems reads all 15 lock entries.
        frameItems = buildFrameItems();
        optionsLayout = findViewById(R.id.options_lay);
        // Both option columns are one eighth of the screen width, 135 px on a 1080 px screen. The
        // first is full height and the second half height.
        optionsLayout.getLayoutParams().width = screenWidth / 8;
        optionsLayout.getLayoutParams().height = screenHeight;
        secondOptionsLayout = findViewById(R.id.second_options_lay);
        secondOptionsLayout.getLayoutParams().width = screenWidth / 8;
        secondOptionsLayout.getLayoutParams().height = screenHeight / 2;
        mainHoldLayout = findViewById(R.id.main_hold_lay);
        // A touch on the empty composition area goes to onTouch, which closes any open panel.
        mainHoldLayout.setOnTouchListener(this);
        bgFrameView = findViewById(R.id.bg_frame);
        // The background comes from AppState.frameImages at the index AppState.selectedFrame, with
        // the launcher icon shown while loading and on error.
        Glide.with(getApplicationContext()).load(AppState.frameImages[AppState.selectedFrame]).placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher).into(bgFrameView);
        cropImageView = findViewById(R.id.crop_imageView);
        // The cropped image has its own touch listener, separate from the one set on
        // mainHoldLayout.
        cropImageView.setOnTouchListener(new DragTouchListener());
        addImageLayout = findViewById(R.id.add_image_lay);
        addImageLayout.setOnClickListener(this);
        addFrameLayout = findViewById(R.id.add_frame_lay);
        addFrameLayout.setOnClickListener(this);
        addTextLayout = findViewById(R.id.add_text_lay);
        addTextLayout.setOnClickListener(this);
        addStickersLayout = findViewById(R.id.add_stickers_lay);
        addStickersLayout.setOnClickListener(this);
        doneLayout = findViewById(R.id.done_lay);
        doneLayout.setOnClickListener(this);
        histLayout = findViewById(R.id.hist_lay);
        histLayout.setOnClickListener(this);
        stickersLayout = findViewById(R.id.stickers_lay);
        stickersLayout.setVisibility(View.GONE);
        stickersRecyclerView = findViewById(R.id.stickers_recycler_view);
        // The grid has 3 vertical columns.
        LinearLayoutManager stickerLayoutManager = new GridLayoutManager(getApplicationContext(), 3);
        stickerLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        stickersRecyclerView.setLayoutManager(stickerLayoutManager);
        stickersRecyclerView.setItemAnimator(new DefaultItemAnimator());
        stickerAdapter = new StickerAdapter(getApplicationContext(), stickerIds);
        stickersRecyclerView.setAdapter(stickerAdapter);
        framesLayout = findViewById(R.id.frames_lay);
        framesLayout.setVisibility(View.GONE);
        framesRecyclerView = findViewById(R.id.frames_recycler_view);
        // Frames are shown two per row; history below uses the same two-column grid.
        LinearLayoutManager frameLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
        frameLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        framesRecyclerView.setLayoutManager(frameLayoutManager);
        framesRecyclerView.setItemAnimator(new DefaultItemAnimator());
        frameAdapter = new FrameAdapter(getApplicationContext(), frameItems);
        framesRecyclerView.setAdapter(frameAdapter);
        historyLayout = findViewById(R.id.history_lay);
        // The history panel uses the activity as its click listener, but onClick has no branch for
        // it, so taps on the panel background do nothing.
        historyLayout.setOnClickListener(this);
        historyRecyclerView = findViewById(R.id.history_recycler_view);
        // Cleared on every create so that re-entering the screen does not append the same paths
        // twice.
        AppState.historyPaths.clear();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // On Q and above the history list is replaced with a fresh MediaStore query; the
            // adapter keeps this list and its size as of construction.
            AppState.historyUris = loadGalleryUris();
            LinearLayoutManager historyLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
            historyLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            historyRecyclerView.setLayoutManager(historyLayoutManager);
            historyRecyclerView.setItemAnimator(new DefaultItemAnimator());
            historyAdapter = new HistoryAdapter(getApplicationContext(), AppState.historyUris);
            historyRecyclerView.setAdapter(historyAdapter);
        } else {
            // Below Q, history is every entry of the crop folder under Downloads/app name. If the
            // folder is missing it is created, and no adapter is attached when it is missing or
            // empty.
            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
            final File cropDir;
            File appDir = new File(dir, getString(R.string.app_name));
            if (!appDir.exists()) {
                appDir.mkdirs();
            }
            cropDir = new File(appDir, getString(R.string.crop_files_location));
            if (cropDir.exists()) {
                File f = new File(cropDir.getAbsolutePath());
                String[] namesList = f.list();
                if (namesList != null) {
                    int count = namesList.length;
                    Log.e("count", "" + count);
                    if (count != 0) {
                        for (int j = 0; j < count; j++) {
                            String absPath = cropDir.getAbsolutePath() + File.separator + namesList[j];
                            AppState.historyPaths.add(absPath);
                        }
                        LinearLayoutManager historyLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
                        historyLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                        historyRecyclerView.setLayoutManager(historyLayoutManager);
                        historyRecyclerView.setItemAnimator(new DefaultItemAnimator());
                        // The count-based constructor leaves the adapter's URI list null, so
                        // onBindViewHolder reads AppState.historyPaths by position instead.
                        historyAdapter = new HistoryAdapter(getApplicationContext(), AppState.historyPaths.size());
                        historyRecyclerView.setAdapter(historyAdapter);
                    }
                }
            } else {
                cropDir.mkdir();
            }
        }
        // The camera target lives in the app's own external files folder, and tempImageUri is
        // derived from it before any button can be tapped.
        final File tempDir = this.getExternalFilesDir("GeeksForGeeks");
        frameFile = new File(tempDir, "frame.jpg");
        tempImageUri = Uri.fromFile(frameFile);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Lists the 15 frames. A tap on a free frame applies it at once; a tap on a locked frame loads
     * and shows a rewarded ad and saves the unlock after the ad is closed.
     */
    public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.FrameViewHolder> {
        Context context;
        /**
         * Replaced through setItems after an unlock, so the click handler always reads the current
         * list.
         */
        private List<FrameItem2> items;

        public FrameAdapter(Context context, List<FrameItem2> items) {
            this.context = context;
            this.items = items;
        }

        public class FrameViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public ImageView imageView;
            RelativeLayout cardLayout, rewardAdLayout;

            public FrameViewHolder(View itemView) {
                super(itemView);
                cardLayout = itemView.findViewById(R.id.cardview1);
                imageView = itemView.findViewById(R.id.gridImage);
                rewardAdLayout = itemView.findViewById(R.id.reward_ad_lay);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                hideAllPanels();
                framesVisible = stickersVisible = historyVisible = false;
                // The lock state at the tapped position decides between the ad path and directly
                // applying the frame.
                if (items.get(getPosition()).getLockState() == 1) {
                    // Without a network no ad is requested, and the frame stays locked with a
                    // toast.
                    if (AppState.isNetworkAvailable(CropLandscapeActivity.this)) {
                        // The progress dialog cannot be cancelled by the user; it is dismissed on
                        // load failure and on load success, whether or not the ad is ready.
                        progressDialog = new ProgressDialog(CropLandscapeActivity.this);
                        progressDialog.setCancelable(false);
                        progressDialog.setMessage("Video Ad Loading ....");
                        progressDialog.show();
                        AdRequest adRequest = new AdRequest.Builder().build();
                        // The ad unit id comes from a string resource; the callbacks below run
                        // after the load finishes.
                        RewardedAd.load(CropLandscapeActivity.this, getString(R.string.Admob_Rewarded_id), adRequest, new RewardedAdLoadCallback() {
                            @Override
                            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                Log.d("CropLandscapeActivity", loadAdError.toString());
                                rewardedAd = null;
                                progressDialog.dismiss();
                                Toast.makeText(CropLandscapeActivity.this, "Ad failed to load", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onAdLoaded(@NonNull RewardedAd ad) {
                                rewardedAd = ad;
                                Log.d("CropLandscapeActivity", "Ad was loaded");
                                // The full-screen callback is attached before show, so the
                                // dismissal and show-failure events of this ad reach it.
                                rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        Log.d("CropLandscapeActivity", "Ad dismissed fullscreen content");
                                        rewardedAd = null;
                                        // The unlock is applied only if the reward callback passed
                                        // to rewardedAd.show already set rewardPending to true before
                                        // this callback runs. Otherwise the frames panel just
                                        // closes and the frame stays locked.
                                        if (rewardPending) {
                                            SharedPreferences.Editor editor = prefs.edit();
                                            // The holder's position picks which preference key to
                                            // clear; only positions 1, 4, 9 and 12 have keys, so
                                            // any other position writes nothing.
                                            if (getAdapterPosition() == 1) {
                                                editor.putBoolean("oneValue", false);
                                            } else if (getAdapterPosition() == 4) {
                                                editor.putBoolean("fourValue", false);
                                            } else if (getAdapterPosition() == 9) {
                                                editor.putBoolean("nineValue", false);
                                            } else if (getAdapterPosition() == 12) {
                                                editor.putBoolean("tweleve", false);
                                            }
                                            // commit writes synchronously, so the rereads below
                                            // see the value just stored.
                                            editor.commit();
                                            // Rebuilds the 15 lock states exactly as onCreate
                                            // does, so the new frame list shows the unlocked frame
                                            // without its overlay.
                                            rewardUnlocks.clear();
                                            for (int j = 0; j < 15; j++) {
                                                if (j == 1) {
                                                    Boolean value = prefs.getBoolean("oneValue", true);
                                                    Log.e("vlaue", "oneValue : " + value);
                                                    if (value) {
                                                        rewardUnlocks.add(1);
                                                    } else {
                                                        rewardUnlocks.add(0);
                                                    }
                                                } else if (j == 4) {
                                                    Boolean value = prefs.getBoolean("fourValue", true);
                                                    Log.e("vlaue", "fourValue : " + value);
                                                    if (value) {
                                                        rewardUnlocks.add(1);
                                                    } else {
                                                        rewardUnlocks.add(0);
                                                    }
                                                } else if (j == 9) {
                                                    Boolean value = prefs.getBoolean("nineValue", true);
                                                    Log.e("vlaue", "nineValue : " + value);
                                                    if (value) {
                                                        rewardUnlocks.add(1);
                                                    } else {
                                                        rewardUnlocks.add(0);
                                                    }
                                                } else if (j == 12) {
                                                    Boolean value = prefs.getBoolean("tweleve", true);
                                                    Log.e("vlaue", "tweleve : " + value);
                                                    if (value) {
                                                        rewardUnlocks.add(1);
                                                    } else {
                                                        rewardUnlocks.add(0);
                                                    }
                                                } else {
                                                    rewardUnlocks.add(0);
                                                }
                                            }
                                            frameItems = buildFrameItems();
                                            // setItems already notifies the adapter, so the
                                            // following notify redraws a second time.
                                            frameAdapter.setItems(frameItems);
                                            frameAdapter.notifyDataSetChanged();
                                            rewardPending = false;
                                            // After setItems, items is the rebuilt list; the frame
                                            // at the tapped position is applied as the background.
                                            bgFrameView.setImageResource(items.get(getPosition()).getDrawableId());
                                            framesVisible = false;
                                            framesLayout.setVisibility(View.GONE);
                                        } else {
                                            framesVisible = false;
                                            framesLayout.setVisibility(View.GONE);
                                        }
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                        // Called when ad fails to show.
                                        Log.d("CropLandscapeActivity", "Ad failed to show fullscreen content");
                                        rewardedAd = null;
                                        Toast.makeText(CropLandscapeActivity.this, "Ad Network issue", Toast.LENGTH_SHORT).show();
                                    }
                                });
                                if (rewardedAd != null) {
                                    progressDialog.dismiss();
                                    rewardedAd.show(CropLandscapeActivity.this, new OnUserEarnedRewardListener() {
                                        @Override
                                        public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                                            Log.d("CropLandscapeActivity", "The user earned the reward");
                                            rewardPending = true;
                                            Toast.makeText(CropLandscapeActivity.this, "Frame Unlocked Successfully", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                } else {
                                    // A loaded but null ad clears any pending reward, so a later
                                    // dismissal cannot unlock a frame.
                                    rewardPending = false;
                                    progressDialog.dismiss();
                                    Log.d("CropLandscapeActivity", "The rewarded ad wasn't ready yet");
                                    Toast.makeText(CropLandscapeActivity.this, "Ad network issue", Toast.LENGTH_SHORT).show();
                                }

                            }
                        });
                    }else {
                        Toast.makeText(CropLandscapeActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Free frames are applied straight away, and the panel closes with its flag
                    // cleared.
                    bgFrameView.setImageResource(items.get(getPosition()).getDrawableId());
                    framesVisible = false;
                    framesLayout.setVisibility(View.GONE);
                    notifyDataSetChanged();
                }
            }
        }

        @NonNull
        @Override
        public FrameViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_items, parent, false);
            return new FrameViewHolder(view);
        }

        /**
         * Swaps the backing list and redraws every row.
         */
        public void setItems(List<FrameItem2> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(@NonNull FrameViewHolder holder, @SuppressLint("RecyclerView") int position) {
            // Cards are one third of the screen width wide and half its height tall, for example
            // 360 by 960 on a 1080 by 1920 screen.
            holder.cardLayout.getLayoutParams().width = screenWidth / 3;
            holder.cardLayout.getLayoutParams().height = screenHeight / 2;
            // Free frames hide the lock overlay. Locked ones show it at half the screen width,
            // wider than the card: 540 against 360 for a 1080 px screen.
            if (items.get(position).getLockState() == 0) {
                holder.rewardAdLayout.getLayoutParams().width = screenWidth / 3;
                holder.rewardAdLayout.getLayoutParams().height = screenHeight / 2;
                holder.rewardAdLayout.setVisibility(View.GONE);
            } else {
                holder.rewardAdLayout.getLayoutParams().width = screenWidth / 2;
                holder.rewardAdLayout.getLayoutParams().height = screenHeight / 2;
                holder.rewardAdLayout.setVisibility(View.VISIBLE);
            }
            holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // The frame drawable is loaded by Glide into the scaled image view, with the launcher
            // icon as placeholder and error image.
            Glide.with(getApplicationContext()).load(items.get(position).getDrawableId()).placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher).into(holder.imageView);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Shows every sticker drawable in a three-column grid, and adds a tapped sticker to the
     * composition as a new StickerView.
     */
    public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {
        Context context;
        int[] stickerIds;

        public StickerAdapter(Context context, int[] stickerIds) {
            this.context = context;
            this.stickerIds = stickerIds;
        }

        public class StickerViewHolder extends RecyclerView.ViewHolder {
            public ImageView imageView;
            RelativeLayout cardLayout;

            public StickerViewHolder(View itemView) {
                super(itemView);
                cardLayout = itemView.findViewById(R.id.cardview1);
                imageView = itemView.findViewById(R.id.gridImage);
            }
        }

        @NonNull
        @Override
        public StickerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_items, parent, false);
            return new StickerViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull StickerViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            // Square cells a quarter of the screen width on each side; 1080 gives 270 by 270.
            holder.cardLayout.getLayoutParams().width = screenWidth / 4;
            holder.cardLayout.getLayoutParams().height = screenWidth / 4;
            holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            Glide.with(getApplicationContext()).load(stickerIds[position]).placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher).into(holder.imageView);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The full-size drawable is decoded on tap, separately from the thumbnail
                    // Glide loads for the cell.
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), stickerIds[position]);
                    hideAllPanels();
                    StickerView dragView = new StickerView(getApplicationContext(), bitmap, screenWidth / 2, screenWidth / 2);
                    mainHoldLayout.addView(dragView);
                    dragView.setId(viewCounter++);
                    dragView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideAllPanels();
                            framesVisible = stickersVisible = historyVisible = false;
                        }
                    });
                    // The panel closes after one sticker is added, so each further sticker needs
                    // the panel to be opened again.
                    stickersVisible = false;
                    stickersLayout.setVisibility(View.GONE);
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return stickerIds.length;
        }
    }

    /**
     * Lists earlier crops and adds a tapped one as a movable StickerView. On Q and above it reads
     * the URI list passed in; below Q it reads AppState.historyPaths by position.
     */
    public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {
        Context context;
        /**
         * Item count fixed at construction; later changes to the backing list do not change how
         * many rows are shown.
         */
        int count;
        List<Uri> uris;

        /**
         * Used below Q; uris stays null, so only the path branch of onBindViewHolder may run.
         */
        public HistoryAdapter(Context context, int count) {
            this.context = context;
            this.count = count;
        }

        /**
         * Used on Q and above; the count is taken once from the list size.
         */
        public HistoryAdapter(Context context, List<Uri> uris) {
            this.context = context;
            this.count = uris.size();
            this.uris = uris;
        }

        public class HistoryViewHolder extends RecyclerView.ViewHolder {
            public ImageView imageView;
            RelativeLayout cardLayout;

            public HistoryViewHolder(View itemView) {
                super(itemView);
                cardLayout = itemView.findViewById(R.id.cardview1);
                imageView = itemView.findViewById(R.id.gridImage);
            }
        }

        @NonNull
        @Override
        public HistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_items, parent, false);
            return new HistoryViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull HistoryViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            // Square cells half the screen width; 1080 gives 540 by 540.
            holder.cardLayout.getLayoutParams().width = screenWidth / 2;
            holder.cardLayout.getLayoutParams().height = screenWidth / 2;
            // The version check must match the constructor that was used, because each branch
            // reads a different source.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Glide.with(getApplicationContext()).load(uris.get(position)).placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher).into(holder.imageView);
            } else {
                Glide.with(getApplicationContext()).load(AppState.historyPaths.get(position)).placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher).into(holder.imageView);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bitmap bitmap = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // On Q and above the tapped image is decoded through a read-only file
                        // descriptor. An IOException leaves bitmap null, so nothing is added and
                        // only a toast is shown.
                        try (ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(uris.get(position), "r")) {
                            if (pfd != null) {
                                bitmap = BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor());
                            }
                        } catch (IOException e) {
                            Log.e("error", "" + e.getMessage());
                            Toast.makeText(getApplicationContext(), "something wrong with high resolution image ", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        try {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(AppState.historyPaths.get(position), options);
                            // The full decode uses default options. An OutOfMemoryError from a
                            // very large image is caught and shown as a toast, leaving bitmap
                            // null.
                            bitmap = BitmapFactory.decodeFile(AppState.historyPaths.get(position), new BitmapFactory.Options());
                        } catch (OutOfMemoryError e) {
                            Log.e("error", "" + e.getMessage());
                            Toast.makeText(getApplicationContext(), "something wrong with high resolution image ", Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Only a decoded bitmap becomes a new sticker; a failed decode skips the add
                    // but still closes the panel below.
                    if (bitmap != null) {
                        StickerView dragView = new StickerView(getApplicationContext(), bitmap, screenWidth / 2, screenWidth / 2);
                        mainHoldLayout.addView(dragView);
                        dragView.setId(viewCounter++);
                        dragView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                hideAllPanels();
                                framesVisible = stickersVisible = historyVisible = false;
                            }
                        });
                        notifyDataSetChanged();
                    }
                    // Runs whether or not an image was added, so the history panel always closes
                    // after a tap.
                    hideAllPanels();
                    historyVisible = false;
                    historyLayout.setVisibility(View.GONE);
                }
            });
        }

        @Override
        public int getItemCount() {
            return count;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v == mainHoldLayout) {
            hideAllPanels();
            framesVisible = stickersVisible = historyVisible = false;
        }
        return true;
    }

    /**
     * Draws one line of text into a bitmap sized to fit it, with 50 px extra width and 30 px extra
     * height. For example, a text 300 px wide with ascent -74 and descent 20 gives a 350 by 124
     * bitmap.
     */
    public Bitmap createTextBitmap(String text, int color, Typeface font) {
        Paint textPaint = new Paint();
        float textSize = 80;
        textPaint.setTextSize(textSize);
        textPaint.setColor(color);
        textPaint.setTypeface(font);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setShadowLayer(0, 1, 1, Color.BLACK);
        textPaint.setAntiAlias(true);
        // The baseline is set to minus the ascent, so drawing at that y puts the tallest glyphs at
        // the top edge of the bitmap instead of cutting them off.
        float baseline = -textPaint.ascent();
        int width = (int) (textPaint.measureText(text) + 50);
        int height = (int) (baseline + textPaint.descent() + 30);
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        // The text starts at x = 0 with left alignment, so the 50 px of extra width all falls on
        // the right.
        canvas.drawText(text, 0, baseline, textPaint);
        return image;
    }
}
