/*
 * Lets the user pick a rectangle of a photo and keeps that part as the photo being edited.
 * onCreate hands the bitmap to CropView, which fits it once the view has a size, shades everything
 * outside the rectangle and turns touches into corner drags or whole-rectangle moves held inside
 * the photo. The Done listener has CropView map the rectangle from view pixels back to bitmap
 * pixels and cut that region out. It then writes the region to AppState.selectedBitmap and to
 * shared storage through saveCrop, and closes with RESULT_OK. The result intent carries no data:
 * the crop travels through AppState.selectedBitmap, which is also the input.
 */
package com.evrorex.parachutephotoframes.Activity;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.evrorex.parachutephotoframes.R;

import helper.AppState;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The crop screen. It shows the photo named by the "path" extra (a camera file), or else
 * AppState.selectedBitmap, under a crop rectangle that the user moves and resizes. Done puts the
 * crop into AppState.selectedBitmap, stores it in the crop history folder and returns RESULT_OK.
 */
public class CropActivity extends AppCompatActivity {
    CropView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        // With a path, the decoded file replaces whatever AppState.selectedBitmap held; without
        // one, the bitmap already there is shown. If decoding fails the field becomes null and the
        // view draws nothing.
        String path = getIntent().getStringExtra("path");
        if (path != null) {
            AppState.selectedBitmap = BitmapFactory.decodeFile(path);
        }
        cropView = findViewById(R.id.crop_view);
        // The view has no width or height yet inside onCreate, so fitImage returns at once here;
        // onSizeChanged fits the photo once layout gives the view a size.
        cropView.setImageBitmap(AppState.selectedBitmap);
        findViewById(R.id.done_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap cropped = cropView.getCroppedBitmap();
                // getCroppedBitmap gives null when there is no photo or it was never fitted; then
                // selectedBitmap and storage stay as they were, but the screen still returns
                // RESULT_OK.
                if (cropped != null) {
                    AppState.selectedBitmap = cropped;
                    saveCrop(cropped);
                }
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Stored as the editors store a saved picture: a JPEG through MediaStore from Android Q on, a
     * PNG file before, under Download/<app_name>/<crop_files_location>/.
     */
    @SuppressLint("SimpleDateFormat")
    private void saveCrop(Bitmap cropped) {
        // The timestamp is the file name: bare as DISPLAY_NAME on Q, where MIME_TYPE supplies the
        // type, and with a .png suffix before.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        try {
            OutputStream out;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, timeStamp);
                values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/" + getString(R.string.app_name) + "/" + getString(R.string.crop_files_location) + "/");
                // insert adds a MediaStore row under RELATIVE_PATH and returns its Uri; the bytes
                // are then written to that row through the resolver's stream.
                out = getContentResolver().openOutputStream(getContentResolver().insert(MediaStore.Files.getContentUri("external"), values));
                cropped.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } else {
                File appDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), getString(R.string.app_name));
                File cropDir = new File(appDir, getString(R.string.crop_files_location));
                // mkdirs creates both folders in one call and its result is not checked, so a
                // failure surfaces as an IOException from FileOutputStream, handled by the catch
                // below.
                cropDir.mkdirs();
                out = new FileOutputStream(new File(cropDir, timeStamp + ".png"));
                cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            out.close();
        } catch (IOException e) {
            // A failed save only logs; the crop is already in AppState.selectedBitmap and the
            // screen closes as usual.
            e.printStackTrace();
        }
    }

    /**
     * Draws the photo fitted to the view and a crop rectangle over it. A touch near a corner drags
     * that corner; a touch inside the rectangle moves it. The rectangle stays on the photo.
     */
    public static class CropView extends View {
        private Bitmap bitmap;
        /**
         * Where the scaled photo is drawn, in view pixels; empty until fitImage has run with a
         * sized view.
         */
        private final RectF imageRect = new RectF();
        /**
         * The crop in view pixels; every touch change keeps it within imageRect.
         */
        private final RectF cropRect = new RectF();
        private final Paint shadePaint = new Paint();
        private final Paint borderPaint = new Paint();
        /**
         * 24 dp in pixels: how near an edge a touch must land to grab it, and half the smallest
         * crop side.
         */
        private final float handleRadius;
        /**
         * Which edges follow the finger in the current gesture: all four move the rectangle, one
         * horizontal plus one vertical drag a corner, none ignore the gesture.
         */
        private boolean moveLeft, moveTop, moveRight, moveBottom;
        private float lastX, lastY;

        public CropView(Context context, AttributeSet attrs) {
            super(context, attrs);
            handleRadius = 24 * getResources().getDisplayMetrics().density;
            // Alpha 0x99 over black darkens the photo outside the crop at about 60% opacity.
            shadePaint.setColor(0x99000000);
            borderPaint.setColor(Color.WHITE);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(3);
        }

        public void setImageBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            fitImage();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // Refitting on every size change also resets the crop rectangle to its default inset.
            fitImage();
        }

        /** Fits the photo in the centre and sets the crop rectangle an eighth inside its edges. */
        private void fitImage() {
            if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
                return;
            }
            // Uniform scale so the whole photo fits: a 1000x800 view and a 2000x1000 photo give
            // min(0.5, 0.8) = 0.5, so the photo is drawn 1000x500.
            float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
            float width = bitmap.getWidth() * scale, height = bitmap.getHeight() * scale;
            // Centred on both axes; in the example imageRect becomes (0, 150, 1000, 650).
            imageRect.set((getWidth() - width) / 2, (getHeight() - height) / 2, (getWidth() + width) / 2, (getHeight() + height) / 2);
            cropRect.set(imageRect);
            // Insetting by 125 and 62.5 gives a crop of (125, 212.5, 875, 587.5), three quarters
            // of each side.
            cropRect.inset(width / 8, height / 8);
            invalidate();
        }

        /** The part of the photo under the crop rectangle, at the photo's own resolution. */
        public Bitmap getCroppedBitmap() {
            if (bitmap == null || imageRect.isEmpty()) {
                return null;
            }
            // View-to-bitmap factor, valid for both axes because fitImage scaled uniformly; in the
            // example 2000 / 1000 = 2.
            float scale = bitmap.getWidth() / imageRect.width();
            // Offsets from the photo's corner in bitmap pixels: (125 - 0) * 2 = 250 and (212.5 -
            // 150) * 2 = 125; max(0, …) keeps rounding from going past the edge.
            int x = Math.max(0, Math.round((cropRect.left - imageRect.left) * scale));
            int y = Math.max(0, Math.round((cropRect.top - imageRect.top) * scale));
            // Caps keep the region inside the bitmap: min(2000 - 250, 1500) = 1500 and min(1000 -
            // 125, 750) = 750.
            int width = Math.min(bitmap.getWidth() - x, Math.round(cropRect.width() * scale));
            int height = Math.min(bitmap.getHeight() - y, Math.round(cropRect.height() * scale));
            // max(1, …) keeps both sizes positive, as createBitmap requires.
            return Bitmap.createBitmap(bitmap, x, y, Math.max(1, width), Math.max(1, height));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (bitmap == null) {
                return;
            }
            canvas.drawBitmap(bitmap, null, imageRect, null);
            // Full-width bands above and below the crop, then left and right pieces only between
            // its top and bottom, so no area is shaded twice.
            canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, cropRect.top, shadePaint);
            canvas.drawRect(imageRect.left, cropRect.bottom, imageRect.right, imageRect.bottom, shadePaint);
            canvas.drawRect(imageRect.left, cropRect.top, cropRect.left, cropRect.bottom, shadePaint);
            canvas.drawRect(cropRect.right, cropRect.top, imageRect.right, cropRect.bottom, shadePaint);
            canvas.drawRect(cropRect, borderPaint);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX(), y = event.getY();
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                // Left wins over right, and top over bottom, when a narrow rectangle puts both
                // edges in reach, so at most one edge per axis is grabbed.
                boolean nearLeft = Math.abs(x - cropRect.left) < handleRadius;
                boolean nearRight = !nearLeft && Math.abs(x - cropRect.right) < handleRadius;
                boolean nearTop = Math.abs(y - cropRect.top) < handleRadius;
                boolean nearBottom = !nearTop && Math.abs(y - cropRect.bottom) < handleRadius;
                // Only a touch near both a vertical and a horizontal edge counts as a corner; near
                // one edge alone it falls through to move or ignore.
                if ((nearLeft || nearRight) && (nearTop || nearBottom)) {
                    moveLeft = nearLeft;
                    moveRight = nearRight;
                    moveTop = nearTop;
                    moveBottom = nearBottom;
                } else {
                    boolean inside = cropRect.contains(x, y);
                    moveLeft = moveRight = moveTop = moveBottom = inside;
                }
            } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                float minSize = 2 * handleRadius;
                // Left and right are both set only in move mode, since the corner branch never
                // sets them together.
                if (moveLeft && moveRight) {
                    // The step is clamped so the rectangle stops at the photo's edge: with
                    // cropRect.left 125 and imageRect.left 0, a step of -200 becomes max(-125,
                    // -200) = -125.
                    float dx = Math.max(imageRect.left - cropRect.left, Math.min(imageRect.right - cropRect.right, x - lastX));
                    float dy = Math.max(imageRect.top - cropRect.top, Math.min(imageRect.bottom - cropRect.bottom, y - lastY));
                    cropRect.offset(dx, dy);
                } else {
                    // A grabbed edge follows the finger's absolute position, bounded by the
                    // photo's edge and by minSize from the opposite edge.
                    if (moveLeft) cropRect.left = Math.max(imageRect.left, Math.min(cropRect.right - minSize, x));
                    if (moveRight) cropRect.right = Math.min(imageRect.right, Math.max(cropRect.left + minSize, x));
                    if (moveTop) cropRect.top = Math.max(imageRect.top, Math.min(cropRect.bottom - minSize, y));
                    if (moveBottom) cropRect.bottom = Math.min(imageRect.bottom, Math.max(cropRect.top + minSize, y));
                }
                invalidate();
            }
            // Stored on every event, the down included, so the first move step is measured from
            // the touch point.
            lastX = x;
            lastY = y;
            // Returning true keeps the gesture coming to this view, even when the touch missed the
            // rectangle.
            return true;
        }
    }
}
