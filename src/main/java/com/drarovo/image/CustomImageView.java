package com.drarovo.image;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.PopupWindow;

import androidx.appcompat.widget.AppCompatImageView;

import com.drarovo.R;
import com.drarovo.constants.Constants;
import com.drarovo.sdk.util.LogService;
import com.drarovo.ui.tag.fragments.PhotoTagFragment;
import com.drarovo.utils.DialogFactory;

import java.util.ArrayList;

/**
 * Custom View to retrieve tag information and display tags on an image.
 * <p>
 * You must call two methods before showing this view's tags:
 * 1. {@link #setParent} - so the view knows where to show tagname dialog.
 * 2. {@link #setScale} - so the view can know how to convert image locations to view locations
 *
 */
public class CustomImageView extends AppCompatImageView {
    private static final String TAG = "CustomImageView";
    private final Rect rect = new Rect();
    private final RectF rectRounded = new RectF();
    private final Paint paintOutline = new Paint();
    private final Paint paintPin = new Paint();
    private final ArrayList<Pin> pins = new ArrayList<Pin>();
    private Context ctx;
    private PhotoTagFragment parent;
    private float density;
    /**
     * Defaults to 1, so pins are drawn at raw image coordinates until setScale is called.
     */
    private float scale = 1;
    private float startX;
    private float startY;
    private float endX;
    private float endY;
    private boolean drawRectEnabled = false;
    private boolean touchEnabled = true;
    private Bitmap pinBitmap;

    public CustomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomImageView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Zeroes both corners so the next draw shows a zero-size rectangle at the origin.
     */
    private void clearRect() {
        startX = 0;
        endX = 0;
        startY = 0;
        endY = 0;
        invalidate();
    }

    /**
     * Initializes the current view with appropriate values.
     *
     * @param context the context of the view
     */
    private void init(Context context) {
        this.ctx = context;
        density = getResources().getDisplayMetrics().density;
        //draw border properties
        paintOutline.setColor(Color.parseColor("#C0C0C0"));
        // 2 dp outline, converted to pixels with the display density.
        paintOutline.setStrokeWidth(2 * density);
        paintOutline.setStyle(Paint.Style.STROKE);

        //pin bitmap
        pinBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.tag_pin);
        paintPin.setAntiAlias(true);
        paintPin.setFilterBitmap(true);
        paintPin.setDither(true);
    }

    /**
     * Disables the touch sensitivity of the view
     */
    public final void disableTouch() {
        touchEnabled = false;
    }

    /**
     * Enable the touch sensitivity of the view
     */
    public final void enableTouch() {
        touchEnabled = true;
    }

    /**
     * Retrieves the scale of the image view.
     *
     * @return the scale of the image view.
     */
    public final float getScale() {
        return scale;
    }

    public final void insertPin(int x, int y, String name, String id, String entityObjectId) {
        pins.add(new Pin(x, y, name, id, entityObjectId));
        invalidate();
    }

    /**
     * Gets the state of touch
     *
     * @return returns the touch state of the view
     */
    public final boolean isTouchEnabled() {
        return touchEnabled;
    }

    /** {@inheritDoc} */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //draws all pins centered at the appropriate scaled location.
        for (Pin pin : pins) {
            // Pins hold image coordinates; multiplying by scale gives view coordinates, and
            // subtracting half the bitmap centers it. Example: x=100, scale 1.5, bitmap width 40
            // gives left 130.
            canvas.drawBitmap(pinBitmap, (pin.x * scale - pinBitmap.getWidth() / 2),
                    (pin.y * scale - pinBitmap.getHeight() / 2), paintPin);
        }

        //Draws the rectangle when we tag objects
        if (drawRectEnabled) {
            // Orders the corners so left <= right and top <= bottom for any drag direction.
            // Example: start (200,50), end (100,150) gives rect (100,50,200,150).
            if (startX > endX && endY > startY) {
                rect.set((int) endX, (int) startY, (int) startX, (int) endY);
            } else if (startY > endY && endX > startX) {
                rect.set((int) startX, (int) endY, (int) endX, (int) startY);
            } else if (startX > endX && startY > endY) {
                rect.set((int) endX, (int) endY, (int) startX, (int) startY);
            } else {
                rect.set((int) startX, (int) startY, (int) endX, (int) endY);
            }
            //RectF for rounding edges
            rectRounded.set(rect);
            //gets rounded rectangle
            canvas.drawRoundRect(rectRounded, 5 * density, 5 * density, paintOutline);
        }
    }

    /**
     * Set the tags for the current image view by converting the scaled location of the touch to the appropriate
     * location in the actual image.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Tap handling takes priority; rectangle drawing runs only while touch is disabled and
        // drawRectEnabled is set.
        if (touchEnabled) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                boolean clickingOnCurrentTag = false;
                for (Pin pin : pins) {
                    // Hit test against the pin bitmap's bounds in view coordinates; the first
                    // matching pin wins because of the break.
                    if (event.getX() > pin.x * scale - pinBitmap.getWidth() / 2
                            && event.getX() < (pin.x * scale + pinBitmap.getWidth() / 2)
                            && event.getY() > pin.y * scale - pinBitmap.getHeight() / 2
                            && event.getY() < pin.y * scale + pinBitmap.getHeight() / 2) {
                        clickingOnCurrentTag = true;

                        //shows delete tag dialog
                        float y = ((float) getTop() + pin.y * scale) -
                                (Constants.IS_LARGE ? pinBitmap.getHeight() / 3 : 0);
                        PopupWindow deleteTag = DialogFactory.showDeleteTagAsset(ctx, (int) (pin.x * scale) - pinBitmap.getWidth() / 4,
                                (int) y, pin.name, pin.id);
                        // parent must already be set through setParent, because it is dereferenced
                        // here and for footer toggling.
                        parent.deleteTag(deleteTag, pin);
                        break;
                    }
                }

                if (!clickingOnCurrentTag) {
                    //when user is not currently tagging, allow taps to control actionbar/footer
                    if (parent.getFooterVisibility()) {
                        parent.hideFooter();
                    } else {
                        parent.showFooter();
                    }
                }
            }
            // Returning false on ACTION_DOWN means Android sends the rest of this gesture
            // elsewhere, so tap mode only ever sees the down event.
            return false;
        } else if (drawRectEnabled) { //when the tagging state is true, we draw dialog rect
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    endX = event.getX();
                    endY = event.getY();

                    // Local copies shadow the fields, so normalizing the corners here does not
                    // change the stored drag points that onDraw uses.
                    float startX = this.startX;
                    float startY = this.startY;
                    float endX = this.endX;
                    float endY = this.endY;

                    float w = endX - startX < 0 ? startX - endX : endX - startX;
                    if (endX - startX < 0) {
                        startX = endX;
                    }
                    float h = endY - startY < 0 ? startY - endY : endY - startY;
                    if (endY - startY < 0) {
                        startY = endY;
                    }
                    //if area is <= 100 it will be very tiny.
                    if (w * h > 100) {
                        // Point and size are passed in view coordinates; they are not divided by
                        // scale.
                        parent.setTagName(new Point((int) startX, (int) startY), w, h);
                        invalidate();
                    } else {
                        clearRect();
                    }
                    break;
                // Start and end begin at the same point, so nothing visible is drawn until the
                // finger moves.
                case MotionEvent.ACTION_DOWN:
                    this.endX = event.getX();
                    this.endY = event.getY();

                    this.startX = event.getX();
                    this.startY = event.getY();
                    LogService.log(TAG, "starting point x: " + this.startX + "  y: " + this.startY);
                    break;

                case MotionEvent.ACTION_MOVE:
                    this.endX = event.getX();
                    this.endY = event.getY();

                    // Keeps the dragged corner inside the view bounds while moving.
                    if (this.endY < 1) {
                        this.endY = 0;
                    }
                    if (this.endX < 1) {
                        this.endX = 0;
                    }
                    if (this.endY > this.getHeight()) {
                        this.endY = this.getHeight();
                    }
                    if (this.endX > getWidth()) {
                        this.endX = getWidth();
                    }
                    invalidate();
                    break;
            }
        }
        // Consumes the whole gesture in drawing mode, and also when both touch and drawing are
        // off.
        return true;
    }

    /**
     * Given the a current tag on the image, remove it from the tagging set.
     *
     * @param currentTag the tag to remove from the image
     */
    public final void removePin(Pin currentTag) {
        // Null is ignored. Pin does not override equals, so only the same instance is removed.
        if (currentTag != null) {
            pins.remove(currentTag);
            invalidate();
        }
    }

    /**
     * When we tag an item, we set the rectangle drawing flag to true.
     *
     * @param tagging whether or not the view is tagging.
     */
    public final void setDrawRectEnabled(boolean tagging) {
        this.drawRectEnabled = tagging;
    }

    public final void setParent(PhotoTagFragment parent) {
        this.parent = parent;
    }

    /**
     * Sets the Scale of the image view so we can know the necessary location for drawing the tags.
     *
     * @param scale the scale of the image view
     */
    public final void setScale(float scale) {
        this.scale = scale;
    }
}
