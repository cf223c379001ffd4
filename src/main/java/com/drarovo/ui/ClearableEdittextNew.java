/*
 * Wraps an inflated search-bar layout (a text field plus clear, filter and scan buttons) in a
 * frame that sizes itself as a list row 70dp tall. The frame registers itself as the field's text
 * watcher and focus listener. It shows the clear icon only while the field has focus and holds
 * text. It passes each text event on to a single outside watcher, and the clear button empties the
 * field only while its icon is shown.
 */
package com.drarovo.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarovo.R;

public class ClearableEdittextNew extends FrameLayout implements
		TextWatcher, View.OnFocusChangeListener{
	public EditText editText;
	public ImageButton clearEdtBtn;
	public ImageButton filterButton;
	public ImageButton scanButton;
	/**
	 * Mirrors whether the clear icon is shown; the click handler reads it, so it stays correct
	 * only when it is changed through setClearIconVisible.
	 */
	public boolean visible;
	private TextWatcher textWatcher;
	private ListView listview;

	public ClearableEdittextNew(Context context, AttributeSet attrs,
								int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public ClearableEdittextNew(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ClearableEdittextNew(Context context, ListView listview) {
		super(context);
		init(context);
		this.listview=listview;
	}

	private void init(Context context) {
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View view = layoutInflater.inflate(R.layout.clearable_edittext, listview,
				false);
		addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		editText = (EditText) view.findViewById(R.id.Edittext);
		filterButton = (ImageButton) view.findViewById(R.id.SearchFilterBtn);
		clearEdtBtn = (ImageButton) view.findViewById(R.id.ClearText);
		scanButton=(ImageButton)view.findViewById(R.id.SearchBarcodeImgBtn);
		clearEdtBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap while the icon is hidden does nothing, so the empty-looking button cannot
				// wipe the text.
				if (visible)
					editText.setText("");
			}
		});
		editText.addTextChangedListener(this);
		editText.setOnFocusChangeListener(this);
		// Row height is 70dp converted to pixels and truncated: at density 2.0 this gives 140 px,
		// at 1.5 it gives 105 px.
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int pixels = (int) (70*metrics.density);
		// AbsListView params let the frame be handed straight to a list as a row view.
		setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, pixels));
	
}


	private boolean isNotEmpty(CharSequence s) {
		if (s != null && s.length() > 0) {
			return true;
		} else {
			return false;
		}
	}

	private void setClearIconVisible(boolean visible) {
		this.visible = visible;
		// Resource 0 removes the image, so the button stays in place but shows nothing.
		clearEdtBtn
				.setImageResource(visible ? android.R.drawable.presence_offline
						: 0);

	}

	/**
	 * Keeps a single outside watcher: a later call replaces the earlier one, and passing null
	 * stops forwarding. The EditText's own watcher list is not touched, since this frame already
	 * registered itself there in init.
	 */
	public void addTextChangedListener(TextWatcher textWatcher) {
		this.textWatcher = textWatcher;
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (textWatcher != null) {
			textWatcher.afterTextChanged(s);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		if (textWatcher != null) {
			textWatcher.beforeTextChanged(s, start, count, after);
		}
	}

	public void hideScanner(){
		scanButton.setVisibility(GONE);
		// Assumes the clear button's parent is a RelativeLayout, otherwise this cast throws
		// ClassCastException. With the scanner gone, the clear button is pinned to the parent's
		// right edge with a 5dp right margin (10 px at density 2.0).
		RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams)clearEdtBtn.getLayoutParams();
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.setMargins(0, 0, (int)(5*getResources().getDisplayMetrics().density), 0);
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			// On regaining focus the icon follows the current text, so a field that already holds
			// text shows it again.
			setClearIconVisible(isNotEmpty(editText.getText().toString()));
		} else {
			setClearIconVisible(false);
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The icon is updated before forwarding, so the outside watcher already sees the new
		// visible state.
		setClearIconVisible(isNotEmpty(s));
		if (textWatcher != null) {
			textWatcher.onTextChanged(s, start, before, count);
		}
	}

	public void setFilterButtonGone() {
		if(filterButton != null)
			filterButton.setVisibility(View.GONE);
	}

	public void setFilterButtonVisible() {
		if(filterButton != null)
			filterButton.setVisibility(View.VISIBLE);
	}

	public void setOnEditorActionListener(TextView.OnEditorActionListener l) {
		editText.setOnEditorActionListener(l);
	}
	
	public void showScanner(){
		// Only restores visibility; the right alignment and margin that hideScanner gave the clear
		// button stay in place.
		scanButton.setVisibility(View.VISIBLE);
	}

}
