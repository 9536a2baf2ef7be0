package helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

/**
 * A sticker over the photo: its bitmap drawn at the given size. A touch fires its click listener
 * (the editors clear every selection there), then selects it, which shows a border; one finger
 * drags it and two scale it.
 */
@SuppressLint("ViewConstructor")
public class StickerView extends View {
    private final Bitmap bitmap;
    private final int stickerWidth, stickerHeight;
    private final Rect bounds = new Rect();
    private final Paint borderPaint = new Paint();
    private final DragTouchListener dragTouchListener = new DragTouchListener();

    public StickerView(Context context, Bitmap bitmap, int width, int height) {
        super(context);
        this.bitmap = bitmap;
        this.stickerWidth = width;
        this.stickerHeight = height;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(4);
        borderPaint.setColor(Color.WHITE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(stickerWidth, stickerHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        canvas.drawBitmap(bitmap, null, bounds, null);
        if (isSelected()) {
            canvas.drawRect(bounds, borderPaint);
        }
    }

    public void deselect() {
        setSelected(false);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            performClick();
            setSelected(true);
        }
        return dragTouchListener.onTouch(this, event);
    }
}
