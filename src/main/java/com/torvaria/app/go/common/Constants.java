/*
 * Groups the app's fixed values and its shared in-memory caches as static members of nested
 * classes, so callers reach them as Constants.KEY.NAME or Constants.STATUS.STATUS_ADDED without
 * creating any object. Most members are compile-time constants: date patterns, request and message
 * codes, string keys, and integer codes for sex, status, type and function. CACHES is the
 * exception: its collections start empty, nothing here fills them, and every class that touches
 * them shares the same instances for as long as the class stays loaded. Many integer codes are
 * only unique inside a small group, so a caller must know which group a value came from.
 */
package com.torvaria.app.go.common;

import com.torvaria.app.go.entitys.Active;
import com.torvaria.app.go.entitys.Club;
import com.torvaria.app.go.entitys.District;
import com.torvaria.app.go.entitys.Sport;
import com.torvaria.app.go.entitys.User;
import com.torvaria.app.go.entitys.Zone;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Constants {

	/** API key */
	public static final String API_KEY = "YOUR_API_KEY";

	/**
	 * Every field here except USER is final, but that fixes only the reference; the lists and maps
	 * stay mutable, and USER stays null until some code assigns it. They are plain ArrayList and
	 * HashMap, which Java does not synchronize, so reads and writes from different threads need
	 * outside coordination. Map get returns null for an absent id, so each lookup must allow for a
	 * miss.
	 */
	public final static class CACHES {

		/** 所有运动缓存 */
		public static final List<Sport> SPORTS = new ArrayList<Sport>();
		/**
		 * Keyed by String and kept apart from the SPORTS list above; nothing here keeps the two in
		 * step, so code that adds to, removes from or clears one must do the same to the other.
		 */
		public static final Map<String, Sport> SPORT_MAP = new HashMap<String, Sport>();
		/** 所有用户缓存 */
		public static final Map<String, User> USER_MAP = new HashMap<String, User>();
		/** 个人详情 */
		public static User USER;
		/** 所有活动缓存 */
		public static final Map<String, Active> ACTIVE_MAP = new HashMap<String, Active>();
		/** 所有活动关联用户的缓存(活动id, 用户id, 用户) */
		public static final Map<String, Map<String, User>> ACTIVE_USER_MAP = new HashMap<String, Map<String, User>>();
		/** 所有社团关联用户的缓存(俱乐部id, 用户id, 用户) */
		public static final Map<String, Map<String, User>> CLUB_USER_MAP = new HashMap<String, Map<String, User>>();
		/** 所有行政区缓存 */
		public static final List<District> DISTRICTS = new ArrayList<District>();
		/** 所有好友缓存 */
		public static final Map<String, User> FRIEND_MAP = new HashMap<String, User>();
		/**
		 * Keeps insertion order, unlike the maps, and does not reject repeats, so adding the same
		 * zone twice stores it twice.
		 */
		public static final List<Zone> ZONES = new ArrayList<Zone>();

		/**
		 * Per-club member maps live separately in CLUB_USER_MAP, so removing a club here leaves
		 * its member entry there unless that is removed as well.
		 */
		public static final Map<String, Club> CLUB_MAP = new HashMap<String, Club>();
	}

	/**
	 * Patterns use the letters of java.text.SimpleDateFormat, where MM is month, mm minute, HH the
	 * 24-hour hour and dd the day of month; for month 3, day 5 at 14:07, TEMPLATE_M_D gives 03.05
	 * and TEMPLATE_HH_MM gives 14:07. Non-ASCII characters such as 年月日 need no quoting and print
	 * as written, and the two spaces in TEMPLATE_M_D_H_M are kept in the output.
	 */
	public final static class TEMPLATE {

		/** 时间模板( {@code yyyy-MM-dd} ) */
		public final static String TEMPLATE_Y_M_D_EN = "yyyy-MM-dd";
		/** 时间模板( {@code yyyy年MM月dd日} ) */
		public final static String TEMPLATE_Y_M_D_CN = "yyyy年MM月dd日";
		/** 默认的时间模板 <small>{@code yyyy-MM-dd HH:mm:ss}</small> */
		public final static String TEMPLATE_DEFAULT = "yyyy-MM-dd HH:mm:ss";
		/** 时间模板( <small>{@code HH:mm:ss}</small> ) <br>时分秒 */
		public final static String TEMPLATE_HH_MM_SS = "HH:mm:ss";
		/** 时间模板( <small>{@code HH:mm}</small> ) <br>时分 */
		public final static String TEMPLATE_HH_MM = "HH:mm";
		/** 时间模板( <small>{@code MM.dd}</small> ) <br>月.日 */
		public final static String TEMPLATE_M_D = "MM.dd";
		/** 时间模板( <small>{@code MM月dd日}</small> ) <br>月日 */
		public final static String TEMPLATE_MY_DR = "MM月dd日";

		/** 时间模板( {@code MM月dd日  HH:mm} ) */
		public final static String TEMPLATE_M_D_H_M = "MM月dd日  HH:mm";

		/** 时间模板( {@code yyyy} ) */
		public final static String TEMPLATE_Y = "yyyy";
	}

	/**
	 * Values 1 through 8 written in hex, all distinct, so a result handler can match each one
	 * without ambiguity; a new code must take a number not yet used here.
	 */
	public final static class REQUEST_CODE {

		/** 发布请求码 */
		public final static int REQUEST_CODE_RELEASE = 0x01;
		/** 设置地址请求码 */
		public final static int REQUEST_CODE_LOCATION = 0x02;
		/** 申请管理员请求码 */
		public final static int REQUEST_CODE_APPLY_ADMIN = 0x03;
		/** 查看帖子请求码 */
		public final static int REQUEST_CODE_LOOK_POST = 0x04;
		/** 发布帖子请求码 */
		public final static int REQUEST_CODE_RELEASE_POST = 0x05;

		/**
		 * 0x06, directly after the post codes.
		 */
		public final static int REQUEST_CODE_CLUB_APPLY = 0x06;

		public final static int REQUEST_CODE_LOOK_POST_COMMENT = 0x07;

		/**
		 * 0x08, the highest request code in this class.
		 */
		public final static int REQUEST_ADD_USERTAG = 0x08;
	}

	/** 一些 what 的常量 */
	public final static class WHAT {

		/**
		 * Each success code is even and its failure code is the next odd number, from friend 0 and
		 * 1 up to active 8 and 9.
		 */
		public final static int WHAT_FRIEND_SUCCESS = 0x00;
		public final static int WHAT_FRIEND_FAILURE = 0x01;
		public final static int WHAT_CLUB_SUCCESS = 0x02;
		public final static int WHAT_CLUB_FAILURE = 0x03;
		public final static int WHAT_ABORT_SUCCESS = 0x04;
		public final static int WHAT_ABORT_FAILURE = 0x05;

		/**
		 * Fans take 6 and 7, so the pairing of even success and odd failure carries on.
		 */
		public final static int WHAT_FANS_SUCCESS = 0x06;
		public final static int WHAT_FANS_FAILURE = 0x07;

		public final static int WHAT_ACTIVE_SUCCESS = 0x08;
		public final static int WHAT_ACTIVE_FAILURE = 0x09;

		/**
		 * 0x0A is 10, the next number after the active pair; this class has no failure code to go
		 * with it.
		 */
		public static final int WHAT_RECOVER_SUCCESS = 0x0A;
	}

	/** 一些 键 的值 */
	public final static class KEY {

		/**
		 * O_ values are capitalized entity names; String.equals is case-sensitive, so O_SPORT
		 * ("Sport") and SPORT ("sport") never compare equal.
		 */
		public final static String O_USER = "User";
		/**
		 * Both values end in their colon, so startsWith on either tests the whole scheme prefix.
		 */
		public final static String O_HTTP_HEAD = "http://";
		public final static String JAVASCRIPT = "javascript:";
		public final static String O_DISTRICT = "District";
		public final static String O_ZONE = "Zone";
		public final static String O_COMMENT = "Comment";
		public final static String O_COMMENT_REPLY = "CommentReply";
		public final static String O_SPORT = "Sport";
		public final static String O_ACTIVE = "Active";
		public final static String O_AD = "Ad";
		public final static String O_FRIEND = "Friend";

		public final static String O_PLAN = "Plan";
		public final static String O_INVITATION = "Invitation";
		public final static String O_USER_ACTIVE = "UserActive";
		public static final String O_CLUB = "Club";
		public static final String O_USER_CLUB = "UserClub";

		public static final String O_GOODS = "Goods";
		public static final String O_USER_INVITATION = "UserInvitation";
		public static final String O_TOPIC = "Topic";

		/**
		 * Three one-word lowercase names, separate from the capitalized entity and action names
		 * around them.
		 */
		public final static String O = "o";
		public final static String PARA = "para";
		public final static String KEY = "key";

		/**
		 * Action names are UpperCamelCase strings; VERSION below holds the all-caps value
		 * "VERSION", so it only matches text in that exact case.
		 */
		public final static String REGISTER = "Register";
		public final static String REGISTER_ADVANCE = "RegisterAdvance";
		public final static String SEND_VERIFY = "SendVerify";
		public final static String LOGIN = "Login";
		public final static String GET_USER_BY_ID = "GetUserById";
		public static final String MPDIFY_PWD = "ModifyPwd";
		public static final String SAVE = "Save";
		public static final String GETSETTINGBYNAME = "GetSettingByName";
		public static final String PUB_PLAN = "PubPlan";
		public static final String VERSION = "VERSION";
		public static final String USER_LOG = "UserLog";
		public static final String FEED_BANCK = "FeedBack";
		public static final String USER_SIGN_IN = "UserSignIn";
		public static final String REPORT = "Report";

		/**
		 * These values are all-caps words, apart from the UpperCamel action names mixed in from
		 * NEWCLUBLIST onward.
		 */
		public final static String MORE = "MORE";
		public final static String BEFORE = "BEFORE";
		public final static String TODAT = "TODAY";
		public static final String TOMORROW = "TOMORROW";
		public static final String NEWCLUBLIST = "NewClubList";
		public static final String NEWINVITATIONLIST = "NewInvitationList";
		public static final String DETAIL = "Detail";
		public static final String LIST = "List";
		public static final String LISTFANS = "ListFans";
		public static final String ATTION_DISCOVER = "ATTION_DISCOVER";
		public final static String EXCHANGS_GOODS = "EXCHANGS_GOODS";
		public static final String CREATE_PLAN = "CreatePlan";
		public static final String GET_SAME_PLAN_USERS = "GetSamePlanUsers";
		public static final String SHARE = "Share";
		public static final String JOIN_ACTIVE_GROUP = "JoinActiveGroup";

		public static final String RECOMMEND_TEL = "recommendTel";

		public static final String RANKING = "Ranking";
		public static final String GROUP_CHAT_PROMPT = "GROUP_CHAT_PROMPT";
		public static final String INVITATION = "Invitation";
		public static final String GET_SCORE = "GetScore";

		public static final String SCANUSERID = "ScanUserId";
		public static final String INVITEUSERID = "inviteUserId";
		public static final String VIEWUSERID = "viewUserId";
		public static final String ACTIVEINVITEFRIEND = "ActiveInviteFriend";
		public static final String ACTIVEINVITEFRIENDLIST = "ActiveInviteFriendList";

		public final static String DELETE = "Delete";
		public final static String EDIT = "Edit";
		public static final String COST = "cost";
		public static final String PLAN_COUNT = "PlanCount";
		public static final String SPORT_TIME = "sportTime";
		public static final String UID = "uid";
		/**
		 * The value already ends in its empty parentheses, 18 characters in all, so it is a
		 * complete call expression as it stands.
		 */
		public static final String JSANDROID = "jssubmit_android()";
		public static final String VIDEODETAIL_H5 = "videodetail_h5";
		public static final String VIDEOLIST_H5 = "videolist_h5";
		public static final String VIDEWOSHOW_H5 = "videwoshow_h5";
		public static final String DONGBIPLUS_H5 = "dongbiplus_h5";
		public static final String SCORERULE_H5 = "scorerule_h5";
		public static final String USERAGREEMENT_H5 = "useragreement_h5";
		public static final String VIDEOPK_H5 = "videopk_h5";
		public static final String MONEYRULE_H5 = "moneyrule_h5";
		public static final String QRCODE_H5 = "qrcode_h5";
		public static final String SUPPLYINFO_H5 = "supplyinfo_h5";
		public static final String VIDEOSHARE = "videoshare";
		public static final String GET_USER_BY_EASEMO_USERNAME = "GetUserByEasemobUsername";
		public static final String PLAN_USER_INFO = "PLAN_USER_INFO";
		public static final String CALL_TEXT = "callText";
		public static final String DELETE_CLUB_USER = "DeleteClubUser";
		public static final String QUIT_CLUB = "QuitClub";
		public static final String JOIN_CLUB_GROUP = "JoinClubGroup";
		public static final String QRCODESCAN = "QrCodeScan";
		public static final String MODIFY_PASSWORD = "ModifyPassword";
		public static final String GET_USER_AGREEMENT = "GetUserAgreement";
		public static final String GET_ACTIVE_BY_EASEMO_GROUP_ID = "GetActiveByEasemobGroupId";
		public static final String GET_CLUB_BY_EASEMO_GROUP_ID = "GetClubByEasemobGroupId";

		/**
		 * Lowercase camelCase field keys from here on; each is matched exactly, so "clubId" and
		 * "clubid" are different keys.
		 */
		public final static String STATUS = "status";
		public static final String JOIN_TYPE = "joinType";
		public static final String LIMIT_SEX = "limitSex";
		public static final String LIMIT_PEOPLE = "limitPeople";
		public static final String TIME_SLICE = "timeSlice";
		public static final String CLUB_ID = "clubId";
		public static final String OWNER = "owner";
		public static final String COMPANY = "company";
		public static final String ID = "id";
		/**
		 * ID and Id hold the same text "id", so either yields equal strings; likewise INVITATIONID
		 * and INVITATION_ID both hold "invitationId", and O_INVITATION and INVITATION both hold
		 * "Invitation".
		 */
		public static final String Id = "id";
		public static final String TEL = "tel";
		public static final String NICKNAME = "nickname";
		public static final String AVATAR = "avatar";
		public static final String SIGN = "sign";
		public static final String SEX = "sex";
		public static final String BIRTHDAY = "birthday";
		public static final String BACKGROUND = "background";
		public static final String NAME = "name";
		public static final String DEVICETYPE = "deviceType";
		public final static String HEIGHT = "height";
		public final static String WEIGHT = "weight";
		public final static String SCHOOL = "school";
		public final static String JOB = "job";
		public final static String POSITIONS = "positions";
		public final static String HOME = "home";
		public final static String CITY = "city";
		public final static String FEELING = "feeling";
		public final static String GOAL = "goal";

		public final static String SPORT = "sport";
		public final static String START_DATE = "startDate";
		public final static String END_DATE = "endDate";
		public final static String IDEA = "idea";
		public final static String USER = "user";
		public final static String TIME = "time";
		public final static String SORT = "sort";
		public final static String CODE = "code";
		public final static String USERNAME = "username";
		public final static String PASSWORD = "password";
		public final static String FRIEND_ID = "friendId";
		public final static String NOTE_NAME = "noteName";
		public final static String COMMENT = "comment";
		public final static String COMMENT_ID = "commentId";
		public final static String NEW_PASSWORD = "newPassword";
		public final static String OLD_PASSWORD = "oldPassword";
		public final static String GO = "go";

		public final static String USER_ID = "userId";
		public final static String GROUP_ID = "groupId";
		public final static String GROUP = "group";
		public final static String PLACE = "place";
		public final static String TYPE = "type";
		public final static String ADDRESS = "address";
		public final static String LONGITUDE = "longitude";
		public final static String LATITUDE = "latitude";
		public final static String PLAN_ID = "planId";

		public final static String FOLLOW = "follow";
		public static final String PRAISE = "Praise";
		public static final String DONGME = "dongme";
		public final static String RECOMMEND = "recommend";
		public final static String SPORT_TYPE = "sportType";
		public final static String CONTENT = "content";
		/**
		 * All-caps values that differ from O_ACTIVE ("Active") and O_INVITATION ("Invitation") by
		 * case alone, so equals tells them apart.
		 */
		public final static String PRAISE_ACTIVE = "ACTIVE";
		public final static String PRAISE_COLLECT = "COLLECT";
		public final static String PRAISE_INVITATION = "INVITATION";
		public static final String ACTIVE_ID = "activeId";

		public static final String INTRO = "intro";
		public static final String LIST_RECOMMENT_ACTIVE = "ListRecommentActive";
		public static final String LIST_ACTIVE_USERS = "ListActiveUsers";
		public static final String VALIDCODE = "validCode";

		public static final String ADDETAIL = "AdDetail";

		public static final String ENDTIME = "endTime";
		public static final String BEGINTIME = "beginTime";
		public static final String ACTIVEEMPTYINFO = "activeEmptyInfo";
		public static final String IMAGES = "images";
		public static final String IMAGE = "image";
		public static final String EXCHANGE_GOODS = "ExchangeGoods";

		public static final String INVITATIONID = "invitationId";

		public static final String BANNER = "BANNER";
		public static final String INVITATION_ID = "invitationId";
		public static final String LIST_COLLECT_INVITATION = "ListCollectInvitation";

		public static final String ZONE_HISTORT = "ZONE_HISTORT";
		public static final String GOODS_ID = "goodsId";
		public static final String DEVICEUNIQUE = "deviceUnique";
		public static final String SCORERANKSHARE = "scoreRankShare";
		public static final String CHECK_TEL = "CheckTel";
		public static final String RECOMMEND_DISCOVER = "RECOMMEND_DISCOVER";
		public static final String RECOMMEND_FRIEND = "RECOMMEND_FRIEND";
		public static final String RECOMMEND_CLUB = "RECOMMEND_CLUB";

		public static final String RECOMMEND_SPORTTIPSLIST = "RECOMMEND_SPORTTIPSLIST";
		public static final String EXIT_ACTIVE_GROUPCHAT = "ExitActiveGroupChat";
		public static final String SPORTTIPS_LIST = "SportTipsList";
		/**
		 * Each of these starts and ends with a slash, so an id can be appended straight away:
		 * PHPUSERID + "42" gives "/userId/42", and adding PHPACTIVEID + "7" continues it as
		 * "/userId/42/activeId/7".
		 */
		public static final String PHPUSERID = "/userId/";
		public static final String PHPACTIVEID = "/activeId/";
		public static final String PHPINVITATIONID = "/invitationId/";
		/**
		 * Unlike the three above it has no trailing slash and already holds its value, so
		 * "/devicetype/android" is complete and needs nothing appended.
		 */
		public static final String PHPANDROID = "/devicetype/android";
		
	}

	/** 性别的一些值 */
	public final static class SEX {

		/**
		 * Numbering starts at 1, so an int left at its default of 0 matches none of these.
		 */
		public static final int SEX_MAN = 1;
		public static final int SEX_WOMEN = 2;
		public static final int SEX_CONFIDENTIAL = 3;
	}

	/** status 的一些值 */
	public final static class STATUS {

		/** 未验证 */
		public static final int STATUS_NORMAL = 0;
		/** 已验证 */
		public static final int STATUS_VERIFIED = 1;

		/**
		 * Emotion states run from 1 for STATUS_EMOTION_SINGlE to 4 for confidential; the same
		 * numbers appear in the club, friend and active groups, so only the field being read shows
		 * which group applies.
		 */
		public static final int STATUS_EMOTION_CONFIDENTIAL = 4;

		public static final int STATUS_EMOTION_MARRIED = 3;

		public static final int STATUS_EMOTION_LOVE = 2;

		public static final int STATUS_EMOTION_SINGlE = 1;

		/**
		 * Club statuses: apply is 1, join 2, STATUS_CLUB_JUJUE 3 and exit 4;
		 * STATUS_CLUB_APPLY_CONFIRM and STATUS_CLUB_APPLY both equal 1.
		 */
		public static final int STATUS_CLUB_EXIT = 4;

		public static final int STATUS_CLUB_APPLY_CONFIRM = 1;

		public static final int STATUS_CLUB_JUJUE = 3;

		public static final int STATUS_CLUB_JOIN = 2;

		public final static int STATUS_CLUB_APPLY = 1;

		/**
		 * Also 1, equal to STATUS_VERIFIED and the first value of several other groups.
		 */
		public final static int STATUS_SEL = 1;

		/**
		 * Friend statuses follow the unprefixed values below number for number: 5 not exist, 4
		 * delete and removed, 3 blacklist, 2 friend and added.
		 */
		public final static int STATUS_FRIEND_NOT_EXIST = 5;

		public final static int STATUS_FRIEND_DELETE = 4;

		public final static int STATUS_FRIEND_BLACKLIST = 3;

		public final static int STATUS_FRIEND_FRIEND = 2;

		public final static int STATUS_FRIEND_TO_TESTED = 1;

		/** 不存在 */
		public final static int STATUS_NOT_EXIST = 5;
		/** 已移除 */
		public final static int STATUS_REMOVED = 4;

		/** 黑名单 */
		public final static int STATUS_BLACKLIST = 3;

		/** 已添加 */
		public final static int STATUS_ADDED = 2;

		/**
		 * Membership runs apply 1, join 2, refuse 3, exit 4, the same order and numbers as the
		 * club statuses above.
		 */
		public final static int STATUS_USER_ACTIVE_APPLY = 1;
		public final static int STATUS_USER_ACTIVE_JOIN = 2;
		public final static int STATUS_USER_ACTIVE_REFUSE = 3;
		public final static int STATUS_USER_ACTIVE_EXIT = 4;

		/**
		 * Active states run from 1 to 4; no constant here takes 0.
		 */
		public static final int STATUS_ACTIVE_NORMAL = 1;
		public static final int STATUS_ACTIVE_ABORT = 2;
		public static final int STATUS_ACTIVE_FULL = 3;
		public static final int STATUS_ACTIVE_CANCEL = 4;

	}

	/** type 的一些值 */
	public final static class TYPE {

		/** 收藏 */
		public static final int TYPE_COLLECT = 0;
		public static final int TYPE_CANCEL_COLLECT = 0;
		public static final int TYPE_COMMENT = 1;
		/**
		 * TYPE_COMMENT and TYPE_OFFICIAL are both 1, as are several later codes; Java rejects two
		 * case labels with the same value in one switch, so a single switch can use only one
		 * constant per number.
		 */
		public static final int TYPE_OFFICIAL = 1;
		public static final int TYPE_NOT_OFFICIAL = 0;
		public static final int TYPE_HEAT = 2;
		public static final int TYPE_PRAISE = 2;

		public static final int TYPE_EXAMINE = 2;
		public static final int TYPE_NOT_EXAMINE = 1;
		
		/**
		 * Both picture and comment types equal 1 and cannot be told apart by value.
		 */
		public static final int TYPE_ACTIVE_PICTURE = 1;
		public static final int TYPE_ACTIVE_COMMENT = 1;
		
		public static final int TYPE_INVITATION_COMMENT = 2;

		public static final int TYPE_UPLOAD = 1;

		/**
		 * TYPE_ME_OUT is 1 and TYPE_YOU_OUT is 2.
		 */
		public static final int TYPE_YOU_OUT = 2;
		public static final int TYPE_ME_OUT = 1;

		public static final int TYPE_CLUB_APPLY = 4;
		public static final int TYPE_CLUB_SEARCH = 3;
		public static final int TYPE_CLUB_MY = 2;

		/**
		 * Cost kinds: free 0, sport money 1 and TYPE_AA 3; none of the three holds 2.
		 */
		public static final int TYPE_AA = 3;
		public final static int TYPE_FREE = 0;
		public final static int TYPE_SPORT_MONEY = 1;
		
		/**
		 * 6 and 7, separate from TYPE_CLUB_MY, TYPE_CLUB_SEARCH and TYPE_CLUB_APPLY at 2 to 4.
		 */
		public static final int TYPE_MY_CLUB = 6;
		public static final int TYPE_SEARCH_CLUB = 7;

		/**
		 * Release 1, join 2, plan 3; TYPE_ME_FANS also equals 1 and TYPE_ME_FOLLOW is 0.
		 */
		public static final int TYPE_ME_PLAN = 3;
		public static final int TYPE_ME_JOIN = 2;
		public static final int TYPE_ME_RELEASE = 1;
		public static final int TYPE_ME_FANS = 1;
		public static final int TYPE_ME_FOLLOW = 0;

		public final static int TYPE_ACTIVE = 0;
		public final static int TYPE_INVITATION = 1;

		/**
		 * Group kinds take 10 to 12, above the small codes used elsewhere in this class.
		 */
		public static final int TYPE_GROUP_ACTIVE = 10;

		public static final int TYPE_GROUP_CLUB = 11;
		public static final int TYPE_GROUP_LOOK = 12;

		public static final int TYPE_DISTANCE = 1;
		public static final int TYPE_FANS = 3;
		public static final int TYPE_PEOPLE_UNLIMITED = 0;
		/**
		 * Equals SEX.SEX_CONFIDENTIAL (3), so the two compare equal as ints.
		 */
		public static final int TYPE_SEX_UNLIMITED = 3;

		public static final int TYPE_NEARBY = 1;

		public static final int TYPE_INTEGAL = 2;
		public static final int TYPE_INTENT_LOGIN = 0;
		public static final int TYPE_RESET = 1;
		/**
		 * Invite codes run 8001, 8002 and 8003, far above the small type values; TYPE_FRIEND
		 * between them is 2 and lies outside that range.
		 */
		public static final int TYPE_INVITE_NEARBY = 8001;
		public static final int TYPE_FRIEND = 2;
		public static final int TYPE_INVITE_FRIEND = 8002;
		public static final int TYPE_INVITE_FANS = 8003;
	}
	
	/**
	 * Three consecutive codes, 10001 to 10003, with lowerCamel names.
	 */
	public final static class FUNCTIONCODE{
		public static final int getVideoDetail = 10001;
		public static final int userDetail = 10002;
		public static final int challengeVideo = 10003;
	}
}
