/*
 * Stand-in for the app's backend (not the real server): the points section of BackendServer. It
 * keeps each user's points as a ledger of records (date, points, reason) whose balance is
 * Store.User.score; other sections add to it with add(user, points, reason). A daily sign-in adds
 * the seed's points once a day ("signIn": dailyScore, and weekBonus for signing in every day from
 * Monday to Sunday). Levels ("grades": grade, gradeDemand, gradeIntroduce, reached by the points
 * earned), medals ("medals": earned by signDays, streak and/or points), the leaderboards and the
 * points rules ("pointsRules": HTML text of the areas whose departmentNo starts with the rule's)
 * are worked out from the ledgers and the seed. It also keeps certified users' location
 * check-ins. Tests may write earlier ledger days (record) and move the section's day (setToday).
 */
package gridlink;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import gridlink.BackendServer.Call;
import gridlink.BackendServer.Failure;

public class Points {

	/** Reason of the daily sign-in's record; a day with such a record is a signed day. */
	public static final String SIGN_IN = "每日签到";
	static final String WEEK_BONUS = "连续签到一周奖励";

	/** One entry of a user's ledger. */
	static class Record {
		/** The day, yyyyMMdd. */
		public String date;
		public long createDate;
		public int points;
		public String reason;
	}

	/** A location check-in as the app's HistorySignEntity. */
	static class Position {
		public String address;
		/** Epoch milliseconds, as a string. */
		public String createDate;
		transient double x;
		transient double y;
		transient double baiduX;
		transient double baiduY;
	}

	private static final DateTimeFormatter DAY = DateTimeFormatter.BASIC_ISO_DATE;

	final BackendServer server;
	/** User id -> the user's ledger, oldest first. */
	final Map<String, List<Record>> ledgers = new HashMap<String, List<Record>>();
	/** User id -> the user's check-ins, newest first. */
	final Map<String, List<Position>> positions = new HashMap<String, List<Position>>();
	/** User id -> ids of the earned medals already shown to the user as new. */
	final Map<String, Set<Long>> medalsShown = new HashMap<String, Set<Long>>();
	final JsonArray grades;
	final JsonArray medals;
	final int dailyScore;
	final int weekBonus;
	private long clockOffset;

	Points(BackendServer server) {
		this.server = server;
		JsonObject seed = server.store.seed;
		grades = seed.getAsJsonArray("grades");
		medals = seed.getAsJsonArray("medals");
		JsonObject signIn = seed.getAsJsonObject("signIn");
		dailyScore = signIn.get("dailyScore").getAsInt();
		weekBonus = signIn.get("weekBonus").getAsInt();
		server.routes.put("userDubboService/userSignIn", this::signIn);
		server.routes.put("userDubboService/getTodaySignState", this::getTodaySignState);
		server.routes.put("userDubboService/findUserSignInStatistics", this::findUserSignInStatistics);
		server.routes.put("userDubboService/addUserPosition", this::addUserPosition);
		server.routes.put("userDubboService/findUserPositionsByUserIdForPage", this::findUserPositions);
		server.routes.put("personalizedConfigurationDubboService/findPublicGrade", this::findPublicGrade);
		server.routes.put("userDubboService/findAllMedals", this::findAllMedals);
		server.routes.put("userDubboService/findNewestMedals", this::findNewestMedals);
		server.routes.put("pointsStatisticsDubboService/getPointsStatisticsForMobileByUserId", this::getPointsStatistics);
		server.routes.put("pointsStatisticsDubboService/findPointsStatisticsListForMobile", this::findPointsStatistics);
		server.routes.put("pointsStatisticsDubboService/findPointsStatisticsListForMobileByUserId", this::findAreaPointsStatistics);
		server.routes.put("pointsStatisticsDubboService/getPointsruleByDepartmentNo", this::getPointsRule);
	}

	/** Adds a record of now to the user's ledger and the points to the balance. */
	void add(Store.User user, int points, String reason) {
		long now = now();
		Record record = new Record();
		record.date = day(now).format(DAY);
		record.createDate = now;
		record.points = points;
		record.reason = reason;
		ledger(user).add(record);
		user.score += points;
	}

	/** Writes a record at noon of an earlier day (yyyyMMdd) into the user's ledger, as of that day. */
	public void record(String userId, String date, int points, String reason) {
		synchronized (server) {
			Store.User user = server.user(userId);
			Record record = new Record();
			record.date = date;
			record.createDate = noon(date);
			record.points = points;
			record.reason = reason;
			List<Record> ledger = ledger(user);
			int at = ledger.size();
			while (at > 0 && ledger.get(at - 1).createDate > record.createDate) {
				at--;
			}
			ledger.add(at, record);
			user.score += points;
		}
	}

	/** Makes the section's clock read noon of the day (yyyyMMdd) from now on. */
	public void setToday(String date) {
		synchronized (server) {
			clockOffset = noon(date) - System.currentTimeMillis();
		}
	}

	/** Sets the user's level fields of UserBasicInfo: grade, gapNum (to the next grade) and beatPercentage. */
	void rate(Store.User user) {
		int earned = earned(user);
		JsonObject reached = null;
		JsonObject next = null;
		for (JsonElement element : grades) {
			JsonObject grade = element.getAsJsonObject();
			if (grade.get("gradeDemand").getAsInt() <= earned) {
				reached = grade;
			} else if (next == null) {
				next = grade;
			}
		}
		user.grade = reached == null ? 0 : reached.get("grade").getAsInt();
		user.gapNum = String.valueOf(next == null ? 0 : next.get("gradeDemand").getAsInt() - earned);
		int others = 0;
		int below = 0;
		for (Store.User other : server.store.usersById.values()) {
			if (other != user) {
				others++;
				if (earned(other) < earned) {
					below++;
				}
			}
		}
		user.beatPercentage = String.valueOf(others == 0 ? 0 : below * 100 / others);
	}

	// ---- sign-in ----

	/** Today's points, once a day; on a Sunday that ends a week signed from Monday, the week's bonus too. */
	private Object signIn(Call call) {
		Store.User user = server.requireLogin(call);
		LocalDate today = day(now());
		JsonObject score = new JsonObject();
		int bonus = 0;
		if (signedDays(user).contains(today)) {
			score.addProperty("dailyScore", 0);
		} else {
			add(user, dailyScore, SIGN_IN);
			if (today.getDayOfWeek() == DayOfWeek.SUNDAY && streak(user, today) >= 7) {
				bonus = weekBonus;
				add(user, bonus, WEEK_BONUS);
			}
			score.addProperty("dailyScore", dailyScore);
		}
		score.addProperty("bonusScore", bonus);
		return score;
	}

	/** True when the user signed in today. */
	private Object getTodaySignState(Call call) {
		Store.User user = server.requireLogin(call);
		return signedDays(user).contains(day(now()));
	}

	/** The app's UserSignInStatistics: today, and every signed day as dateStr yyyyMMdd. */
	private Object findUserSignInStatistics(Call call) {
		Store.User user = server.requireLogin(call);
		JsonArray days = new JsonArray();
		for (LocalDate signed : signedDays(user)) {
			JsonObject bean = new JsonObject();
			bean.addProperty("dateStr", signed.format(DAY));
			days.add(bean);
		}
		JsonObject statistics = new JsonObject();
		statistics.addProperty("todayDate", now());
		statistics.add("userSignInStatistics", days);
		return statistics;
	}

	// ---- location check-in ----

	/** baiduX, baiduY (Baidu), x, y (WGS84), address; without an address the place is named after its street. */
	private Object addUserPosition(Call call) {
		Store.User user = server.requireLogin(call);
		Position position = new Position();
		position.x = call.requireDouble("x");
		position.y = call.requireDouble("y");
		position.baiduX = call.requireDouble("baiduX");
		position.baiduY = call.requireDouble("baiduY");
		position.address = call.get("address");
		if (position.address == null || position.address.isEmpty()) {
			Store.Org street = server.store.nearestStreet(position.x, position.y, BackendServer.CAPTURE_METERS);
			position.address = street == null ? String.format("%.5f,%.5f", position.x, position.y)
					: street.parent.parent.orgName + street.parent.orgName + street.orgName;
		}
		position.createDate = String.valueOf(now());
		List<Position> list = positions.get(user.id);
		if (list == null) {
			list = new ArrayList<Position>();
			positions.put(user.id, list);
		}
		list.add(0, position);
		return true;
	}

	private Object findUserPositions(Call call) {
		server.requireLogin(call);
		List<Position> list = positions.get(server.user(call.require("userId")).id);
		return server.page(list == null ? new ArrayList<Position>() : list, call);
	}

	// ---- level and medals ----

	private Object findPublicGrade(Call call) {
		return grades;
	}

	/** Every medal, with isHave for the user and readState 1 once it was shown as new. */
	private Object findAllMedals(Call call) {
		Store.User user = server.requireLogin(call);
		JsonArray result = new JsonArray();
		for (JsonElement element : medals) {
			JsonObject medal = element.getAsJsonObject();
			result.add(medalEntity(medal, earned(user, medal), shown(user).contains(medal.get("id").getAsLong())));
		}
		return result;
	}

	/** The medals earned since they were last asked for; each is new only once. */
	private Object findNewestMedals(Call call) {
		Store.User user = server.requireLogin(call);
		JsonArray result = new JsonArray();
		for (JsonElement element : medals) {
			JsonObject medal = element.getAsJsonObject();
			if (earned(user, medal) && shown(user).add(medal.get("id").getAsLong())) {
				result.add(medalEntity(medal, true, false));
			}
		}
		return result;
	}

	/** The medals the user earned, as MedalEntity (for another user's page, PublicUser.userMedals). */
	JsonArray earnedMedals(Store.User user) {
		JsonArray result = new JsonArray();
		for (JsonElement element : medals) {
			JsonObject medal = element.getAsJsonObject();
			if (earned(user, medal)) {
				result.add(medalEntity(medal, true, true));
			}
		}
		return result;
	}

	/** The seed's medal as the app's MedalEntity, without its rule. */
	private static JsonObject medalEntity(JsonObject medal, boolean have, boolean read) {
		JsonObject entity = medal.deepCopy();
		entity.remove("signDays");
		entity.remove("streak");
		entity.remove("points");
		entity.addProperty("isHave", have ? 1 : 0);
		entity.addProperty("readState", read ? 1 : 0);
		return entity;
	}

	/** A medal is earned when the user reached every count its rule names. */
	private boolean earned(Store.User user, JsonObject medal) {
		TreeSet<LocalDate> days = signedDays(user);
		return (!medal.has("signDays") || days.size() >= medal.get("signDays").getAsInt())
				&& (!medal.has("streak") || longestStreak(days) >= medal.get("streak").getAsInt())
				&& (!medal.has("points") || earned(user) >= medal.get("points").getAsInt());
	}

	private Set<Long> shown(Store.User user) {
		Set<Long> shown = medalsShown.get(user.id);
		if (shown == null) {
			shown = new HashSet<Long>();
			medalsShown.put(user.id, shown);
		}
		return shown;
	}

	// ---- leaderboards and rules ----

	/** The user's row of the leaderboard of the area (the user's county when none is given); rankingNo 0 outside it. */
	private Object getPointsStatistics(Call call) {
		Store.User user = server.requireLogin(call);
		String departmentNo = call.get("departmentNo");
		List<Store.User> board = leaderboard(departmentNo == null || departmentNo.isEmpty() ? user.departmentNo : departmentNo);
		return rank(user, board.indexOf(user) + 1);
	}

	/** The users of the area, most points first. */
	private Object findPointsStatistics(Call call) {
		List<Store.User> board = leaderboard(call.require("departmentNo"));
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (int i = 0; i < board.size(); i++) {
			rows.add(rank(board.get(i), i + 1));
		}
		return server.page(rows, call);
	}

	/** The counties of the user's city, each with the points of its users, most first. */
	private Object findAreaPointsStatistics(Call call) {
		Store.User user = server.requireLogin(call);
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (Store.Org county : server.store.childrenOf(user.cityOrgId)) {
			int sum = 0;
			for (Store.User member : leaderboard(county.departmentNo)) {
				sum += member.score;
			}
			JsonObject statistics = new JsonObject();
			statistics.addProperty("sumPoints", sum);
			statistics.addProperty("departmentNo", county.departmentNo);
			JsonObject rank = new JsonObject();
			rank.addProperty("orgName", county.orgName);
			rank.add("pointsStatistics", statistics);
			rows.add(rank);
		}
		Collections.sort(rows, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return sumPoints(b) - sumPoints(a);
			}
		});
		for (int i = 0; i < rows.size(); i++) {
			rows.get(i).addProperty("rankingNo", i + 1);
		}
		return server.page(rows, call);
	}

	/** HTML of the first seeded rule that serves the area; empty when none does. */
	private Object getPointsRule(Call call) {
		String departmentNo = call.require("departmentNo");
		for (JsonElement element : server.store.seed.getAsJsonArray("pointsRules")) {
			JsonObject rule = element.getAsJsonObject();
			if (departmentNo.startsWith(rule.get("departmentNo").getAsString())) {
				return rule.get("text").getAsString();
			}
		}
		return "";
	}

	/** Users whose street lies in the area, most points first (earlier sign-ups first on a tie). */
	private List<Store.User> leaderboard(String departmentNo) {
		List<Store.User> board = new ArrayList<Store.User>();
		for (Store.User user : server.store.usersById.values()) {
			if (departmentNo != null && user.streetdepartmentNo != null && user.streetdepartmentNo.startsWith(departmentNo)) {
				board.add(user);
			}
		}
		Collections.sort(board, new Comparator<Store.User>() {
			@Override
			public int compare(Store.User a, Store.User b) {
				return b.score - a.score;
			}
		});
		return board;
	}

	/** The user as the app's Rank. */
	private JsonObject rank(Store.User user, int rankingNo) {
		long now = now();
		JsonObject statistics = new JsonObject();
		statistics.addProperty("userId", Long.parseLong(user.id));
		statistics.addProperty("sumPoints", user.score);
		statistics.addProperty("userName", user.nickName);
		statistics.addProperty("departmentNo", user.streetdepartmentNo);
		statistics.addProperty("lastUpdateTime", now);
		JsonObject rank = new JsonObject();
		rank.addProperty("userId", Long.parseLong(user.id));
		rank.addProperty("userHeaderUrl", user.headerUrl);
		rank.addProperty("certifiedType", user.certifiedType);
		rank.addProperty("orgName", user.streetOrgName);
		rank.addProperty("rankingNo", rankingNo);
		// The points mall tells what the points can be exchanged for.
		rank.addProperty("hasExchange", server.mall.hasExchange(user));
		rank.addProperty("lastUpdateTime", now);
		rank.add("pointsStatistics", statistics);
		return rank;
	}

	private static int sumPoints(JsonObject rank) {
		return rank.getAsJsonObject("pointsStatistics").get("sumPoints").getAsInt();
	}

	// ---- the ledger ----

	private List<Record> ledger(Store.User user) {
		List<Record> ledger = ledgers.get(user.id);
		if (ledger == null) {
			ledger = new ArrayList<Record>();
			ledgers.put(user.id, ledger);
		}
		return ledger;
	}

	/** The points the user ever earned (spending does not lower a level). */
	private int earned(Store.User user) {
		int sum = 0;
		List<Record> ledger = ledgers.get(user.id);
		if (ledger != null) {
			for (Record record : ledger) {
				if (record.points > 0) {
					sum += record.points;
				}
			}
		}
		return sum;
	}

	private TreeSet<LocalDate> signedDays(Store.User user) {
		TreeSet<LocalDate> days = new TreeSet<LocalDate>();
		List<Record> ledger = ledgers.get(user.id);
		if (ledger != null) {
			for (Record record : ledger) {
				if (SIGN_IN.equals(record.reason)) {
					days.add(LocalDate.parse(record.date, DAY));
				}
			}
		}
		return days;
	}

	/** Consecutive signed days up to and including the day. */
	private int streak(Store.User user, LocalDate day) {
		TreeSet<LocalDate> days = signedDays(user);
		int streak = 0;
		while (days.contains(day.minusDays(streak))) {
			streak++;
		}
		return streak;
	}

	private static int longestStreak(TreeSet<LocalDate> days) {
		int longest = 0;
		int run = 0;
		LocalDate previous = null;
		for (LocalDate day : days) {
			run = previous != null && previous.plusDays(1).equals(day) ? run + 1 : 1;
			longest = Math.max(longest, run);
			previous = day;
		}
		return longest;
	}

	long now() {
		return System.currentTimeMillis() + clockOffset;
	}

	private static LocalDate day(long time) {
		return Instant.ofEpochMilli(time).atZone(ZoneId.systemDefault()).toLocalDate();
	}

	private static long noon(String date) {
		return LocalDate.parse(date, DAY).atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}
}
