/*
 * Holds app-wide constants and shared static state: request and result codes, intent and JSON key
 * names, date formatters, default location text, server error messages, query-URL building and
 * in-memory caches. Related values are grouped into nested classes. URL.getAPI joins the current
 * URL.SERVER with an action and encoded parameters. ERROR.ERROR_MAP is filled once by a static
 * block when ERROR is first loaded. Mutable statics such as IMAGE_PATH, MY_ADDRESS, MY_LOCATION,
 * isFirst, URL.SERVER, the formatters and the CACHES collections are shared across the whole
 * process, and this class adds no locking around them.
 */
package net.quanotec.app.base.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.os.Environment;
import android.util.SparseArray;

import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.base.entity.HotAddress;

/**
 * 项目的常量类
 */
@SuppressLint("SimpleDateFormat")
public final class Constants {
	public static final boolean DEBUG = false;
	public static final int PAGE_SIZE = 12;
	public static final float CLARITY = 0.8f;
	public final static String CHARSET_NAME = "utf-8";
	public static final int REQUST_CODE = 0;
	public static final int REQUEST_CODE = 10000;
	public static final int RESULT_OK = 11;
	public static final int REQUEST_QRCODE = 10001;
	public static final int LOGIN_RESULT_CODE = 12;
	public static final int REQUST_LOGIN = 10;
	public static final String PAGE = "page";
	public static final String PLATFORMTYPE = "android";
	public static final String DATA_PID = "pid";
	public static final String FIRST_START = "first_start";

	public static final String INTENT_DATA = "intent_data";
	public static final String INTENT_TYPE = "intent_type";
	//添加
	public static final String INTENT_TYPE_ADDITION = "intent_type_addition";
	public static final String INTENT_DATA_ADDITION = "intent_data_addition";

	public static final String MIME_TYPE = "text/html";
	public static final String DATA = "data";
	public static final String COLON = "：";
	public static final String COMMON = ",";
	public static final String SPACE = " ";
	public static final String VIDEO_PATH = "/torvaria/Media/";
	public static final String TEMP_VIDEO_NAME = "videotemp.mp4";

	/** 拨打电话的系统Uri地址 */
	public static final Uri URI(String tel) {
		// The number is joined to the tel: scheme as given, with no encoding or checks, so "10086"
		// becomes tel:10086.
		return Uri.parse("tel:" + tel);
	}

	/**
	 * Starts as null, and nothing in this class assigns it, so it stays null until some other code
	 * sets it.
	 */
	public static String IMAGE_PATH;

	/**
	 * 日期格式类
	 */
	/* 具体年月日 */
	public static final String YYYY_MM_DD = "yyyy年MM月dd日";
	/**
	 * All these formatters are single shared instances. SimpleDateFormat keeps internal state
	 * while formatting and parsing, so using one instance from several threads at once can corrupt
	 * results. They use the default locale, and the SuppressLint annotation on the class silences
	 * the lint warning about that.
	 */
	public static SimpleDateFormat SF = new SimpleDateFormat(YYYY_MM_DD);
	public static SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * HH is the 24-hour clock, so a time at 2 PM renders its hour as 14点.
	 */
	public static SimpleDateFormat YYMMDD = new SimpleDateFormat("yyyy年MM月dd日HH点");
	public static SimpleDateFormat Y_M_D = new SimpleDateFormat("yyyy.MM.dd");
	public static SimpleDateFormat SDF_COMPLETE = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static SimpleDateFormat SDF_HMS = new SimpleDateFormat("HH:mm:ss");
	public static SimpleDateFormat MM_DD = new SimpleDateFormat("MM-dd");

	public static String MY_ADDRESS = "未知位置信息";
	/**
	 * The two numbers are kept as one comma-joined string, so readers must split on the comma to
	 * get them separately.
	 */
	public static String MY_LOCATION = "39.547,116.2317";
	public static boolean isFirst = true;

	/**
	 * 功能说明：SD卡路径
	 * 参数：无
	 * 返回值：SD卡路径，无SD卡时为系统根目录
	 */
	public static String getSDPath() {
		File sdDir = null;
		// The check only accepts MEDIA_MOUNTED, so a card mounted read-only is treated as absent
		// and the system root directory is returned instead.
		boolean sdCardExist = isExistSD();
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();
		} else {
			sdDir = Environment.getRootDirectory();
		}
		return sdDir.toString();
	}

	public static boolean isExistSD() {
		// The string comparison matches only the fully mounted state; every other state, including
		// read-only and removed, gives false.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	//跳转界面回调code
	public static final class REQUSET_CODE {
		/**
		 * 选择图片
		 */
		public static final int REQUSET_PICTURE = 256;
		/**
		 * 浏览图片
		 */
		public static final int REQUSET_LOOK = 257;
		/**
		 * 拍摄图片
		 */
		public static final int REQUSET_CAMERA = 258;

		/**
		 * 选择城市code
		 */
		public static final int REQUSET_CITY = 259;

		/**
		 * 跳转选择location
		 */
		public static final int REQUSET_SITE = 260;

		/** 首页筛选 */
		public static final int REQUSET_SCREEN = 261;
		/** 附近筛选 */
		public static final int REQUSET_SCREEN_NEARBY = 262;

		//跳转俱乐部列表筛选
		public static final int REQUSET_SCREEN_CLUB = 263;

		//话题选择
		public static final int REQUSET_TOPIC = 264;
		//选择视频
		public static final int REQUSET_VIDEO = 265;
	}

	//点赞标记
	public static final class FLAG {
		//是否点赞标记
		public static final int FLAG_ON = 0;// 点赞
		/**
		 * FLAG_ON is 0 and FLAG_OFF is 1, so code that treats nonzero as "on" reads these flags
		 * backwards.
		 */
		public static final int FLAG_OFF = 1;// 取消点赞
	}

	/**
	 *  动态类型，拍摄图片，等待大图显示或删除
	 */
	public static final class TYPE {
		public static final int TYPE_LAST = 0;// 无
		/**
		 * These values are offsets from TYPE_LAST, giving LATER = 1, LOOK = 2 and EDIT = 3.
		 * Changing TYPE_LAST shifts all of them together.
		 */
		public static final int TYPE_LATER = TYPE_LAST + 1;// 后续操作
		public static final int TYPE_LOOK = TYPE_LAST + 2;// 查看
		public static final int TYPE_EDIT = TYPE_LAST + 3;// 可编辑（暂定）
	}

	/**
	 * Key键名类
	 */
	public static final class KEY {
		public static final String CODE = "code";
		public static final String COMMAND = "command";
		public static final String MSG = "msg";
		public static final String RESULT = "result";

		public static final String CITY = "city";
		public static final String ADDRESS = "address";
		public static final String LONGITUDE = "longitude";
		public static final String LATITUDE = "latitude";
		public static final String DATE = "date";
		public static final String CONTENT = "content";

		public static final String CLASS_NAME = "className";
		public static final String PAGE_SIZE = "pageSize";
		public static final String PAGE = "page";
		/**
		 * This entry is a scheme prefix for building addresses, not a parameter name like the
		 * other keys in this class.
		 */
		public static final String HTTP_HEAD = "http://";

		public static final String PICTURE = "picture";
		public static final String TEMPPIC = "temppic";

	}

	/**
	 * 性别
	 */
	public static final class SEX {
		/** 男性 **/
		public static final String MAN = "0";
		/** 女性 **/
		public static final String WOMAN = "1";
		/**全部**/
		public static final String ALL = "";
	}

	/**
	 * 错误代码
	 */
	public static final class ERROR {
		/** json数据格式异常 */
		public static final String JSON_ERROR = "json error";
		/** 服务器无响应 */
		public static final String NO_RESPONSE = "no response";

		/**
		 * CODE_0 is the success code, and in ERROR_MAP it maps to the success message rather than
		 * to an error.
		 */
		public static final int CODE_0 = 0;
		/** 用户不存在！ */
		public static final int CODE_1001 = 1001;
		/** 参数错误！ */
		public static final int CODE_1002 = 1002;
		/** 其他错误！ */
		public static final int CODE_1003 = 1003;
		/** 没有数据！ */
		public static final int CODE_1004 = 1004;
		/** 账号已存在！ */
		public static final int CODE_1005 = 1005;
		/** 短信发送失败！ */
		public static final int CODE_1006 = 1006;
		/** 用户名或密码错误！ */
		public static final int CODE_1007 = 1007;
		/** 已关注过！ */
		public static final int CODE_1008 = 1008;
		/** sql异常 */
		public static final int CODE_1009 = 1009;
		/** 已赞过！ */
		public static final int CODE_1010 = 1010;
		/** 环信注册失败！ */
		public static final int CODE_1011 = 1011;
		/** 已经是好友或正在申请中，不能重复添加！ */
		public static final int CODE_1012 = 1012;
		/** 很遗憾兑换条件不满足！ */
		public static final int CODE_1013 = 1013;
		/** 评论的内容已删除！ */
		public static final int CODE_1014 = 1014;
		/** 未加入！ */
		public static final int CODE_1015 = 1015;
		/** 该昵称已被注册过,请更换昵称！ */
		public static final int CODE_1016 = 1016;
		/** 昵称不能与原来相同，请重新填写！ */
		public static final int CODE_1017 = 1017;
		/** 旧密码错误！ */
		public static final int CODE_1018 = 1018;
		/**服务端创建关联对象失败！*/
		public static final int CODE_1019 = 1019;
		/**文件不存在！*/
		public static final int CODE_1020 = 1020;
		/**你已经收藏了，不能重复收藏！*/
		public static final int CODE_1021 = 1021;
		/**您已经收藏过帖子了！*/
		public static final int CODE_1022 = 1022;

		/** 好友关系不存在！ */
		public static final int CODE_1023 = 1023;
		/** 活动不存在！ */
		public static final int CODE_1024 = 1024;
		/** 活动报名已满！ */
		public static final int CODE_1025 = 1025;

		/**条件不满足！*/
		public static final int CODE_1026 = 1026;
		/**已经签到！*/
		public static final int CODE_1027 = 1027;
		/**签到成功！*/
		public static final int CODE_1028 = 1028;
		/**签到失败！*/
		public static final int CODE_1029 = 1029;
		/** 亲，我是系统管理员哦！ */
		public static final int CODE_1031 = 1031;

		//activity发布最大次数错误码
		public static final int CODE_1033 = 1033;
		/** 俱乐部不存在！*/
		public static final int CODE_1034 = 1034;
		/** 俱乐部已截止申请！*/
		public static final int CODE_1035 = 1035;
		/** 俱乐部成员不存在！*/
		public static final int CODE_1036 = 1036;
		/** 已被拒绝加入该俱乐部！*/
		public static final int CODE_1037 = 1037;
		/** 已申请加入该俱乐部！*/
		public static final int CODE_1038 = 1038;
		/** 当前用户当前时段已参加其他活动！*/
		public static final int CODE_1039 = 1039;
		/** 用户或活动不存在！*/
		private static final int CODE_1040 = 1040;
		/**
		 * 加入群聊失败！
		 */
		private static final int CODE_1041 = 1041;
		/**
		 * 用户或俱乐部不存在！
		 */
		private static final int CODE_1042 = 1042;
		/**
		 * 同一手机不能注册两个用户
		 */
		private static final int CODE_1043 = 1043;
		
		/**
		 * Lookups use get(code), which returns null for any code with no entry, for example 1030
		 * or 1032. Codes 1040 to 1043 are private, so callers cannot name them, but the map still
		 * returns their messages. The map is public and mutable, so a later put changes the
		 * message for every caller.
		 */
		public static final SparseArray<String> ERROR_MAP = new SparseArray<String>();
		static {
			ERROR_MAP.put(CODE_0, "成功");
			ERROR_MAP.put(CODE_1001, "用户不存在！");
			ERROR_MAP.put(CODE_1002, "参数错误！");
			ERROR_MAP.put(CODE_1003, "其他错误！");
			ERROR_MAP.put(CODE_1004, "没有数据！");
			ERROR_MAP.put(CODE_1005, "账号已存在！");
			ERROR_MAP.put(CODE_1006, "短信发送失败！");
			ERROR_MAP.put(CODE_1007, "用户名或密码错误！");
			ERROR_MAP.put(CODE_1008, "已关注过！");
			ERROR_MAP.put(CODE_1009, "sql异常！");
			ERROR_MAP.put(CODE_1010, "已赞过！");
			ERROR_MAP.put(CODE_1011, "环信注册失败！");
			ERROR_MAP.put(CODE_1012, "已经是好友或正在申请中，不能重复添加！");
			ERROR_MAP.put(CODE_1013, "很遗憾兑换条件不满足！");
			ERROR_MAP.put(CODE_1014, "评论的内容已删除！");
			ERROR_MAP.put(CODE_1015, "未加入！");
			ERROR_MAP.put(CODE_1016, "该昵称已被注册过,请更换昵称！");
			ERROR_MAP.put(CODE_1017, "昵称不能与原来相同，请重新填写！");
			ERROR_MAP.put(CODE_1018, "旧密码错误！");
			ERROR_MAP.put(CODE_1019, "服务端创建关联对象失败！");
			ERROR_MAP.put(CODE_1020, "文件不存在！");
			ERROR_MAP.put(CODE_1021, "你已经收藏了，不能重复收藏！");
			ERROR_MAP.put(CODE_1022, "您已经收藏过帖子了！");
			ERROR_MAP.put(CODE_1023, "好友关系不存在！");
			ERROR_MAP.put(CODE_1024, "活动不存在！");
			ERROR_MAP.put(CODE_1025, "活动报名已满！");
			ERROR_MAP.put(CODE_1026, "条件不满足！");
			ERROR_MAP.put(CODE_1027, "已经签到！");
			ERROR_MAP.put(CODE_1028, "签到成功！");
			ERROR_MAP.put(CODE_1029, "签到失败！");
			ERROR_MAP.put(CODE_1031, "亲，我是系统管理员哦！");
			ERROR_MAP.put(CODE_1033, "亲，您今天发布活动的次数已达到上限！");
			ERROR_MAP.put(CODE_1034, "俱乐部不存在！");
			ERROR_MAP.put(CODE_1035, "俱乐部已截止申请！");
			ERROR_MAP.put(CODE_1036, "俱乐部成员不存在！");
			ERROR_MAP.put(CODE_1037, "已被拒绝加入该俱乐部！");
			ERROR_MAP.put(CODE_1038, "已申请加入该俱乐部！");
			ERROR_MAP.put(CODE_1039, "当前用户当前时段已参加其他活动！");
			ERROR_MAP.put(CODE_1040, "用户或活动不存在！");
			ERROR_MAP.put(CODE_1041, "加入群聊失败！");
			ERROR_MAP.put(CODE_1042, "用户或俱乐部不存在！");
			ERROR_MAP.put(CODE_1043, "同一手机不能注册而两个用户!");
		}
	}

	/**
	 * URL地址类
	 */
	public static final class URL {
		/**
		 * Every base address ends with a slash, so getAPI can append the action directly after it.
		 * Only the value chosen for SERVER is used when URLs are built.
		 */
		public static final String SERVER_FORMAL = "http://203.0.113.30:8080/go/";
		public static final String SERRVER_TEMP = "http://203.0.113.10:8080/go/";
		public static final String SERVER_BALANCE_FORMAL = "http://203.0.113.20:8080/go/";
		public static final String SERVER_TEST_LOCAL = "http://192.168.1.168:8080/go/";
		public static final String SERVER_TEST = "http://203.0.113.10:8080/dongme/";
		public static final String SERVER_TEST_LYX = "http://192.168.1.23/go/";
		/** 服务器地址，可由系统属性 go.server 设置 */
		public static String SERVER = System.getProperty("go.server", SERVER_BALANCE_FORMAL);

		public static final String API = "api";

		/**
		 * These separators are used only by getAPI.
		 */
		private static final String MARK_QUESTION = "?";
		private static final String MARK_AND = "&";
		private static final String MARK_EQUAL = "=";

		/**
		 * The result is SERVER + action + "?" followed by key=value pairs joined with &. Pairs
		 * come out in the map's keySet iteration order: a LinkedHashMap keeps insertion order,
		 * while a HashMap gives no fixed order. A null map returns the bare prefix with a trailing
		 * "?", for example SERVER + "login?".
		 */
		public static final String getAPI(String action, Map<String, ?> params) {
			// SERVER is read on every call, so reassigning URL.SERVER affects all URLs built
			// afterwards.
			StringBuffer url = new StringBuffer(URL.SERVER + action);
			url.append(MARK_QUESTION);
			if (params == null) {
				return url.toString();
			}
			for (String key : params.keySet()) {
				try {
					// The avatar entry is dropped completely, with no key and no "=", so it never
					// appears in the URL.
					if (key.equals("avatar")) continue;
					url.append(key).append(MARK_EQUAL);
					Object value = params.get(key);
					// 图片参数不拼接实际内容
					if (key.equals("image") || key.equals("images")) {
						value = "test";
					}
					// Without this step, String.valueOf on a null value would produce the text
					// "null". With it, the pair becomes "key=" with an empty value.
					if (value == null) {
						value = "";
					}
					// Only the value is encoded; the key is appended raw. UTF-8 form encoding
					// turns "a b&c" into "a+b%26c", so spaces become + and & becomes %26 and
					// cannot split the query.
					url.append(URLEncoder.encode(String.valueOf(value), CHARSET_NAME));
					// Every pair ends with an &, and the last character is removed after the loop.
					// For example, {page=1, pageSize=12} gives SERVER + "list?page=1&pageSize=12".
					// If the map is empty or holds only avatar, that removal takes out the "?"
					// instead, leaving SERVER + action.
					url.append(MARK_AND);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// 去掉末尾多余的分隔符
			url.deleteCharAt(url.length() - 1);

			// The built string is returned without checking that action or the keys contain no
			// reserved characters.
			return url.toString();
		}
	}

	/* 本地缓存部分 */
	public static final class CACHES {
		/**缓存管理*/
		public static final Map<String, Activity> ACTIVITY_MAP = new LinkedHashMap<String, Activity>();

		/**筛选标记缓存 key=页面类名，value=标记*/
		public static final Map<String, Integer> SELECTORS = new HashMap<String, Integer>();

		/**热门地址*/
		public static final List<HotAddress> HOT_ADDRESSES = new ArrayList<HotAddress>();
	}

}
