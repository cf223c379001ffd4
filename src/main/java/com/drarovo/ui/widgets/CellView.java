/*
 * Builds a form row in code: a RelativeLayout with a one-line title, an EditText input below it,
 * an icon on the right and, optionally, a SwitchCompat toggle. Its settings come from constructor
 * arguments or from XML attributes read by setAttrs, and they must be in the fields before init,
 * which reads them to build the children and pick the background. A tap on the cell goes to
 * onClick, which flips the toggle, focuses the input, or forwards to the listener from
 * setOnClickAction, in that order of preference. setEnabled switches between white and gray
 * backgrounds and locks or unlocks the input and the toggle.
 */
package com.drarovo.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.drarovo.R;
import com.drarovo.constants.Constants;
import com.drarovo.sdk.util.LogService;

import java.io.Serializable;

public class CellView extends RelativeLayout implements View.OnClickListener, Serializable, View.OnLongClickListener {

    private static final String TAG = "CellView";
    private static final long serialVersionUID = 1L;
    /**
     * Corner values select the background drawable in init and setCorners. The private
     * CORNERS_ROUNDED (3) is the default for the XML and no-argument constructors.
     */
    public static final int CORNERS_STRAIGHT = 0;
    public static final int CORNERS_TOP_ROUNDED = 1;
    public static final int CORNERS_BOTTOM_ROUNDED = 2;
    /**
     * Within this class only TYPE_EMAIL changes behaviour, by setting an email input type in init.
     * The other values are stored and not read again here.
     */
    public static final int TYPE_CURRENCY = 6;
    public static final int TYPE_TOGGLE = 7;
    public static final int TYPE_BARCODE = 8;
    public static final int TYPE_MEMO = 5;
    public static final int TYPE_URL = 4;
    public static final int TYPE_TEXT = 3;
    public static final int TYPE_LIST = 2;
    public static final int TYPE_EMAIL = 1;
    public static final int TYPE_DATE = 0;
    public EditText editText;
    public ImageView image;
    public boolean modified = false;
    /**
     * Drawable resource most recently applied as the background. It is kept when setCorners gets
     * an unknown corner value.
     */
    private int bg;
    private int bgCornersType;
    private TextView title;
    private SwitchCompat toggle;
    private View.OnClickListener clickListener;
    private float density;
    private View.OnLongClickListener longClickListener;
    /**
     * When isRequired is true at the moment the runnable posted in init runs, the title gets a "*
     * " prefix. setEnabled(false) resets it to false.
     */
    private boolean isRequired, singleLine;
    private String myTitle;
    private int type;
    /**
     * Number of input lines. A value of 1 or less also fixes the input height at 40dp, and
     * anything larger lets it wrap.
     */
    private int lines;
    /**
     * hasToggleButton is read only in init. hasClickableAction is read in init and again in
     * setEnabled(true).
     */
    private boolean hasToggleButton, hasClickableAction;
    private static final int CORNERS_ROUNDED = 3;

    public CellView(Context context, boolean isRequired, int type, int corners) {
        this(context, isRequired, type, corners, false);
    }

    /**
     * Programmatic constructor. No XML is read, so myTitle stays null and the title is empty until
     * setTitle. The fields are assigned before init because init reads them.
     */
    public CellView(Context context, boolean required, int type, int corners, boolean hasToggle) {
        super(context);
        singleLine = true;
        bg = R.drawable.bg_white_normal;
        lines = 1;
        hasToggleButton = hasToggle;
        bgCornersType = corners;
        isRequired = required;
        this.type = type;
        init();
    }

    /**
     * XML constructors set the defaults first, then setAttrs overrides whichever attributes are
     * present, then init builds the views. Swapping the last two steps would build the cell with
     * defaults only.
     */
    public CellView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        bgCornersType = CORNERS_ROUNDED;
        singleLine = true;
        bg = R.drawable.bg_white_normal;
        type = -1;
        lines = 1;
        setAttrs(context, attrs);
        init();
    }

    public CellView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bgCornersType = CORNERS_ROUNDED;
        singleLine = true;
        bg = R.drawable.bg_white_normal;
        type = -1;
        lines = 1;
        setAttrs(context, attrs);
        init();
    }

    public CellView(Context context) {
        super(context);
        bgCornersType = CORNERS_ROUNDED;
        singleLine = true;
        bg = R.drawable.bg_white_normal;
        // A type of -1 matches no TYPE_ constant, so the input stays plain text.
        type = -1;
        lines = 1;
        init();
    }

    private void disableEdittext() {
        editText.setEnabled(false);
        editText.setClickable(false);
        editText.setFocusable(false);
    }

    /**
     * Enables the edittext.
     */
    private void enableEdittext() {
        editText.setEnabled(true);
        editText.setClickable(true);
        editText.setFocusable(true);
        // Set explicitly because setFocusable(false) in disableEdittext also clears touch-mode
        // focusability, and setFocusable(true) does not restore it.
        editText.setFocusableInTouchMode(true);
    }

    /**
     * Builds the cell's title, input, icon and optional toggle, and sets the
     * background.
     */
    private void init() {
        // density converts dp to pixels. At density 2 the 3dp padding is 6px, so the left padding
        // is 30px and the other sides are 6px.
        density = getResources().getDisplayMetrics().density;
        int padding = (int) (3 * density);
        setPadding(padding * 5, padding, padding, padding);
        image = new ImageView(getContext());
        image.setId(R.id.CellIcon);
        image.setClickable(false);
        title = new TextView(getContext());
        title.setId(R.id.CellTitle);
        title.setTextColor(getResources().getColor(R.color.black));
        title.setTextSize(Constants.IS_LARGE ? 16 : 13);
        title.setSingleLine();
        title.setGravity(Gravity.CENTER_VERTICAL);
        if (myTitle != null) {
            title.setText(myTitle);
        }
        editText = new EditText(getContext());
        editText.setId(R.id.CellInput);
        editText.setTextColor(getResources().getColor(R.color.black));
        editText.setTextSize(Constants.IS_LARGE ? 18 : 16);
        editText.setLines(lines);
        editText.setSingleLine(singleLine);
        editText.setEllipsize(TextUtils.TruncateAt.END);
        editText.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        editText.setPadding(0, 0, 0, 0);
        editText.setGravity(Gravity.TOP);
        editText.setTypeface(null, Typeface.BOLD);
        if (type == TYPE_EMAIL) {
            setInputTypeEmail();
        }

        // Toggle cells disable and hide the input. The switch itself is neither clickable nor
        // focusable, so taps on the whole cell reach onClick, which flips it.
        if (hasToggleButton) {
            disableEdittext();
            toggle = new SwitchCompat(getContext());
            toggle.setText("");
            toggle.setTextOn("");
            toggle.setFocusable(false);
            toggle.setTextOff("");
            toggle.setClickable(false);
            LayoutParams params = new LayoutParams((int) (65 * density), (int) (33 * density));
            params.setMargins((int) (5 * density), (int) (5 * density), (int) (15 * density), 0);
            // With a single-line input the switch sits at the right edge, otherwise it is placed
            // under the title.
            if (singleLine) {
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            } else {
                params.addRule(RelativeLayout.BELOW, R.id.CellTitle);
            }
            addView(toggle, params);
            editText.setVisibility(View.GONE);
        }

        // The icon sits at the right, centred vertically. Title and input are placed LEFT_OF its
        // id, so their width stops where the icon starts.
        LayoutParams lp_icon = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp_icon.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp_icon.addRule(RelativeLayout.CENTER_VERTICAL);
        lp_icon.setMargins(0, 0, (int) (6 * density), 0);
        addView(image, lp_icon);

        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 0, (int) (3 * density));
        lp.addRule(RelativeLayout.LEFT_OF, image.getId());
        addView(title, lp);

        int height = LayoutParams.WRAP_CONTENT;
        // lines of 1 or less (including 0) gives a fixed 40dp input. At density 3 that is 120px.
        if (lines <= 1) {
            height = (int) (40 * getResources().getDisplayMetrics().density);
        }
        LayoutParams lp1 = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        lp1.addRule(RelativeLayout.BELOW, R.id.CellTitle);
        lp1.addRule(RelativeLayout.LEFT_OF, image.getId());
        addView(editText, lp1);
        setOnClickListener(this);
        // init always uses the white drawables, whatever the enabled state. The gray ones appear
        // only through setCorners. An unknown corner value keeps the white normal default set in
        // the constructor.
        switch (bgCornersType) {
            case CellView.CORNERS_STRAIGHT:
                bg = R.drawable.bg_white_normal;
                break;
            case CellView.CORNERS_TOP_ROUNDED:
                bg = R.drawable.bg_white_top_rounded;
                break;
            case CellView.CORNERS_BOTTOM_ROUNDED:
                bg = R.drawable.bg_white_bottom_rounded;
                break;
            case CellView.CORNERS_ROUNDED:
                bg = R.drawable.bg_white_rounded;
                break;

        }
        setBackgroundResource(bg);
        // The clickable attribute turns the input into a click target that forwards to onClick and
        // shows a chevron icon.
        if (hasClickableAction) {
            setClickable();
        }

        // Posted so that it runs after construction, once callers have applied setTitle or
        // setRequired in the same pass. A title set later replaces the text without the asterisk,
        // and a required flag set later adds none.
        post(new Runnable() {
            @Override
            public void run() {
                if (isRequired) {
                    title.setText("* " + title.getText().toString());
                }
            }
        });
    }

    private void setAttrs(Context c, AttributeSet attrs) {
        // getIndexCount covers only the attributes present in the XML, so each field keeps its
        // constructor default unless the attribute is given. The TypedArray is recycled at the
        // end.
        TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.CellViewAttributes);
        int N = a.getIndexCount();
        for (int i = 0; i < N; ++i) {
            int attr = a.getIndex(i);
            switch (attr) {
                case R.styleable.CellViewAttributes_cellCorners:
                    bgCornersType = a.getInteger(attr, CORNERS_STRAIGHT);
                    break;
                case R.styleable.CellViewAttributes_cellTitle:
                    myTitle = a.getString(attr);
                    break;
                case R.styleable.CellViewAttributes_cellRequired:
                    isRequired = a.getBoolean(attr, false);
                    break;
                case R.styleable.CellViewAttributes_cellToggle:
                    hasToggleButton = a.getBoolean(attr, false);
                    break;
                case R.styleable.CellViewAttributes_cellClickable:
                    hasClickableAction = a.getBoolean(attr, false);
                    break;
                case R.styleable.CellViewAttributes_cellType:
                    type = a.getInteger(attr, TYPE_DATE);
                    break;
                case R.styleable.CellViewAttributes_cellLines:
                    lines = a.getInteger(attr, 1);
                    break;
                case R.styleable.CellViewAttributes_cellSingleLine:
                    singleLine = a.getBoolean(attr, true);
                    break;

            }
        }
        a.recycle();
    }

    /**
     * When the text input is set to be of single line, this method can be
     * called to align the toggle button to the right of the cell
     */
    public final void alignToggleBtnRight() {
        // No-op for cells built without a toggle.
        if (toggle != null) {
            LayoutParams params = (LayoutParams) toggle.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
    }

    /**
     * Returns the background corners type.
     */
    public final int getBgCorners() {
        return bgCornersType;
    }

    public final EditText getInput() {
        return editText;
    }

    /**
     * Parses the input as a number; null when empty or not a number.
     */
    public final Double getIntValue() {
        // Returns the input parsed as a Double: "12.5" gives 12.5, and "" gives null without
        // logging. For "abc" the NumberFormatException is logged and null is returned.
        String val = editText.getText().toString();
        if (val != null && val.length() > 0) {
            try {
                return Double.parseDouble(val);
            } catch (Exception e) {
                LogService.err("", e.getMessage(), e);
            }
        }
        return null;
    }

    public final String getTitle() {
        return title.getText().toString();
    }

    public final TextView getTitleTextview() {
        return title;
    }

    /**
     * Returns the input text.
     */
    public final String getValue() {
        return editText.getText().toString();
    }

    /**
     * Sets whether the cell has a clickable action.
     */
    public final void hasAction(boolean b) {
        hasClickableAction = b;
    }

    /**
     * Hides the cell's icon.
     */
    public void hideImage() {
        image.setVisibility(View.GONE);
    }

    /**
     * Is the toggle on or not
     */
    public final boolean isChecked() {
        // Valid only on cells built with a toggle. Otherwise toggle is null.
        return toggle.isChecked();
    }

    /**
     * Whether the cell is required.
     */
    public final boolean isRequired() {
        return isRequired;
    }

    /**
     * Click listener
     */
    @Override
    public void onClick(View v) {
        // Order of preference: an enabled toggle flips; otherwise the input takes focus if it is
        // focusable and not already focused; otherwise the click is forwarded. Because
        // setClickable makes the input non-focusable, taps on such cells reach the listener. When
        // the tapped view is the input, the listener receives its parent, the cell.
        if (toggle != null && toggle.isEnabled()) {
            LogService.log(TAG, "toogle : " + toggle.isChecked());
            toggle.toggle();
        } else if (editText != null && !editText.isFocused() && editText.isFocusable()) {
            editText.requestFocus();
        } else if (clickListener != null) {
            clickListener.onClick(v instanceof EditText ? (View) v.getParent() : v);
        }
    }

    /**
     * Long click listener
     */
    @Override
    public boolean onLongClick(View v) {
        // Forwards to the listener from setlongClickAction and returns false, so the long click is
        // not marked as consumed.
        longClickListener.onLongClick(v);
        return false;
    }

    /**
     * Sets the background corners type and updates the background.
     */
    public final void setBgCorners(int corners) {
        // Stores the corner type and reapplies the background, gray if the cell is currently
        // disabled.
        bgCornersType = corners;
        setCorners(corners);
    }

    /**
     * Sets the toggle state.
     */
    public final void setChecked(boolean b) {
        // Like isChecked, this needs a cell built with a toggle.
        toggle.setChecked(b);
    }

    /**
     * The input stays clickable but cannot take focus, and its clicks go to onClick, which then
     * falls through to clickListener.
     */
    public final void setClickable() {
        editText.setClickable(true);
        editText.setFocusable(false);
        editText.setOnClickListener(this);
        image.setImageResource(R.drawable.ic_chevron_right_grey600_36dp);
    }

    /**
     * Reads isEnabled() to choose white or gray, but does not store the corner type. An unknown
     * value reapplies the current bg.
     */
    public void setCorners(int corners) {
        switch (corners) {
            case CORNERS_STRAIGHT:
                bg = isEnabled() ? R.drawable.bg_white_normal : R.drawable.bg_gray_normal;
                break;
            case CORNERS_TOP_ROUNDED:
                bg = isEnabled() ? R.drawable.bg_white_top_rounded : R.drawable.bg_gray_top_rounded;
                break;
            case CORNERS_BOTTOM_ROUNDED:
                bg = isEnabled() ? R.drawable.bg_white_bottom_rounded : R.drawable.bg_gray_bottom_rounded;
                break;

            case CORNERS_ROUNDED:
                bg = isEnabled() ? R.drawable.bg_white_rounded : R.drawable.bg_gray_rounded;
                break;

        }
        setBackgroundResource(bg);
    }

    @SuppressWarnings("boxing")
    public void setEditable(boolean enabled) {
        // Changes only touch-mode focus. The enabled state and clickability stay as they are.
        editText.setFocusableInTouchMode(enabled);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // super.setEnabled runs first because setCorners reads isEnabled() to choose the gray
        // drawables.
        super.setEnabled(enabled);
        if (!enabled) {
            if (toggle != null) {
                toggle.setClickable(false);
                toggle.setEnabled(false);
            }
            disableEdittext();
            setCorners(bgCornersType);
            // Disabling drops the required flag, and enabling does not restore it.
            isRequired = false;
            image.setVisibility(View.GONE);
        } else {
            enableEdittext();
            // A cell with a click action keeps its input non-focusable after re-enabling, so
            // clicks keep reaching the listener.
            if (clickListener != null || hasClickableAction) {
                editText.setFocusable(false);
            }
            if (toggle != null) {
                toggle.setClickable(true);
                toggle.setEnabled(true);
            }
            setCorners(bgCornersType);
            image.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Set number of lines
     */
    public final void setInputLines(int lines) {
        // Only the EditText's line count changes. Its layout height, fixed at 40dp in init when
        // lines was 1 or less, stays.
        editText.setLines(lines);
    }

    public final void setInputTypeEmail() {
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    }

    public final void setInputTypeNumerical() {
        InputFilter[] filterArray = new InputFilter[1];
        // Replaces any existing filters with a single 15-character cap. setRawInputType changes
        // the keyboard without changing how the text is displayed.
        filterArray[0] = new InputFilter.LengthFilter(15);
        editText.setFilters(filterArray);
        editText.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }

    public final void setInputTypePassword() {
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // The transformation masks the shown characters in addition to the password input type.
        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    public final void setInputTypeText() {
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
    }

    public void setIsBarcode(View.OnClickListener l) {
        image.setOnClickListener(l);
        image.setImageResource(R.drawable.icon_scanner);
        // Shrinks the icon to 25dp by editing the layout params that init set. Taps on the icon go
        // to the given listener, not to onClick.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) image.getLayoutParams();
        layoutParams.width = (int) (25 * density);
        layoutParams.height = (int) (25 * density);

    }

    public final void setLongClickable() {
        editText.setLongClickable(true);
        editText.setOnLongClickListener(this);
    }

    /**
     * Sets 5dp left and right margins.
     */
    public void setMargins() {
        int marg = (int) (5 * density);
        // Replaces the cell's layout params entirely, so any width, height or rules set on them
        // before are dropped.
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(marg, 0, marg, 0);
        setLayoutParams(params);
    }

    /**
     * Set the click action, forwarded from the cell and from the edittext
     */
    public final void setOnClickAction(View.OnClickListener listener) {
        clickListener = listener;
        setClickable();
    }

    /**
     * set padding in dp
     */
    public void setPadding(int padding) {
        // Takes dp: 4 at density 3 gives 12px on every side, replacing the uneven padding set in
        // init.
        padding = (int) (padding * density);
        this.setPadding(padding, padding, padding, padding);
    }

    /**
     * Marks the cell as required.
     */
    public void setReqired(boolean required) {
        isRequired = true;
    }

    /**
     * Affects the asterisk only if called before the runnable posted in init runs.
     */
    public final void setRequired(boolean isRequired) {
        this.isRequired = isRequired;
    }

    public final void setTitle(String title) {
        this.title.setText(title);
    }

    public final void setValue(String value) {
        editText.setText(value);
    }

    public final void setlongClickAction(View.OnLongClickListener listener) {
        // Also makes the input long-clickable and routes its long clicks through onLongClick to
        // this listener.
        longClickListener = listener;
        setLongClickable();
    }
}
