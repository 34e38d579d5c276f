/*
 * Stand-in for the app's backend (not the real server): the start and home section of
 * BackendServer. What staff enter comes from the seed data: the global app config ("appConfig":
 * guide images), the app versions of the app store ("appVersions"), the home events ("events"),
 * the home news ("homeNews") and the notices shown on the home page ("reminderNotices"); the roll
 * information, the clue statistics and the recommended list are worked out from the clues of the
 * area. A newer app version is only published by a call of releaseVersion.
 */
package gridlink;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import gridlink.BackendServer.Call;
import gridlink.BackendServer.Failure;

public class Home {

	/** The app store's path (its own host, no envelope): the version record as the app's MobileUpdate. */
	static final String APP_VERSION_PATH = "/appVersionManage/getAppVersionManageByMobileAndAppType";

	/** A version in the app store, as the app's MobileUpdate. */
	static class AppVersion {
		public long appType;
		public long mobileType;
		public String version;
		public String build;
		public String url;
		public String information;
	}

	/** A home event as the app's ActiveScoreEntity. */
	static class Event {
		public long id;
		public String title;
		public String contentText;
		public String androidImgUrl;
		public int androidImgWidth;
		public int androidImgHeight;
		public int jumpType;
		public String url;
		transient String departmentNo;
		transient long clicks;
	}

	/** A news item as the app's NewsInforMation. */
	static class News {
		public long id;
		public String title;
		public int sourceKinds;
		public int state;
		public long createDate;
		public int commentNum;
		public String thumbnailUrl;
		public int topState;
		public int delState;
	}

	final BackendServer server;
	private final JsonObject appConfig;
	/** Newest last. */
	final List<AppVersion> versions = new ArrayList<AppVersion>();
	final List<Event> events = new ArrayList<Event>();
	final List<News> news = new ArrayList<News>();
	final List<JsonObject> reminderNotices = new ArrayList<JsonObject>();
	/** user id -> messages not read yet; nothing sends messages in this section. */
	final Map<String, Integer> unread = new HashMap<String, Integer>();

	Home(BackendServer server) {
		this.server = server;
		JsonObject seed = server.store.seed;
		appConfig = seed.has("appConfig") ? seed.getAsJsonObject("appConfig") : new JsonObject();
		if (seed.has("appVersions")) {
			for (JsonElement element : seed.getAsJsonArray("appVersions")) {
				versions.add(server.gson.fromJson(element, AppVersion.class));
			}
		}
		if (seed.has("events")) {
			for (JsonElement element : seed.getAsJsonArray("events")) {
				Event event = server.gson.fromJson(element, Event.class);
				event.departmentNo = element.getAsJsonObject().get("departmentNo").getAsString();
				events.add(event);
			}
		}
		if (seed.has("homeNews")) {
			for (JsonElement element : seed.getAsJsonArray("homeNews")) {
				news.add(server.gson.fromJson(element, News.class));
			}
		}
		if (seed.has("reminderNotices")) {
			for (JsonElement element : seed.getAsJsonArray("reminderNotices")) {
				reminderNotices.add(element.getAsJsonObject());
			}
		}
		server.bareRoutes.put(APP_VERSION_PATH, this::appVersion);
		server.routes.put("personalizedConfigurationDubboService/findGlobalConfigByMobileType", this::globalConfig);
		server.routes.put("personalizedConfigurationDubboService/findEventConfigurationsByMobileTypeNew", this::findEvents);
		server.routes.put("personalizedConfigurationDubboService/eventConfigurationClick", this::eventClick);
		server.routes.put("personalizedConfigurationDubboService/findRollInformationByDepartmentNo", this::findRollInformation);
		server.routes.put("informationDubboService/getBrokeStatisticsCount", this::brokeStatistics);
		server.routes.put("informationDubboService/findWonderfulRecommendList", this::findWonderfulRecommendList);
		server.routes.put("newsInformationDubboService/findHomeNewsInformationsForPage", this::findHomeNews);
		server.routes.put("operationNoticeDubboService/findReminderOperationNoticeForMobile", this::findReminderNotices);
		server.routes.put("umMessageBoxDubboService/getUmMessageBoxUnReadCountNew", this::unreadCount);
	}

	/**
	 * Publishes a new version of the app (appType 11, Android) with a small download under /files/;
	 * the update check answers with the newest one.
	 */
	public void releaseVersion(String version, String build, String information) {
		synchronized (server) {
			AppVersion release = new AppVersion();
			release.appType = 11;
			release.mobileType = 1;
			release.version = version;
			release.build = build;
			release.information = information;
			String name = server.store.putFile("linkage-" + version + ".apk",
					("linkage " + version).getBytes(StandardCharsets.UTF_8));
			release.url = server.getBaseUrl() + "/files/" + name;
			versions.add(release);
		}
	}

	/** The newest version of the app type and platform; an empty record when there is none. */
	private Object appVersion(Call call) {
		long appType = call.requireLong("appType");
		long mobileType = call.requireLong("mobileType");
		AppVersion newest = new AppVersion();
		for (AppVersion version : versions) {
			if (version.appType == appType && version.mobileType == mobileType) {
				newest = version;
			}
		}
		return newest;
	}

	private Object globalConfig(Call call) {
		return appConfig;
	}

	/** The events that serve the area (their departmentNo starts the area's); a seeded page path becomes an address here. */
	private Object findEvents(Call call) {
		String departmentNo = call.require("departmentNo");
		List<JsonObject> result = new ArrayList<JsonObject>();
		for (Event event : events) {
			if (departmentNo.startsWith(event.departmentNo)) {
				JsonObject json = server.gson.toJsonTree(event).getAsJsonObject();
				json.addProperty("url", server.getBaseUrl() + event.url);
				result.add(json);
			}
		}
		return result;
	}

	/** Counts a tap on an event; answers the count so far. */
	private Object eventClick(Call call) {
		long id = call.requireLong("id");
		for (Event event : events) {
			if (event.id == id) {
				event.clicks++;
				return String.valueOf(event.clicks);
			}
		}
		throw new Failure(BackendServer.REFUSED, "活动不存在");
	}

	/** The latest clues of the area, newest first, at most five, as the app's RollText. */
	private Object findRollInformation(Call call) {
		List<JsonObject> result = new ArrayList<JsonObject>();
		for (Clues.Clue clue : cluesOf(call.require("departmentNo"))) {
			if (result.size() == 5) {
				break;
			}
			JsonObject roll = new JsonObject();
			roll.addProperty("informationId", clue.id);
			roll.addProperty("contentText", clue.nickName + "：" + clue.contentText);
			result.add(roll);
		}
		return result;
	}

	/** The clues of the area: all of them, today's, and those handled to the end (state 2), as the app's ClueStatistics. */
	private Object brokeStatistics(Call call) {
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		long total = 0, todayCount = 0, finished = 0;
		for (Clues.Clue clue : cluesOf(call.require("departmentNo"))) {
			total++;
			if (clue.publishDate >= today.getTimeInMillis()) {
				todayCount++;
			}
			if (clue.state == 2) {
				finished++;
			}
		}
		JsonObject statistics = new JsonObject();
		statistics.addProperty("brokeCount", total);
		statistics.addProperty("todayCount", todayCount);
		statistics.addProperty("finishCount", finished);
		return statistics;
	}

	/** The most praised clues of the area (at least one praise), at most three, as the app's RecommentEntity. */
	private Object findWonderfulRecommendList(Call call) {
		List<Clues.Clue> praised = new ArrayList<Clues.Clue>();
		for (Clues.Clue clue : cluesOf(call.require("departmentNo"))) {
			if (clue.praisedBy.size() > 0) {
				praised.add(clue);
			}
		}
		praised.sort((a, b) -> b.praisedBy.size() - a.praisedBy.size());
		List<JsonObject> result = new ArrayList<JsonObject>();
		for (Clues.Clue clue : praised.subList(0, Math.min(3, praised.size()))) {
			Store.User publisher = server.store.usersById.get(String.valueOf(clue.publishUserId));
			JsonObject recommend = server.gson.toJsonTree(clue).getAsJsonObject();
			recommend.addProperty("informationId", clue.id);
			recommend.addProperty("headerUrl", publisher == null ? null : publisher.headerUrl);
			recommend.addProperty("certifiedType", publisher == null ? 0 : publisher.certifiedType);
			recommend.addProperty("hasImgAttach", !clue.images.isEmpty());
			recommend.add("imgAttachFiles", server.gson.toJsonTree(clue.images));
			recommend.addProperty("themeContentName", clue.themeContentName);
			result.add(recommend);
		}
		return result;
	}

	/** Published news of the source kinds asked for (0: all), pinned first, then newest first, as NewsInforMationVo. */
	private Object findHomeNews(Call call) {
		long sourceKinds = call.get("sourceKinds") == null ? 0 : call.requireLong("sourceKinds");
		List<News> shown = new ArrayList<News>();
		for (News item : news) {
			if (item.state == 1 && item.delState == 0 && (sourceKinds == 0 || item.sourceKinds == sourceKinds)) {
				shown.add(item);
			}
		}
		shown.sort((a, b) -> a.topState != b.topState ? b.topState - a.topState : Long.compare(b.createDate, a.createDate));
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (News item : shown) {
			JsonObject vo = new JsonObject();
			vo.add("newsInformation", server.gson.toJsonTree(item));
			vo.addProperty("describeUrl", server.getBaseUrl() + "/news/" + item.id);
			vo.addProperty("shareURL", server.getBaseUrl() + "/share/news/" + item.id);
			vo.addProperty("isHasRead", "2");
			vo.addProperty("concernState", 0);
			rows.add(vo);
		}
		return server.page(rows, call);
	}

	/** The notices of the area flagged for the home page, as NoticeVo. */
	private Object findReminderNotices(Call call) {
		String departmentNo = call.require("departmentNo");
		List<JsonObject> result = new ArrayList<JsonObject>();
		for (JsonObject notice : reminderNotices) {
			if (departmentNo.startsWith(BackendServer.text(notice, "departmentNo"))
					&& notice.get("homePageShow").getAsLong() == 1) {
				result.add(notice);
			}
		}
		return result;
	}

	/** The number of the user's unread messages, as a string. */
	private Object unreadCount(Call call) {
		Integer count = unread.get(server.user(call.require("userId")).id);
		return String.valueOf(count == null ? 0 : count);
	}

	/** The clues filed in the area (their departmentNo starts with the area's), newest first. */
	private List<Clues.Clue> cluesOf(String departmentNo) {
		List<Clues.Clue> result = new ArrayList<Clues.Clue>();
		for (Clues.Clue clue : server.clues.all) {
			if (clue.departmentNo != null && clue.departmentNo.startsWith(departmentNo)) {
				result.add(clue);
			}
		}
		return result;
	}
}
