// Stand-in for the site's web service (WebService.asmx) for local runs and tests: the state, seeded from
// seed.json and kept in memory, and the logic of each service method.
package com.miremex.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ServiceState {
	private static final String[] USER = {"UserID", "UserName", "Nickname", "HeadImage", "UserDescription",
			"UserExperience", "UserGold", "UserRank", "UserScore", "CheckInDate", "CheckInCount"};
	private static final String[] LIST = {"InfoID", "InfoTitle", "CommodityPrice", "MallName", "MainImage", "InfoTime",
			"IsTop", "SaleStatus", "BrightUrl", "BrightName", "MallUrl", "InfoUrl", "InfoType", "UpdateTime",
			"EngInfoTitle", "EngPrice", "EngContent"};
	private static final String[] DETAIL = {"InfoID", "InfoTitle", "Subtitle", "CommodityPrice", "MallName", "MallUrl",
			"MainImage", "InfoContent", "InfoTime", "UpdateTime", "InfoUrl", "RedirectUrl", "Nickname", "EditorName",
			"IsGood", "IsBad", "InfoCollection", "InfoReview", "HitCount", "SaleStatus", "InfoType", "CatUrl",
			"EngInfoTitle", "EngPrice", "EngContent"};
	private static final String[] REVIEW = {"ReviewID", "UserID", "UserName", "NickName", "UserRank", "UserHeadImage",
			"ReviewContent", "ReviewTime", "ReviewFloor", "IsGood", "IsBad", "CiteReviewID", "FloorReviewID",
			"FloorUserID", "FloorUserName", "FloorNickname", "FloorReviewContent", "FloorIsGood", "FloorIsBad"};
	private static final String[] MESSAGE = {"MessageID", "ReceiveUserID", "ReceiveUserName", "ReceiveNickname",
			"MessageContent", "MessageTime", "MessageType", "SendUserID", "SendUserName", "SendNickname", "ReadStatus"};
	private static final String[] GIFT = {"GiftID", "GiftName", "GiftImage", "GiftContent", "GiftCount", "GiftType",
			"Discounts", "StartTime", "EndTime", "ReduceScore", "ReduceGold", "MallUrl"};
	private static final String[] EXCHANGE = {"GiftID", "GiftName", "ExchangeTime", "EndTime", "CouponCode", "CouponPwd",
			"MallUrl", "MallName"};

	private final SimpleDateFormat fmt = new SimpleDateFormat("yyyy/M/d H:mm:ss"), day = new SimpleDateFormat("yyyy/M/d");
	private final List<JSONObject> users, infos, reviews, messages, promotions, malls, gifts, exchanges;
	private final List<JSONObject> collects = new ArrayList<JSONObject>(), posts = new ArrayList<JSONObject>();
	private final Map<String, String> votes = new HashMap<String, String>();
	private final JSONObject menus, updata;
	private final JSONArray pushTags;
	/** Parameters of the request being answered, names in lower case. */
	private Map<String, String> q;

	ServiceState(String seedText) {
		JSONObject seed = JSON.parseObject(seedText, Feature.OrderedField);
		users = list(seed, "users");
		infos = list(seed, "infos");
		reviews = list(seed, "reviews");
		messages = list(seed, "messages");
		promotions = list(seed, "promotions");
		malls = list(seed, "malls");
		gifts = list(seed, "gifts");
		exchanges = list(seed, "exchanges");
		menus = seed.getJSONObject("menus");
		pushTags = seed.getJSONArray("pushTags");
		updata = seed.getJSONObject("updata");
		for (JSONObject u : users) {
			user(u);
			if ("yesterday".equals(u.getString("CheckInDate"))) { // lets a seed user continue a streak today
				u.put("CheckInDate", fmt.format(daysAgo(1)));
			}
		}
		for (JSONObject r : reviews) {
			def(r, new String[]{"IsGood", "IsBad"}, "0");
			def(r, REVIEW, "");
			def(r, new String[]{"CiteNickname", "Source"}, "");
			r.put("CiteReviewID", 0);
		}
		for (JSONObject m : messages) {
			def(m, new String[]{"ReadStatus"}, "0");
			def(m, MESSAGE, "");
		}
		for (JSONObject i : infos) {
			String id = i.getString("InfoID");
			def(i, new String[]{"Subtitle", "Nickname", "RedirectUrl", "CatUrl", "BrightUrl", "BrightName", "EngInfoTitle",
					"EngPrice", "EngContent"}, "");
			def(i, new String[]{"HomeShow", "IsTop", "SaleStatus", "IsGood", "IsBad", "InfoCollection", "HitCount"}, 0);
			def(i, new String[]{"EditorName"}, "小编");
			def(i, new String[]{"InfoNation"}, "1");
			def(i, new String[]{"InfoUrl"}, "http://www.dealsite.example/youhui/" + id);
			def(i, new String[]{"UpdateTime"}, i.getString("InfoTime"));
			def(i, new String[]{"Tags"}, new JSONArray());
			i.put("InfoReview", select(reviews, "InfoID", id).size());
		}
	}

	JSONObject updata() {
		return updata;
	}

	/** Adds n copies of the record of the named list (e.g. "gifts") whose key is value, each under a new key. */
	@SuppressWarnings("unchecked")
	synchronized void copies(String list, String key, String value, int n) throws ReflectiveOperationException {
		List<JSONObject> l = (List<JSONObject>) ServiceState.class.getDeclaredField(list).get(this);
		JSONObject o = find(l, key, value);
		for (int k = 0; k < n; k++) {
			JSONObject c = (JSONObject) o.clone();
			c.put(key, newId(l, key));
			l.add(c);
		}
	}

	/** Answers one service method; unknown methods throw IllegalArgumentException. */
	synchronized Object call(String method, Map<String, String> params) {
		q = params;
		JSONObject u, i, g;
		List<JSONObject> l = new ArrayList<JSONObject>(), out = new ArrayList<JSONObject>();
		switch (method.toLowerCase()) {
			case "getinfolistwithhomeshowandistop":
				for (JSONObject x : page(infos(n("infoType"), n("homeshow"), n("istop") == 1, s("keyWord").trim()))) {
					out.add(listItem(x));
				}
				return out;
			case "getsearchcount":
				i = new JSONObject(true);
				i.put("RecCount", infos(0, 1, false, s("keyWord").trim()).size());
				i.put("DisCount", infos(2, 0, true, s("keyWord").trim()).size());
				return i;
			case "getpromotionslistwithinfonationforandroid":
				for (String mall : new String[]{s("mallUrl"), ""}) {
					for (JSONObject p : select(promotions, "MallUrl", mall)) {
						out.add(pick(p, "ProName", "ProWebsite", "ProImage"));
					}
					if (!out.isEmpty()) {
						break;
					}
				}
				return out;
			case "getinfodetail":
				i = find(infos, "InfoID", s("infoID").trim());
				if (i == null) {
					return null;
				}
				inc(i, "HitCount", 1);
				g = pick(i, DETAIL);
				// the body comes HTML-encoded: the app decodes it with Html.fromHtml, then edits its tags
				g.put("InfoContent", i.getString("InfoContent").replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
				return g;
			case "getinforeview":
				return picks(page(newest(select(reviews, "InfoID", s("infoID")), "ReviewID")), REVIEW);
			case "reviewinfoinsertwithreply":
				return review();
			case "vote":
				i = find(infos, "InfoID", s("infoID"));
				u = find(users, "UserID", s("userID"));
				if (i == null || u == null) {
					return res("False");
				}
				if (votes.put(u.getString("UserID") + "/" + i.getString("InfoID"), s("voteRate")) != null) {
					return res("Already");
				}
				inc(i, "1".equals(s("voteRate")) ? "IsGood" : "IsBad", 1);
				return res("True");
			case "setcollectinfo":
				i = find(infos, "InfoID", s("infoID"));
				u = find(users, "UserID", s("userID"));
				if (i == null || u == null) {
					return res("False");
				}
				for (JSONObject c : select(collects, "UserID", u.getString("UserID"))) {
					if (c.getString("InfoID").equals(i.getString("InfoID"))) {
						collects.remove(c);
						inc(i, "InfoCollection", -1);
						return res("Already");
					}
				}
				g = new JSONObject(true);
				g.put("UserID", u.getString("UserID"));
				g.put("InfoID", i.getString("InfoID"));
				g.put("CollectTime", now());
				collects.add(g);
				inc(i, "InfoCollection", 1);
				return res("True");
			case "getcollectinfo":
				for (int k = collects.size() - 1; k >= 0; k--) {
					if (collects.get(k).getString("UserID").equals(s("userID"))) {
						l.add(collects.get(k));
					}
				}
				for (JSONObject c : page(l)) {
					i = find(infos, "InfoID", c.getString("InfoID"));
					g = pick(i, "InfoID", "InfoTitle", "CommodityPrice", "EngPrice", "EngInfoTitle");
					g.put("InfoImage", i.getString("MainImage"));
					g.put("CollectTime", c.getString("CollectTime"));
					out.add(g);
				}
				return out;
			case "login":
				u = byNameOrEmail(s("userName"));
				return u != null && u.getString("Password").equals(s("password")) ? userReply("True", u) : res("False");
			case "oauthlogin":
				if (s("uid").isEmpty() || s("platform").isEmpty()) {
					return res("False");
				}
				for (JSONObject x : users) {
					if (s("uid").equals(x.getJSONObject("oauth").getString(s("platform")))) {
						return userReply("True", x);
					}
				}
				u = newUser(s("platform") + "_" + s("uid"), "", "", s("extra"));
				u.getJSONObject("oauth").put(s("platform"), s("uid"));
				return userReply("New", u);
			case "register":
				if (s("userName").trim().isEmpty() || s("password").trim().isEmpty()) {
					return res("False");
				}
				if (taken("UserName", s("userName").trim(), null)) {
					return res("UserNameExist");
				}
				if (taken("Email", s("email").trim(), null)) {
					return res("EmailExist");
				}
				if (taken("Nickname", s("nickname").trim(), null)) {
					return res("NicknameExist");
				}
				return userReply("True", newUser(s("userName").trim(), s("password"), s("email").trim(), s("nickname").trim()));
			case "userupdate":
				u = find(users, "UserName", s("userName"));
				if (u == null) {
					return res("False");
				}
				if (taken("Nickname", s("nickname").trim(), u)) {
					return res("NicknameExist");
				}
				if (taken("Email", s("email").trim(), u)) {
					return res("EmailExist");
				}
				for (String k : new String[]{"Nickname", "Email"}) {
					if (!s(k).trim().isEmpty()) {
						u.put(k, s(k).trim());
					}
				}
				return userReply("True", u);
			case "resetpassword":
				u = byNameOrEmail(s("userNameOrEmail"));
				if (u == null || u.getString("Email").isEmpty()) {
					return res("False");
				}
				System.out.println("StubServer: password-reset mail for " + u.getString("UserName") + " to " + u.getString("Email"));
				i = res("True");
				i.put("Email", u.getString("Email"));
				return i;
			case "checkin":
				return checkIn(find(users, "UserID", s("userID")));
			case "getuserreview":
				for (JSONObject r : page(newest(select(reviews, "UserID", s("userID")), "ReviewID"))) {
					out.add(withInfo(r, "ReviewID"));
				}
				return out;
			case "getuserreceivereview":
				u = find(users, "UserID", s("userID"));
				if (u == null) {
					return out;
				}
				String id = u.getString("UserID"), nick = u.getString("Nickname");
				for (JSONObject r : reviews) {
					if (!r.getString("UserID").equals(id) && (Arrays.asList(r.getString("FloorUserID").split(",")).contains(id)
							|| !nick.isEmpty() && nick.equals(r.getString("CiteNickname")))) {
						l.add(r);
					}
				}
				for (JSONObject r : page(newest(l, "ReviewID"))) {
					out.add(withInfo(r, "NickName"));
				}
				return out;
			case "getmessagelist":
				for (JSONObject m : messages) {
					if ((m.getString("ReceiveUserID").equals(s("userID")) || m.getString("ReceiveUserID").equals("0"))
							&& match(m, "MessageType", s("messageType"))) {
						l.add(m);
					}
				}
				for (JSONObject m : page(newest(l, "MessageID"))) {
					out.add(pick(m, MESSAGE));
					if (m.getString("ReceiveUserID").equals(s("userID"))) {
						m.put("ReadStatus", "1");
					}
				}
				return out;
			case "getmenulistqueryforchildapp":
				JSONArray menu = menus.getJSONArray(String.valueOf(n("menuID")));
				return menu == null ? out : menu;
			case "getpushtaglistquery":
				return pushTags;
			case "getcouponmalllistquery":
				Set<String> have = new LinkedHashSet<String>();
				for (JSONObject x : gifts()) {
					have.add(x.getString("MallUrl"));
				}
				for (JSONObject m : malls) {
					if (have.contains(m.getString("MallUrl"))) {
						out.add(pick(m, "MallUrl", "MallName"));
					}
				}
				return out;
			case "getgiftlistquery":
				for (JSONObject x : page(gifts())) {
					out.add(quan(x));
				}
				return out;
			case "getgiftdetail":
				g = find(gifts, "GiftID", s("giftID").trim());
				return g == null ? null : quan(g);
			case "userexchangeapply":
				return exchange(find(users, "UserID", s("userID")), find(gifts, "GiftID", s("giftID")));
			case "getuserexchangelistquery":
				for (JSONObject e : select(exchanges, "UserID", s("userID"))) {
					if (s("giftID").isEmpty() || s("giftID").equals("0") || s("giftID").equals(e.getString("GiftID"))) {
						l.add(e);
					}
				}
				return picks(page(newest(l, "ExchangeID")), EXCHANGE);
			case "postinfoinsertwithdevicename":
				if (s("title").trim().isEmpty() || s("content").trim().isEmpty()) {
					return res("Null");
				}
				if (find(users, "UserID", s("userID")) == null) {
					return res("False");
				}
				g = new JSONObject(true);
				for (String k : new String[]{"UserID", "UserName", "Title", "SourceUrl", "Content", "DeviceName"}) {
					g.put(k, s(k));
				}
				g.put("PostTime", now());
				g.put("Status", 0); // pending: never listed until approved
				posts.add(g);
				return res("True");
			default:
				throw new IllegalArgumentException(method);
		}
	}

	/** The deals that pass the list filters, pinned ones first when top, then newest first. */
	private List<JSONObject> infos(int type, int homeshow, final boolean top, String keyWord) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		String nation = s("infonation"), tag = s("tagUrl"), kw = keyWord.toLowerCase();
		for (JSONObject i : infos) {
			if ((type == 0 || i.getIntValue("InfoType") == type) && (homeshow != 1 || i.getIntValue("HomeShow") == 1)
					&& match(i, "CatUrl", s("catUrl")) && match(i, "BrightUrl", s("brightUrl")) && match(i, "MallUrl", s("mallUrl"))
					&& (tag.isEmpty() || i.getJSONArray("Tags").contains(tag))
					&& (nation.equals("0") || match(i, "InfoNation", nation))
					&& i.getString("InfoTitle").toLowerCase().contains(kw)) {
				l.add(i);
			}
		}
		Collections.sort(l, (a, b) -> {
			int c = top ? pinned(b) - pinned(a) : 0;
			return c != 0 ? c : Long.compare(time(b.getString("InfoTime")), time(a.getString("InfoTime")));
		});
		return l;
	}

	private static int pinned(JSONObject i) {
		return i.getIntValue("IsTop") == 2 ? 1 : 0;
	}

	private JSONObject listItem(JSONObject i) {
		JSONObject o = pick(i, LIST);
		int good = i.getIntValue("IsGood"), bad = i.getIntValue("IsBad");
		o.put("IsGood", good + bad == 0 ? "100%" : Math.round(100.0 * good / (good + bad)) + "%");
		o.put("IsBad", String.valueOf(bad));
		o.put("InfoReview", i.getString("InfoReview"));
		return o;
	}

	private Object review() {
		if (s("reviewContent").trim().isEmpty()) {
			return res("Null");
		}
		JSONObject info = find(infos, "InfoID", s("infoID")), u = find(users, "UserID", s("userID"));
		if (info == null || u == null) {
			return res("False");
		}
		JSONObject r = new JSONObject(true);
		for (String k : REVIEW) {
			r.put(k, s(k));
		}
		r.put("ReviewID", newId(reviews, "ReviewID"));
		r.put("InfoID", info.getString("InfoID"));
		r.put("UserName", u.getString("UserName"));
		r.put("NickName", u.getString("Nickname"));
		r.put("UserRank", u.getString("UserRank"));
		r.put("UserHeadImage", u.getString("HeadImage"));
		r.put("ReviewTime", now());
		r.put("ReviewFloor", String.valueOf(select(reviews, "InfoID", info.getString("InfoID")).size() + 1));
		r.put("IsGood", "0");
		r.put("IsBad", "0");
		r.put("CiteReviewID", 0);
		r.put("CiteNickname", s("citeNickname"));
		r.put("Source", s("source"));
		reviews.add(r);
		inc(info, "InfoReview", 1);
		// tell the users replied to (the floor chain) and the one @-mentioned
		Set<String> to = new LinkedHashSet<String>(Arrays.asList(s("floorUserID").split(",")));
		JSONObject cited = find(users, "Nickname", s("citeNickname"));
		if (cited != null) {
			to.add(cited.getString("UserID"));
		}
		to.remove(u.getString("UserID"));
		for (String id : to) {
			JSONObject t = find(users, "UserID", id);
			if (t != null) {
				JSONObject m = new JSONObject(true);
				m.put("MessageID", newId(messages, "MessageID"));
				m.put("ReceiveUserID", t.getString("UserID"));
				m.put("ReceiveUserName", t.getString("UserName"));
				m.put("ReceiveNickname", t.getString("Nickname"));
				m.put("MessageContent", u.getString("Nickname") + " 回复了你：" + s("reviewContent"));
				m.put("MessageTime", r.getString("ReviewTime"));
				m.put("MessageType", "2");
				m.put("SendUserID", u.getString("UserID"));
				m.put("SendUserName", u.getString("UserName"));
				m.put("SendNickname", u.getString("Nickname"));
				m.put("ReadStatus", "0");
				messages.add(m);
			}
		}
		JSONObject o = res("True");
		o.put("ReviewID", r.getString("ReviewID"));
		return o;
	}

	/** Daily check-in: the streak grows when the last one was yesterday, else restarts at 1. */
	private JSONObject checkIn(JSONObject u) {
		if (u == null) {
			return res("False");
		}
		String last = u.getString("CheckInDate").split(" ")[0], result = "Already";
		if (!last.equals(day.format(new Date()))) {
			int count = last.equals(day.format(daysAgo(1))) ? u.getIntValue("CheckInCount") + 1 : 1, gain = 5 * Math.min(count, 5);
			u.put("CheckInCount", count);
			inc(u, "UserScore", gain);
			inc(u, "UserExperience", gain);
			inc(u, "UserGold", 1);
			u.put("UserRank", 1 + u.getIntValue("UserExperience") / 100);
			u.put("CheckInDate", now());
			result = "True";
		}
		JSONObject o = res(result);
		for (String k : new String[]{"CheckInCount", "UserScore", "UserExperience"}) {
			o.put(k, u.getString(k));
		}
		return o;
	}

	/** Claims a gift against the server's own gift record and the user's score and gold. */
	private JSONObject exchange(JSONObject u, JSONObject g) {
		JSONObject o = new JSONObject(true);
		o.put("StatusCode", "1");
		o.put("Result", "False");
		o.put("CouponCode", "");
		o.put("CouponPwd", "");
		if (u == null || g == null || status(g) != 1 || u.getIntValue("UserScore") < g.getIntValue("ReduceScore")
				|| u.getIntValue("UserGold") < g.getIntValue("ReduceGold")) {
			return o;
		}
		inc(u, "UserScore", -g.getIntValue("ReduceScore"));
		inc(u, "UserGold", -g.getIntValue("ReduceGold"));
		inc(g, "GiftCount", -1);
		JSONObject e = new JSONObject(true);
		e.put("ExchangeID", newId(exchanges, "ExchangeID"));
		e.put("UserID", u.getString("UserID"));
		JSONArray codes = g.getJSONArray("codes");
		if (codes != null && !codes.isEmpty()) {
			e.putAll(pick((JSONObject) codes.remove(0), "CouponCode", "CouponPwd"));
		} else {
			e.put("CouponCode", "Q" + g.getString("GiftID") + "-" + e.getString("ExchangeID"));
			e.put("CouponPwd", "");
		}
		e.put("GiftID", g.getString("GiftID"));
		e.put("GiftName", g.getString("GiftName"));
		e.put("ExchangeTime", now());
		e.put("EndTime", g.getString("EndTime"));
		e.put("MallUrl", g.getString("MallUrl"));
		e.put("MallName", mallName(g));
		exchanges.add(e);
		o.put("StatusCode", "0");
		o.put("Result", "True");
		o.put("CouponCode", e.getString("CouponCode"));
		o.put("CouponPwd", e.getString("CouponPwd"));
		return o;
	}

	/** The gifts that pass giftType, mallUrl, mallLetter and mallNation, newest first. */
	private List<JSONObject> gifts() {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject g : gifts) {
			JSONObject m = find(malls, "MallUrl", g.getString("MallUrl"));
			if ((n("giftType") == 0 || n("giftType") == g.getIntValue("GiftType")) && match(g, "MallUrl", s("mallUrl"))
					&& (s("mallLetter").isEmpty() || m != null && s("mallLetter").equalsIgnoreCase(m.getString("MallLetter")))
					&& (n("mallNation") == 0 || m != null && n("mallNation") == m.getIntValue("MallNation"))) {
				l.add(g);
			}
		}
		Collections.sort(l, (a, b) -> Long.compare(time(b.getString("StartTime")), time(a.getString("StartTime"))));
		return l;
	}

	private JSONObject quan(JSONObject g) {
		JSONObject o = pick(g, GIFT);
		o.put("GiftStatus", status(g));
		o.put("MallName", mallName(g));
		return o;
	}

	/** 3 expired, 2 sold out, else the stored status (1 claimable, 0 paused). */
	private int status(JSONObject g) {
		return time(g.getString("EndTime")) < System.currentTimeMillis() ? 3 : g.getIntValue("GiftCount") <= 0 ? 2 : g.getIntValue("Status");
	}

	private String mallName(JSONObject g) {
		JSONObject m = find(malls, "MallUrl", g.getString("MallUrl"));
		return m == null ? "" : m.getString("MallName");
	}

	private JSONObject withInfo(JSONObject r, String extra) {
		JSONObject o = pick(r, "InfoID", "ReviewContent", "ReviewTime", extra), i = find(infos, "InfoID", r.getString("InfoID"));
		o.put("InfoTitle", i == null ? "" : i.getString("InfoTitle"));
		o.put("InfoImage", i == null ? "" : i.getString("MainImage"));
		return o;
	}

	private JSONObject newUser(String name, String password, String email, String nickname) {
		JSONObject u = new JSONObject(true);
		u.put("UserID", newId(users, "UserID"));
		u.put("UserName", name);
		u.put("Password", password);
		u.put("Email", email);
		u.put("Nickname", nickname);
		users.add(user(u));
		return u;
	}

	private static JSONObject user(JSONObject u) {
		def(u, new String[]{"Email", "Nickname", "HeadImage", "UserDescription", "CheckInDate"}, "");
		def(u, new String[]{"UserExperience", "UserScore", "UserGold", "CheckInCount"}, 0);
		def(u, new String[]{"UserRank"}, 1);
		def(u, new String[]{"oauth"}, new JSONObject());
		return u;
	}

	private JSONObject byNameOrEmail(String v) {
		v = v.trim();
		for (JSONObject u : users) {
			if (!v.isEmpty() && (v.equalsIgnoreCase(u.getString("UserName")) || v.equalsIgnoreCase(u.getString("Email")))) {
				return u;
			}
		}
		return null;
	}

	/** Whether another user than self already has this (non-empty) value. */
	private boolean taken(String key, String v, JSONObject self) {
		for (JSONObject u : users) {
			if (u != self && !v.isEmpty() && v.equalsIgnoreCase(u.getString(key))) {
				return true;
			}
		}
		return false;
	}

	private static JSONObject userReply(String result, JSONObject u) {
		JSONObject o = res(result);
		o.putAll(pick(u, USER));
		return o;
	}

	private static JSONObject res(String result) {
		JSONObject o = new JSONObject(true);
		o.put("result", result);
		return o;
	}

	// ---- small helpers ----

	private String s(String name) {
		String v = q.get(name.toLowerCase());
		return v == null ? "" : v;
	}

	private int n(String name) {
		try {
			return Integer.parseInt(s(name).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Items [(p-1)*s, p*s) of l for the request's 1-based pageIndex and pageSize (default 20). */
	private <T> List<T> page(List<T> l) {
		int size = n("pageSize") > 0 ? n("pageSize") : 20, from = (int) Math.min(l.size(), (Math.max(1, n("pageIndex")) - 1L) * size);
		return new ArrayList<T>(l.subList(from, Math.min(l.size(), from + size)));
	}

	private static JSONObject pick(JSONObject src, String... keys) {
		JSONObject o = new JSONObject(true);
		for (String k : keys) {
			Object v = src.get(k);
			o.put(k, v == null ? "" : v);
		}
		return o;
	}

	private static List<JSONObject> picks(List<JSONObject> l, String... keys) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject o : l) {
			out.add(pick(o, keys));
		}
		return out;
	}

	private static List<JSONObject> select(List<JSONObject> l, String key, String v) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject o : l) {
			if (v.equals(o.getString(key))) {
				out.add(o);
			}
		}
		return out;
	}

	/** The first record whose key equals v; a blank v matches nothing. */
	private static JSONObject find(List<JSONObject> l, String key, String v) {
		List<JSONObject> found = v.isEmpty() ? l.subList(0, 0) : select(l, key, v);
		return found.isEmpty() ? null : found.get(0);
	}

	private static boolean match(JSONObject o, String key, String v) {
		return v.isEmpty() || v.equals(o.getString(key));
	}

	private static List<JSONObject> newest(List<JSONObject> l, String idKey) {
		Collections.sort(l, (a, b) -> Long.compare(b.getLongValue(idKey), a.getLongValue(idKey)));
		return l;
	}

	private static String newId(List<JSONObject> l, String idKey) {
		long max = 0;
		for (JSONObject o : l) {
			max = Math.max(max, o.getLongValue(idKey));
		}
		return String.valueOf(max + 1);
	}

	private static void inc(JSONObject o, String key, int by) {
		o.put(key, o.getIntValue(key) + by);
	}

	private static void def(JSONObject o, String[] keys, Object v) {
		for (String k : keys) {
			if (o.get(k) == null) {
				o.put(k, v);
			}
		}
	}

	private static List<JSONObject> list(JSONObject seed, String key) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		JSONArray a = seed.getJSONArray(key);
		for (int k = 0; a != null && k < a.size(); k++) {
			l.add(a.getJSONObject(k));
		}
		return l;
	}

	private String now() {
		return fmt.format(new Date());
	}

	private static Date daysAgo(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -days);
		return c.getTime();
	}

	private long time(String t) {
		try {
			return fmt.parse(t).getTime();
		} catch (Exception e) {
			return 0;
		}
	}
}
