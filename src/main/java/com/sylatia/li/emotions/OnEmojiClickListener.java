package com.sylatia.li.emotions;

/**
 * Receives the file name of the tapped emoji cell.
 */
public interface OnEmojiClickListener {

	void onEmotionClick(String emojiFile);
}
