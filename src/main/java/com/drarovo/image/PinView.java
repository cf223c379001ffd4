/*
 * Zoomable image view that, in CLICK mode, draws pin bitmaps at source-image coordinates and hands
 * touches to the base class for pan and zoom. In DRAW mode it captures a drag rectangle instead.
 * Each DRAW gesture updates start and end view coordinates, clamped to the image's on-screen
 * bounds, and onDraw outlines them as a rounded rectangle. On finger lift, a rectangle that is
 * large enough is converted to source coordinates and reported to the OnTagSelected listener.
 * initialise scales the pin bitmap by screen dpi and prepares the outline paint; setModeTagging
 * and setModeClick switch modes, the latter also clearing the rectangle.
 */
package com.drarovo.image;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.drarovo.R;
import com.drarovo.ui.tag.fragments.PhotoTagFragment;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.util.ArrayList;
import java.util.List;

public class PinView extends SubsamplingScaleImageView {

    private final Rect mCurrentTagRect = new Rect();
    private final RectF rectRounded = new RectF();
    private final Paint paintOutline = new Paint();
    private PhotoTagFragment.OnTagSelected onTagSelected;
    private Paint imagePaint;

    /**
     * Holds densityDpi, not the density multiplier; sizes divide it by 320 or 620.
     */
    private float density;
    /**
     * startX through endY are view (screen) coordinates of the drag rectangle; all zero means no
     * rectangle.
     */
    private float startX;
    private float startY;
    private float endX;
    private float endY;
    private int pinW;
    private int pinH;
    private Bitmap pin;

    private TouchMode touchmode;
    /**
     * Pins in source-image pixels, so they stay on the same image spot under zoom; null until
     * setPins or insertPin.
     */
    private List<Pin> sPins;

    public enum TouchMode{
        DRAW,CLICK
    }

    public PinView(Context context) {
        // Delegates so both constructors start in CLICK mode and run initialise.
        this(context, null);
    }

    public PinView(Context context, AttributeSet attr) {
        super(context, attr);
        touchmode = TouchMode.CLICK;
        initialise();
    }

    /**
     * Orders the two corners so left is at most right and top at most bottom, whatever the drag
     * direction. Example: start (200,50), end (80,150) hits the first branch and gives
     * (80,50,200,150).
     */
    private void drawTaggingRect(Canvas canvas) {
        if (startX > endX && endY > startY) {
            mCurrentTagRect.set((int) endX, (int) startY, (int) startX, (int) endY);
        } else if (startY > endY && endX > startX) {
            mCurrentTagRect.set((int) startX, (int) endY, (int) endX, (int) startY);
        } else if (startX > endX && startY > endY) {
            mCurrentTagRect.set((int) endX, (int) endY, (int) startX, (int) startY);
        } else {
            mCurrentTagRect.set((int) startX, (int) startY, (int) endX, (int) endY);
        }
        //RectF for rounding edges
        rectRounded.set(mCurrentTagRect);
        //gets rounded rectangle
        canvas.drawRoundRect(rectRounded, 10 *(density/320), 10 *(density/320), paintOutline);
    }

    private void initialise() {
        setDoubleTapZoomStyle(ZOOM_FOCUS_CENTER_IMMEDIATE);
        setZoomEnabled(true);
        setMinimumDpi(50);

        //screen density
        density = getResources().getDisplayMetrics().densityDpi;

        //perform decode and resize to save memory and improve performance.
        Bitmap bb=BitmapFactory.decodeResource(getResources(), R.drawable.tag_pin);

        // Float division since density is a float; example: at 480 dpi a 62 px wide pin becomes 48
        // px.
        pinW =(int)(density/620*(bb.getWidth()));
        pinH = (int)(density/620*(bb.getHeight()));
        bb = Bitmap.createScaledBitmap(bb, pinW,pinH, true);

        pin = Bitmap.createScaledBitmap(bb, pinW, pinH, true);

        new Paint().setAntiAlias(true);

        Paint paintFill = new Paint();
        paintFill.setAntiAlias(false);
        paintFill.setColor(Color.WHITE);
        paintFill.setStyle(Paint.Style.FILL);

        paintOutline.setColor(Color.parseColor("#C0C0C0"));
        // Example: 7.5 px stroke at 480 dpi.
        paintOutline.setStrokeWidth(5 *(density/320));
        paintOutline.setStyle(Paint.Style.STROKE);
    }

    private void resetTag(){
        startX = 0;
        endX = 0;
        startY = 0;
        endY = 0;
        invalidate();
    }


    /**
     * The corners are the on-screen positions of source pixels (1,1) and (width-1,height-1), so
     * every rectangle point is clamped into the displayed image rather than the view edges around
     * it.
     */
    private void showTaggingRect(MotionEvent motionEvent){
        PointF touchPoint = new PointF();

        viewToSourceCoord(motionEvent.getX(), motionEvent.getY());
        PointF topLeftCorner = sourceToViewCoord(1,1);
        PointF bottomRightCorner = sourceToViewCoord(getSWidth()-1, getSHeight()-1);


        touchPoint.set(motionEvent.getX(),motionEvent.getY());
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_UP:
                endX = touchPoint.x;
                endY = touchPoint.y;
                if(endX<topLeftCorner.x){
                    endX=topLeftCorner.x;
                }
                if(endX>bottomRightCorner.x){
                    endX=bottomRightCorner.x;
                }

                if(endY<topLeftCorner.y){
                    endY=topLeftCorner.y;
                }
                if(endY>bottomRightCorner.y){
                    endY=bottomRightCorner.y;
                }
                // Temporary copies leave the stored start untouched; width and height become
                // absolute and the temporaries become the top-left. Example: start (100,200), end
                // (40,260) gives 60 by 60 with top-left (40,200).
                float startXTemp = startX;
                float startYTemp = startY;
                final float width = endX - startXTemp < 0 ? startXTemp - endX : endX - startXTemp;
                if (endX - startXTemp < 0) {
                    startXTemp = endX;
                }

                final float height = endY - startYTemp < 0 ? startYTemp - endY : endY - startYTemp;
                if (endY - startYTemp < 0) {
                    startYTemp = endY;
                }
                //if area is <= 100 it will be very tiny.
                if (width * height > 100) {
                    if (onTagSelected != null){
                        PointF pointFtopLeft = viewToSourceCoord(startXTemp, startYTemp);
                        // Dividing by getScale turns view lengths into source pixels; e.g. 60 view
                        // px at scale 2 is 30 source px.
                        PointF pointFbottomRight = new PointF(width / getScale(), height / getScale());
                        onTagSelected.onTagSelected(new Point((int) pointFtopLeft.x, (int) pointFtopLeft.y), pointFbottomRight.x, pointFbottomRight.y);
                    }
                    // The rectangle stays visible after being reported until clearRect or
                    // setModeClick resets it.
                    invalidate();
                } else {
                    clearRect();
                }
                break;
            // Start and end begin together. The start point is clamped into the image corners.
            case MotionEvent.ACTION_DOWN:
                endX = touchPoint.x;
                endY = touchPoint.y;

                startX = touchPoint.x;
                startY = touchPoint.y;
                // Start and end are clamped together, so the rectangle begins empty at the clamped
                // point.
                if(startX<topLeftCorner.x){
                    startX=topLeftCorner.x;
                    endX=topLeftCorner.x;
                }
                if(startX>bottomRightCorner.x){
                    startX=bottomRightCorner.x;
                    endX=bottomRightCorner.x;
                }

                if(startY<topLeftCorner.y){
                    startY=topLeftCorner.y;
                    endY=topLeftCorner.y;
                }
                if(startY>bottomRightCorner.y){
                    startY=bottomRightCorner.y;
                    endY=bottomRightCorner.y;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                endX = touchPoint.x;
                endY = touchPoint.y;
                if(endX<topLeftCorner.x){
                    endX=topLeftCorner.x;
                }
                if(endX>bottomRightCorner.x){
                    endX=bottomRightCorner.x;
                }

                if(endY<topLeftCorner.y){
                    endY=topLeftCorner.y;
                }
                if(endY>bottomRightCorner.y){
                    endY=bottomRightCorner.y;
                }
                // Redraws the rectangle as the finger moves.
                invalidate();
                break;
        }
    }

    /**
     * Public so callers can discard the rectangle; also used for drags that are too small.
     */
    public final void clearRect() {
        startX = 0;
        endX = 0;
        startY = 0;
        endY = 0;
        invalidate();
    }

    public int getPinHeight(){ return pinH; }

    public int getPinWidth(){
        return pinW;
    }

    public float getZoomLevel(){
        return this.getScale();
    }

    /**
     * Creates the list on first use, then re-runs initialise before redrawing.
     */
    public void insertPin(int x, int y, String name, String id, String entityObjectId) {
        if(sPins !=null){
            sPins.add(new Pin(x, y, name, id, entityObjectId));
        }else{
            sPins = new ArrayList<>();
            sPins.add(new Pin(x, y, name, id, entityObjectId));
        }

        initialise();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Before the image is ready, nothing is drawn over it.
        if (!isReady()) {
            return;
        }
        // Pins are drawn only in CLICK mode and the rectangle only in DRAW mode, so pins are
        // hidden while tagging.
        if (touchmode == TouchMode.CLICK)
        {
            if(sPins!=null && sPins.size()!=0)
            {
                for(Pin pin: sPins){
                    if(pin != null && this.pin != null) {
                        PointF sPinPoint = new PointF(pin.x, pin.y);
                        PointF vPin = sourceToViewCoord(sPinPoint);
                        // Offsets by half the bitmap size to centre the pin on its point.
                        float vPinLeft = vPin.x - (this.pin.getWidth()/2);
                        float vPinTop = vPin.y - (this.pin.getHeight()/2);
                        canvas.drawBitmap(this.pin, vPinLeft, vPinTop, imagePaint);
                    }
                }
            } else {
                return;
            }
        }else{
            drawTaggingRect(canvas);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // DRAW mode consumes every event, so the image cannot pan or zoom while a rectangle is
        // drawn.
        if(touchmode == TouchMode.CLICK){
            return super.onTouchEvent(motionEvent);
        }else if(touchmode == TouchMode.DRAW){
            showTaggingRect(motionEvent);
            return true;
        }
        return super.onTouchEvent(motionEvent);
    }

    /**
     * Needs sPins to be non-null when a tag is given; Pin does not override equals, so removal
     * matches by reference.
     */
    public final void removePin(Pin currentTag) {
        if (currentTag != null) {
            sPins.remove(currentTag);
            invalidate();
        }
    }
    /**
     * The rectangle is zeroed before returning to CLICK mode.
     */
    public void setModeClick(){
        this.resetTag();
        touchmode = TouchMode.CLICK;
    }

    /**
     * Redraws at once so the pins disappear and the rectangle state is shown.
     */
    public void setModeTagging(){
        touchmode = TouchMode.DRAW;
        this.invalidate();
    }

    /**
     * Keeps the caller's list itself, so later insertPin calls add to that same list.
     */
    public void setPins(List<Pin> pins) {
        sPins = pins;
        initialise();
        invalidate();
    }

    /**
     * With a null listener, drags are still drawn but never reported.
     */
    public void setTagListener(final PhotoTagFragment.OnTagSelected onTagSelected) {
        this.onTagSelected = onTagSelected;
    }
}
