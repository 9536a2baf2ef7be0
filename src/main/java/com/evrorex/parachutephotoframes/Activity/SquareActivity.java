/*
 * Runs a square photo-collage editor in one activity. The user puts a camera or gallery photo
 * under a frame overlay, then adds image stickers and text stickers on top. Frames at positions 2
 * and 7 stay locked until a rewarded ad is watched, and that unlock is kept in SharedPreferences.
 * Done renders the collage area to an image in Downloads and opens the share screen. Screen size,
 * the collage container and both panel layouts are static fields, so clearSelection and both
 * adapters can reach them. onCreate must run before any click, because it assigns those fields,
 * the frame list and the camera target file. Results come back through onActivityResult under four
 * request codes.
 */
package com.evrorex.parachutephotoframes.Activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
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

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;


/**
 * Handles all five toolbar buttons in one listener. onClick compares the clicked view by reference
 * with each stored button field.
 */
public class SquareActivity extends AppCompatActivity implements View.OnClickListener {

    RelativeLayout optionsLayout;
    /**
     * Static, so the static clearSelection and the inner adapters can reach them. Each onCreate
     * overwrites them with the newest activity's views.
     */
    public static RelativeLayout mainHoldLayout,stickersLayout,framesLayout;
    PhotoSortrView photoView;
    ImageView frameImage;
    RelativeLayout addImageButton,addFrameButton,addTextButton,addStickersButton,doneButton;

    RecyclerView stickersRecycler,framesRecycler;
    StickerAdapter stickerAdapter;
    FrameAdapter frameAdapter;
    /**
     * Holds 59 sticker drawables in grid order. StickerAdapter shows them by index, and a tap
     * decodes the entry at the tapped position.
     */
    int stickerIds[] = {R.drawable.sticker_1,R.drawable.sticker_2,R.drawable.sticker_3,R.drawable.sticker_4,
            R.drawable.sticker_5,R.drawable.sticker_6,R.drawable.sticker_7,R.drawable.sticker_8,R.drawable.sticker_9,
            R.drawable.sticker_10,R.drawable.sticker_11,R.drawable.sticker_12,R.drawable.sticker_13,R.drawable.sticker_14,
            R.drawable.sticker_15,R.drawable.sticker_16,R.drawable.sticker_17,R.drawable.sticker_18,R.drawable.sticker_19,
            R.drawable.sticker_20,R.drawable.sticker_21,R.drawable.sticker_22,R.drawable.sticker_23,R.drawable.sticker_24,
            R.drawable.sticker_25,R.drawable.sticker_26,R.drawable.sticker_27,R.drawable.sticker_28,R.drawable.sticker_29,
            R.drawable.sticker_30,R.drawable.sticker_31,R.drawable.sticker_32,R.drawable.sticker_33,R.drawable.sticker_34,
            R.drawable.sticker_35,R.drawable.sticker_36,R.drawable.sticker_37,R.drawable.sticker_38,R.drawable.sticker_39,
            R.drawable.sticker_40,R.drawable.sticker_41,R.drawable.sticker_42,R.drawable.sticker_43,R.drawable.sticker_44,
            R.drawable.sticker_45,R.drawable.sticker_46,R.drawable.sticker_47,R.drawable.sticker_48,R.drawable.sticker_49,
            R.drawable.sticker_50,R.drawable.sticker_51,R.drawable.sticker_52,R.drawable.sticker_53,R.drawable.sticker_54,
            R.drawable.sticker_55,R.drawable.sticker_56,R.drawable.sticker_57,R.drawable.sticker_58,R.drawable.sticker_59};

    ProgressDialog progressDialog;
    /**
     * Track which bottom panel is shown. Opening one panel always closes the other, so at most one
     * is true after a toolbar tap.
     */
    boolean framesPanelOpen = false,stickersPanelOpen = false;
    /**
     * Display size in pixels, read once in onCreate. It drives nearly every layout size: the
     * square collage, grid cells, the dialog and the decoded photo size.
     */
    public static int screenWidth,screenHeight;
    private RewardedAd rewardedAd;
    /**
     * Request codes for onActivityResult. The text screen uses 1 and the crop screen uses 10,
     * written literally, so all four values must stay distinct.
     */
    int cameraRequestCode = 121;
    int galleryRequestCode = 212;
    // 1 marks a frame that is locked until a rewarded ad is watched, 0 an open one
    ArrayList<Integer> unlockFlags = new ArrayList<>();
    SharedPreferences prefs;
    /**
     * Set to true only by the reward listener passed to show(). The dismiss callback reads it and
     * resets it after an unlock.
     */
    boolean rewardEarned = false;

    /**
     * Target file for the camera capture. frameUri wraps it, and its path is passed to the crop
     * screen.
     */
    public static File frameFile;
    Uri frameUri;
    /**
     * Built by buildFrameList from unlockFlags, entry i from flag i. It is rebuilt after every
     * rewarded unlock.
     */
    List<FrameItem2> frameList;

    @SuppressLint({"SimpleDateFormat", "ServiceCast"})
    private void saveCollage() {

        clearSelection();
        stickersPanelOpen = false;
        framesPanelOpen = false;
        framesLayout.setVisibility(View.GONE);
        stickersLayout.setVisibility(View.GONE);

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            try {
                // Drawing-cache capture: enabling the cache makes getDrawingCache render the whole
                // container, children included.
                mainHoldLayout.setDrawingCacheEnabled(true);

                Bitmap bitmap = mainHoldLayout.getDrawingCache(true);
                // Copied into a mutable ARGB_8888 bitmap because the cache bitmap is released when
                // the cache is disabled on the next step.
                Bitmap savedBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

                mainHoldLayout.setDrawingCacheEnabled(false);

                File root = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
                File myDir = new File(root, getString(R.string.app_name));
                // If either directory cannot be created, the FileOutputStream below throws and the
                // catch shows the failure toast.
                if (!myDir.exists()) {
                    myDir.mkdirs();
                }
                myDir = new File(myDir, getString(R.string.save_files_location));
                if (!myDir.exists()) {
                    myDir.mkdirs();
                }
                // Names the file after the current time to the second, as yyyyMMdd_HHmmss, which
                // is 15 characters, plus ".png".
                String fdisplay = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                File file = new File(myDir.getAbsolutePath() + File.separator + fdisplay + ".png");
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                // PNG is lossless, so the quality value 100 has no effect here.
                boolean written = savedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                fileOutputStream.close();
                // A false return from compress is turned into an exception, so the catch shows the
                // toast and ShareActivity is not started.
                if (!written) throw new IOException("Image not written");
                // Only the path is stored on this branch. AppState.savedImageUri is set only in
                // the MediaStore branch.
                AppState.savedImagePath = file.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "Image not saved", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        else
        {
            // From Android Q on, the image is written through MediaStore
            try {
                mainHoldLayout.setDrawingCacheEnabled(true);

                Bitmap bitmap = mainHoldLayout.getDrawingCache(true);
                Bitmap savedBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

                mainHoldLayout.setDrawingCacheEnabled(false);
                OutputStream fos;
                String fdisplay = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                ContentResolver resolver = getContentResolver();
                ContentValues contentValues = new ContentValues();
                // The display name is the bare timestamp. The MIME type tells MediaStore this is a
                // JPEG, matching the compress format below.
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fdisplay);
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                // Puts the file in the same Downloads/<app_name>/<save_files_location>/ folder the
                // older branch creates by hand.
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/" + getString(R.string.app_name)+ "/" + getString(R.string.save_files_location) + "/");
                // Inserts a new row in the external Files collection and gets its content Uri,
                // which is then opened for writing.
                Uri imageUri = resolver.insert(MediaStore.Files.getContentUri("external"), contentValues);
                fos = resolver.openOutputStream(imageUri);

                try {
                    // Writes a JPEG at quality 100, unlike the PNG written below Android Q.
                    boolean written = savedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.close();
                    if (!written) throw new IOException("Image not written");
                } catch (FileNotFoundException e) {
                    Log.d("error", "File not found: " + e.getMessage());
                    throw e;
                } catch (IOException e) {
                    Log.d("error", "Error accessing file: " + e.getMessage());
                    throw e;
                }
                // Turns the new content Uri into a file path through AppState. Both the path and
                // the Uri are stored for use after this activity finishes.
                String p = AppState.getPathFromUri(this,imageUri);
                File savedFile = new File(p);
                AppState.savedImagePath = savedFile.getAbsolutePath();
                AppState.savedImageUri = imageUri;
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this, "Image not saved", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // Reached only when saving succeeded. Finishing here means back from the share screen does
        // not return to this editor.
        startActivity(new Intent(this,ShareActivity.class));
        finish();
    }

    @Override
    public void onClick(View v) {

        if(v == addImageButton)
        {
            stickersPanelOpen = false;
            framesPanelOpen = false;
            framesLayout.setVisibility(View.GONE);
            stickersLayout.setVisibility(View.GONE);

            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Not cancelable, so back or an outside tap does nothing. Only the close button or
            // picking camera or gallery dismisses the dialog.
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.layout_choose_dialog);

            RelativeLayout dialog_layout = (RelativeLayout) dialog.findViewById(R.id.main_hold_lay);
            // The dialog is 5/6 of the screen wide and half of it high. For example, a 1080 by
            // 1920 screen gives 900 by 960.
            dialog_layout.getLayoutParams().width = screenWidth-(screenWidth/6);
            dialog_layout.getLayoutParams().height = (screenHeight/2);

            RelativeLayout header_layout = (RelativeLayout) dialog.findViewById(R.id.moreapps_title_lay);
            header_layout.getLayoutParams().width = screenWidth-(screenWidth/6);
            // The header takes a tenth of the screen height. On 1920 that is 192, leaving 960 -
            // 192 = 768 for the apps area below, so the two fill the dialog.
            header_layout.getLayoutParams().height = screenHeight/10;

            final RelativeLayout close_button = (RelativeLayout) dialog.findViewById(R.id.cancel_lay);
            // A square close button with sides of screenHeight/12, for example 160 pixels on a
            // 1920-high screen.
            close_button.getLayoutParams().width = screenHeight/12;
            close_button.getLayoutParams().height = screenHeight/12;

            close_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            RelativeLayout apps_layout = (RelativeLayout) dialog.findViewById(R.id.apps_layout);
            apps_layout.getLayoutParams().width = screenWidth-(screenWidth/6);
            apps_layout.getLayoutParams().height = (screenHeight/2 - screenHeight/10);

            FloatingActionButton actionCamera = (FloatingActionButton) dialog.findViewById(R.id.action_camera);
            FloatingActionButton actionGallery = (FloatingActionButton) dialog.findViewById(R.id.action_gallery);

            actionCamera.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // With EXTRA_OUTPUT set, the camera app writes the full-size photo into
                    // frameFile rather than returning a thumbnail.
                    final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                    {
                        // before API 24 the file Uri can be passed directly
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, frameUri);
                    }
                    else
                    {
                        // from API 24 on the file has to be shared through the FileProvider
                        File photo = new File(frameUri.getPath());
                        // FileProvider.getUriForFile needs the authority of a declared provider.
                        // The one used here is the package name plus ".provider".
                        Uri takenPhotoUri = FileProvider.getUriForFile(SquareActivity.this,
                                SquareActivity.this.getPackageName() + ".provider", photo);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, takenPhotoUri);
                    }
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // The capture activity is started only when some app can handle it. Otherwise
                    // nothing starts, but the dialog is still dismissed.
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivityForResult(intent, cameraRequestCode);
                    }
                    dialog.dismiss();
                }

            });

            actionGallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Picks from the device's external image collection. The chosen Uri comes back
                    // in onActivityResult under galleryRequestCode.
                    Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(galleryIntent, galleryRequestCode);
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
        else if(v == addFrameButton)
        {
            stickersPanelOpen = false;
            stickersLayout.setVisibility(View.GONE);

            // Tapping the frame button a second time closes the panel it opened.
            if(framesPanelOpen) {
                framesLayout.setVisibility(View.GONE);
                framesPanelOpen = false;
            }
            else {
                framesLayout.setVisibility(View.VISIBLE);
                framesPanelOpen = true;
            }
        }
        else if(v == addTextButton)
        {
            stickersPanelOpen = false;
            framesPanelOpen = false;
            framesLayout.setVisibility(View.GONE);
            stickersLayout.setVisibility(View.GONE);
             // Request code 1 sends the text screen's result to the text-sticker branch at the end
             // of onActivityResult.
             startActivityForResult(new Intent(this,TextActivity.class),1);
        }
        else if(v == addStickersButton)
        {
            framesPanelOpen = false;
            framesLayout.setVisibility(View.GONE);

            // Works like the frame toggle: a second tap closes the sticker panel.
            if(stickersPanelOpen) {
                stickersLayout.setVisibility(View.GONE);
                stickersPanelOpen = false;
            }
            else {
                stickersLayout.setVisibility(View.VISIBLE);
                stickersPanelOpen = true;
            }
        }
        else if(v == doneButton)
        {
            saveCollage();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_portrait);

        getSupportActionBar().hide();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // These static sizes are used by the dialog, both adapters, the sticker sizes and the
        // photo placement.
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("Edit Photo");
        getSupportActionBar().setElevation(0);

        prefs = getSharedPreferences("com.evrorex.parachutephotoframes", MODE_PRIVATE);

        // Cleared so the list holds exactly ten flags, with indexes matching the ten entries built
        // in buildFrameList.
        unlockFlags.clear();

            // Only indexes 2 and 7 can be locked, and both read true by default. So on a fresh
            // install the flags are 0,0,1,0,0,0,0,1,0,0, and they stay that way until a reward
            // writes false.
            for(int i = 0 ; i < 10 ; i++)
            {
                if(i == 2)
                {
                    // The key is spelled as it stands and must match the reward write exactly, or
                    // the unlock never persists.
                    Boolean f = prefs.getBoolean("frame_tweleveValue", true);
                    Log.e("vlaue", "frame_tweleveValue : "+f);
                    if(f)
                        unlockFlags.add(1);
                    else
                        unlockFlags.add(0);
                }
                else if(i == 7)
                {
                    // Must match the key written on a reward.
                    Boolean f = prefs.getBoolean("frame_seventeenValue", true);
                    Log.e("vlaue", "frame_seventeenValue : "+f);
                    if(f)
                        unlockFlags.add(1);
                    else
                        unlockFlags.add(0);
                }
                else
                {
                    unlockFlags.add(0);
                }
            }
            // Must follow the loop, because buildFrameList reads unlockFlags by index.
            frameList = buildFrameList();


        optionsLayout = (RelativeLayout)findViewById(R.id.options_lay);
        optionsLayout.getLayoutParams().width = screenWidth;
        // The options bar is a ninth of the screen height, for example 213 on a 1920-high screen.
        optionsLayout.getLayoutParams().height = screenHeight/9;

        mainHoldLayout = findViewById(R.id.main_hold_lay);
        mainHoldLayout.getLayoutParams().width = screenWidth;
        // The collage area is square, screenWidth by screenWidth, and the photo is set to the same
        // size in onActivityResult.
        mainHoldLayout.getLayoutParams().height = screenWidth;

        photoView = findViewById(R.id.photoSortrView);

        frameImage = findViewById(R.id.frame);
        // The first overlay is the drawable at AppState.selectedFrame in AppState.frameIds.
        // Picking from the panel later replaces only the image, not that index. The launcher icon
        // is shown while loading and on error.
        Glide.with(getApplicationContext()).load(AppState.frameIds[AppState.selectedFrame]).
                placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher).into(frameImage);

        addImageButton = findViewById(R.id.add_image_lay);
        addImageButton.setOnClickListener(this);

        addFrameButton = findViewById(R.id.add_frame_lay);
        addFrameButton.setOnClickListener(this);

        addTextButton = findViewById(R.id.add_text_lay);
        addTextButton.setOnClickListener(this);

        addStickersButton = findViewById(R.id.add_stickers_lay);
        addStickersButton.setOnClickListener(this);

        doneButton = findViewById(R.id.done_lay);
        doneButton.setOnClickListener(this);

        stickersLayout = findViewById(R.id.stickers_lay);
        stickersLayout.setVisibility(View.GONE);

        stickersRecycler = (RecyclerView)findViewById(R.id.stickers_recycler_view);
        // Three columns. onBindViewHolder makes each cell screenWidth/3 square, so a row spans the
        // screen width.
        LinearLayoutManager stickerLayoutManager = new GridLayoutManager(getApplicationContext(),3);
        stickerLayoutManager.setOrientation(RecyclerView.VERTICAL);
        stickersRecycler.setLayoutManager(stickerLayoutManager);
        stickersRecycler.setItemAnimator(new DefaultItemAnimator());
        stickerAdapter = new StickerAdapter(getApplicationContext(),stickerIds);
        stickersRecycler.setAdapter(stickerAdapter);

        framesLayout = findViewById(R.id.frames_lay);
        framesLayout.setVisibility(View.GONE);

        framesRecycler = (RecyclerView)findViewById(R.id.frames_recycler_view);
        // Two columns with cells screenWidth/2 square, so two frames fill a row.
        LinearLayoutManager frameLayoutManager = new GridLayoutManager(getApplicationContext(),2);
        frameLayoutManager.setOrientation(RecyclerView.VERTICAL);
        framesRecycler.setLayoutManager(frameLayoutManager);
        framesRecycler.setItemAnimator(new DefaultItemAnimator());
        frameAdapter = new FrameAdapter(getApplicationContext(),frameList);
        framesRecycler.setAdapter(frameAdapter);

        // frameFile and frameUri are assigned at the end of onCreate. The camera action writes to
        // this file, and the crop step receives its path in onActivityResult.
        File dir = getExternalFilesDir("GeeksForGeeks");
        // Only the path is built here. The file itself is written by the camera app.
        frameFile = new File(dir,"frame.jpg");
        frameUri = Uri.fromFile(frameFile);
    }

    /**
     * Pairs frame11 through frame20 with flags 0 to 9. So the lockable indexes 2 and 7 are frame13
     * and frame18. unlockFlags must hold at least ten entries, or get throws
     * IndexOutOfBoundsException.
     */
    private List<FrameItem2> buildFrameList() {

        List<FrameItem2> list = new ArrayList<>();
        list.add(new FrameItem2(R.drawable.frame11,unlockFlags.get(0)));
        list.add(new FrameItem2(R.drawable.frame12,unlockFlags.get(1)));
        list.add(new FrameItem2(R.drawable.frame13,unlockFlags.get(2)));
        list.add(new FrameItem2(R.drawable.frame14,unlockFlags.get(3)));
        list.add(new FrameItem2(R.drawable.frame15,unlockFlags.get(4)));
        list.add(new FrameItem2(R.drawable.frame16,unlockFlags.get(5)));
        list.add(new FrameItem2(R.drawable.frame17,unlockFlags.get(6)));
        list.add(new FrameItem2(R.drawable.frame18,unlockFlags.get(7)));
        list.add(new FrameItem2(R.drawable.frame19,unlockFlags.get(8)));
        list.add(new FrameItem2(R.drawable.frame20,unlockFlags.get(9)));

        return list;

    }


    /**
     * Hides both panels and deselects every StickerView directly inside the collage container;
     * other child types are skipped. It leaves the panel flags alone, so callers reset those
     * themselves. It depends on the static fields set in onCreate.
     */
    public static void clearSelection()
    {
        framesLayout.setVisibility(View.GONE);
        stickersLayout.setVisibility(View.GONE);

        for(int i=0;i<mainHoldLayout.getChildCount();i++)
        {
            if(mainHoldLayout.getChildAt(i) instanceof StickerView)
            {
                ((StickerView)mainHoldLayout.getChildAt(i)).deselect();
            }
        }
    }

    /**
     * Renders one line of text into a bitmap just large enough for it. The baseline sits at
     * -ascent, so the tallest glyphs touch the top edge. The width is the measured text plus 50
     * pixels, and the height is ascent plus descent plus 30. For example, a measured width of 300,
     * ascent -75 and descent 20 give a 350 by 125 bitmap.
     */
    public Bitmap createTextBitmap(String text, int color, Typeface tf) {
        Paint p = new Paint();
        p.setTextSize(80.0f);
        p.setColor(color);
        p.setTypeface(tf);
        p.setTextAlign(Paint.Align.LEFT);
        // A shadow radius of 0 removes the shadow layer, so this call draws no shadow.
        p.setShadowLayer(0.0f, 1.0f, 1.0f, Color.BLACK);
        p.setAntiAlias(true);
        float baseline = -p.ascent();
        int width = (int) (p.measureText(text) + 50.0f);
        int height = (int) (baseline + p.descent() + 30.0f);
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawText(text, 0, baseline, p);
        return image;
    }

    /**
     * Shows frames in a grid, with a reward overlay on the locked ones. A tap either applies the
     * frame to the collage or starts the rewarded-ad unlock for it.
     */
    public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.FrameViewHolder> {

        private List<FrameItem2> frames;
        Context context;

        public FrameAdapter(Context context, List<FrameItem2> s) {
            this.context = context;
            this.frames = s;
        }

        @NonNull
        @Override
        public FrameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recycler_view_items, parent, false);
            return new FrameViewHolder(v);
        }

        @Override
        public void onBindViewHolder(FrameViewHolder holder, @SuppressLint("RecyclerView") int position) {

            holder.cardLayout.getLayoutParams().width = screenWidth/2;
            holder.cardLayout.getLayoutParams().height = screenWidth/2;

            // Visibility is set in both branches because recycled holders may carry the other
            // state from a previous position.
            if(frames.get(position).getLockState() == 0) {
                holder.adLayout.getLayoutParams().width = screenWidth / 2;
                holder.adLayout.getLayoutParams().height = screenHeight / 2;
                holder.adLayout.setVisibility(View.GONE);
            }
            else
            {
                holder.adLayout.getLayoutParams().width = screenWidth / 2;
                holder.adLayout.getLayoutParams().height = screenHeight / 2;
                holder.adLayout.setVisibility(View.VISIBLE);
            }

            holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);

            Glide.with(getApplicationContext()).load(frames.get(position).getDrawableId()).
                    placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher).into(holder.imageView);
        }

        @Override
        public int getItemCount() {
            return frames.size();
        }

        /**
         * Replaces the list reference and redraws every cell. It is used after an unlock, when the
         * lock states change.
         */
        public void setItems(List<FrameItem2> s) {
            frames = s;
            notifyDataSetChanged();
        }

        public class FrameViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public ImageView imageView;
            RelativeLayout cardLayout,adLayout;

            public FrameViewHolder(View itemView) {
                super(itemView);

                cardLayout = itemView.findViewById(R.id.cardview1);

                imageView = (ImageView) itemView.findViewById(R.id.gridImage);
                adLayout = itemView.findViewById(R.id.reward_ad_lay);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {

                clearSelection();
                stickersPanelOpen = framesPanelOpen = false;

                if(frames.get(getPosition()).getLockState() == 1)
                {
                    // Without network there is only a toast. No dialog is shown and no ad request
                    // is made.
                    if (AppState.isNetworkAvailable(SquareActivity.this)) {
                            // Not cancelable. It is dismissed on load failure, just before the ad
                            // is shown, or when the ad is not ready.
                            progressDialog = new ProgressDialog(SquareActivity.this);
                            progressDialog.setCancelable(false);
                            progressDialog.setMessage("Video Ad Loading ....");
                            progressDialog.show();

                            AdRequest adRequest = new AdRequest.Builder().build();

                            // The ad unit id comes from a string resource. The callbacks below run
                            // later, after this click handler has returned.
                            RewardedAd.load(SquareActivity.this, getString(R.string.Admob_Rewarded_id),adRequest, new RewardedAdLoadCallback() {
                                @Override
                                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                    // Handle the error.
                                    Log.d("SquareActivity", loadAdError.toString());
                                    // After a failed load the frame stays locked and the panel
                                    // stays as it is.
                                    rewardedAd = null;
                                    progressDialog.dismiss();
                                    Toast.makeText(SquareActivity.this, "Ad failed to load", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onAdLoaded(@NonNull RewardedAd ad) {
                                    rewardedAd = ad;
                                    Log.d("SquareActivity", "Ad was loaded");

                                    // The dismiss and failure callbacks are attached before the
                                    // content is shown, so both events are handled.
                                    rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                                        @Override
                                        public void onAdDismissedFullScreenContent() {
                                            // Called when ad is dismissed.
                                            // Clear the ad reference.
                                            Log.d("SquareActivity", "Ad dismissed fullscreen content");
                                            rewardedAd = null;

                                            // rewardEarned is set only by the reward callback passed
                                            // to show() and read here when the full-screen content is
                                            // dismissed. If it is still false, the frame stays
                                            // locked and only the panel closes.
                                            if(rewardEarned) {

                                            SharedPreferences.Editor editor = prefs.edit();
                                            // Reads the holder's position when the ad closes. Only
                                            // positions 2 and 7 write a key; any other position
                                            // commits an edit with no changes. For example,
                                            // position 2 stores frame_tweleveValue as false, so
                                            // the rebuild below gives flag 2 the value 0.
                                            if (getAdapterPosition() == 2) {
                                            editor.putBoolean("frame_tweleveValue", false);
                                        }
                                            else if(getAdapterPosition() == 7)
                                            {
                                                editor.putBoolean("frame_seventeenValue", false);
                                            }

                                            // commit stores the value synchronously, so the next
                                            // onCreate reads the unlocked state.
                                            editor.commit();

                                                // Repeats the onCreate flag loop so the lists
                                                // reflect the value just stored.
                                                unlockFlags.clear();

                                            for(int i = 0 ; i < 10 ; i++)
                                            {
                                                if(i == 2)
                                                {
                                                    Boolean f = prefs.getBoolean("frame_tweleveValue", true);
                                                    Log.e("vlaue", "frame_tweleveValue : "+f);
                                                    if(f)
                                                        unlockFlags.add(1);
                                                    else
                                                        unlockFlags.add(0);
                                                }
                                                else if(i == 7)
                                                {
                                                    Boolean f = prefs.getBoolean("frame_seventeenValue", true);
                                                    Log.e("vlaue", "frame_seventeenValue : "+f);
                                                    if(f)
                                                        unlockFlags.add(1);
                                                    else
                                                        unlockFlags.add(0);
                                                }
                                                else
                                                {
                                                    unlockFlags.add(0);
                                                }
                                            }

                                                // The adapter gets the rebuilt list, which now shows
                                                // the frame without its reward overlay.
                                                frameList = buildFrameList();
                                                FrameAdapter.this.setItems(frameList);
                                                frameAdapter.notifyDataSetChanged();

                                                // Reset so a later locked frame needs a fresh
                                                // reward.
                                                rewardEarned = false;
                                                // The overlay is set to the just-unlocked frame,
                                                // read from the adapter's new list.
                                                Glide.with(getApplicationContext()).load(frames.get(getPosition()).getDrawableId()).
                                                        placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher).into(frameImage);
                                                framesPanelOpen = false;
                                                framesLayout.setVisibility(View.GONE);
                                            }
                                            else
                                            {
                                                // No reward was earned: the frame stays locked and
                                                // only the panel closes.
                                                framesPanelOpen = false;
                                                framesLayout.setVisibility(View.GONE);
                                            }
                                        }

                                        @Override
                                        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                            Log.d("SquareActivity", "Ad failed to show fullscreen content");
                                            // The progress dialog was already dismissed before
                                            // show(), so here only the reference is cleared and a
                                            // toast shown.
                                            rewardedAd = null;

                                            Toast.makeText(SquareActivity.this, "Ad Network issue", Toast.LENGTH_SHORT).show();
                                        }
                                    });


                                    if (rewardedAd != null) {

                                        // Dismissed just before show so the progress dialog does
                                        // not stay on screen under the ad.
                                        progressDialog.dismiss();

                                        rewardedAd.show(SquareActivity.this, new OnUserEarnedRewardListener() {
                                            @Override
                                            public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                                                // Handle the reward.
                                                Log.d("SquareActivity", "The user earned the reward");
                                                // Only sets the flag. Storing the unlock and
                                                // rebuilding the list wait for
                                                // onAdDismissedFullScreenContent.
                                                rewardEarned = true;
                                                Toast.makeText(SquareActivity.this, "Frame Unlocked Successfully", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    } else {
                                        rewardEarned = false;
                                        progressDialog.dismiss();
                                        Log.d("SquareActivity", "The rewarded ad wasn't ready yet");
                                        Toast.makeText(SquareActivity.this, "Ad network issue", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });

                        } else {
                            Toast.makeText(SquareActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                        }

                }
                else
                {
                    // Open frame: the collage overlay takes this item's drawable and the panel
                    // closes.
                    Glide.with(getApplicationContext()).load(frames.get(getPosition()).getDrawableId()).
                            placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher).into(frameImage);
                    framesPanelOpen = false;
                    framesLayout.setVisibility(View.GONE);
                    notifyDataSetChanged();
                }
            }
        }

    }

    /**
     * Lists the sticker drawables in a grid. A tap places the chosen sticker as a new StickerView
     * in the collage container.
     */
    public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {


        int stickerIds[];
        Context context;

        public StickerAdapter(Context context, int[] s) {
            this.context = context;
            this.stickerIds = s;
        }

        @NonNull
        @Override
        public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recycler_view_items, parent, false);
            return new StickerViewHolder(v);
        }

        @Override
        public void onBindViewHolder(StickerViewHolder holder, @SuppressLint("RecyclerView") final int position) {

            // Cells are a third of the screen width, for example 360 pixels on a 1080-wide screen.
            holder.cardLayout.getLayoutParams().width = screenWidth/3;
            holder.cardLayout.getLayoutParams().height = screenWidth/3;

            holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);

            Glide.with(getApplicationContext()).load(stickerIds[position]).
                    placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher).into(holder.imageView);

            // A new listener is set on every bind, and it captures the position it was bound for.
            holder.itemView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {

                    // The full drawable is decoded at tap time, not taken from the Glide
                    // thumbnail.
                    Bitmap myBitmap = BitmapFactory.decodeResource(
                            getResources(), stickerIds[position]);

                    clearSelection();

                    // Built with the decoded bitmap and screenWidth/2 for both size arguments. It
                    // is added last, so it draws above the container's earlier children.
                    View sticker = new StickerView(getApplicationContext(), myBitmap, screenWidth/2,screenWidth/2);
                    mainHoldLayout.addView(sticker);
                    // View ids come from one counter shared with the text stickers,
                    // starting at 0 and increasing by one per added view.
                    sticker.setId(viewIdCounter++);
                    // Tapping a placed sticker deselects every sticker and resets both panel
                    // flags.
                    sticker.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clearSelection();
                            stickersPanelOpen = framesPanelOpen = false;
                        }
                    });

                    stickersPanelOpen = false;
                    stickersLayout.setVisibility(View.GONE);
                    StickerAdapter.this.notifyDataSetChanged();

                }});
        }

        @Override
        public int getItemCount() {
            return stickerIds.length;
        }

        public class StickerViewHolder extends RecyclerView.ViewHolder {

            public ImageView imageView;
            RelativeLayout cardLayout;

            public StickerViewHolder(View itemView) {
                super(itemView);

                cardLayout = itemView.findViewById(R.id.cardview1);
                imageView = (ImageView) itemView.findViewById(R.id.gridImage);
            }
        }
    }


    /**
     * Starts at 0 for each activity instance and goes up by one for every image or text sticker
     * added.
     */
    int viewIdCounter = 0;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == cameraRequestCode && resultCode == RESULT_OK) {


            // The crop screen receives the camera file's path under "path". Request 10 below reads
            // AppState.selectedBitmap, so this code expects the crop result to be left there.
            Intent in = new Intent(SquareActivity.this, CropActivity.class);
            in.putExtra("path", frameUri.getPath());
            startActivityForResult(in, 10);

        } else if (requestCode == galleryRequestCode && resultCode == RESULT_OK) {

            Uri uri = data.getData();
            // If the image cannot be opened, the canvas is left as it was. If decoding fails,
            // AppState.selectedBitmap is null, and that value is passed to addImage below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // From Android Q the image is decoded from a read-only file descriptor.
                // try-with-resources closes it on both success and failure.
                try (ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(uri, "r")) {
                    if (parcelFileDescriptor != null) {
                        FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                        AppState.selectedBitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor);
                    }
                } catch (IOException e) {
                    return;
                }
            } else {
                // Before Q the image is decoded from a stream, which try-with-resources also
                // closes.
                try (InputStream inputStream = getContentResolver().openInputStream(uri)) {
                    AppState.selectedBitmap = BitmapFactory.decodeStream(inputStream);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            }

            // The old photo is cleared before adding the new one, so the view holds one photo at
            // screenWidth by screenWidth, the size of the square area.
            photoView.clearImages();

            photoView.addImage(this, AppState.selectedBitmap,screenWidth,screenWidth);
        }

        else if (requestCode == 10 && AppState.selectedBitmap != null)
        {
            photoView.clearImages();

            photoView.addImage(this, AppState.selectedBitmap,screenWidth,screenWidth);
        }



        if (requestCode == 1 && resultCode == RESULT_OK) {

            // The typed text comes back under the extra "TADA". An empty string adds nothing.
            if (!data.getExtras().getString("TADA").equalsIgnoreCase("")) {

                // The text takes its color and typeface from AppState before it is rendered into a
                // bitmap.
                Bitmap myBitmap = createTextBitmap(data.getExtras().getString("TADA"), AppState.textColor, AppState.textTypeface);

                clearSelection();

                View sticker = new StickerView(getApplicationContext(), myBitmap, screenWidth/2,screenWidth/2);
                mainHoldLayout.addView(sticker);
                // Shares viewIdCounter with image stickers, so the ids of image and text stickers
                // never repeat within this activity.
                sticker.setId(viewIdCounter++);
                sticker.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clearSelection();
                        stickersPanelOpen = framesPanelOpen = false;
                    }
                });
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the images held by the photo view when the activity is destroyed.
        photoView.clearImages();
    }

    @Override
    protected void onResume() {


        super.onResume();
    }

    @Override
    protected void onPause() {


        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The D-pad center key goes to the photo view and is consumed. Other keys keep their
        // default handling.
        if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            photoView.onCenterKey();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Back leaves the editor without saving or asking.
        finish();
    }

}
