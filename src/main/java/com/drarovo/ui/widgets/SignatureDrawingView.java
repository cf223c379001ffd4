/*
 * A signature pad. Touch events are stroked as a path onto an off-screen bitmap, and every touched
 * point is also kept in mPoints. onSizeChanged creates that bitmap and its canvas, so touch
 * handling, clearCanvas and onDraw all need the view to be laid out first. saveDrawing writes the
 * view's drawing cache as a PNG to a file from CameraUtil. resizeImage then rewrites that file on
 * a background thread as a 300×200 thumbnail and reports through SaveDrawingListener. setHeight
 * sizes the view from the display width.
 */
package com.drarovo.ui.widgets;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.media.ThumbnailUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.drarovo.R;
import com.drarovo.sdk.util.LogService;
import com.drarovo.utils.CameraUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SignatureDrawingView extends View {

    /**
     * Pen width in pixels.
     */
    private static final int STROKE_WIDTH = 6;
    //drawing path
    private Path mDrawPath;
    //canvas
    private Bitmap mCanvasBitmap;
    /**
     * Finished strokes are drawn onto this canvas, which backs mCanvasBitmap, so they stay visible
     * after mDrawPath is reset.
     */
    private Canvas mDrawCanvas;
    //drawing and canvas paint
    private Paint mDrawPaint, mCanvasPaint;
    private float mBrushSize, mLastBrushSize;
    /**
     * Down and move coordinates in view pixels, in touch order; clearCanvas does not empty it, and
     * getmPoints returns this same list.
     */
    private final List<Pair<Float, Float>> mPoints = new ArrayList<>();

    public SignatureDrawingView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setupDrawing();
    }

    /**
     * A cancelled gesture commits its partial stroke to the bitmap, exactly as a lift does.
     */
    private void onTouchCancel(MotionEvent event) {

        mDrawCanvas.drawPath(mDrawPath, mDrawPaint);
        mDrawPath.reset();

    }

    /**
     * Starts a new subpath at the touch point, so separate strokes are not joined by a line.
     */
    private void onTouchDown(MotionEvent event) {
        float touchX = event.getX();
        float touchY = event.getY();
        mPoints.add(Pair.create(touchX, touchY));

        mDrawPath.moveTo(touchX, touchY);

    }

    /**
     * Only the event's latest position is used, not the batched history samples a move event can
     * carry.
     */
    private void onTouchMove(MotionEvent event) {
        float touchX = event.getX();
        float touchY = event.getY();
        mPoints.add(Pair.create(touchX, touchY));

        mDrawPath.lineTo(touchX, touchY);

    }

    /**
     * Commits the stroke to the bitmap, then resets the path so onDraw does not draw it twice.
     */
    private void onTouchUp(MotionEvent event) {

        mDrawCanvas.drawPath(mDrawPath, mDrawPaint);
        mDrawPath.reset();

    }

    /**
     * Runs on a new thread, so onSuccess and onError arrive on that background thread, not the UI
     * thread. A null thumbnail, for example from a failed decode, is reported through onError.
     */
    private void resizeImage(final File signatureImage, final SaveDrawingListener saveDrawingListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = BitmapFactory.decodeFile(signatureImage.getAbsolutePath());
                // Scales and centre-crops to exactly 300×200; a 900×600 capture, the 3:2 shape
                // setHeight gives, is simply scaled down by a third.
                Bitmap result = ThumbnailUtils.extractThumbnail(bitmap,
                        300,
                        200);
                if (result == null) {
                    saveDrawingListener.onError();
                    return;
                }
                FileOutputStream outputStream = null;
                try {
                    // Overwrites the full-size PNG in place with the thumbnail.
                    outputStream = new FileOutputStream(signatureImage);
                    result.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                } catch (FileNotFoundException e) {
                    LogService.err(getClass().getSimpleName(), e.getMessage(), e);
                    saveDrawingListener.onError();
                    return;
                } finally {
                    closeStream(outputStream);
                }

                if (signatureImage != null) {
                    saveDrawingListener.onSuccess(signatureImage);
                } else {
                    saveDrawingListener.onError();
                }
            }
        }).start();

    }

    /**
     * Tolerates a stream that never opened; close failures are only logged.
     */
    private void closeStream(FileOutputStream outputStream) {
        if (outputStream == null) {
            return;
        }
        try {
            outputStream.close();
        } catch (IOException e) {
            LogService.err(getClass().getSimpleName(), e.getMessage(), e);
        }
    }

    /**
     * Round joins and caps keep stroke corners and ends smooth; the dither flag applies when the
     * bitmap is copied to screen.
     */
    private void setupDrawing() {
        //prepare path and paint for drawing
        mDrawPath = new Path();
        mDrawPaint = new Paint();

        int nBColor = getResources().getColor(R.color.black);
        mDrawPaint.setColor(nBColor);
        mDrawPaint.setAntiAlias(true);
        mDrawPaint.setStrokeWidth(STROKE_WIDTH);
        mDrawPaint.setStyle(Paint.Style.STROKE);
        mDrawPaint.setStrokeJoin(Paint.Join.ROUND);
        mDrawPaint.setStrokeCap(Paint.Cap.ROUND);
        mCanvasPaint = new Paint(Paint.DITHER_FLAG);

    }

    /**
     * Wipes the committed bitmap to transparent; the stroke in progress and mPoints are left as
     * they are.
     */
    public void clearCanvas() {
        mDrawCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        invalidate();
    }

    public List<Pair<Float, Float>> getmPoints() {
        return mPoints;
    }

    /**
     * Draws the committed bitmap first and the stroke in progress on top; the invalidate at the
     * end requests another draw after every frame.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //draw view
        canvas.drawBitmap(mCanvasBitmap, 0, 0, mCanvasPaint);
        canvas.drawPath(mDrawPath, mDrawPaint);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // A new blank bitmap is created on each size change, so strokes drawn before a resize are
        // dropped. ARGB_4444 uses 16 bits per pixel.
        super.onSizeChanged(w, h, oldw, oldh);

        //view given size
        mCanvasBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
        mDrawCanvas = new Canvas(mCanvasBitmap);
    }

    /**
     * Only the primary pointer's coordinates are drawn; actions not listed return false, so the
     * view neither consumes them nor redraws.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        //detect user touch
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(event);
                break;
            case MotionEvent.ACTION_UP:
                onTouchUp(event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP: {
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                onTouchCancel(event);
                break;
            }
            default:
                return false;
        }
        invalidate();

        return true;

    }

    /**
     * Captures the view as rendered, background included, through the drawing cache. If CameraUtil
     * throws or returns null, the listener gets no callback at all.
     */
    public void saveDrawing(Context context, SaveDrawingListener saveDrawingListener) {
        setDrawingCacheEnabled(true);
        File signatureImage;
        try {
            signatureImage = CameraUtil.createSignatureFile(context);
        } catch (Exception e) {
            signatureImage = null;
            LogService.err(getClass().getSimpleName(), e.getMessage(), e);
        }

        if (signatureImage != null) {
            FileOutputStream outputStream = null;
            boolean written = false;
            try {
                outputStream = new FileOutputStream(signatureImage);
                // A false result or a FileNotFoundException leads to onError on the caller's
                // thread.
                written = getDrawingCache().compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            } catch (FileNotFoundException e) {
                LogService.err(getClass().getSimpleName(), e.getMessage(), e);
            } finally {
                closeStream(outputStream);
            }
            
            if (written) {
                // On success the listener is called later, from resizeImage's thread.
                resizeImage(signatureImage, saveDrawingListener);
            } else {
                saveDrawingListener.onError();
            }
        }
        // resizeImage reads the file, not the cache, so the cache is released at once.
        destroyDrawingCache();

    }

    /**
     * Makes the view 90% of the display width at a 3:2 ratio, using integer division: a width of
     * 1080 gives 972 by 648, and 1081 gives 973 by 648. The view must already have layout params.
     */
    public void setHeight(Activity activity) {
        ViewGroup.LayoutParams params = getLayoutParams();
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenWidth = size.x;
        int reducedScreenWidth = screenWidth - screenWidth / 10;
        int reducedScreenHeight = reducedScreenWidth / 3 * 2;
        params.width = reducedScreenWidth;
        params.height = reducedScreenHeight;
        setLayoutParams(params);
    }

    /**
     * onSuccess receives the file after it has been resized.
     */
    public interface SaveDrawingListener {
        void onSuccess(File signatureImage);

        void onError();
    }

}
