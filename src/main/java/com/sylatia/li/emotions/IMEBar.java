/*
 * Input bar layout that switches between the soft keyboard and an emoji panel placed inside its
 * fl_content frame, and edits the attached EditText when an emoji is picked. setup must run after
 * the children with ids fl_content and btn_emojis exist, before setEditText and the panel methods.
 * Emoji clicks insert an image span at the cursor. Backspace removes a whole bracketed emoji
 * token, or else a single character.
 */
package com.sylatia.li.emotions;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.landalin.dingdongfm.R;

import droid.juning.li.tools.AppUtils;

public class IMEBar extends LinearLayout implements View.OnClickListener, OnEmojiClickListener {

	private EmojiUtils mEmojiUtils;
	private EditText mEditText;
	private FrameLayout mFrameContent;
	private InputMethodManager mInputMethodManager;
	private View mEmotionSwitchButton;
	private EmojisPanel mEmotionsPanel;

	public IMEBar(Context context) {

		super(context);
	}

	public IMEBar(Context context, AttributeSet attrs) {

		super(context, attrs);
	}

	@SuppressLint("NewApi")
	public IMEBar(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);
	}

	/**
	 * Throws if either required child view is missing. The panel starts hidden, so the first
	 * button press opens it.
	 */
	public void setup() throws RuntimeException {

		mInputMethodManager = (InputMethodManager) getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		mEmojiUtils = EmojiUtils.getInstance(getContext());
		mFrameContent = (FrameLayout) findViewById(R.id.fl_content);
		if (mFrameContent == null)
			throw new RuntimeException(
					"must specify a FrameLayout with id \"fl_content\" for putting content in");
		mEmotionSwitchButton = findViewById(R.id.btn_emojis);
		if (mEmotionSwitchButton == null)
			throw new RuntimeException(
					"must specify a View with id \"btn_emojis\"");
		mEmotionSwitchButton.setOnClickListener(this);
		mEmotionsPanel = new EmojisPanel(getContext());
		mEmotionsPanel.setOnEmotionClickListener(this);
		mEmotionsPanel.setVisibility(View.GONE);
		mFrameContent.addView(mEmotionsPanel);
	}

	/**
	 * A null argument is ignored and keeps any earlier EditText. The click listener lets a tap on
	 * the field close the panel, provided the field's id is et_input.
	 */
	public void setEditText(EditText editText) {

		if (editText != null) {
			mEditText = editText;
			mEditText.setOnClickListener(this);
		}
	}

	public void showEmotionsPanel() {

		mEmotionsPanel.resetToFirstPage();
		AppUtils.setViewVisibility(mEmotionsPanel, View.VISIBLE);
	}

	public boolean isEmotionsPanelShown() {

		return mEmotionsPanel != null
				&& mEmotionsPanel.getVisibility() == View.VISIBLE;
	}

	public void hideEmotionsPanel() {

		AppUtils.setViewVisibility(mEmotionsPanel, View.GONE);
	}

	private void showSoftInput() {

		if (mInputMethodManager != null && mEditText != null) {
			mInputMethodManager.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	private void hideSoftKeyInput() {

		if (mInputMethodManager != null && mEditText != null) {
			mInputMethodManager.hideSoftInputFromWindow(
					mEditText.getApplicationWindowToken(), 0);
		}
	}

	@Override
	public void onClick(View v) {

		// The button toggles: when the panel is shown, it hides the panel and raises the keyboard;
		// otherwise it hides the keyboard and shows the panel.
		switch (v.getId()) {
		case R.id.et_input:
			hideEmotionsPanel();
			break;
		case R.id.btn_emojis:
			if (isEmotionsPanelShown()) {
				hideEmotionsPanel();
				showSoftInput();
			} else {
				hideSoftKeyInput();
				showEmotionsPanel();
			}
			break;
		}
	}

	@Override
	public void onEmotionClick(String emojiFile) {

		if (mEditText != null) {
			if (EmojiUtils.BACKSPACE.equals(emojiFile)) {
				Editable edit = mEditText.getText();
				int position = mEditText.getSelectionStart();
				if (position > 0) {
					// Nothing is deleted when the cursor is at the start.
					char character = edit.charAt(position - 1);
					// Remove a whole "[name]" emoji token in one step
					if (']' == character) {
						String text = edit.toString();
						// For "hi[smile]" with the cursor at 9, '[' is at 2 and no earlier ']'
						// exists (-1), so characters 2 to 9 are deleted. If no unmatched '[' is
						// found, only the ']' is removed.
						int previousStart = text.lastIndexOf('[', position - 2);
						int previousEnd = text.lastIndexOf(']', position - 2);
						if (previousEnd < previousStart) {
							edit.delete(previousStart, position);
							return;
						}
					}
					edit.delete(position - 1, position);
				}
			} else {
				// The clicked file is mapped back to its name, and the name's span is inserted at
				// the selection start.
				String emojiName = mEmojiUtils.getEmojiNameByFile(emojiFile);
				int position = mEditText.getSelectionStart();
				mEditText.getText().insert(
						position,
						mEmojiUtils.getSpannableByEmojiName(getContext(),
								emojiName));
			}
		}
	}
}
