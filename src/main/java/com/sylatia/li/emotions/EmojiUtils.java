/*
 * Loads an asset index of "file,name" pairs into two lookup maps and a sorted file list, shared
 * through one lazily created instance. Other classes use the sorted list to lay out the picker and
 * decode emoji bitmaps from the emojis/ asset folder. Emoji names in text are turned into image
 * spans by getSpannableByEmojiName and convert.
 */
package com.sylatia.li.emotions;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.landalin.dingdongfm.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiUtils {

	public static final String ASSET_EMOJI_FOLDER = "emojis/";

	public static final String ASSET_INDEX_FILE_NAME = "emoji_index";

	public static final String BACKSPACE = "backspace.png";

	private static EmojiUtils mInstance;

	private Context mContext;

	private HashMap<String, String> mName2FileMap = new HashMap<String, String>();

	private HashMap<String, String> mFile2NameMap = new HashMap<String, String>();

	private ArrayList<String> mEmojiFileList = new ArrayList<String>();

	/**
	 * Reading stops at the first empty line or at end of stream, because readLine returns null
	 * there and isEmpty treats null as empty. Lines that don't match the pattern are skipped. A
	 * duplicate name keeps its last file in the name map, while the file list keeps every entry.
	 * If an IOException occurs, whatever was read so far stays in place and the list is left
	 * unsorted.
	 */
	public EmojiUtils(Context context) {

		mContext = context;
		BufferedReader in = null;
		try {
			InputStream is = mContext.getAssets().open(ASSET_INDEX_FILE_NAME);
			in = new BufferedReader(new InputStreamReader(is));
			String line = "";
			// Each index line is "file,name"
			Pattern p = Pattern.compile("(\\S+),(\\S+)");
			mEmojiFileList.clear();
			mName2FileMap.clear();
			mFile2NameMap.clear();
			while (true) {
				line = in.readLine();
				if (TextUtils.isEmpty(line)) {
					break;
				}
				Matcher matcher = p.matcher(line);
				if (matcher.matches() && matcher.groupCount() >= 2) {
					String file = matcher.group(1);
					String name = matcher.group(2);
					mEmojiFileList.add(file);
					mName2FileMap.put(name, file);
					mFile2NameMap.put(file, name);
				}
			}
			// Sorting by file name fixes the order in which emojis appear across pages.
			Collections.sort(mEmojiFileList);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {

				}
			}
			if (mEmojiFileList != null) {
				System.out.println(mEmojiFileList.size() + " emojis cached");
			}
		}
	}

	/**
	 * The first caller's Context is kept for the life of the instance; later calls ignore their
	 * argument.
	 */
	public static EmojiUtils getInstance(Context context) {

		if (mInstance == null) {
			mInstance = new EmojiUtils(context);
		}
		return mInstance;
	}

	public int getCount() {

		return mEmojiFileList.size();
	}

	public List<String> getEmojiNameList() {

		return mEmojiFileList;
	}

	/**
	 * Decodes from the asset folder on every call with no caching, and returns null when the asset
	 * can't be opened or decoded.
	 */
	public Bitmap getBitmapByEmojiFile(String file) {

		Bitmap bitmap = null;
		InputStream inputStream = null;
		try {
			inputStream = mContext.getAssets().open(
					ASSET_EMOJI_FOLDER + file);
			bitmap = BitmapFactory.decodeStream(inputStream);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
				}
			}
		}
		return bitmap;
	}

	public String getEmojiNameByFile(String file) {

		return mFile2NameMap.get(file);
	}

	public String getEmojiFileByName(String emojiName) {

		return mName2FileMap.get(emojiName);
	}

	/**
	 * The span covers the name text itself, so the text underneath still reads as the name, for
	 * example "[smile]". The backspace handling in IMEBar relies on this to delete a whole token.
	 * The drawable is sized to a square of R.dimen.emoji_size.
	 */
	public SpannableString getSpannableByEmojiName(Context context,
			String emojiName) {

		String file = getEmojiFileByName(emojiName);
		Bitmap bitmap = getBitmapByEmojiFile(file);
		SpannableString spannableString = new SpannableString(emojiName);
		Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
		float emojiSize = context.getResources().getDimension(R.dimen.emoji_size);
		drawable.setBounds(0, 0, (int) emojiSize, (int) emojiSize);
		ImageSpan imageSpan = new ImageSpan(drawable);
		spannableString.setSpan(imageSpan, 0, emojiName.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannableString;
	}

	/**
	 * Finds each shortest bracketed run without whitespace, such as "[smile]", and replaces only
	 * names found in the index. A name not in the index stays plain text.
	 */
	public SpannableStringBuilder convert(Context context, CharSequence src) {

		SpannableStringBuilder sb = new SpannableStringBuilder(src);
		Pattern p = Pattern.compile("\\[\\S+?\\]");
		Matcher m = p.matcher(sb);
		int count = 0;
		while (m.find()) {
			int i = m.start();
			String original = m.group();
			String file = getEmojiFileByName(original);
			if (!TextUtils.isEmpty(file)) {
				count++;
				// The replacement has the same text and length as the match, so the matcher's
				// offsets over sb remain valid after each replace.
				sb.replace(i, i + original.length(),
						getSpannableByEmojiName(context, original));
			}
		}
		return sb;
	}
}
