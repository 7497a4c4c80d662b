/*
 * Turns each screen's data request into a background HTTP call followed by a Handler message.
 * Public methods pack their arguments as alternating name/value pairs and pick a reply shape:
 * list, object, result and user decode the common answers, and the others pass their own Reply
 * lambda. Every path ends in call, which runs request on the shared pool and lets the lambda parse
 * the body with fastjson and send. Calls share the static pool, the per-application singleton, the
 * UserDataUtil that user() writes on login, and the ACache entries for banners, menus and coupon
 * malls. Obtain the instance with getAppDataHelper before making any request.
 */
package com.miremex.library;

import static com.miremex.library.StaticDataUtil.*;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.miremex.library.model.ApplyQuanModel;
import com.miremex.library.model.CheckInModel;
import com.miremex.library.model.InfoDetailModel;
import com.miremex.library.model.InfoListModel;
import com.miremex.library.model.MallModel;
import com.miremex.library.model.MenuModel;
import com.miremex.library.model.MessageModel;
import com.miremex.library.model.PromotionModel;
import com.miremex.library.model.QuanModel;
import com.miremex.library.model.ReplyModel;
import com.miremex.library.model.ReviewModel;
import com.miremex.library.model.UserCollectModel;
import com.miremex.library.model.UserExChangeModel;
import com.miremex.library.model.UserInfoModel;
import com.miremex.library.model.UserReceiveReviewModel;
import com.miremex.library.model.UserSendReviewModel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

/**
 * The app's access to the site's web service. Each request is a form POST to
 * StaticDataUtil.getBASEURL() + method (read on every call: setMainDomain may change it), run on a
 * background pool. The answer reaches the caller's Handler as exactly one queued Message (the
 * empty home list sends two, see getRefreshInfoListData) with the StaticDataUtil codes the callers
 * switch on. An IO error, a timeout, a non-200 status or an unreadable body sends the method's
 * failure code, with StaticDataUtil.WANGLUOBUGEILI as msg.obj.
 */
public class AppDataHelper {
	private static final String TAG = "AppDataHelper";
	/**
	 * Applied separately to connecting and to each blocking read, so a reply may take up to 10 s
	 * to connect and then up to 10 s per read.
	 */
	private static final int TIMEOUT = 10000;
	/**
	 * These are ACache keys; anything that reads or clears these entries elsewhere has to use
	 * exactly the same strings.
	 */
	private static final String PROMOTIONCACHE = "PromotionDataCache";
	private static final String MALLCACHE = "CouponMallListDataCache";
	/**
	 * With a cached pool, each request takes an idle thread or a new one, so concurrent requests
	 * never queue behind each other; the threads are daemons named after TAG, so they do not keep
	 * the JVM from exiting.
	 */
	private static final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, TAG);
		t.setDaemon(true);
		return t;
	});
	private static AppDataHelper helper;

	private final Context context;
	private final UserDataUtil userdata;

	/** Reads one reply body and sends the answer; a throw makes the failure code go instead. */
	private interface Reply {
		void on(String body) throws Exception;
	}

	private AppDataHelper(Context context) {
		this.context = context;
		// This is the same object that user() writes to and getUserdataUtil hands out, so a stored
		// login is what callers read next.
		userdata = new UserDataUtil(context);
	}

	/** One helper per application context (a new application, as in each test, gets a new one). */
	public static synchronized AppDataHelper getAppDataHelper(Context ctx) {
		Context app = ctx.getApplicationContext();
		// Compared by identity: any other application context builds a fresh helper with its own
		// UserDataUtil.
		if (helper == null || helper.context != app) {
			helper = new AppDataHelper(app);
		}
		return helper;
	}

	public UserDataUtil getUserdataUtil() {
		return userdata;
	}

	/** The app's own mall filter: the manifest's application meta-data "MallUrl", "" (all malls) if absent. */
	public String getMallUrl() {
		try {
			// metaData is filled only when GET_META_DATA is requested, and it is null when the
			// application declares none.
			Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			// get is checked before toString so an absent key falls through to ""; toString also
			// accepts a value the manifest parsed as a number.
			if (meta != null && meta.get("MallUrl") != null) {
				return meta.get("MallUrl").toString();
			}
		} catch (PackageManager.NameNotFoundException e) {
			DebugUtil.e(TAG, "getMallUrl " + e);
		}
		return "";
	}

	/** Blocking GET of the update file; its UpdataInfo JSON text, or null on any failure. Not on the UI thread. */
	public String checkUpdata() {
		try {
			// A null kv makes request send a plain GET, and UPDATAURL is used as it is, without
			// the getBASEURL prefix that call adds; the call blocks the caller's thread up to the
			// timeouts.
			return request(UPDATAURL, null);
		} catch (IOException e) {
			DebugUtil.e(TAG, "checkUpdata " + e);
			return null;
		}
	}

	// ---- 信息列表

	/**
	 * Page 1 of the deal list: 70 with the list, 71 on failure. An empty page sends 72 and then 1:
	 * the search tabs show their empty tip on 72, Recommend and Discover on 1.
	 */
	public void getRefreshInfoListData(int pageIndex, int pageSize, int infoType, int homeshow, int istop,
			String catUrl, String brightUrl, String keyWord, String mallUrl, String tagUrl, String infonation,
			final Handler h) {
		// Written against call rather than list, because list can send only one code for an empty
		// page.
		call(GETINFOLISTURL, h, REFRESHTIMEOUT, body -> {
			ArrayList<InfoListModel> l = parseList(body, InfoListModel.class);
			if (l.isEmpty()) {
				send(h, REFRESHNULL, null);
				send(h, REFRESHNOMORE, null);
			} else {
				send(h, REFRESHSUCCESS, l);
			}
		}, "pageIndex", pageIndex, "pageSize", pageSize, "infoType", infoType, "homeshow", homeshow,
				"istop", istop, "catUrl", catUrl, "brightUrl", brightUrl, "keyWord", keyWord, "mallUrl", mallUrl,
				"tagUrl", tagUrl, "infonation", infonation);
	}

	/** 73 with the page, 5 when there is no more, 74 on failure. */
	public void getLoadMoreInfoListData(int pageIndex, int pageSize, int infoType, int homeshow, int istop,
			String catUrl, String brightUrl, String keyWord, String mallUrl, String tagUrl, String infonation,
			Handler h) {
		list(GETINFOLISTURL, h, LOADMORESUCCESS, LOADNOMORE, LOADMORETIMEOUT, InfoListModel.class,
				"pageIndex", pageIndex, "pageSize", pageSize, "infoType", infoType, "homeshow", homeshow,
				"istop", istop, "catUrl", catUrl, "brightUrl", brightUrl, "keyWord", keyWord, "mallUrl", mallUrl,
				"tagUrl", tagUrl, "infonation", infonation);
	}

	/**
	 * Banner: 700 from the session cache (ACache "PromotionDataCache", which MainActivity drops on
	 * exit) without a network call; else 6 with a fetched non-empty list (then cached), or 7.
	 */
	public void getPromotionDataWithMallUrl(final String mallUrl, final String infonation, final Handler h) {
		// Obtained on the caller's thread; the disk read itself runs inside the pool task below.
		final ACache cache = ACache.get(context);
		pool.execute(() -> {
			ArrayList<PromotionModel> cached = null;
			try {
				// A missing or unparsable cache entry leaves cached null or empty, and either way
				// the request goes to the network.
				cached = parseList(cache.getAsString(PROMOTIONCACHE), PromotionModel.class);
			} catch (RuntimeException e) {
				DebugUtil.e(TAG, PROMOTIONCACHE + " " + e);
			}
			if (cached != null && !cached.isEmpty()) {
				send(h, PROMOTIONDATAFROMCACHE, cached);
				return;
			}
			// call submits a second pool task from inside this one, so the network request runs on
			// another pool thread and this task ends at once.
			call(PROMOTIONWITHMALLURLURL, h, PROMOTIONDATAFAILED, body -> {
				ArrayList<PromotionModel> l = parseList(body, PromotionModel.class);
				if (l.isEmpty()) {
					send(h, PROMOTIONDATAFAILED, null);
				} else {
					// The raw body is cached rather than the parsed list, so the next read parses
					// the same JSON; an empty answer is never cached and so cannot hide a later
					// full one.
					cache.put(PROMOTIONCACHE, body);
					send(h, PROMOTIONDATAOK, l);
				}
			}, "mallUrl", mallUrl, "infonation", infonation);
		});
	}

	// ---- 详情、评论、投票、收藏

	public void getInfoDetail(String infoID, final Handler h) {
		// A body that maps to null sends INFODETAILTIMEOUT, the same code as a network failure,
		// but with obj null instead of WANGLUOBUGEILI.
		object(GetInfoDetail, h, INFODETAILSUCCESS, INFODETAILTIMEOUT, InfoDetailModel.class, "infoID", infoID);
	}

	public void getRefreshInfoReviewList(String infoID, String pageIndex, String pageSize, Handler h) {
		reviews(h, REFRESHINFOREVIEWLISTSUCCESS, REFRESHINFOREVIEWLISTNULL, REFRESHINFOREVIEWLISTTIMEOUT,
				infoID, pageIndex, pageSize);
	}

	public void getLoadMoreInfoReviewList(String infoID, String pageIndex, String pageSize, Handler h) {
		reviews(h, LOADMOREINFOREVIEWLISTSUCCESS, LOADMOREINFOREVIEWLISTNULL, LOADMOREINFOREVIEWLISTTIMEOUT,
				infoID, pageIndex, pageSize);
	}

	/**
	 * A review's quoted floors come joined: nicknames with ",", contents with "||miremex||" (as
	 * NewDetailActivity.sendReview builds them); they are split into its replyList, oldest first.
	 */
	private void reviews(final Handler h, final int ok, final int empty, int fail, String infoID,
			String pageIndex, String pageSize) {
		call(INFOREVIEWLISTURL, h, fail, body -> {
			ArrayList<ReviewModel> l = parseList(body, ReviewModel.class);
			for (ReviewModel rm : l) {
				// Only reviews that quote an earlier floor carry joined fields; all others are
				// left untouched.
				if (rm.getFloorReviewID() == null || rm.getFloorReviewID().equals("")) {
					continue;
				}
				// Limit -1 keeps trailing empty pieces, so blank nicknames still line up by index;
				// for example, "A,,C" gives three names.
				String[] names = rm.getFloorNickname().split(",", -1);
				// Quoted because | is regex alternation; unquoted, the pattern would also match
				// the empty string and split between every character.
				String[] texts = rm.getFloorReviewContent().split(Pattern.quote("||miremex||"), -1);
				List<ReplyModel> replies = new ArrayList<ReplyModel>();
				// There is one reply per content piece, and a missing nickname becomes "": names
				// "A,B" with contents "x||miremex||y||miremex||z" give (A,x), (B,y), ("",z).
				for (int i = 0; i < texts.length; i++) {
					ReplyModel reply = new ReplyModel();
					reply.setFloorNickname(i < names.length ? names[i] : "");
					reply.setFloorReviewContent(texts[i]);
					replies.add(reply);
				}
				rm.setReplyList(replies);
			}
			// An empty page always goes out as the empty code with obj null, never as an empty
			// list.
			send(h, l.isEmpty() ? empty : ok, l.isEmpty() ? null : l);
		}, "infoID", infoID, "pageIndex", pageIndex, "pageSize", pageSize);
	}

	/** 31 posted, 32 (no request) for blank content, 30 for any refusal or failure. */
	public void ReviewInfoInsertWithReply(String infoID, String userID, String userName, String nickname,
			String userRank, String userHeadImage, String infoUrl, String reviewContent, int isGood, int isBad,
			String citeNickname, String source, String floorReviewID, String floorUserID, String floorUserName,
			String floorNickname, String floorReviewContent, int floorIsGood, int floorIsBad, Handler h) {
		// Checked on the caller's thread before any request, so 32 is queued at once; trim makes
		// whitespace-only text count as blank.
		if (reviewContent == null || reviewContent.trim().equals("")) {
			send(h, CANNOTBENULL, null);
			return;
		}
		// The same code fills both the already and the fail slots, so an "Already" answer also
		// reads as failure.
		result(ReviewInfoInsertWithReplyURL, h, POSTREVIEWSUCCESS, POSTREVIEWTIMEOUT, POSTREVIEWTIMEOUT,
				"infoID", infoID, "userID", userID, "userName", userName, "nickname", nickname, "userRank", userRank,
				"userHeadImage", userHeadImage, "infoUrl", infoUrl, "reviewContent", reviewContent,
				"isGood", isGood, "isBad", isBad, "citeNickname", citeNickname, "source", source,
				"floorReviewID", floorReviewID, "floorUserID", floorUserID, "floorUserName", floorUserName,
				"floorNickname", floorNickname, "floorReviewContent", floorReviewContent,
				"floorIsGood", floorIsGood, "floorIsBad", floorIsBad);
	}

	/** 21 voted, 23 already voted, 22 otherwise (there is no vote timeout code). */
	public void Vote(String infoID, String userID, String userName, String voteRate, Handler h) {
		// result sends obj null for every outcome; only a network or parse failure carries
		// WANGLUOBUGEILI.
		result(VOTEURL, h, VOTESUCCESS, VOTEARLEADY, VOTEFAIL,
				"infoID", infoID, "userID", userID, "userName", userName, "voteRate", voteRate);
	}

	/** A toggle: 27 now collected, 28 was collected and is removed, 29 otherwise. */
	public void setCollectInfo(String infoID, String userID, String userName, Handler h) {
		result(SETCOLLECTURL, h, SETCOLLECTSUCCESS, SETCOLLECTALREADY, SETCOLLECTTIMEOUT,
				"infoID", infoID, "userID", userID, "userName", userName);
	}

	// ---- 用户

	/** 13 after storing the user (setUserInfo; the login flag is the caller's), 14 refused, 15 failure. */
	public void login(String userName, String password, Handler h) {
		user(LOGINURL, h, LOGINSUCCESS, LOGINFAILED, LOGINTIMEOUT, "userName", userName, "password", password);
	}

	/** 76 after storing the user, with arg1 = 1 when the service has just created it ("New"); 77 otherwise. */
	public void OAuthLogin(String uid, String platform, String extra, Handler h) {
		// Refusal and failure share code 77, and obj tells them apart: it holds the result string
		// for a refusal and WANGLUOBUGEILI for a failure.
		user(OAuthLoginURL, h, OAUTHLOGINSUCCESS, OAUTHLOGINFAILD, OAUTHLOGINFAILD,
				"uid", uid, "platform", platform, "extra", extra);
	}

	/** 35 with the stored UserInfoModel; 36 with the service's result string or WANGLUOBUGEILI. */
	public void register(String userName, String password, String email, String nickname, Handler h) {
		user(REGISTERURL, h, REGISTERSUCCESS, REGISTERFAILED, REGISTERFAILED,
				"userName", userName, "password", password, "email", email, "nickname", nickname);
	}

	/** 78 after storing the user; 81 nickname taken, 82 email taken, 79 refused, 80 failure. */
	public void UserUpdate(String userName, String nickname, String email, Handler h) {
		user(UserUpdateURL, h, USERUPDATESUCCESS, USERUPDATEFAILD, USERUPDATETIMEOUT,
				"userName", userName, "nickname", nickname, "email", email);
	}

	/**
	 * "True" (or "New") stores the user from the reply and sends ok with it; any other result sends
	 * refused with the result string (UserUpdate maps its "…Exist" results to their own codes).
	 */
	private void user(String method, final Handler h, final int ok, final int refused, int fail, Object... kv) {
		call(method, h, fail, body -> {
			JSONObject o = JSON.parseObject(body);
			String r = o.getString("result");
			if ("True".equals(r) || "New".equals(r)) {
				UserInfoModel u = o.toJavaObject(UserInfoModel.class);
				// The user is stored before the message is queued, so the handler already finds
				// them in UserDataUtil.
				userdata.setUserInfo(u);
				Message m = Message.obtain(h, ok, u);
				// arg1 is set for every caller here, so login, register and UserUpdate messages
				// carry 0 and only a "New" result sets 1.
				m.arg1 = "New".equals(r) ? 1 : 0;
				m.sendToTarget();
			} else if (refused == USERUPDATEFAILD) {
				send(h, "NicknameExist".equals(r) ? USERUPDATENICKNAMEEXIST
						: "EmailExist".equals(r) ? USERUPDATEEMAILEXIST : refused, r);
			} else {
				send(h, refused, r);
			}
		}, kv);
	}

	/** 61 with the account's email address, 62 no such user, 63 failure. */
	public void resetPassWord(String userNameOrEmail, final Handler h) {
		call(ResetPassWordURL, h, RESETPASSWORDEMAILSENDTIMEOUT, body -> {
			JSONObject o = JSON.parseObject(body);
			if ("True".equals(o.getString("result"))) {
				send(h, RESETPASSWORDEMAILSENDSUCCESS, o.getString("Email"));
			} else {
				send(h, RESETPASSWORDEMAILSENDFAILD, null);
			}
		}, "userNameOrEmail", userNameOrEmail);
	}

	/**
	 * 16 with the CheckInModel (its UserScore is the new total; the stored score is left for the
	 * caller to compare), 19 already checked in today, 18 anything else.
	 */
	public void checkIn(String userID, String userName, final Handler h) {
		call(CHECKINURL, h, CHECKINTIMEOUT, body -> {
			CheckInModel m = JSON.parseObject(body, CheckInModel.class);
			String r = m.getResult();
			// A null result (absent field) falls to 18 like any other unknown answer, and obj is m
			// only on success.
			send(h, "True".equals(r) ? CHECKINSUCCESS : "Already".equals(r) ? CHECKINALREADY : CHECKINTIMEOUT,
					"True".equals(r) ? m : null);
		}, "userID", userID, "userName", userName);
	}

	public void GetUserReviewListRefresh(String userID, String pageIndex, String pageSize, Handler h) {
		// Reuses the generic refresh codes; here an empty first page gives only REFRESHNULL,
		// whereas the deal list follows it with REFRESHNOMORE.
		list(USERREVIEWURL, h, REFRESHSUCCESS, REFRESHNULL, REFRESHTIMEOUT, UserSendReviewModel.class,
				"userID", userID, "pageIndex", pageIndex, "pageSize", pageSize);
	}

	public void GetUserReviewListLoadMore(String userID, String pageIndex, String pageSize, Handler h) {
		list(USERREVIEWURL, h, LOADMORESUCCESS, LOADMORENULL, LOADMORETIMEOUT, UserSendReviewModel.class,
				"userID", userID, "pageIndex", pageIndex, "pageSize", pageSize);
	}

	public void GetUserReceiveReviewListRefresh(String userID, String pageIndex, String pageSize, Handler h) {
		list(GetUserReceiveReviewURL, h, REFRESHSUCCESS, REFRESHNULL, REFRESHTIMEOUT, UserReceiveReviewModel.class,
				"userID", userID, "pageIndex", pageIndex, "pageSize", pageSize);
	}

	public void GetUserReceiveReviewListLoadMore(String userID, String pageIndex, String pageSize, Handler h) {
		list(GetUserReceiveReviewURL, h, LOADMORESUCCESS, LOADMORENULL, LOADMORETIMEOUT,
				UserReceiveReviewModel.class, "userID", userID, "pageIndex", pageIndex, "pageSize", pageSize);
	}

	public void GetUserMessageListRefresh(String pageIndex, String pageSize, String userID, String messageType,
			Handler h) {
		list(MESSAGEURL, h, REFRESHSUCCESS, REFRESHNULL, REFRESHTIMEOUT, MessageModel.class,
				"pageIndex", pageIndex, "pageSize", pageSize, "userID", userID, "messageType", messageType);
	}

	public void GetUserMessageListLoadMore(String pageIndex, String pageSize, String userID, String messageType,
			Handler h) {
		list(MESSAGEURL, h, LOADMORESUCCESS, LOADMORENULL, LOADMORETIMEOUT, MessageModel.class,
				"pageIndex", pageIndex, "pageSize", pageSize, "userID", userID, "messageType", messageType);
	}

	/** My collections, page 1: 37 with the list (arg1 0), 26 none, 24 failure. */
	public void getRefreshCollectInfo(String userID, String pageIndex, String pageSize, Handler h) {
		collects(h, 0, COLLECTLISTREFRESHTIMEOUT, userID, pageIndex, pageSize);
	}

	/** My collections, a further page: 37 with the list (arg1 1), 26 no more, 25 failure. */
	public void getLoadMoreCollectInfo(String userID, String pageIndex, String pageSize, Handler h) {
		collects(h, 1, COLLECTLISTLOADMORETIMEOUT, userID, pageIndex, pageSize);
	}

	private void collects(final Handler h, final int more, int fail, String userID, String pageIndex,
			String pageSize) {
		call(GETCOLLECTLISTURL, h, fail, body -> {
			ArrayList<UserCollectModel> l = parseList(body, UserCollectModel.class);
			// Both page kinds share codes 37 and 26, and arg1 = more (0 for the first page, 1 for
			// a further page) tells them apart; arg2 stays 0.
			Message.obtain(h, l.isEmpty() ? COLLECTLISTNOMORE : COLLECTLISTSUCCESS, more, 0,
					l.isEmpty() ? null : l).sendToTarget();
		}, "userID", userID, "pageIndex", pageIndex, "pageSize", pageSize);
	}

	/** 39 posted (pending review), 41 refused with the result string ("Null" blank field, "False"), 40 failure. */
	public void PostInfoInsertWithDeviceName(String userID, String userName, String title, String sourceUrl,
			String content, String deviceName, final Handler h) {
		call(POSTINFOURLWITHDEVICENAME, h, POSTINFOTIMEOUT, body -> {
			String r = JSON.parseObject(body).getString("result");
			// obj is the result string on success as well as on refusal.
			send(h, "True".equals(r) ? POSTINFOSUCCESS : POSTINFOFAILED, r);
		}, "userID", userID, "userName", userName, "title", title, "sourceUrl", sourceUrl, "content", content,
				"deviceName", deviceName);
	}

	// ---- 菜单

	/** 86 with the menu (its JSON also cached in ACache "GetMenuListQueryForChildApp"+menuID), 85 otherwise. */
	public void getMenuListQueryForChildApp(final int menuID, int versionCode, final Handler h) {
		final ACache cache = ACache.get(context);
		call(GetMenuListQueryForChildAppURL, h, GetMenuListQueryFAILED, body -> {
			ArrayList<MenuModel> l = parseList(body, MenuModel.class);
			if (l.isEmpty()) {
				send(h, GetMenuListQueryFAILED, null);
			} else {
				// Only a non-empty answer replaces the cached menu, so an empty reply leaves the
				// last good one for the next start.
				cache.put(GetMenuListQueryForChildAppURL + menuID, body);
				send(h, GetMenuListQuerySUCCESS, l);
			}
		}, "menuID", menuID, "versionCode", versionCode);
	}

	/** 88 with the push tags (MenuUrl is the tag), 87 on failure. */
	public void GetPushTagListQuery(final Handler h) {
		// There is no empty check, so an empty tag list still arrives as 88 with an empty list.
		call(GetPushTagListQueryURL, h, GetPushTagListQueryFAILED,
				body -> send(h, GetPushTagListQuerySUCCESS, parseList(body, MenuModel.class)));
	}

	// ---- 优惠券

	/**
	 * 48 with the coupon-mall menu: "所有商家" first, then one entry per mall (the mall JSON is also
	 * cached in ACache "CouponMallListDataCache" for QuanMenuFragment's next start); 49 on failure.
	 */
	public void getCouponMallListData(int giftType, String mallLetter, int mallNation, final Handler h) {
		// Obtained on the caller's thread; put runs later on the pool thread under ACache's lock.
		final ACache cache = ACache.get(context);
		call(GETCOUPONMALLLISTQUERYURL, h, GETCOUPONMALLLISTTIMEOUT, body -> {
			ArrayList<MallModel> malls = parseList(body, MallModel.class);
			ArrayList<MenuModel> l = new ArrayList<MenuModel>();
			// The all-malls entry has an empty MallUrl, matching the "" that getMallUrl returns
			// when there is no filter.
			l.add(new MenuModel("商家列表", "", "所有商家", MenuType_Mall));
			for (MallModel mall : malls) {
				l.add(new MenuModel("商家列表", mall.getMallUrl(), mall.getMallName(), MenuType_Mall));
			}
			// An empty mall answer still sends 48 with only the all-malls entry, but leaves the
			// previous cache in place.
			if (!malls.isEmpty()) {
				cache.put(MALLCACHE, body);
			}
			send(h, GETCOUPONMALLLISTSUCCESS, l);
		}, "giftType", giftType, "mallLetter", mallLetter, "mallNation", mallNation);
	}

	public void getRefreshQuanListData(int pageIndex, int pageSize, int giftType, String mallUrl, String mallLetter,
			int mallNation, Handler h) {
		list(GETQUANLISTURL, h, REFRESHQUANLISTSUCCESS, REFRESHQUANLISTNULL, REFRESHQUANLISTTIMEOUT, QuanModel.class,
				"pageIndex", pageIndex, "pageSize", pageSize, "giftType", giftType, "mallUrl", mallUrl,
				"mallLetter", mallLetter, "mallNation", mallNation);
	}

	public void getLoadMoreQuanListData(int pageIndex, int pageSize, int giftType, String mallUrl, String mallLetter,
			int mallNation, Handler h) {
		list(GETQUANLISTURL, h, LOADMOREQUANLISTSUCCESS, LOADMOREQUANLISTNULL, LOADMOREQUANLISTTIMEOUT,
				QuanModel.class, "pageIndex", pageIndex, "pageSize", pageSize, "giftType", giftType,
				"mallUrl", mallUrl, "mallLetter", mallLetter, "mallNation", mallNation);
	}

	public void getGiftDetail(String giftID, String arg2, String arg3, Handler h) {
		// arg2 and arg3 are passed through as form fields under those same names.
		object(GETGIFTDETAILURL, h, GETGIFTDETAILSUCCESS, GETGIFTDETAILTIMEOUT, QuanModel.class,
				"giftID", giftID, "arg2", arg2, "arg3", arg3);
	}

	/** 53 with the ApplyQuanModel for any answer, refusals included (the caller checks it); 54 on failure. */
	public void getUserExchangeApply(String userID, String userName, String nickname, String giftID,
			String giftName, String discounts, String startTime, String endTime, String giftType,
			String reduceScore, String reduceGold, String mallUrl, String mallName, Handler h) {
		object(GetUserExchangeApplyURL, h, GETQUANSUCCESS, GETQUANTIMEOUT, ApplyQuanModel.class,
				"userID", userID, "userName", userName, "nickname", nickname, "giftID", giftID, "giftName", giftName,
				"discounts", discounts, "startTime", startTime, "endTime", endTime, "giftType", giftType,
				"reduceScore", reduceScore, "reduceGold", reduceGold, "mallUrl", mallUrl, "mallName", mallName);
	}

	public void getRefreshUserExChangeListQuery(int pageIndex, int pageSize, String userID, String giftID,
			String giftType, String arg6, Handler h) {
		list(GetUserExChangeListQueryURL, h, REFRESHUSEREXCHANGESUCCESS, REFRESHUSEREXCHANGENULL,
				REFRESHUSEREXCHANGETIMEOUT, UserExChangeModel.class, "pageIndex", pageIndex, "pageSize", pageSize,
				"userID", userID, "giftID", giftID, "giftType", giftType, "arg6", arg6);
	}

	public void getLoadMoreUserExChangeListQuery(int pageIndex, int pageSize, String userID, String giftID,
			String giftType, String arg6, Handler h) {
		list(GetUserExChangeListQueryURL, h, LOADMOREUSEREXCHANGESUCCESS, LOADMOREUSEREXCHANGENULL,
				LOADMOREUSEREXCHANGETIMEOUT, UserExChangeModel.class, "pageIndex", pageIndex, "pageSize", pageSize,
				"userID", userID, "giftID", giftID, "giftType", giftType, "arg6", arg6);
	}

	// ---- 请求与应答

	/** A list reply: ok with the non-empty list, empty (obj null) when there is none. */
	private <T> void list(String method, final Handler h, final int ok, final int empty, int fail,
			final Class<T> cls, Object... kv) {
		call(method, h, fail, body -> {
			ArrayList<T> l = parseList(body, cls);
			send(h, l.isEmpty() ? empty : ok, l.isEmpty() ? null : l);
		}, kv);
	}

	/** An object reply: ok with it, fail when the service answers null. */
	private void object(String method, final Handler h, final int ok, final int fail, final Class<?> cls,
			Object... kv) {
		call(method, h, fail, body -> {
			Object o = JSON.parseObject(body, cls);
			// The fail branch still sends o, which is null at that point.
			send(h, o == null ? fail : ok, o);
		}, kv);
	}

	/** A {"result":…} reply: "True" sends ok, "Already" already, anything else fail. */
	private void result(String method, final Handler h, final int ok, final int already, final int fail,
			Object... kv) {
		call(method, h, fail, body -> {
			// A body without a result field gives r null, which falls to fail.
			String r = JSON.parseObject(body).getString("result");
			send(h, "True".equals(r) ? ok : "Already".equals(r) ? already : fail, null);
		}, kv);
	}

	/** Posts the form (name, value, name, value, …) on the pool and hands the body to r. */
	private static void call(final String method, final Handler h, final int fail, final Reply r,
			final Object... kv) {
		// Everything, including the Reply's parsing and its sends, runs on the pool thread; the
		// Handler delivers each message on its own Looper's thread.
		pool.execute(() -> {
			try {
				// request throws for IO errors, timeouts and non-200 status, r throws for bad JSON
				// or a missing object, and all of these land in the catch below.
				r.on(request(getBASEURL() + method, kv));
			} catch (Exception e) {
				DebugUtil.e(TAG, method + " " + e);
				send(h, fail, WANGLUOBUGEILI);
			}
		});
	}

	private static void send(Handler h, int what, Object obj) {
		// sendToTarget queues on h, so answers from one task arrive on h's thread in the order
		// they were sent.
		Message.obtain(h, what, obj).sendToTarget();
	}

	private static <T> ArrayList<T> parseList(String json, Class<T> cls) {
		// fastjson's list is copied to match the ArrayList return type, and a null result becomes
		// an empty list, so callers test isEmpty and never null.
		List<T> l = JSON.parseArray(json, cls);
		return l == null ? new ArrayList<T>() : new ArrayList<T>(l);
	}

	/** GET when kv is null, else a UTF-8 form POST (null values go as ""). Returns the body of a 200 reply. */
	private static String request(String url, Object[] kv) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		try {
			c.setConnectTimeout(TIMEOUT);
			c.setReadTimeout(TIMEOUT);
			if (kv != null) {
				StringBuilder form = new StringBuilder();
				// Pairs are read two at a time, so kv needs an even length; names are appended as
				// given and only values are URL-encoded, e.g. ("infoID","12","pageSize",10) gives
				// infoID=12&pageSize=10.
				for (int i = 0; i < kv.length; i += 2) {
					form.append(i == 0 ? "" : "&").append(kv[i]).append('=')
							.append(URLEncoder.encode(kv[i + 1] == null ? "" : kv[i + 1].toString(), "UTF-8"));
				}
				// setDoOutput makes HttpURLConnection send a POST, and the form has to be written
				// before getResponseCode, because asking for the code sends the request.
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = c.getOutputStream();
				out.write(form.toString().getBytes("UTF-8"));
				out.close();
			}
			// Any status but 200 throws, other 2xx codes included, so call sends the failure code.
			if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException(url + " HTTP " + c.getResponseCode());
			}
			InputStream in = c.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// read returns -1 at end of stream; the > 0 test would also stop on 0, which read
			// never returns for this non-empty buffer.
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			in.close();
			// The body is decoded as UTF-8 whatever its Content-Type says, and trimmed so
			// surrounding whitespace or newlines never reach the JSON checks.
			return body.toString("UTF-8").trim();
		} finally {
			// Runs on success and on every throw, releasing the connection.
			c.disconnect();
		}
	}
}
