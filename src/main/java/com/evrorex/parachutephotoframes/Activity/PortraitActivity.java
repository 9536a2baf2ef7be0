/*
 * Runs a photo-frame editor: the user's photo sits in a PhotoSortrView under a frame ImageView,
 * stickers and text are added as StickerView children of mainLayout, and the result is saved by
 * taking a snapshot of mainLayout. onCreate reads three lock flags from SharedPreferences into
 * frameUnlocked, builds the frame list from them and sets up a sticker grid and a frame grid, both
 * hidden at first. onClick opens or closes those panels, starts the camera, gallery or text
 * screens, or saves. onActivityResult sends camera shots through CropActivity, loads gallery
 * images into AppState.selectedBitmap, and turns returned text into a sticker. A locked frame is
 * unlocked by watching a rewarded ad; when the ad closes, the flag is rewritten and frameUnlocked,
 * frameItems and the frame adapter are rebuilt, with state shared through static fields here and
 * in AppState.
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
import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.parachutephotoframes.R;
import com.evrorex.parachutephotoframes.Utility.PhotoSortrView;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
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

/**
 * Implements OnClickListener so the five toolbar layouts share one onClick, which tells them apart
 * by comparing the clicked view against each field.
 */
public class PortraitActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Set in onCreate from the display metrics and used by the dialog, both adapters and the image
     * sizes, all as fractions of these numbers; for example, a 1080 by 2160 screen gives an
     * options bar 240 pixels high.
     */
    public static int screenWidth, screenHeight;
    /**
     * Static so the static hidePanels and the inner adapters can reach the editing surface; it
     * points at the views of the most recently created instance.
     */
    public static RelativeLayout mainLayout;
    public static RelativeLayout stickersLayout, framesLayout;
    // Output file for the camera capture
    public static File photoFile;
    RelativeLayout optionsLayout;
    PhotoSortrView photoSortrView;
    ImageView frameView;
    RelativeLayout addImageLayout, addFrameLayout, addTextLayout, addStickersLayout, doneLayout;
    RecyclerView stickersRecyclerView, framesRecyclerView;
    StickerAdapter stickerAdapter;
    FrameAdapter frameAdapter;
    /**
     * Fifty-nine sticker drawables in grid order; StickerAdapter uses the bound position directly
     * as an index into this array.
     */
    int[] stickers = {R.drawable.sticker_1, R.drawable.sticker_2, R.drawable.sticker_3, R.drawable.sticker_4, R.drawable.sticker_5, R.drawable.sticker_6, R.drawable.sticker_7, R.drawable.sticker_8, R.drawable.sticker_9, R.drawable.sticker_10, R.drawable.sticker_11, R.drawable.sticker_12,
            R.drawable.sticker_13, R.drawable.sticker_14, R.drawable.sticker_15, R.drawable.sticker_16, R.drawable.sticker_17, R.drawable.sticker_18, R.drawable.sticker_19, R.drawable.sticker_20,
            R.drawable.sticker_21, R.drawable.sticker_22, R.drawable.sticker_23, R.drawable.sticker_24, R.drawable.sticker_25, R.drawable.sticker_26, R.drawable.sticker_27, R.drawable.sticker_28, R.drawable.sticker_29, R.drawable.sticker_30,
            R.drawable.sticker_31, R.drawable.sticker_32, R.drawable.sticker_33, R.drawable.sticker_34, R.drawable.sticker_35, R.drawable.sticker_36, R.drawable.sticker_37, R.drawable.sticker_38, R.drawable.sticker_39, R.drawable.sticker_40,
            R.drawable.sticker_41, R.drawable.sticker_42, R.drawable.sticker_43, R.drawable.sticker_44, R.drawable.sticker_45, R.drawable.sticker_46, R.drawable.sticker_47, R.drawable.sticker_48, R.drawable.sticker_49, R.drawable.sticker_50,
            R.drawable.sticker_51, R.drawable.sticker_52, R.drawable.sticker_53, R.drawable.sticker_54, R.drawable.sticker_55, R.drawable.sticker_56, R.drawable.sticker_57, R.drawable.sticker_58, R.drawable.sticker_59};
    /**
     * Counter used as the view id of each sticker or text view added to mainLayout; it starts at 0
     * and goes up by one per view, so ids are unique only within this instance.
     */
    int nextViewId = 0;
    /**
     * Records which panel is open so a second tap on the same button hides it; every path that
     * hides a panel also clears its flag, so at most one panel is open at a time.
     */
    boolean framesVisible = false, stickersVisible = false;
    /**
     * Request codes for the camera and gallery; the text screen uses 1 and the crop screen uses
     * 10, and onActivityResult depends on all four being different.
     */
    int cameraRequestCode = 121, galleryRequestCode = 212;
    /**
     * File Uri of photoFile, set in onCreate; it is handed to the camera on older devices, and its
     * path is given to CropActivity after a capture.
     */
    Uri photoUri;
    List<FrameItem2> frameItems;
    // 1 marks a frame that still needs a rewarded ad, 0 a free one
    ArrayList<Integer> frameUnlocked = new ArrayList<>();
    SharedPreferences prefs;
    ProgressDialog progressDialog;
    /**
     * Holds the loaded ad between its load callback and the call to show; it is set back to null
     * when the ad closes or fails.
     */
    private RewardedAd rewardedAd;
    /**
     * Set by the reward callback and read when the ad closes, to decide whether the frame gets
     * unlocked; reset after each unlock.
     */
    boolean rewardEarned = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_portrait);
        // The bar stays hidden; the settings made on it below only take effect if it is shown
        // again.
        getSupportActionBar().hide();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // getMetrics fills displayMetrics with the display size in pixels, which becomes the base
        // for every layout size in this activity.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("Edit Photo");
        getSupportActionBar().setElevation(0);
        // A private preferences file that keeps the unlock flags between launches.
        prefs = getSharedPreferences("com.evrorex.parachutephotoframes", Context.MODE_PRIVATE);
        // Builds exactly ten entries, one for each frame in buildFrameItems. Only indexes 0, 5 and
        // 8 can be locked, and a missing key counts as true, meaning locked (1). On a fresh
        // install the list is therefore [1,0,0,0,0,1,0,0,1,0].
        frameUnlocked.clear();
        for (int i = 0; i < 10; ++i) {
            if (i == 0) {
                Boolean frame_twentyValue = prefs.getBoolean("frame_twentyValue", true);
                Log.e("vlaue", "frame_twentyValue : " + frame_twentyValue);
                if (frame_twentyValue) {
                    frameUnlocked.add(1);
                } else
                    frameUnlocked.add(0);
            } else if (i == 5) {
                Boolean frame_twentyfiveValue = prefs.getBoolean("frame_twentyfiveValue", true);
                Log.e("vlaue", "frame_twentyfiveValue : " + frame_twentyfiveValue);
                if (frame_twentyfiveValue) {
                    frameUnlocked.add(1);
                } else
                    frameUnlocked.add(0);
            } else if (i == 8) {
                Boolean frame_twentyeightValue = prefs.getBoolean("frame_twentyeightValue", true);
                Log.e("vlaue", "frame_twentyeightValue : " + frame_twentyeightValue);
                if (frame_twentyeightValue) {
                    frameUnlocked.add(1);
                } else
                    frameUnlocked.add(0);
            } else {
                frameUnlocked.add(0);
            }
        }
        // Must come after the loop, because buildFrameItems reads frameUnlocked by index.
        frameItems = buildFrameItems();
        optionsLayout = (RelativeLayout) findViewById(R.id.options_lay);
        optionsLayout.getLayoutParams().width = screenWidth;
        // The options bar spans the full width and one ninth of the screen height.
        optionsLayout.getLayoutParams().height = screenHeight / 9;
        mainLayout = (RelativeLayout) findViewById(R.id.main_hold_lay);
        photoSortrView = (PhotoSortrView) findViewById(R.id.photoSortrView);

        frameView = (ImageView) findViewById(R.id.frame);
        // Shows the frame that AppState.selectedFrame picks from AppState.frameIds; the launcher
        // icon appears while loading and if loading fails.
        Glide.with(getApplicationContext()).load(AppState.frameIds[AppState.selectedFrame])
                .placeholder(R.mipmap.ic_launcher)
                .error(R.mipmap.ic_launcher)
                .into(frameView);

        addImageLayout = (RelativeLayout) findViewById(R.id.add_image_lay);
        addImageLayout.setOnClickListener(this);
        addFrameLayout = (RelativeLayout) findViewById(R.id.add_frame_lay);
        addFrameLayout.setOnClickListener(this);
        addTextLayout = (RelativeLayout) findViewById(R.id.add_text_lay);
        addTextLayout.setOnClickListener(this);
        addStickersLayout = (RelativeLayout) findViewById(R.id.add_stickers_lay);
        addStickersLayout.setOnClickListener(this);
        doneLayout = (RelativeLayout) findViewById(R.id.done_lay);
        doneLayout.setOnClickListener(this);
        stickersLayout = (RelativeLayout) findViewById(R.id.stickers_lay);
        // Both panels start hidden, which matches the false values of the visibility flags.
        stickersLayout.setVisibility(View.GONE);
        stickersRecyclerView = (RecyclerView) findViewById(R.id.stickers_recycler_view);
        // Three columns; each cell is sized to screenWidth / 3 in StickerAdapter, so three cells
        // fill the width.
        GridLayoutManager stickerLayoutManager = new GridLayoutManager(getApplicationContext(), 3);
        stickerLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        stickersRecyclerView.setLayoutManager(stickerLayoutManager);
        stickersRecyclerView.setItemAnimator(new DefaultItemAnimator());
        stickerAdapter = new StickerAdapter(getApplicationContext(), stickers);
        stickersRecyclerView.setAdapter(stickerAdapter);
        framesLayout = (RelativeLayout) findViewById(R.id.frames_lay);
        framesLayout.setVisibility(View.GONE);
        framesRecyclerView = (RecyclerView) findViewById(R.id.frames_recycler_view);
        // Two columns; each frame cell is screenWidth / 2 wide, so a row fills the width.
        GridLayoutManager frameLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
        frameLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        framesRecyclerView.setLayoutManager(frameLayoutManager);
        framesRecyclerView.setItemAnimator(new DefaultItemAnimator());
        frameAdapter = new FrameAdapter(getApplicationContext(), frameItems);
        framesRecyclerView.setAdapter(frameAdapter);
        // The capture target sits in the app's own external files directory, and every capture
        // reuses and overwrites the same file.
        photoFile = new File(getExternalFilesDir("GeeksForGeeks"), "frame.jpg");
        photoUri = Uri.fromFile(photoFile);
    }

    /**
     * Closes the editor straight away; anything placed on mainLayout is dropped without being
     * saved.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v == addImageLayout) {
            // Opening the source chooser closes both panels and clears their flags.
            stickersVisible = framesVisible = false;
            framesLayout.setVisibility(View.GONE);
            stickersLayout.setVisibility(View.GONE);
            final Dialog dialog_choose = new Dialog(PortraitActivity.this);
            dialog_choose.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog_choose.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Back and outside taps can't close the dialog; it closes only through the cancel
            // button, camera or gallery.
            dialog_choose.setCancelable(false);
            dialog_choose.setContentView(R.layout.layout_choose_dialog);

            RelativeLayout lay_title = (RelativeLayout) dialog_choose.findViewById(R.id.main_hold_lay);
            // The dialog is five sixths of the screen width and half its height; on a 1080 by 2160
            // screen that is 900 by 1080.
            lay_title.getLayoutParams().width = screenWidth - screenWidth / 6;
            lay_title.getLayoutParams().height = screenHeight / 2;

            RelativeLayout moreapps_title = (RelativeLayout) dialog_choose.findViewById(R.id.moreapps_title_lay);
            moreapps_title.getLayoutParams().width = screenWidth - screenWidth / 6;
            moreapps_title.getLayoutParams().height = screenHeight / 10;
            RelativeLayout lay_cancel = (RelativeLayout) dialog_choose.findViewById(R.id.cancel_lay);
            // The cancel button is a square with sides of screenHeight / 12, so it scales with
            // height and not width.
            lay_cancel.getLayoutParams().width = screenHeight / 12;
            lay_cancel.getLayoutParams().height = screenHeight / 12;
            lay_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog_choose.dismiss();
                }
            });
            RelativeLayout cat_lay = (RelativeLayout) dialog_choose.findViewById(R.id.apps_layout);
            cat_lay.getLayoutParams().width = screenWidth - screenWidth / 6;
            // The list area fills what the title leaves: half the height minus a tenth, for
            // example 1080 - 216 = 864 on a 2160-pixel screen.
            cat_lay.getLayoutParams().height = (screenHeight / 2) - (screenHeight / 10);

            FloatingActionButton fbcamera = (FloatingActionButton) dialog_choose.findViewById(R.id.action_camera);
            FloatingActionButton fbgallery = (FloatingActionButton) dialog_choose.findViewById(R.id.action_gallery);
            fbcamera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    } else {
                        File file = new File(photoUri.getPath());
                        Uri photoURI = FileProvider.getUriForFile(PortraitActivity.this, getPackageName() + ".provider", file);
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    }
                    // Gives the receiving camera app read access to the Uri in the extra.
                    cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // resolveActivity returns null when no app can take pictures; nothing is
                    // started then, but the dialog still closes.
                    if (cameraIntent.resolveActivity(getPackageManager()) != null) {
                        startActivityForResult(cameraIntent, cameraRequestCode);
                    }
                    dialog_choose.dismiss();
                }
            });
            fbgallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picked image's Uri comes back in the result intent's data and is read in
                    // onActivityResult under galleryRequestCode.
                    startActivityForResult(new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI), galleryRequestCode);
                    dialog_choose.dismiss();
                }
            });
            dialog_choose.show();
        } else if (v == addFrameLayout) {
            // Closes the sticker panel first, so the frame toggle can never leave both panels
            // open.
            stickersVisible = false;
            stickersLayout.setVisibility(View.GONE);
            if (framesVisible) {
                framesLayout.setVisibility(View.GONE);
                framesVisible = false;
            } else {
                framesLayout.setVisibility(View.VISIBLE);
                framesVisible = true;
            }
        } else if (v == addTextLayout) {
            stickersVisible = framesVisible = false;
            framesLayout.setVisibility(View.GONE);
            stickersLayout.setVisibility(View.GONE);
            // Request code 1; the entered text comes back under the extra key "TADA".
            Intent i = new Intent(PortraitActivity.this, TextActivity.class);
            startActivityForResult(i, 1);
        } else if (v == addStickersLayout) {
            framesVisible = false;
            framesLayout.setVisibility(View.GONE);
            if (stickersVisible) {
                stickersLayout.setVisibility(View.GONE);
                stickersVisible = false;
            } else {
                stickersLayout.setVisibility(View.VISIBLE);
                stickersVisible = true;
            }

        } else if (v == doneLayout) {
            // saveImage hides the panels and selections itself before taking the snapshot.
            saveImage();
        }
    }

    /**
     * Takes a snapshot of mainLayout and writes it to shared storage, using one of two paths
     * depending on the Android version. On success it records the result in AppState, starts
     * ShareActivity and finishes; on any failure it shows a toast and stays on this screen.
     */
    private void saveImage() {
        // Calls deselect on every StickerView so the snapshot is taken with no sticker in its
        // selected state.
        hidePanels();
        stickersVisible = framesVisible = false;
        framesLayout.setVisibility(View.GONE);
        stickersLayout.setVisibility(View.GONE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {

                mainLayout.setDrawingCacheEnabled(true);
                // The cache is copied into a bitmap this code owns because
                // setDrawingCacheEnabled(false) on the next line destroys the cache; the copy must
                // be made before it.
                Bitmap savedBitmap = mainLayout.getDrawingCache(true).copy(Bitmap.Config.ARGB_8888, true);
                mainLayout.setDrawingCacheEnabled(false);
                // The file name comes from the pattern yyyyMMdd_HHmmss, so two saves within the
                // same second get the same name.
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                ContentValues valuesBmp = new ContentValues();
                valuesBmp.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, timeStamp);
                valuesBmp.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
                // From Android Q on, the image is written through MediaStore: a row is inserted
                // with a relative path of Downloads/app name/save folder/, and the JPEG is
                // streamed at quality 100 to the content Uri it returns.
                valuesBmp.put(MediaStore.MediaColumns.RELATIVE_PATH,
                        Environment.DIRECTORY_DOWNLOADS + "/" + getString(R.string.app_name) + "/" + getString(R.string.save_files_location) + "/");
                Uri uri = getContentResolver().insert(
                        MediaStore.Files.getContentUri("external"), valuesBmp);
                OutputStream out = getContentResolver().openOutputStream(uri);
                try {
                    // compress reports failure by returning false, not by throwing. The stream is
                    // closed first, and a false result is then turned into an IOException so it
                    // ends in the same "Image not saved" toast.
                    boolean written = savedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.close();
                    if (!written) throw new IOException("Image not written");
                } catch (FileNotFoundException fe) {
                    Log.d("error", "File not found: " + fe.getMessage());
                    throw fe;
                } catch (IOException e) {
                    Log.d("error", "Error accessing file: " + e.getMessage());
                    throw e;
                }
                // Turns the content Uri into a file path; both the path and the Uri are left in
                // AppState, where the screen started below can read them.
                String filePath = AppState.getPathFromUri(PortraitActivity.this, uri);
                File f = new File(filePath);
                AppState.savedImagePath = f.getAbsolutePath();
                AppState.savedImageUri = uri;
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this, "Image not saved", Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            // Before Android Q, the PNG is written straight to the public Downloads folder under
            // app name/save folder, creating both directories if they are missing.
            try {
                mainLayout.setDrawingCacheEnabled(true);
                Bitmap savedBitmap = mainLayout.getDrawingCache(true).copy(Bitmap.Config.ARGB_8888, true);
                mainLayout.setDrawingCacheEnabled(false);

                File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
                File parentDir = new File(folder, getString(R.string.app_name));
                if (!parentDir.exists())
                    parentDir.mkdirs();
                File saveDir = new File(parentDir, getString(R.string.save_files_location));
                if (!saveDir.exists())
                    saveDir.mkdirs();
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

                // PNG is lossless, so the quality of 100 passed to compress has no effect on this
                // path.
                File file = new File(saveDir.getAbsolutePath() + File.separator + timeStamp + ".png");
                FileOutputStream fout = new FileOutputStream(file);
                boolean written = savedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
                fout.close();
                if (!written) throw new IOException("Image not written");
                AppState.savedImagePath = file.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "Image not saved", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // Reached only after a successful save, because both catch blocks return.
        startActivity(new Intent(PortraitActivity.this, ShareActivity.class));
        finish();
    }

    /**
     * Static so adapters and sticker click listeners can call it. It hides both panels and
     * deselects every StickerView child of mainLayout, but it doesn't touch the visibility flags,
     * so each caller clears them itself.
     */
    public static void hidePanels() {
        framesLayout.setVisibility(View.GONE);
        stickersLayout.setVisibility(View.GONE);
        for (int i = 0; i < mainLayout.getChildCount(); i++) {
            if (mainLayout.getChildAt(i) instanceof StickerView)
                ((StickerView) mainLayout.getChildAt(i)).deselect();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera wrote its photo to photoFile; that path goes to CropActivity under code 10,
        // and the code-10 branch below then reads AppState.selectedBitmap.
        if (requestCode == cameraRequestCode && resultCode == RESULT_OK) {
            Intent intent = new Intent(PortraitActivity.this, CropActivity.class);
            intent.putExtra("path", photoUri.getPath());
            startActivityForResult(intent, 10);
        } else if (requestCode == galleryRequestCode && resultCode == RESULT_OK) {
            Uri selectedImageUri = data.getData();
            // From Android Q on, the image is decoded through a file descriptor; on older versions
            // it is decoded from a stream. Either way, an IOException returns early and leaves the
            // current bitmap and canvas unchanged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // try-with-resources closes the descriptor after decoding. If opening fails, the
                // canvas is left as it was.
                try (ParcelFileDescriptor parcelFileDescriptor =
                             getContentResolver().openFileDescriptor(selectedImageUri, "r")) {
                    // A null descriptor skips decoding, so AppState.selectedBitmap keeps its
                    // previous value and that older image is added below.
                    if (parcelFileDescriptor != null) {
                        FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                        AppState.selectedBitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor);
                    }
                } catch (IOException e) {
                    // Something went wrong.
                    return;
                }
            } else {
                // try-with-resources closes the stream after decodeStream, whether or not decoding
                // succeeds.
                try (InputStream imageStream = getContentResolver().openInputStream(selectedImageUri)) {
                    AppState.selectedBitmap = BitmapFactory.decodeStream(imageStream);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            }
            // Clearing first keeps only one photo on the canvas; the new image gets a square box
            // of screenWidth by screenWidth.
            photoSortrView.clearImages();
            photoSortrView.addImage(PortraitActivity.this, AppState.selectedBitmap, screenWidth, screenWidth);
        } else if (requestCode == 10) {
            if (AppState.selectedBitmap != null) {
                photoSortrView.clearImages();
                photoSortrView.addImage(PortraitActivity.this, AppState.selectedBitmap, screenWidth, screenWidth);
            }
        }

        // A separate if, not part of the chain above, so the text result is checked on its own; an
        // empty string adds nothing.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (!data.getExtras().getString("TADA").equalsIgnoreCase("")) {
                // Draws the text with the colour and typeface currently held in AppState, then
                // adds it to mainLayout as a StickerView, the same way stickers are added.
                Bitmap bm = createTextBitmap(data.getExtras().getString("TADA"), AppState.textColor, AppState.textTypeface);
                hidePanels();
                // The text sticker gets a box of half the screen width on each side, the same as
                // image stickers.
                View newTextView = new StickerView(getApplicationContext(), bm, screenWidth / 2, screenWidth / 2);
                mainLayout.addView(newTextView);
                newTextView.setId(nextViewId++);
                // Tapping a placed text closes any open panel and clears both flags.
                newTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hidePanels();
                        stickersVisible = framesVisible = false;
                    }
                });
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the images held by PhotoSortrView when the activity is destroyed.
        photoSortrView.clearImages();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Passes the D-pad centre key to PhotoSortrView and returns true to consume it; all
            // other keys go to the default handling.
            case KeyEvent.KEYCODE_DPAD_CENTER:
                photoSortrView.onCenterKey();
                return true;
        }

        return super.onKeyDown(keyCode, event);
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
     * Pairs the ten frame drawables, frame21 to frame30, with the entry at the same index of
     * frameUnlocked. frameUnlocked must therefore hold at least ten entries. The lockable indexes
     * 0, 5 and 8 belong to frame21, frame26 and frame29.
     */
    private List<FrameItem2> buildFrameItems() {
        List<FrameItem2> list = new ArrayList<FrameItem2>();
        list.add(new FrameItem2(R.drawable.frame21, frameUnlocked.get(0)));
        list.add(new FrameItem2(R.drawable.frame22, frameUnlocked.get(1)));
        list.add(new FrameItem2(R.drawable.frame23, frameUnlocked.get(2)));
        list.add(new FrameItem2(R.drawable.frame24, frameUnlocked.get(3)));
        list.add(new FrameItem2(R.drawable.frame25, frameUnlocked.get(4)));
        list.add(new FrameItem2(R.drawable.frame26, frameUnlocked.get(5)));
        list.add(new FrameItem2(R.drawable.frame27, frameUnlocked.get(6)));
        list.add(new FrameItem2(R.drawable.frame28, frameUnlocked.get(7)));
        list.add(new FrameItem2(R.drawable.frame29, frameUnlocked.get(8)));
        list.add(new FrameItem2(R.drawable.frame30, frameUnlocked.get(9)));
        return list;
    }

    // Renders the text on a transparent bitmap with a thin black shadow
    public Bitmap createTextBitmap(String text, int textColor, Typeface typeface) {
        Paint paint = new Paint();
        paint.setTextSize(80.0F);
        paint.setColor(textColor);
        paint.setTypeface(typeface);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setShadowLayer(0.0F, 1.0F, 1.0F, Color.BLACK);
        paint.setAntiAlias(true);
        // ascent() is negative, so the baseline sits that far below the top and the tallest glyph
        // starts at y = 0. If ascent were -74 and descent 20, the height would be 20 + 74 + 30 =
        // 124 pixels.
        float baseline = -paint.ascent();
        // Text is drawn from x = 0, so all 50 pixels of extra width end up to the right of the
        // text.
        int width = (int) (paint.measureText(text) + 50.0F);
        int height = (int) (paint.descent() + baseline + 30.0F);
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawText(text, 0.0F, baseline, paint);
        return image;
    }

    /**
     * Fills the sticker grid with the sticker ids; tapping a cell decodes that drawable and places
     * it on mainLayout as a new StickerView.
     */
    public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {
        Context context;
        int[] stickerIds;

        public StickerAdapter(Context context, int[] stickerIds) {
            this.context = context;
            this.stickerIds = stickerIds;
        }

        @Override
        public void onBindViewHolder(StickerViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            // Each cell is a square with sides of screenWidth / 3, matching the three grid
            // columns.
            holder.cardLayout.getLayoutParams().width = screenWidth / 3;
            holder.cardLayout.getLayoutParams().height = screenWidth / 3;
            holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
            Glide.with(getApplicationContext()).load(stickerIds[position])
                    .placeholder(R.mipmap.ic_launcher)
                    .error(R.mipmap.ic_launcher)
                    .into(holder.image);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Decodes a new full bitmap from the resource on every tap, so each placed
                    // sticker has its own bitmap.
                    Bitmap bm = BitmapFactory.decodeResource(getResources(), stickerIds[position]);
                    hidePanels();
                    StickerView stickerView = new StickerView(getApplicationContext(), bm, screenWidth / 2, screenWidth / 2);
                    mainLayout.addView(stickerView);
                    // The id is set after the view is added, drawing on the same counter used for
                    // text stickers.
                    stickerView.setId(nextViewId++);
                    stickerView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hidePanels();
                            stickersVisible = framesVisible = false;
                        }
                    });
                    // Closes the panel and clears its flag after adding, so the next tap on the
                    // stickers button opens it again.
                    stickersVisible = false;
                    stickersLayout.setVisibility(View.GONE);
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_items, parent, false);
            return new StickerViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // Equal to the length of the stickers array passed in onCreate, which is 59.
            return stickerIds.length;
        }

        public class StickerViewHolder extends RecyclerView.ViewHolder {
            public ImageView image;
            RelativeLayout cardLayout;

            public StickerViewHolder(View view) {
                super(view);
                // Uses the same item layout as the frame grid; only the card and image views are
                // needed here.
                cardLayout = (RelativeLayout) view.findViewById(R.id.cardview1);
                image = (ImageView) view.findViewById(R.id.gridImage);
            }
        }
    }

    /**
     * Fills the frame grid from a list of FrameItem2. Each cell shows an overlay when its frame is
     * locked. A click either applies the frame to frameView or, for a locked frame, runs the
     * rewarded-ad unlock flow.
     */
    public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.FrameViewHolder> {
        Context context;
        private List<FrameItem2> items;

        public FrameAdapter(Context context, List<FrameItem2> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public void onBindViewHolder(final FrameViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            // Frame cells are half the screen wide and half the screen tall.
            holder.cardLayout.getLayoutParams().width = screenWidth / 2;
            holder.cardLayout.getLayoutParams().height = screenHeight / 2;
            // The overlay shows only for lock state 1. Visibility is set in both branches because
            // recycled holders keep what the previous item set.
            if (items.get(position).getLockState() == 0) {
                holder.rewardAdLayout.getLayoutParams().width = screenWidth / 2;
                holder.rewardAdLayout.getLayoutParams().height = screenHeight / 2;
                holder.rewardAdLayout.setVisibility(View.GONE);
            } else {
                holder.rewardAdLayout.getLayoutParams().width = screenWidth / 2;
                holder.rewardAdLayout.getLayoutParams().height = screenHeight / 2;
                holder.rewardAdLayout.setVisibility(View.VISIBLE);
            }
            holder.frameImage.setScaleType(ImageView.ScaleType.FIT_XY);
            Glide.with(getApplicationContext()).load(items.get(position).getDrawableId())
                    .placeholder(R.mipmap.ic_launcher)
                    .error(R.mipmap.ic_launcher)
                    .into(holder.frameImage);
        }

        @Override
        public FrameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_items, parent, false);
            return new FrameViewHolder(view);
        }

        public class FrameViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public ImageView frameImage;
            RelativeLayout cardLayout;
            RelativeLayout rewardAdLayout;

            public FrameViewHolder(View view) {
                super(view);
                cardLayout = (RelativeLayout) view.findViewById(R.id.cardview1);
                frameImage = (ImageView) view.findViewById(R.id.gridImage);
                rewardAdLayout = (RelativeLayout) view.findViewById(R.id.reward_ad_lay);
                // The holder listens to its own item view, so the click handler can use this
                // holder's position.
                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                hidePanels();
                stickersVisible = framesVisible = false;
                // Reads the holder's position at click time to choose between the unlock flow and
                // applying the frame directly.
                if (items.get(getPosition()).getLockState() == 1) {
                    if (AppState.isNetworkAvailable(PortraitActivity.this)) {
                        // The dialog can't be cancelled and stays up until the load callback
                        // closes it, on either success or failure.
                        progressDialog = new ProgressDialog(PortraitActivity.this);
                        progressDialog.setCancelable(false);
                        progressDialog.setMessage("Video Ad Loading ....");
                        progressDialog.show();
                        AdRequest adRequest = new AdRequest.Builder().build();

                        // Loads the ad unit named in the string resource; the callbacks below run
                        // later, after onClick has returned.
                        RewardedAd.load(PortraitActivity.this, getString(R.string.Admob_Rewarded_id),
                                adRequest, new RewardedAdLoadCallback() {
                                    @Override
                                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                        // Handle the error.
                                        Log.d("PortraitActivity", loadAdError.toString());
                                        // On a failed load the ad is cleared, the dialog closed
                                        // and a toast shown; the frame stays locked.
                                        rewardedAd = null;
                                        progressDialog.dismiss();
                                        Toast.makeText(PortraitActivity.this, "Ad failed to load", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onAdLoaded(@NonNull RewardedAd loadedAd) {
                                        rewardedAd = loadedAd;
                                        Log.d("PortraitActivity", "Ad was loaded");
                                        // The full-screen callback is set before show, so closing
                                        // the ad always comes through the unlock logic below.
                                        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                                    @Override
                                                    public void onAdDismissedFullScreenContent() {
                                                        // The unlock happens here, when the ad closes, not
                                                        // in the reward callback: the reward callback only
                                                        // sets rewardEarned, and this method acts on it.
                                                        Log.d("PortraitActivity", "Ad dismissed fullscreen content");
                                                        rewardedAd = null;
                                                        if (rewardEarned) {
                                                            SharedPreferences.Editor edit = prefs.edit();
                                                            // Only positions 0, 5 and 8 have preference keys;
                                                            // writing false to a key stores that frame as
                                                            // unlocked.
                                                            if (getAdapterPosition() == 0) {
                                                                edit.putBoolean("frame_twentyValue", false);
                                                            } else if (getAdapterPosition() == 5) {
                                                                edit.putBoolean("frame_twentyfiveValue", false);
                                                            } else if (getAdapterPosition() == 8) {
                                                                edit.putBoolean("frame_twentyeightValue", false);
                                                            }
                                                            // commit writes synchronously, so the re-read
                                                            // straight after sees the new value.
                                                            edit.commit();
                                                            // Rebuilds the flags from preferences just as
                                                            // onCreate does; unlocking position 5 on a fresh
                                                            // install gives [1,0,0,0,0,0,0,0,1,0].
                                                            frameUnlocked.clear();
                                                            for (int i = 0; i < 10; ++i) {
                                                                if (i == 0) {
                                                                    Boolean frame_twentyValue = prefs.getBoolean("frame_twentyValue", true);
                                                                    Log.e("vlaue", "frame_twentyValue : " + frame_twentyValue);
                                                                    if (frame_twentyValue) {
                                                                        frameUnlocked.add(1);
                                                                    } else
                                                                        frameUnlocked.add(0);
                                                                } else if (i == 5) {
                                                                    Boolean frame_twentyfiveValue = prefs.getBoolean("frame_twentyfiveValue", true);
                                                                    Log.e("vlaue", "frame_fourValue : " + frame_twentyfiveValue);
                                                                    if (frame_twentyfiveValue) {
                                                                        frameUnlocked.add(1);
                                                                    } else
                                                                        frameUnlocked.add(0);
                                                                } else if (i == 8) {
                                                                    Boolean frame_twentyeightValue = prefs.getBoolean("frame_twentyeightValue", true);
                                                                    Log.e("vlaue", "frame_twentyeightValue : " + frame_twentyeightValue);
                                                                    if (frame_twentyeightValue) {
                                                                        frameUnlocked.add(1);
                                                                    } else
                                                                        frameUnlocked.add(0);
                                                                } else {
                                                                    frameUnlocked.add(0);
                                                                }
                                                            }
                                                            // A new list is built and handed to this adapter
                                                            // through updateItems, so the overlays redraw from
                                                            // the new lock states.
                                                            frameItems = buildFrameItems();
                                                            updateItems(frameItems);
                                                            frameAdapter.notifyDataSetChanged();
                                                            // Cleared so the next locked frame needs a new
                                                            // reward.
                                                            rewardEarned = false;
                                                            // Reads from the list just installed and applies the
                                                            // unlocked frame to frameView.
                                                            Glide.with(getApplicationContext()).load(items.get(getPosition()).getDrawableId())
                                                                    .placeholder(R.mipmap.ic_launcher)
                                                                    .error(R.mipmap.ic_launcher)
                                                                    .into(frameView);
                                                            framesVisible = false;
                                                            framesLayout.setVisibility(View.GONE);
                                                        } else {
                                                            // The ad closed without a reward: only the panel is
                                                            // closed, and the frame stays locked.
                                                            framesVisible = false;
                                                            framesLayout.setVisibility(View.GONE);
                                                        }
                                                    }

                                                    @Override
                                                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                                        // Called when ad fails to show.
                                                        Log.d("PortraitActivity", "Ad failed to show fullscreen content");
                                                        // The progress dialog was already closed before
                                                        // show, so this only clears the ad and shows a
                                                        // toast.
                                                        rewardedAd = null;
                                                        Toast.makeText(PortraitActivity.this, "Ad Network issue", Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                        );
                                        // rewardedAd was just assigned from loadedAd. The else
                                        // branch resets the reward flag and reports a network
                                        // problem.
                                        if (rewardedAd != null) {
                                            progressDialog.dismiss();
                                            rewardedAd.show(PortraitActivity.this, new OnUserEarnedRewardListener() {
                                                @Override
                                                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                                                    // Handle the reward.
                                                    Log.d("PortraitActivity", "The user earned the reward");
                                                    // Only marks the reward; the close handler above
                                                    // checks this flag to store the unlock.
                                                    rewardEarned = true;
                                                    Toast.makeText(PortraitActivity.this, "Frame Unlocked Successfully", Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        } else {
                                            rewardEarned = false;
                                            progressDialog.dismiss();
                                            Log.d("PortraitActivity", "The rewarded ad wasn't ready yet");
                                            Toast.makeText(PortraitActivity.this, "Ad network issue", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                        );
                    } else {
                        // With no network no ad is requested, and the frame stays locked.
                        Toast.makeText(PortraitActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A free frame is applied at once and the panel closes; nothing is written to
                    // preferences.
                    Glide.with(getApplicationContext()).load(items.get(getPosition()).getDrawableId())
                            .placeholder(R.mipmap.ic_launcher)
                            .error(R.mipmap.ic_launcher)
                            .into(frameView);
                    framesVisible = false;
                    framesLayout.setVisibility(View.GONE);
                    notifyDataSetChanged();
                }
            }
        }

        /**
         * Replaces the adapter's list reference with the given list and rebinds every cell.
         */
        public void updateItems(List<FrameItem2> newItems) {
            items = newItems;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // Ten for the list from buildFrameItems.
            return items.size();
        }
    }
}
