/*
 * Collects static helpers with no shared state. They compute a bitmap downsampling factor, save
 * bitmaps, copy, filter and sort JSON arrays, format times and weekday names, validate email and
 * mobile strings, and convert screen measurements.
 */
package com.landalin.jntv.tool;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件、图片、JSON 数组和屏幕尺寸的工具方法。
 */
public class FileUtil {

	/** 图片缩放以 720px 为基准宽度 */
	private static final int STAND_WIDTH = 720;

	/**
	 * Accepts a local part of word characters, dots, plus and minus, then "@", then a domain with
	 * at least one dot.
	 */
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	/** 11 位手机号，1 开头，第二位 3-9 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * 按图片较短的一边计算缩放比例：超过 720px 时取整数倍缩小。
	 */
	public static int calculateInSampleSize(Context context, BitmapFactory.Options options) {
		int inSampleSize = 1;
		int width = options.outWidth;
		int height = options.outHeight;
		// The shorter side decides the factor, so a portrait image and a landscape image of the
		// same size scale the same way.
		if (width > height) {
			width = height;
		}
		if (width > STAND_WIDTH) {
			// Integer division: a short side of 1500 gives 2, and 1439 gives 1, so no downsampling
			// happens until the short side reaches 1440.
			inSampleSize = width / STAND_WIDTH;
		}
		return inSampleSize;
	}

	/**
	 * 把图片压缩保存到 path；以 .png 结尾的存为 PNG，其余存为 JPEG。
	 */
	public static void saveFile(Bitmap bm, String path) {
		// The extension check ignores case, so ".PNG" also saves as PNG.
		Bitmap.CompressFormat format = path.toLowerCase(Locale.US).endsWith(".png")
				? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			// Quality 100 applies to JPEG. PNG is lossless and ignores it.
			bm.compress(format, 100, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The stream is closed even if compressing fails. Errors are only logged, and the
			// caller is not told.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 按顺序拼接多个数组，为 null 的数组跳过。
	 */
	public static JSONArray jsonArrayJoin(List<JSONArray> arrays) {
		JSONArray result = new JSONArray();
		for (JSONArray array : arrays) {
			// Null entries in the list are skipped, so they add nothing to the result.
			if (array == null) {
				continue;
			}
			for (int i = 0; i < array.length(); i++) {
				result.put(array.opt(i));
			}
		}
		return result;
	}

	/**
	 * 返回新数组，只保留 key 的值等于 value 的元素。
	 */
	public static JSONArray jsonArrayFilterAny(JSONArray array, String key, String value) {
		JSONArray result = new JSONArray();
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			// Elements that are not objects, or whose key is missing, are left out. A missing key
			// reads as "".
			if (item != null && value.equals(item.optString(key))) {
				result.put(item);
			}
		}
		return result;
	}

	/**
	 * 给每个元素写入 key=value，返回同一个数组。
	 */
	public static JSONArray jsonArraySetSomeField(JSONArray array, String key, String value) {
		// Changes the element objects in place rather than copying them.
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			if (item != null) {
				try {
					item.put(key, value);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return array;
	}

	/**
	 * 从数组中删除第 index 个元素（原地修改）。
	 */
	public static void jsonRemove(int index, JSONArray array) {
		array.remove(index);
	}

	/**
	 * 按 field 排序（字符串比较，见 JsonComparator），返回新数组。
	 */
	public static JSONArray jsonArraySort(JSONArray array, String field, boolean isAsc) {
		// toList drops elements that are not objects, so the sorted result can be shorter than the
		// input.
		List<JSONObject> list = toList(array);
		Collections.sort(list, new JsonComparator(field, isAsc));
		return new JSONArray(list);
	}

	/**
	 * 电台列表的显示顺序：按收听人数 NumberOfListener 从多到少，人数相同的保持原顺序；
	 * 缺少或不是数字的人数按 0 计。返回新数组。
	 */
	public static JSONArray order2PropreOrder(JSONArray array) {
		List<JSONObject> list = toList(array);
		Collections.sort(list, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject lhs, JSONObject rhs) {
				long l = lhs.optLong("NumberOfListener", 0);
				long r = rhs.optLong("NumberOfListener", 0);
				// Larger counts sort first: listener counts 5, 12, 5 become 12, 5, 5.
				// Collections.sort is stable, so equal counts keep their input order.
				return l < r ? 1 : (l > r ? -1 : 0);
			}
		});
		return new JSONArray(list);
	}

	private static List<JSONObject> toList(JSONArray array) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			if (item != null) {
				list.add(item);
			}
		}
		return list;
	}

	/**
	 * 当前时间，格式 yyyy-MM-dd HH:mm:ss（与 Dynamic.formatReleaseTime 解析的格式相同）。
	 */
	public static String getStandTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
	}

	/**
	 * 把 yyyy-MM-dd 的日期转成中文星期名，如 "星期一"，与节目表 D_Program 的 WeekDay 列比较。
	 * 日期无法解析时返回 ""。
	 */
	public static String convert2WeekInLocal(String date) {
		try {
			// Locale.CHINA makes "EEEE" produce Chinese weekday names.
			Date d = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date);
			return new SimpleDateFormat("EEEE", Locale.CHINA).format(d);
		} catch (ParseException e) {
			e.printStackTrace();
			return "";
		}
	}

	public static boolean isEmailAddress(String email) {
		// A null address is rejected instead of being passed to the matcher.
		return email != null && EMAIL.matcher(email).matches();
	}

	public static boolean isMobileNumber(String phone) {
		// A null number is rejected instead of being passed to the matcher.
		return phone != null && MOBILE.matcher(phone).matches();
	}

	public static void hideKeyboard(Context context, EditText editText) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	public static int getScreenWidth(Activity activity) {
		return getMetrics(activity).widthPixels;
	}

	public static int getScreenHeight(Activity activity) {
		return getMetrics(activity).heightPixels;
	}

	private static DisplayMetrics getMetrics(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}

	/**
	 * 测量控件在不受限制时的高度（控件尚未布局时也可用）。
	 */
	public static int getWidgetHeight(View view) {
		// UNSPECIFIED lets the view take its natural height whatever its parent's size.
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(spec, spec);
		return view.getMeasuredHeight();
	}

	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 rounds to the nearest pixel. For example, 3dp at density 1.5 gives 4.5 + 0.5
		// = 5, where plain truncation would give 4.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Drawable 转 Bitmap；BitmapDrawable 直接取其图片，drawable 为 null 时返回 null。
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		// A BitmapDrawable's own bitmap is returned as it is.
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables without an intrinsic size report -1. The floor of 1 keeps createBitmap from
		// failing on a zero or negative size.
		int w = Math.max(1, drawable.getIntrinsicWidth());
		int h = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * 显示带表情的文字。
	 */
	public static void setTextContent(TextView textView, SpannableStringBuilder content) {
		textView.setText(content);
	}
}
