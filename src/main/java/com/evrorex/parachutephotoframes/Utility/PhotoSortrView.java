package com.evrorex.parachutephotoframes.Utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import helper.DragTouchListener;

/**
 * The frame editors' photo canvas: the photo sits in the centre at the size it is given; one
 * finger drags it and two zoom it.
 */
public class PhotoSortrView extends FrameLayout {
    private ImageView photo;

    public PhotoSortrView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addImage(Context context, Bitmap bitmap, int width, int height) {
        photo = new ImageView(context);
        photo.setScaleType(ImageView.ScaleType.FIT_XY);
        photo.setImageBitmap(bitmap);
        photo.setOnTouchListener(new DragTouchListener());
        addView(photo, new LayoutParams(width, height, Gravity.CENTER));
    }

    public void clearImages() {
        removeAllViews();
        photo = null;
    }

    /** Puts the photo back in the centre. */
    public void onCenterKey() {
        if (photo != null) {
            photo.setTranslationX(0);
            photo.setTranslationY(0);
        }
    }
}
