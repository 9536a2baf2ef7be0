/*
 * Landscape photo-frame editor. A narrow column of option buttons drives a canvas that holds a
 * movable photo, a frame overlay, and sticker and text views, and the editor then flattens that
 * canvas into an image file and opens the sharing screen. Photos come from the camera (through a
 * crop screen) or from the gallery via onActivityResult and are placed into the photo sorter view;
 * typed text comes back from a text screen and is rendered into a bitmap sticker. Frames and
 * stickers are offered in two toggling grid panels. Frames at positions 1, 4 and 9 start locked,
 * with their lock state read from shared preferences, until a rewarded ad is watched; the
 * preference is then cleared and the frame list rebuilt.
 */
package com.evrorex.parachutephotoframes.Activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.parachutephotoframes.R;
import com.evrorex.parachutephotoframes.Utility.PhotoSortrView;
import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import helper.AppState;
import helper.StickerView;
import model.FrameItem2;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class LandscapeActivity extends AppCompatActivity implements View.OnClickListener{
    /**
     * Holds the ad between onAdLoaded and show; it is set back to null on load failure, on
     * dismissal and on a failed show.
     */
    private RewardedAd rewardedAd;
    RelativeLayout optionsLayout;
    /**
     * The editing canvas that saveImage captures. It is static so the static
     * clearStickerSelections can walk its children, and so the adapters can add sticker views to
     * it.
     */
    public static RelativeLayout mainHoldLayout;

    PhotoSortrView photoSortrView;
    ImageView frameImage;
    RelativeLayout addImageLayout,addFrameLayout,addTextLayout,addStickersLayout,doneLayout;
    /**
     * Static so clearStickerSelections can hide both panels. Each one's visibility is paired with
     * framesPanelOpen or stickersPanelOpen.
     */
    public static RelativeLayout stickersLayout,framesLayout;
    RecyclerView stickersRecycler,framesRecycler;
    StickerAdapter stickerAdapter;
    FrameAdapter frameAdapter;
    /**
     * Camera output target, set in onCreate; photoUri is built from it, and its path is handed to
     * CropActivity after a capture.
     */
    public static File frameFile;
    Uri photoUri;

    /**
     * Array order is grid order: StickerAdapter shows one cell per entry, 59 in all, and decodes
     * the entry at the tapped position.
     */
    int[] stickerResIds = {
            R.drawable.sticker_1,
            R.drawable.sticker_2,
            R.drawable.sticker_3,
            R.drawable.sticker_4,
            R.drawable.sticker_5,
            R.drawable.sticker_6,
            R.drawable.sticker_7,
            R.drawable.sticker_8,
            R.drawable.sticker_9,
            R.drawable.sticker_10,
            R.drawable.sticker_11,
            R.drawable.sticker_12,
            R.drawable.sticker_13,
            R.drawable.sticker_14,
            R.drawable.sticker_15,
            R.drawable.sticker_16,
            R.drawable.sticker_17,
            R.drawable.sticker_18,
            R.drawable.sticker_19,
            R.drawable.sticker_20,
            R.drawable.sticker_21,
            R.drawable.sticker_22,
            R.drawable.sticker_23,
            R.drawable.sticker_24,
            R.drawable.sticker_25,
            R.drawable.sticker_26,
            R.drawable.sticker_27,
            R.drawable.sticker_28,
            R.drawable.sticker_29,
            R.drawable.sticker_30,
            R.drawable.sticker_31,
            R.drawable.sticker_32,
            R.drawable.sticker_33,
            R.drawable.sticker_34,
            R.drawable.sticker_35,
            R.drawable.sticker_36,
            R.drawable.sticker_37,
            R.drawable.sticker_38,
            R.drawable.sticker_39,
            R.drawable.sticker_40,
            R.drawable.sticker_41,
            R.drawable.sticker_42,
            R.drawable.sticker_43,
            R.drawable.sticker_44,
            R.drawable.sticker_45,
            R.drawable.sticker_46,
            R.drawable.sticker_47,
            R.drawable.sticker_48,
            R.drawable.sticker_49,
            R.drawable.sticker_50,
            R.drawable.sticker_51,
            R.drawable.sticker_52,
            R.drawable.sticker_53,
            R.drawable.sticker_54,
            R.drawable.sticker_55,
            R.drawable.sticker_56,
            R.drawable.sticker_57,
            R.drawable.sticker_58,
            R.drawable.sticker_59
    };



    /**
     * Incremented after each sticker or text view is added, so the views added in one session get
     * ids 0, 1, 2 and so on.
     */
    int nextViewId = 0;
    /**
     * These mirror whether each panel is showing; the frame and sticker buttons read them to
     * decide between opening and closing.
     */
    boolean framesPanelOpen = false, stickersPanelOpen = false;
    /**
     * Besides these two, onActivityResult also handles 1 for the text screen and 10 for the crop
     * screen.
     */
    int cameraRequestCode = 121, galleryRequestCode = 212;
    /**
     * Static so the inner adapters can size their cells from it; filled once in onCreate.
     */
    public static int screenWidth,screenHeight ;
    /**
     * One entry per frame, indexed by frame position: 1 means locked, 0 means free.
     * buildFrameItems reads indices 0 to 9, so the list must hold ten entries before it is called.
     */
    ArrayList<Integer> unlockFlags = new ArrayList<>();
    SharedPreferences prefs;
    ProgressDialog progressDialog;
    /**
     * Set by the reward listener while the ad plays, and checked and cleared when the ad is
     * dismissed.
     */
    boolean rewardEarned=false;
    /**
     * The activity's current frame list; it is replaced with a rebuilt list after an unlock.
     */
    List<FrameItem2> frameItems;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landscape);

        // Screen size in pixels, which every layout size below is derived from.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        // Each of the three frame keys defaults to true, meaning locked; after a reward the
        // matching key is written as false.
        prefs =  getSharedPreferences("com.evrorex.parachutephotoframes", Context.MODE_PRIVATE);
        unlockFlags.clear();
        // 1 marks a frame that stays locked until a rewarded ad has been watched
        for (int i = 0; i < 10; i++) {
            // Only positions 1, 4 and 9 have a preference key; every other position is always
            // free.
            if (i == 1){
                Boolean value = prefs.getBoolean("frame_oneValue",true);
                Log.e("vlaue","frame_oneValue : "+ value);
                if (value){

                    unlockFlags.add(1);
                }else {
                    unlockFlags.add(0);
                }
            } else if (i == 4){
                Boolean value = prefs.getBoolean("frame_fourValue",true);
                Log.e("vlaue","frame_fourValue : "+ value);
                if (value){

                    unlockFlags.add(1);
                }else {
                    unlockFlags.add(0);
                }
            } else if (i == 9){
                Boolean value = prefs.getBoolean("frame_nineValue",true);
                Log.e("vlaue","frame_nineValue : "+ value);
                if (value){

                    unlockFlags.add(1);
                }else {
                    unlockFlags.add(0);
                }

            } else {
                unlockFlags.add(0);
            }
        }
        // Must come after the loop, because buildFrameItems reads the ten flags it has just
        // filled.
        frameItems = buildFrameItems();

        optionsLayout = findViewById(R.id.options_lay);
        // The options column takes one eighth of the width. With a 1920-pixel-wide screen that is
        // 240, leaving 1680 for the canvas below; both take the full height.
        optionsLayout.getLayoutParams().width = screenWidth/8;
        optionsLayout.getLayoutParams().height = screenHeight;

        mainHoldLayout = findViewById(R.id.main_hold_lay);
        mainHoldLayout.getLayoutParams().width = screenWidth - screenWidth/8;
        mainHoldLayout.getLayoutParams().height = screenHeight;

        photoSortrView = findViewById(R.id.photoSortrView);
        frameImage = findViewById(R.id.frame);

        // Shows the frame chosen before this screen (AppState.selectedFrame indexing
        // AppState.frameIds); the launcher icon appears while loading and if loading fails.
        Glide.with(this.getApplicationContext())
                .load(AppState.frameIds[AppState.selectedFrame])
                .placeholder(R.mipmap.ic_launcher)
                .error(R.mipmap.ic_launcher)
                .into(frameImage);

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

        stickersLayout = findViewById(R.id.stickers_lay);
        stickersLayout.setVisibility(View.GONE);

        stickersRecycler = findViewById(R.id.stickers_recycler_view);
        // Four columns of sticker cells. GridLayoutManager extends LinearLayoutManager, which is
        // why the orientation is set through that type.
        LinearLayoutManager recyclerViewLayoutManager = new GridLayoutManager(getApplicationContext(), 4);
        recyclerViewLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        stickersRecycler.setLayoutManager(recyclerViewLayoutManager);
        stickersRecycler.setItemAnimator(new DefaultItemAnimator());
        stickerAdapter = new StickerAdapter(getApplicationContext(), stickerResIds);
        stickersRecycler.setAdapter(stickerAdapter);

        framesLayout = findViewById(R.id.frames_lay);
        framesLayout.setVisibility(View.GONE);

        framesRecycler = findViewById(R.id.frames_recycler_view);
        // Frames are shown two per row; each cell is sized in FrameAdapter.
        LinearLayoutManager recyclerViewLayoutManagerFrame = new GridLayoutManager(getApplicationContext(), 2);
        recyclerViewLayoutManagerFrame.setOrientation(LinearLayoutManager.VERTICAL);
        framesRecycler.setLayoutManager(recyclerViewLayoutManagerFrame);
        framesRecycler.setItemAnimator(new DefaultItemAnimator());
        frameAdapter = new FrameAdapter(getApplicationContext(), frameItems);
        framesRecycler.setAdapter(frameAdapter);

        // The camera writes into frame.jpg in this folder of the app's external files directory.
        // photoUri is a file Uri used directly below Android N and wrapped by FileProvider from N
        // on.
        File frameDir = getExternalFilesDir("GeeksForGeeks");
        frameFile = new File(frameDir, "frame.jpg");
        photoUri = Uri.fromFile(frameFile);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The capture is already in frameFile; CropActivity gets its filesystem path and is
        // started with request code 10, so its return lands in the branch below.
        if (requestCode == cameraRequestCode && resultCode == RESULT_OK) {
            Intent i = new Intent(this, CropActivity.class);
            i.putExtra("path", photoUri.getPath());
            startActivityForResult(i, 10);
        }
        else if (requestCode == galleryRequestCode && resultCode == RESULT_OK) {
            // The picked image's content Uri; the decoded bitmap is stored in
            // AppState.selectedBitmap, where the crop branch also looks for it.
            Uri uri = data.getData();
            // From Android 10 the picked image is decoded through a read-only file descriptor, and
            // older versions decode from an input stream. If opening fails, the canvas is left as
            // it was.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                try (ParcelFileDescriptor parcelFileDescriptor =
                             getContentResolver().openFileDescriptor(uri, "r")) {

                    if (parcelFileDescriptor != null) {

                        FileDescriptor fileDescriptor =
                                parcelFileDescriptor.getFileDescriptor();
                        AppState.selectedBitmap
                                = BitmapFactory.decodeFileDescriptor(fileDescriptor);
                    }
                } catch (IOException e) {
                    return;
                }
            }
            else {
                try (InputStream inputStream = getContentResolver().openInputStream(uri)) {
                   AppState.selectedBitmap = BitmapFactory.decodeStream(inputStream);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            }
            // Clearing first keeps a single photo on the canvas. Both size arguments are the full
            // screen width, twice what the crop branch passes.
            photoSortrView.clearImages();
            photoSortrView.addImage(this,AppState.selectedBitmap, screenWidth, screenWidth);
        }
        else if (requestCode == 10) {
            if (AppState.selectedBitmap != null) {
                photoSortrView.clearImages();
                photoSortrView.addImage(this,AppState.selectedBitmap, screenWidth / 2, screenWidth / 2);
            }
        }
        // The text screen returns its string in the "TADA" extra; an empty string, in any case,
        // adds nothing.
        if(requestCode == 1 && resultCode == RESULT_OK) {
            String textValue = data.getExtras().getString("TADA");
            if (!textValue.equalsIgnoreCase("")){
                // Color and typeface come from AppState; they are not passed back through the
                // intent.
                Bitmap bitmap = createTextBitmap(textValue, AppState.textColor,AppState.textTypeface);

                // Existing stickers are deselected and both panels hidden before the new view is
                // added.
                clearStickerSelections();
                // Text stickers start at a third of the screen width, for example 640 on a
                // 1920-wide screen.
                StickerView stickerView = new StickerView(getApplicationContext(), bitmap, screenWidth / 3, screenWidth / 3);
                mainHoldLayout.addView(stickerView);
                stickerView.setId(nextViewId++);
                // Tapping any added sticker deselects all of them and marks both panels closed.
                stickerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clearStickerSelections();
                        stickersPanelOpen = false; framesPanelOpen = false;
                    }
                });
            }
        }
    }

    /**
     * Pairs each frame drawable with the lock flag at the same index, so frame1 takes flag 0 and
     * frame10 takes flag 9. Each call returns a new list, and the list reflects unlockFlags as it
     * stands at that moment.
     */
    private List<FrameItem2> buildFrameItems() {
        List<FrameItem2> list = new ArrayList<>();
        list.add(new FrameItem2(R.drawable.frame1,   unlockFlags.get(0)));
        list.add(new FrameItem2(R.drawable.frame2,   unlockFlags.get(1)));
        list.add(new FrameItem2(R.drawable.frame3,   unlockFlags.get(2)));
        list.add(new FrameItem2(R.drawable.frame4,   unlockFlags.get(3)));
        list.add(new FrameItem2(R.drawable.frame5,   unlockFlags.get(4)));
        list.add(new FrameItem2(R.drawable.frame6,   unlockFlags.get(5)));
        list.add(new FrameItem2(R.drawable.frame7,   unlockFlags.get(6)));
        list.add(new FrameItem2(R.drawable.frame8,   unlockFlags.get(7)));
        list.add(new FrameItem2(R.drawable.frame9,   unlockFlags.get(8)));
        list.add(new FrameItem2(R.drawable.frame10,   unlockFlags.get(9)));
        return list;
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onResume() {
        super.onResume();

    }
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view == addImageLayout){
            stickersPanelOpen = false; framesPanelOpen = false;
            framesLayout.setVisibility(View.GONE);
            stickersLayout.setVisibility(View.GONE);
            // Camera-or-gallery chooser. It is not cancelable, so it closes only through its close
            // button or after a choice.
            final Dialog dialog;
            dialog = new Dialog(LandscapeActivity.this);
             dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
             dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
             dialog.setCancelable(false);
             dialog.setContentView(R.layout.layout_choose_dialog);

            RelativeLayout mainHold = (RelativeLayout) dialog.findViewById(R.id.main_hold_lay);
            // Dialog sizes: five sixths of the width, three quarters of the height, and a title a
            // tenth of the height. On a 1080-tall screen that gives 810 overall, a 108 title and
            // 702 for the content area.
            mainHold.getLayoutParams().width = screenWidth - screenWidth/6;
            mainHold.getLayoutParams().height = screenHeight - screenHeight/4;

            RelativeLayout moreAppsTitle = (RelativeLayout) dialog.findViewById(R.id.moreapps_title_lay);
            moreAppsTitle.getLayoutParams().width = screenWidth - screenWidth/6;
            moreAppsTitle.getLayoutParams().height = screenHeight/10;

            RelativeLayout moreAppsClose = (RelativeLayout) dialog.findViewById(R.id.cancel_lay);
            // A square close button a twelfth of the screen height on each side, for example 90 on
            // a 1080-tall screen.
            moreAppsClose.getLayoutParams().width = screenHeight/12;
            moreAppsClose.getLayoutParams().height = screenHeight/12;

            moreAppsClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            RelativeLayout appslayout = (RelativeLayout) dialog.findViewById(R.id.apps_layout);
            appslayout.getLayoutParams().width = screenWidth - screenWidth/6;
            appslayout.getLayoutParams().height = screenHeight - screenHeight/4 - screenHeight/10;

            FloatingActionButton actionCamera =  dialog.findViewById(R.id.action_camera);
            FloatingActionButton actionGallery =  dialog.findViewById(R.id.action_gallery);

            actionCamera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Below Android N the raw file Uri is passed; from N on it is wrapped in a
                    // content Uri whose authority is the package name plus ".provider".
                    // getUriForFile needs a provider with that authority covering the file's
                    // folder.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    } else {
                        File imageFile = new File(photoUri.getPath());

                        Uri cameraOutputUri = FileProvider.getUriForFile(
                                LandscapeActivity.this,
                                getPackageName()+".provider",
                                imageFile);

                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraOutputUri);
                    }

                    // Lets the camera app read the Uri it was handed.
                    takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // The camera starts only if some app can handle the capture intent; the dialog
                    // closes either way.
                    if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                        startActivityForResult(takePictureIntent, cameraRequestCode);
                    }
                    dialog.dismiss();
                }
            });
            actionGallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Picks from the shared image collection; the result comes back under
                    // galleryRequestCode.
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, galleryRequestCode);
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
        else if (view == addFrameLayout){
            stickersPanelOpen = false; stickersLayout.setVisibility(View.GONE);
            if (framesPanelOpen) {
                framesLayout.setVisibility(View.GONE);
                framesPanelOpen = false;
            } else{
                framesLayout.setVisibility(View.VISIBLE);
                framesPanelOpen = true;
            }
        }
        else if (view == addTextLayout){
            stickersPanelOpen = false; framesPanelOpen = false;
            framesLayout.setVisibility(View.GONE); stickersLayout.setVisibility(View.GONE);
            // The result arrives under request code 1 and is turned into a sticker in
            // onActivityResult.
            startActivityForResult(new Intent(this, TextActivity.class), 1);
        }
        else if (view == addStickersLayout){
            framesPanelOpen = false; framesLayout.setVisibility(View.GONE);
            if (stickersPanelOpen) {
                stickersLayout.setVisibility(View.GONE);
                stickersPanelOpen = false;
            } else{
                stickersLayout.setVisibility(View.VISIBLE);
                stickersPanelOpen = true;
            }
        }else if (view == doneLayout){
            saveImage();
        }
    }
    /**
     * Flattens the canvas into an image, records where it went in AppState, then opens
     * ShareActivity and closes. Stickers are deselected and panels hidden first, so the capture
     * shows the stickers in their deselected state.
     */
    private void saveImage(){

        clearStickerSelections();
        stickersPanelOpen = false; framesPanelOpen = false;
        framesLayout.setVisibility(View.GONE); stickersLayout.setVisibility(View.GONE);

        // From Android 10 the JPEG goes through MediaStore into Downloads under the app-name and
        // save-location folders; older versions write a PNG file straight into the public
        // Downloads folder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {

                // The copy is taken before the cache is turned off, since turning it off discards
                // the cached bitmap; the copy is mutable ARGB_8888.
                mainHoldLayout.setDrawingCacheEnabled(true);
                Bitmap savedBitmap = mainHoldLayout.getDrawingCache(true).copy(Bitmap.Config.ARGB_8888, true);
                mainHoldLayout.setDrawingCacheEnabled(false);

                // The display name is the current time as year, month and day, an underscore, then
                // hours, minutes and seconds.
                String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, timestamp);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/" + getString(R.string.app_name) + "/" + getString(R.string.save_files_location) + "/");
                // Inserts a row in the external Files collection; the stream then writes the image
                // bytes into that row's file.
                Uri uri = getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
                OutputStream outputStream = getContentResolver().openOutputStream(uri);
                try {
                    // Quality 100 at full size. A false result from compress becomes an
                    // IOException, so the outer catch shows the failure toast and the editor stays
                    // open.
                    boolean written = savedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    outputStream.close();
                    if (!written) throw new IOException("Image not written");
                } catch (FileNotFoundException e) {
                    Log.d("error", "File not found: " + e.getMessage());
                    // Both inner catches only log and rethrow to the outer handler.
                    throw e;
                } catch (IOException e) {
                    Log.d("error", "Error accessing file: " + e.getMessage());
                    throw e;
                }
                // Keeps both the resolved filesystem path and the content Uri in AppState statics
                // for later screens.
                String path = AppState.getPathFromUri(this,uri);
                AppState.savedImagePath = new File(path).getAbsolutePath();
                AppState.savedImageUri = uri;
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this, "Image not saved", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        else {
            try {
                mainHoldLayout.setDrawingCacheEnabled(true);
                Bitmap savedBitmap = mainHoldLayout.getDrawingCache(true).copy(Bitmap.Config.ARGB_8888, true);
                mainHoldLayout.setDrawingCacheEnabled(false);

                // Builds Downloads/app name/save folder. The mkdirs results are not checked; if
                // the folders can't be made, opening the stream throws and the catch below reports
                // it.
                File externalStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
                File appDir = new File(externalStorageDir, getString(R.string.app_name));
                if (!appDir.exists()) {
                    appDir.mkdirs();
                }

                File saveDir = new File(appDir, getString(R.string.save_files_location));
                if (!saveDir.exists()) {
                    saveDir.mkdirs();
                }

                String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                // The PNG is named with the same timestamp pattern as the Android 10 branch, plus
                // ".png".
                File outputFile = new File(saveDir.getAbsolutePath() + File.separator + timestamp + ".png");

                FileOutputStream fos = new FileOutputStream(outputFile);
                boolean written = savedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
                if (!written) throw new IOException("Image not written");

                AppState.savedImagePath = outputFile.getAbsolutePath();

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "Image not saved", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // Reached only when saving succeeded. A failure above says so and keeps the edit open.
        startActivity(new Intent(LandscapeActivity.this,ShareActivity.class));
        finish();
    }


    /**
     * Hides both panels and deselects each StickerView among the canvas's children; the photo view
     * and the frame image are left as they are. It relies on the static views set in onCreate.
     */
    public static void clearStickerSelections() {
        framesLayout.setVisibility(View.GONE);
        stickersLayout.setVisibility(View.GONE);
        for (int i = 0; i < mainHoldLayout.getChildCount(); i++) {
           if (mainHoldLayout.getChildAt(i) instanceof StickerView)
                ((StickerView) mainHoldLayout.getChildAt(i)).deselect();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        photoSortrView.clearImages();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            photoSortrView.onCenterKey();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Renders one line of text at 80 pixels onto a transparent bitmap sized to fit it. The width
     * is the measured text plus 50 and the height is ascent plus descent plus 30. Example: text
     * measuring 300 gives a bitmap 350 wide, with the text drawn from x 0, so the padding lies to
     * the right and below.
     */
    public Bitmap createTextBitmap(String text, int color, Typeface font) {
        Paint paint = new Paint();
        paint.setTextSize(80);
        paint.setColor(color);
        paint.setTypeface(font);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setShadowLayer(0f, 1f, 1f, Color.BLACK);
        paint.setAntiAlias(true);
        // Putting the baseline at minus ascent keeps the tallest glyphs from being cut at the top
        // edge.
        float baseline = -paint.ascent(); // ascent() is negative
        int width = (int) (paint.measureText(text)+50);
        int height = (int) (baseline + paint.descent()+30);
        Bitmap image;
        image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawText(text, 0, baseline, paint);
        return image;
    }

    /**
     * Fills the sticker grid from resource ids. A tap decodes the full sticker, adds it to the
     * canvas as a StickerView and closes the panel.
     */
    public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {
         Context context;
         int[] stickerIds;
        public StickerAdapter(Context context, int[] stickerIds) {
            this.context = context;
            this.stickerIds = stickerIds;
        }

        @NonNull
        @Override
        public StickerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_items, parent, false);
            StickerViewHolder viewHolder = new StickerViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull final StickerViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            // Square cells one sixth of the screen width, for example 320 on a 1920-wide screen.
            holder.cardView.getLayoutParams().width = screenWidth / 6;
            holder.cardView.getLayoutParams().height = screenWidth / 6;

            // Glide loads only the thumbnail; the click handler decodes the resource on its own
            // for the sticker itself.
            holder.gridImage.setScaleType(ImageView.ScaleType.FIT_XY);
            Glide.with(LandscapeActivity.this.getApplicationContext()).
                    load(stickerIds[position])
                    .placeholder(R.mipmap.ic_launcher)
                    .error(R.mipmap.ic_launcher)
                    .into(holder.gridImage);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is captured when the cell is bound. Since every tap ends in
                    // notifyDataSetChanged, the cells are bound again afresh.
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), stickerIds[position]);
                    clearStickerSelections();
                    // New stickers start at a quarter of the screen width, smaller than text
                    // stickers.
                    StickerView stickerView = new StickerView(getApplicationContext(), bitmap, screenWidth / 4, screenWidth / 4);
                    mainHoldLayout.addView(stickerView);
                    stickerView.setId(nextViewId++);
                    stickerView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            clearStickerSelections();
                            stickersPanelOpen = false; framesPanelOpen = false;
                        }
                    });
                    // Adding a sticker closes the panel, so each pick needs the sticker button
                    // again.
                    stickersPanelOpen = false; stickersLayout.setVisibility(View.GONE);
                    notifyDataSetChanged();
                }
            });
        }
        @Override
        public int getItemCount(){
            return stickerIds.length;
        }

        public class StickerViewHolder extends RecyclerView.ViewHolder {
            public ImageView gridImage;
            RelativeLayout cardView;
            public StickerViewHolder(View itemView) {
                super(itemView);
                cardView =  (RelativeLayout) itemView.findViewById(R.id.cardview1);
                gridImage = (ImageView) itemView.findViewById(R.id.gridImage);
            }
        }
    }

    /**
     * Lists frames with a reward overlay on locked ones. A tap applies a free frame to the canvas,
     * or starts the rewarded-ad unlock for a locked one.
     */
    public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.FrameViewHolder> {

        Context context;

        private List<FrameItem2> frameItems;

        public FrameAdapter(Context context, List<FrameItem2> frameItems) {
            this.context = context;
            this.frameItems = frameItems;
        }


        @NonNull
        @Override
        public FrameViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_items, parent, false);
            FrameViewHolder viewHolder = new FrameViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull final FrameViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            // Each frame cell is half the screen in both directions, for example 960 by 540 on
            // 1920 by 1080.
            holder.cardView.getLayoutParams().width = screenWidth / 2;
            holder.cardView.getLayoutParams().height = screenHeight / 2;

            // Both branches size the overlay the same and differ only in visibility, so a recycled
            // holder never keeps the previous item's overlay state.
            if (frameItems.get(position).getLockState() == 0){
                holder.rewardAdLayout.getLayoutParams().width = screenWidth / 2;
                holder.rewardAdLayout.getLayoutParams().height = screenHeight / 2;
                holder.rewardAdLayout.setVisibility(View.GONE);
            } else {
                holder.rewardAdLayout.getLayoutParams().width = screenWidth / 2;
                holder.rewardAdLayout.getLayoutParams().height = screenHeight / 2;
                holder.rewardAdLayout.setVisibility(View.VISIBLE);
            }

            holder.gridImage.setScaleType(ImageView.ScaleType.FIT_XY);

            Glide.with(LandscapeActivity.this.getApplicationContext()).
                    load(frameItems.get(position).getDrawableId())
                    .placeholder(R.mipmap.ic_launcher)
                    .error(R.mipmap.ic_launcher)
                    .into(holder.gridImage);
        }

        /**
         * Swaps in the given list and rebinds every cell; the activity calls this after an unlock.
         */
        public void updateFrames(List<FrameItem2> newFrameItems) {
            this.frameItems = newFrameItems;
            notifyDataSetChanged(); // refresh the list
        }
        @Override
        public int getItemCount(){
            return frameItems.size();
        }

        /**
         * Each holder listens to its own item view and reads its item from frameItems by position
         * when clicked.
         */
        public class FrameViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public ImageView gridImage;
            RelativeLayout cardView;
            RelativeLayout rewardAdLayout;

            public FrameViewHolder(View itemView) {
                super(itemView);
                cardView =  (RelativeLayout) itemView.findViewById(R.id.cardview1);
                gridImage = (ImageView) itemView.findViewById(R.id.gridImage);
                rewardAdLayout = (RelativeLayout) itemView.findViewById(R.id.reward_ad_lay);
                itemView.setOnClickListener(this);

            }
            @Override
            public void onClick(View v) {
                clearStickerSelections();
                stickersPanelOpen = false; framesPanelOpen = false;
                if (frameItems.get(getPosition()).getLockState() == 1) {
                    if (AppState.isNetworkAvailable(LandscapeActivity.this)){
                        // Not cancelable, so it stays on screen until the load callback dismisses
                        // it.
                        progressDialog = new ProgressDialog(LandscapeActivity.this);
                        progressDialog.setCancelable(false);
                        progressDialog.setMessage("Video Ad Loading ....");
                        progressDialog.show();
                        AdRequest adRequest = new AdRequest.Builder().build();
                        // Loads the ad asynchronously; one of the two callbacks below dismisses
                        // the progress dialog, with the ad id taken from a string resource.
                        RewardedAd.load(LandscapeActivity.this,
                                LandscapeActivity.this.getString(R.string.Admob_Rewarded_id),
                                adRequest, new RewardedAdLoadCallback() {
                                    @Override
                                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                        // Handle the error.
                                        Log.d("LandscapeActivity", loadAdError.toString());
                                        rewardedAd = null;
                                        progressDialog.dismiss();
                                        Toast.makeText(LandscapeActivity.this, "Ad failed to load", Toast.LENGTH_SHORT).show();
                                    }
                                    @Override
                                    public void onAdLoaded(@NonNull RewardedAd ad) {
                                        rewardedAd = ad;
                                        Log.d("LandscapeActivity", "Ad was loaded");

                                        // Set before show, so the dismissal that finishes the
                                        // unlock is observed.
                                        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                            @Override
                                            public void onAdDismissedFullScreenContent() {
                                                // Called when ad is dismissed.
                                                Log.d("LandscapeActivity", "Ad dismissed fullscreen content");
                                                rewardedAd = null;
                                                // Runs the unlock only if the reward listener fired
                                                // while the ad was showing; without it the frame
                                                // stays locked.
                                                if (rewardEarned){
                                                    SharedPreferences.Editor editor = prefs.edit();
                                                    // The holder's position picks the preference key;
                                                    // positions other than 1, 4 and 9 write nothing.
                                                    if (getAdapterPosition() == 1){
                                                        editor.putBoolean("frame_oneValue", false);
                                                    }else if (getAdapterPosition() == 4){
                                                        editor.putBoolean("frame_fourValue", false);
                                                    }else if (getAdapterPosition() == 9){
                                                        editor.putBoolean("frame_nineValue", false);
                                                    }
                                                    // commit writes synchronously before the flags are
                                                    // read back from preferences just below.
                                                    editor.commit();

                                                    unlockFlags.clear();

                                                    // Rebuilds the flags exactly as onCreate does, so
                                                    // the frame just unlocked now reads 0 and its
                                                    // overlay is hidden on rebind.
                                                    for (int i = 0; i < 10; i++) {
                                                        if (i == 1){
                                                            Boolean value = prefs.getBoolean("frame_oneValue",true);
                                                            Log.e("vlaue","frame_oneValue : "+ value);
                                                            if (value){
                                                                unlockFlags.add(1);
                                                            }else {
                                                                unlockFlags.add(0);
                                                            }
                                                        } else if (i == 4){
                                                            Boolean value = prefs.getBoolean("frame_fourValue",true);
                                                            Log.e("vlaue","frame_fourValue : "+ value);
                                                            if (value){
                                                                unlockFlags.add(1);
                                                            }else {
                                                                unlockFlags.add(0);
                                                            }
                                                        } else if (i == 9){
                                                            Boolean value = prefs.getBoolean("frame_nineValue",true);
                                                            Log.e("vlaue","frame_nineValue : "+ value);
                                                            if (value){
                                                                unlockFlags.add(1);
                                                            }else {
                                                                unlockFlags.add(0);
                                                            }
                                                        } else {
                                                            unlockFlags.add(0);
                                                        }
                                                    }

                                                    // A new list replaces the old one in both the
                                                    // activity and the adapter before the cells rebind.
                                                    LandscapeActivity.this.frameItems = buildFrameItems();
                                                    FrameAdapter.this.updateFrames(LandscapeActivity.this.frameItems);
                                                    frameAdapter.notifyDataSetChanged();

                                                    // Cleared so the next ad starts without an earned
                                                    // reward.
                                                    rewardEarned = false;

                                                    // Puts the unlocked frame straight onto the canvas,
                                                    // so one ad both unlocks and applies it.
                                                    Glide.with(LandscapeActivity.this.getApplicationContext())
                                                            .load(frameItems.get(getPosition()).getDrawableId())
                                                            .placeholder(R.mipmap.ic_launcher)
                                                            .error(R.mipmap.ic_launcher)
                                                            .into(frameImage);

                                                    framesPanelOpen = false;
                                                    framesLayout.setVisibility(View.GONE);
                                                }
                                                else {
                                                    framesPanelOpen = false;
                                                    framesLayout.setVisibility(View.GONE);
                                                }
                                            }

                                            @Override
                                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                                // Called when ad fails to show.
                                                Log.d("LandscapeActivity", "Ad failed to show fullscreen content");
                                                rewardedAd = null;
                                                Toast.makeText(LandscapeActivity.this, "Ad Network issue", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                        // Closes the progress dialog just before the ad appears
                                        // full screen.
                                        if (rewardedAd  != null) {
                                            progressDialog.dismiss();
                                            rewardedAd .show(LandscapeActivity.this, new OnUserEarnedRewardListener() {
                                                @Override
                                                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                                                    Log.d("LandscapeActivity", "The user earned the reward");
                                                    // Only records the reward and confirms it; the
                                                    // unlock itself waits for the dismissal callback
                                                    // above.
                                                    rewardEarned = true;
                                                    Toast.makeText(LandscapeActivity.this, "Frame Unlocked Successfully", Toast.LENGTH_SHORT).show();

                                                }
                                            });
                                        } else {
                                            rewardEarned = false;
                                            progressDialog.dismiss();
                                            Log.d("LandscapeActivity", "The rewarded ad wasn't ready yet");
                                            Toast.makeText(LandscapeActivity.this, "Ad network issue", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                    } else {
                        Toast.makeText(LandscapeActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    // A free frame replaces the canvas overlay at once, then the panel closes and
                    // the cells rebind.
                    Glide.with(LandscapeActivity.this.getApplicationContext())
                            .load(frameItems.get(getPosition()).getDrawableId())
                            .placeholder(R.mipmap.ic_launcher)
                            .error(R.mipmap.ic_launcher)
                            .into(frameImage);
                    framesPanelOpen = false;
                    framesLayout.setVisibility(View.GONE);
                    notifyDataSetChanged();
                }
            }
        }

    }


}
