/*
 * Static helpers for the app's screens: mapping numeric codes to localized strings and drawables,
 * parsing and formatting dates, sizing ListViews to their rows, downscaling and recompressing
 * images, validating nicknames, a flat distance formula and a reflective getter-to-setter copy.
 * Resource string arrays are loaded into static fields the first time a helper that needs them
 * gets a Context, then reused for the life of the process. Several lookups are 1-based and return
 * null when the index is out of range. The String-based date helpers go through getDateByString,
 * which falls back to the current time when parsing fails.
 */
package com.torvaria.app.go.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.easemob.util.DateUtils;
import com.torvaria.app.go.R;
import com.torvaria.app.go.common.Constants;
import com.torvaria.app.go.easemob.go.utils.SmileUtils;
import com.torvaria.app.go.entitys.Sport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.quanotec.app.base.utils.ViewDrawable;

public class Utils {
	/**
	 * Filled from R.array.sport_times by getTimeByIndex; it is public, so other code may read it
	 * as null before that first call.
	 */
	public static String[] TIMES = null;
	/**
	 * Indexed by getDateResId with a 1-based slot; all three entries are the same drawable, so
	 * slots 1 to 3 give the same resource.
	 */
	private static int[] ACTIVE_TIMES = { R.drawable.default_avatar_cricle,
			R.drawable.default_avatar_cricle, R.drawable.default_avatar_cricle, };

	/**
	 * Filled from R.array.weeks by getSportTime and indexed directly by the numbers in the runtime
	 * string.
	 */
	public static String[] SPORT_TIMES;

	/**
	 * Bounds for isNickname, compared against the length returned by chineseLength.
	 */
	public static final int NICKNAME_MIN_LENGTH = 1;
	public static final int NICKNAME_MAX_LENGTH = 24;
	/**
	 * Loaded from the same R.array.sport_times as TIMES, but getTimeSlice reads it 0-based.
	 */
	private static String[] SPORT_TIMESLICES;
	public static String[] LIMIT_SEXS;
	/**
	 * Both drawables are cached on the first getSexDraw call, so a Context passed in later calls
	 * is not used to load them.
	 */
	private static Drawable mDrawMan;
	private static Drawable mDrawWomen;
	public static String[] WEEKS;
	public static String[] COSTS;
	public static String[] EMOTIONS;

	// 快速点击延迟350毫秒
	private static long lastClickTime;

	/**
	 * Returns true for a call within 350 ms of the last accepted one. A rejected call does not
	 * move lastClickTime, so after an accepted tap at 1000 ms, a tap at 1200 is rejected and one
	 * at 1400 is accepted. The first call measures against 0 and is accepted, and so is a zero or
	 * negative gap.
	 */
	public static final boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (0 < timeD && timeD < 350) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/**
	 * 得到String的正则 字符串字数（汉字=2；字母=1；数字=1；空格=1；中文标点=2 ；英文标点=1；）
	 * 
	 * @param value
	 * @return
	 */
	public final static int getWordCountRegex(String value) {

		// Each character outside 0x00-0xFF becomes two asterisks, so it counts twice: "ab中"
		// becomes "ab**" and yields 4. A null value throws.
		value = value.replaceAll("[^\\x00-\\xff]", "**");
		return value.length();
	}

	public static final Drawable getSexDraw(Context context, int sex) {
		if (mDrawMan == null)
			mDrawMan = ViewDrawable.getDrawable(context, R.drawable.draw_man);
		if (mDrawWomen == null)
			mDrawWomen = ViewDrawable.getDrawable(context,
					R.drawable.draw_women);
		// Any sex other than 1, including 0, gets the women drawable.
		return sex == 1 ? mDrawMan : mDrawWomen;
	}

	public static final String getSex(Context context, int sex) {
		// 1 maps to the man label, 2 to the women label and every other value to the unlimited
		// label.
		return (sex == 1 ? (context.getString(R.string.lable_man))
				: sex == 2 ? context.getString(R.string.lable_women) : context
						.getString(R.string.lable_unlimited));
	}

	/**
	 * 获取闹钟日期图片
	 * 
	 * @param time
	 * @return
	 */
	public static int getDateResId(String time) {
		int resouce = 0;
		try {
			// Reads the second comma-separated field as a 1-based slot, so "x,2" gives index 1. A
			// missing field, a non-number or a value below 1 throws, the exception is swallowed,
			// and the method returns 0.
			int index = (Integer.valueOf(time.split(",")[1]) - 1);
			if (index < ACTIVE_TIMES.length) {
				resouce = ACTIVE_TIMES[index];
			}
		} catch (Exception e1) {
		}
		return resouce;
	}

	/**
	 * 获取闹钟时间
	 * 
	 * @param time
	 * @return
	 */
	public static String getTimeByIndex(Context context, int time) {
		// time is 1-based. A value of 0 or less gives a negative index whose exception is caught,
		// and it returns null, as does a value past the end of the array.
		int index = time - 1;
		String resouce = null;
		if (TIMES == null)
			TIMES = context.getResources().getStringArray(R.array.sport_times);
		try {
			if (index < TIMES.length) {
				resouce = TIMES[index];
			}
		} catch (Exception e1) {
		}
		return resouce;
	}

	/**
	 * 获取闹钟日期图片
	 * 
	 * @param timeSlice
	 * @return
	 */
	public static int getDateResId(int timeSlice) {
		int resouce = 0;
		int index = timeSlice - 1;
		try {
			// Same 1-based lookup as the String overload; a timeSlice of 0 or less throws inside
			// the try and the method returns 0.
			if (index < ACTIVE_TIMES.length) {
				resouce = ACTIVE_TIMES[index];
			}
		} catch (Exception e1) {
		}
		return resouce;
	}

	/**
	 * 动态测量list高度
	 * 
	 * @param listView
	 * @param headHeight
	 */
	public static void getTotalHeightofListView(ListView listView, int headHeight) {
		// Measures every row with no size limit, then sets a fixed layout height on the ListView;
		// it returns early when there is no adapter.
		ListAdapter mAdapter = listView.getAdapter();
		if (mAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < mAdapter.getCount(); i++) {

			// Passing null as convertView means no recycled view can be reused for measuring.
			View mView = mAdapter.getView(i, null, listView);
			mView.measure(
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			totalHeight += mView.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// With a nonzero headHeight, the height is headHeight plus one divider between each pair
		// of rows, and the measured sum is not used. Otherwise it is the measured sum plus one
		// divider per row: three 50 px rows with 2 px dividers give 150 + 6 = 156.
		if (headHeight != 0) {
			params.height = listView.getDividerHeight()
					* (mAdapter.getCount() - 1) + headHeight;
		} else {
			params.height = totalHeight
					+ (listView.getDividerHeight() * mAdapter.getCount());
		}
		listView.setLayoutParams(params);
		listView.requestLayout();
	}

	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// measure(0, 0) passes UNSPECIFIED specs with size 0, the same specs
			// getTotalHeightofListView builds explicitly.
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Counts dividers only between rows, so three 50 px rows with 2 px dividers give 150 + 4 =
		// 154.
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	/**
	 * 格式化时间(带周几)
	 * 
	 * @param context
	 * @param date
	 * @param template
	 *            :日期格式
	 * @return
	 */
	public static String getDateAndWeek(Context context, Date date,
			String template) {
		// Joins the formatted date and the weekday name with one space.
		return getDate(context, date, template) + " "
				+ getWeek(context, date);
	}

	/**
	 * 格式化时间
	 * 
	 * @param context
	 * @param date
	 * @param template
	 *            :日期格式
	 * @return
	 */
	public static String getDate(Context context, Date date, String template) {
		SimpleDateFormat format = new SimpleDateFormat(template, Locale
				.getDefault());
		return format.format(date);
	}

	/**
	 * 获取运动时间段
	 * 
	 * @param position
	 * @return
	 */
	public static String getTimeSlice(Context context, int position) {
		if (SPORT_TIMESLICES == null)
			SPORT_TIMESLICES = context.getResources().getStringArray(
					R.array.sport_times);
		// Unlike getTimeByIndex, position is 0-based here; out-of-range values return null.
		if (position >= 0 && position < SPORT_TIMESLICES.length) {
			return SPORT_TIMESLICES[position];
		}
		return null;
	}

	/**
	 * 格式化时间
	 * 
	 * @param context
	 * @param date
	 * @param template
	 *            :日期格式
	 * @return
	 */
	public static String getDate(Context context, String date, String template) {
		// Null or empty input returns null, but an unparsable string is formatted as the current
		// time because getDateByString falls back to now.
		if (date == null || date.isEmpty()) {
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat(template, Locale
				.getDefault());
		return format.format(getDateByString(date));
	}

	/**
	 * 格式化周几
	 * 
	 * @param context
	 * @param date
	 * @return
	 */
	public static String getWeek(Context context, Date date) {
		if (WEEKS == null) {
			WEEKS = context.getResources().getStringArray(R.array.weeks);
		}
		// getWeekIndex yields Calendar.DAY_OF_WEEK, 1 for Sunday through 7 for Saturday, and that
		// value indexes WEEKS without adjustment.
		return WEEKS[getWeekIndex(date)];
	}

	/**
	 * 获取week索引
	 * 
	 * @param date
	 * @return
	 */
	public static int getWeekIndex(Date date) {
		// Calendar.getInstance uses the default time zone and locale, so the weekday follows the
		// device settings.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar.get(Calendar.DAY_OF_WEEK);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static Object copy(Object parentObj, Class<?> classChild)
			throws Exception {

		// Creates a classChild through its no-arg constructor. For each field declared directly on
		// the source's class (inherited fields are skipped), it calls the source's public getter
		// and passes the value to that class's setter on the new object. Because the setter
		// belongs to the source class, invoke throws unless classChild is that class or a
		// subclass. A field named "name" maps to getName and setName.
		Class classType = parentObj.getClass(); // 获得父类的字节码对象
		Field[] fields = classType.getDeclaredFields(); // 获得父类的所有属性(包括私有的)

		Constructor consChild = classChild.getDeclaredConstructor(); // 获得无参数构造方法
		Object consObj = consChild.newInstance(); // 获得构造方法的实例

		for (Field field : fields) {
			String attributeName = field.getName();// 获得属性的名字
			String firstName = attributeName.substring(0, 1).toUpperCase(); // 得到属性名第一个字母
																			// 并且大写
			String getMethodName = "get" + firstName
					+ attributeName.substring(1); // 得到对应的get方法名字
			String setMethodName = "set" + firstName
					+ attributeName.substring(1);// 得到对应的set方法名字

			// A field without a matching public getter and setter throws NoSuchMethodException.
			// Boolean fields also need a getX getter, because no isX getter is looked up.
			Method getMethod = classType.getMethod(getMethodName); // 获得get方法对象
			Method setMethod = classType.getMethod(setMethodName,
					field.getType());// 获得set方法对象

			Object getValue = getMethod.invoke(parentObj); // 执行get方法得到父对象的值
			setMethod.invoke(consObj, getValue);// 执行父类的set方法给子类赋值
		}

		return consObj; // 返回克隆的对象

	}

	/**
	 * 格式化周几
	 * 
	 * @param context
	 * @param index
	 * @return
	 */
	public static String getWeek(Context context, int index) {
		if (WEEKS == null)
			WEEKS = context.getResources().getStringArray(R.array.weeks);
		// There is no bounds check here; an index outside WEEKS throws
		// ArrayIndexOutOfBoundsException.
		return WEEKS[index];
	}

	public static String getCost(Context context, int cost) {
		if (COSTS == null) {
			COSTS = context.getResources().getStringArray(R.array.costs);
		}
		// cost is 0-based; out-of-range values return null.
		if (cost < COSTS.length && cost >= 0) {
			return COSTS[cost];
		}
		return null;
	}

	/**
	 * 获取日期
	 * 
	 * @param str
	 *            :必须yyyy-MM-dd HH:mm:ss格式
	 * @return
	 */
	public static Date getDateByString(String str) {
		return getDateByString(str, "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * 获取日期，解析失败时返回当前时间
	 * 
	 * @param str
	 *            :须符合foramt格式
	 * @return
	 */
	public static Date getDateByString(String str, String foramt) {
		try {
			SimpleDateFormat format = new SimpleDateFormat(foramt, Locale
					.getDefault());
			// Any failure, including a null string or a pattern mismatch, is printed and replaced
			// by the current time. Callers therefore never receive null and cannot tell bad input
			// from the present moment.
			return format.parse(str);
		} catch (Exception e) {
			e.printStackTrace();
			return new Date();
		}
	}

	/**
	 * 获取限制性别
	 * 
	 * @param context
	 * @param sex
	 * @return
	 */
	public static String getLimitSex(Context context, int sex) {
		if (LIMIT_SEXS == null) {
			LIMIT_SEXS = context.getResources().getStringArray(
					R.array.limit_sexs);
		}
		// sex is 1-based: 1 selects the first label, and 0 or a value past the end of the array
		// gives null.
		sex = sex - 1;
		if (sex < LIMIT_SEXS.length && sex >= 0) {
			return LIMIT_SEXS[sex];
		}
		return null;
	}

	/**
	 * 只获取年
	 * 
	 * @param birthday
	 * @return
	 */
	public static String getYear(String birthday) {
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy", Locale
					.getDefault());
			// getDateByString does not throw, so an unparsable birthday gives the current year
			// instead of reaching the catch.
			Date date = getDateByString(birthday);
			return format.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 只取周几和时间
	 * 
	 * @param context
	 * @param birthday
	 * @return
	 */
	public static String getTimeAndWeek(Context context, String birthday) {
		try {
			// Formats the date as two-digit month and day separated by a dot, then appends a space
			// and getWeek's name for that date.
			SimpleDateFormat format = new SimpleDateFormat("MM.dd", Locale
					.getDefault());
			Date date = getDateByString(birthday);
			return format.format(date) + " " + getWeek(context, date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取未知
	 * 
	 * @param context
	 * @param content
	 * @return
	 */
	public static String getUnkownByContent(Context context, String content) {
		// Null or empty content becomes the unknown label; any other text passes through
		// unchanged, including text of only spaces.
		return content == null || content.isEmpty() ? context
				.getString(R.string.lable_unkown) : content;
	}

	/**
	 * 获取火星
	 * 
	 * @param context
	 * @param content
	 * @return
	 */
	public static String getMarsByContent(Context context, String content) {
		return content == null || content.isEmpty() ? context
				.getString(R.string.lable_mars) : content;
	}

	/**
	 * 获取无
	 * 
	 * @param context
	 * @param content
	 * @return
	 */
	public static String getNoneByContent(Context context, String content) {
		return content == null || content.isEmpty() ? context
				.getString(R.string.lable_none) : content;
	}

	/**
	 * 获取心情状态
	 * 
	 * @param status
	 * @return
	 */
	public static String getEmotionStatus(Context context, int status) {
		if (EMOTIONS == null) {
			EMOTIONS = context.getResources().getStringArray(R.array.emotions);
		}
		status = status - 1;
		// Also 1-based: status 1 returns EMOTIONS[0].
		if (status <= EMOTIONS.length - 1 && status >= 0) {
			return EMOTIONS[status];
		}
		return null;
	}

	/**
	 * 获取个性签名
	 * 
	 * @param signature
	 * @return
	 */
	public static String getSignature(Context context, String signature) {
		return signature == null || signature.isEmpty() ? context
				.getString(R.string.lable_not_signature) : signature;
	}

	/**
	 * 获取人数
	 * 
	 * @param context
	 * @param people
	 * @return
	 */
	public static String getLimitedPeople(Context context, int people) {
		// 0 means no limit; any other value, negatives included, is formatted into
		// lable_people_number.
		return people == 0 ? context
				.getString(R.string.lable_unlimited) : context.getString(
				R.string.lable_people_number, people);
	}

	/**
	 * 获取日期显示
	 * 
	 * @param time
	 * @return
	 */
	public static String getTimestampString(String time) {
		if (time == null || time.isEmpty()) {
			return "";
		}
		try {
			// The parsed date, which is the current time if parsing fails, is rendered by the
			// Easemob DateUtils.getTimestampString.
			return DateUtils.getTimestampString(getDateByString(time));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String getSportTypeRes(String sportCode) {

		if (sportCode == null) {
			return null;
		}

		// Null when the code is null or not found in the cached sport map.
		Sport sport = getSport(sportCode);

		return sport == null ? null : sport.getSelectedImage();

	}

	/**
	 * 获取运动项目
	 * 
	 * @param sportCode
	 * @return
	 */
	public static Sport getSport(String sportCode) {
		
		if (sportCode == null) {
			return null;
		}
		Sport sport = null;
		// getSport returns null for a null code without touching the map, while getSportType
		// passes any code straight to the map.
		if ((sport = Constants.CACHES.SPORT_MAP.get(sportCode)) == null) {
			return null;
		}
		return sport;
	}

	public static Sport getSportType(String sportCode) {
		return Constants.CACHES.SPORT_MAP.get(sportCode);
	}

	/**
	 * 获取微聊表情
	 * 
	 * @param txtBody
	 * @return
	 */
	public static Spannable getText(Context context, CharSequence txtBody) {
		// Turns the curly apostrophe ’ into ASCII ' and the literal "[ o(]" into "[+o(]" before
		// SmileUtils replaces emoticon codes with image spans. replace matches literally, while
		// replaceAll treats its first argument as a regex.
		Spannable spannableString = SmileUtils.getSmiledText(context,
				txtBody.toString().replaceAll("’", "'").toString()
						.replace("[ o(]", "[+o(]"));
		Spannable span = spannableString;
		return span;
	}

	/**
	 * 获取运动时间
	 * 
	 * @param runtime
	 * @return
	 */
	public static CharSequence getSportTime(Context context, String runtime) {
		try {
			if (SPORT_TIMES == null) {
				SPORT_TIMES = context.getResources().getStringArray(
						R.array.weeks);
			}
			// buffer stays null when runtime is null or empty, so the method returns null in that
			// case.
			StringBuffer buffer = null;
			if (runtime != null && !runtime.isEmpty()) {
				String[] selWeeks = runtime.split(",");
				buffer = new StringBuffer();
				for (String string : selWeeks) {
					if (string != null && !string.isEmpty()) {
						// Each nonempty comma-separated value indexes SPORT_TIMES: "1,3" yields
						// entries 1 and 3 joined by a space, and the trailing space is removed
						// below. A non-number or an out-of-range index is caught and the whole
						// result becomes null.
						buffer.append(
								SPORT_TIMES[Integer.valueOf(
										string).intValue()]).append(" ");
					}
				}
				if (buffer.length() > 0) {
					buffer.deleteCharAt(buffer.length() - 1);
				}
			}
			return buffer;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 按比例压缩图像
	 * 
	 * @param srcPath
	 * @return
	 */
	public static Bitmap getImage(String srcPath) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// 开始读入图片，此时把options.inJustDecodeBounds 设回true了
		newOpts.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);// equals
																	// null
																	// 得到图片的信息是空，如果options.inJustDecodeBounds设置为false
																	// 得到的信息就不是空
		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		float hh = 800f;// 这里设置高度为800f;
		float ww = 480f;// 这里设置宽度为480f;
		int be = 1;// be=1表示不缩放
		// The sample size comes from the longer side. A 1920x1080 image gives be = (int)(1920 /
		// 480) = 4 and decodes at about 480x270. A 1080x1920 image gives (int)(1920 / 800) = 2,
		// and a square image keeps 1.
		if (w > h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
			be = (int) (newOpts.outWidth / ww);
		} else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
			be = (int) (newOpts.outHeight / hh);
		}
		if (be <= 0)
			be = 1;
		newOpts.inSampleSize = be;// 设置缩放比例
		// 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
		bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
		// If srcPath does not decode, null is returned.
		if (bitmap == null) {
			return null;
		}
		return compressImage(bitmap);// 压缩好比例大小后再进行质量压缩
	}
	
	/**
	 * 将图片存到byte数组,再把数组存到ByteArrayInputStream, 再把ByteArrayInputStream数据生成图片
	 */
	public static Bitmap compressImage(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
		int options = 100;
		// Integer division means the loop ends once the JPEG is under 103,424 bytes. The first
		// pass repeats quality 100, and each later pass is 10 lower (90, 80 and so on).
		while (baos.toByteArray().length / 1024 > 100) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
			baos.reset();// 重置baos即清空baos
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
			options -= 10;// 每次都减少10
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
		// The returned Bitmap is decoded from the final JPEG bytes; the input image is not
		// recycled here.
		return BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
	}

	/*
	 * 验证昵称有效性
	 * 
	 * @param nickname
	 * 
	 * @return
	 */
	public static boolean isNickname(String nickname) {
		if (nickname == null || nickname.isEmpty()) {
			return false;
		}

		// The length reported by the library's chineseLength must be between 1 and 24.
		int length = net.quanotec.app.base.utils.Utils.chineseLength(nickname);
		if (length < NICKNAME_MIN_LENGTH || length > NICKNAME_MAX_LENGTH) {
			return false;
		}
		// The first character must be a digit, an ASCII letter or a CJK ideograph in
		// U+4E00–U+9FA5; later characters may also be underscores. "a_b" passes, while "_ab" and
		// "a b" fail.
		Pattern p = Pattern
				.compile("^[0-9a-zA-Z\u4e00-\u9fa5][a-zA-Z0-9\u4e00-\u9fa5_]*$");
		Matcher m = p.matcher(nickname);
		return m.matches();

	}

	static double DEF_PI = 3.14159265359; // PI
	static double DEF_2PI = 6.28318530712; // 2*PI
	static double DEF_PI180 = 0.01745329252; // PI/180.0
	static double DEF_R = 6370693.5; // radius of earth

	/**
	 * Takes longitude before latitude for each point. This is a flat approximation: the longitude
	 * gap is scaled by the cosine of the first point's latitude only, the latitude gap by DEF_R,
	 * and the two are combined with Pythagoras. The result is in DEF_R's unit: two points one
	 * degree of latitude apart on the same meridian give 6370693.5 × 0.01745329252 ≈ 111,190.
	 */
	public static double getShortDistance(double lon1, double lat1,
			double lon2, double lat2) {
		double ew1, ns1, ew2, ns2;
		double dx, dy, dew;
		double distance;
		// 角度转换为弧度
		ew1 = lon1 * DEF_PI180;
		ns1 = lat1 * DEF_PI180;
		ew2 = lon2 * DEF_PI180;
		ns2 = lat2 * DEF_PI180;
		// 经度差
		dew = ew1 - ew2;
		// 若跨东经和西经180 度，进行调整
		if (dew > DEF_PI)
			dew = DEF_2PI - dew;
		else if (dew < -DEF_PI)
			dew = DEF_2PI + dew;
		dx = DEF_R * Math.cos(ns1) * dew; // 东西方向长度(在纬度圈上的投影长度)
		dy = DEF_R * (ns1 - ns2); // 南北方向长度(在经度圈上的投影长度)
		// 勾股定理求斜边长
		distance = Math.sqrt(dx * dx + dy * dy);
		return distance;
	}
}
