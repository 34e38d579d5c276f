/*
 * Stand-in for the app's backend (not the real server): the points mall, lottery and gold section
 * of BackendServer. What staff set up in the real system comes from the seed: the mall's banners
 * ("storeImages"), its exchange periods ("mallActivities": the period's budget goodsBalance for
 * goods of type 0 and each user's share userBalance), the goods ("goods", with their stock
 * goodsNum), how long an exchange code holds ("exchangeDays"), the lotteries ("lotteries": cost,
 * draws a day and prizes with their odds), the points per gold coin ("goldScales") and the body of
 * the outside gold mall's stand-in page ("goldMall"). A seeded item serves the areas whose
 * departmentNo starts with its own. Exchanges, draws and gold exchanges take their points through
 * the points section's ledger and are kept here with the stock and each user's gold. Tests may fix
 * the prize of the next draw (nextPrize).
 */
package gridlink;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

import gridlink.BackendServer.Call;
import gridlink.BackendServer.Failure;

public class Mall {

	/** The lottery wheel's face, drawn here and served under /files/. */
	static final String WHEEL = "lottery-wheel.png";
	/** Path of the gold mall's stand-in page. */
	static final String GOLD_MALL = "/duiba/mall.html";

	/** An exchange as the app's ExchangeRecord. */
	static class ExchangeRecord {
		public long id;
		public String exchangeCode;
		public String goodsName;
		public int goodsType;
		public int operators;
		public String departmentNo;
		public String orgName;
		public int exchangeState;
		public long exchangeOverDate;
		public int quota;
		public int exchangePoints;
		public int exchangeNum;
		public int shippingMethod;
		public long exchangeDate;
		public long goodsConfigurationId;
		public String userNickName;
		public String userMobile;
		transient String userId;
		transient String activityNo;
		transient String name;
		transient String identityCard;
		transient String receiptUser;
		transient String receiptAdress;
		transient String receiptMobile;
	}

	/** A draw as the app's LotteryRecord. */
	static class LotteryRecord {
		public long id;
		public String goodsName;
		public int goodsType;
		public String exchangeCode;
		public long exchangeDate;
		public int receiveState;
		public int exchangeState;
		public int shippingMethod;
		transient String userId;
		transient long lotteryId;
		transient String departmentNo;
		transient String name;
		transient String identityCard;
		transient String receiptUser;
		transient String receiptAdress;
		transient String receiptMobile;
	}

	/** A change of a user's gold as the app's GoldRecord (operationType 0: exchanged from points). */
	static class GoldRecord {
		public long createDate;
		public String orgName;
		public int payments;
		public int operationType;
	}

	final BackendServer server;
	final JsonArray goods = new JsonArray();
	/** Newest first. */
	final List<ExchangeRecord> exchanges = new ArrayList<ExchangeRecord>();
	/** Newest first. */
	final List<LotteryRecord> draws = new ArrayList<LotteryRecord>();
	/** User id -> the user's gold changes, newest first. */
	final Map<String, List<GoldRecord>> gold = new HashMap<String, List<GoldRecord>>();
	private final Random random = new Random();
	private Integer nextPrize;
	private long nextId = 1;

	Mall(BackendServer server) {
		this.server = server;
		for (JsonElement good : server.store.seed.getAsJsonArray("goods")) {
			goods.add(good.deepCopy());
		}
		server.store.files.put(WHEEL, wheel());
		server.routes.put("goodsConfigurationMobileDubboService/findStoreImageConfigurationListForMobileNew", this::findStoreImages);
		server.routes.put("goodsConfigurationMobileDubboService/getActiveTimeConfigurationByDepartmentNo", this::getActiveTime);
		server.routes.put("goodsConfigurationMobileDubboService/findGoodsConfigurationListForMobile", this::findGoods);
		server.routes.put("goodsConfigurationMobileDubboService/getGoodsConfigurationById", call -> good(call.requireLong("id")));
		server.routes.put("exchangeRecordMobileDubboService/addExchangeRecordTwo", this::addExchangeRecord);
		server.routes.put("exchangeRecordMobileDubboService/findExchangeRecordListForMobile", this::findExchangeRecords);
		server.routes.put("lotteryAllocationMobileDubboService/getLotteryAllocationByDepartmentNo", this::getLotteryAllocation);
		server.routes.put("lotteryAllocationMobileDubboService/addLotteryRecord", this::addLotteryRecord);
		server.routes.put("lotteryAllocationMobileDubboService/findLotteryRecordListForMobile", this::findLotteryRecords);
		server.routes.put("lotteryAllocationMobileDubboService/updateLotteryRecord", this::updateLotteryRecord);
		server.routes.put("goldMobileDubboService/getGoldScaleRecord", this::getGoldScale);
		server.routes.put("goldMobileDubboService/addGoldStatistics", this::addGold);
		server.routes.put("goldMobileDubboService/getMyGoldStatistics", this::getMyGold);
		server.routes.put("goldMobileDubboService/findGoldChangeRecords",
				call -> server.page(golds(server.requireLogin(call)), call));
		server.routes.put("duibaDubboService/jumpDuibaShoppingMall", call -> server.getBaseUrl() + GOLD_MALL);
		server.pages.put(GOLD_MALL, () -> "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>"
				+ server.store.seed.get("goldMall").getAsString() + "</body></html>");
	}

	/** Makes the next draw win the prize of that grade, whatever the odds (tests). */
	public void nextPrize(int prizeGrade) {
		synchronized (server) {
			nextPrize = prizeGrade;
		}
	}

	/**
	 * Rank.hasExchange of the user: 2 when a good of type 0 (a cash quota) serving the user's
	 * county is in stock within the user's points, else 1 when another good is, else 0.
	 */
	int hasExchange(Store.User user) {
		int has = 0;
		for (JsonElement element : serving(goods, user.departmentNo)) {
			JsonObject good = element.getAsJsonObject();
			if (good.get("goodsNum").getAsLong() > 0 && good.get("exchangePoints").getAsLong() <= user.score) {
				has = Math.max(has, good.get("goodsType").getAsInt() == 0 ? 2 : 1);
			}
		}
		return has;
	}

	// ---- the mall ----

	private Object findStoreImages(Call call) {
		return serving(server.store.seed.getAsJsonArray("storeImages"), call.require("departmentNo"));
	}

	/** The area's exchange period as the app's ActivePromptEntity; pageShowType 1 (ended) without one. */
	private Object getActiveTime(Call call) {
		JsonObject activity = activity(call.require("departmentNo"));
		JsonObject prompt = new JsonObject();
		if (activity == null) {
			prompt.addProperty("pageShowType", 1);
			return prompt;
		}
		Store.User user = server.store.userBySid(call.sid);
		prompt.addProperty("activityNo", activity.get("activityNo").getAsString());
		prompt.addProperty("pageShowType", activity.get("pageShowType").getAsInt());
		prompt.addProperty("balanceShow", activity.get("balanceShow").getAsInt());
		prompt.addProperty("goodsBalance", goodsBalance(activity, null));
		prompt.addProperty("exchangeBalance", goodsBalance(activity, user));
		return prompt;
	}

	private Object findGoods(Call call) {
		List<JsonElement> list = new ArrayList<JsonElement>();
		for (JsonElement good : serving(goods, call.require("departmentNo"))) {
			list.add(good);
		}
		return server.page(list, call);
	}

	private JsonObject good(long id) {
		for (JsonElement element : goods) {
			if (element.getAsJsonObject().get("id").getAsLong() == id) {
				return element.getAsJsonObject();
			}
		}
		throw new Failure(BackendServer.REFUSED, "该商品已下架");
	}

	/**
	 * Takes exchangeNum of the good from its stock and their points (the good's price) from the
	 * user; refused when either is short. A good of type 0 also takes its quota from the period's
	 * balances and needs the name and ID number; one sent by post needs the recipient.
	 */
	private Object addExchangeRecord(Call call) {
		Store.User user = server.requireLogin(call);
		JsonObject good = good(call.requireLong("goodsConfigurationId"));
		int number = (int) call.requireLong("exchangeNum");
		int goodsType = good.get("goodsType").getAsInt();
		int shippingMethod = good.get("shippingMethod").getAsInt();
		int points = good.get("exchangePoints").getAsInt() * number;
		if (number < 1) {
			throw new Failure(BackendServer.REFUSED, "兑换数量错误");
		}
		if (good.get("goodsNum").getAsLong() < number) {
			throw new Failure(BackendServer.REFUSED, "商品库存不足");
		}
		if (user.score < points) {
			throw new Failure(BackendServer.REFUSED, "您的积分不足");
		}
		ExchangeRecord record = new ExchangeRecord();
		if (goodsType == 0) {
			JsonObject activity = activity(call.require("departmentNo"));
			if (activity == null || !activity.get("activityNo").getAsString().equals(call.get("activityNo"))) {
				throw new Failure(BackendServer.REFUSED, "兑换活动已结束");
			}
			record.quota = good.get("quota").getAsInt();
			if (record.quota > Math.min(goodsBalance(activity, null), goodsBalance(activity, user))) {
				throw new Failure(BackendServer.REFUSED, "超出本期可兑换额度");
			}
			record.activityNo = call.get("activityNo");
			record.operators = good.get("operators").getAsInt();
			record.name = call.require("name");
			record.identityCard = call.require("identityCard");
		} else if (shippingMethod == 1) {
			record.receiptUser = call.require("receiptUser");
			record.receiptAdress = call.require("receiptAdress");
			record.receiptMobile = call.require("receiptMobile");
		}
		long now = server.points.now();
		server.points.add(user, -points, "兑换" + good.get("goodsName").getAsString());
		good.addProperty("goodsNum", good.get("goodsNum").getAsLong() - number);
		good.addProperty("hasExchangeNum", good.get("hasExchangeNum").getAsLong() + number);
		record.id = nextId++;
		record.exchangeCode = String.format("%08d", random.nextInt(100000000));
		record.goodsName = good.get("goodsName").getAsString();
		record.goodsType = goodsType;
		record.departmentNo = call.require("departmentNo");
		record.orgName = call.get("orgName");
		record.exchangeOverDate = now + server.store.seed.get("exchangeDays").getAsLong() * 24 * 3600 * 1000;
		record.exchangePoints = points;
		record.exchangeNum = number;
		record.shippingMethod = shippingMethod;
		record.exchangeDate = now;
		record.goodsConfigurationId = good.get("id").getAsLong();
		record.userNickName = user.nickName;
		record.userMobile = user.mobile;
		record.userId = user.id;
		exchanges.add(0, record);
		JsonObject result = good.deepCopy();
		result.addProperty("exchangeCode", record.exchangeCode);
		result.addProperty("exchangeOverDate", String.valueOf(record.exchangeOverDate));
		return result;
	}

	/** The user's exchanges in the area, newest first, as the app's RecoreVo. */
	private Object findExchangeRecords(Call call) {
		Store.User user = server.requireLogin(call);
		String departmentNo = call.require("departmentNo");
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (ExchangeRecord record : exchanges) {
			if (record.userId.equals(user.id) && departmentNo.equals(record.departmentNo)) {
				JsonObject row = new JsonObject();
				row.add("androidThumbnailImgUrl", good(record.goodsConfigurationId).get("androidThumbnailImgUrl"));
				row.add("exchangeRecord", server.gson.toJsonTree(record));
				rows.add(row);
			}
		}
		return server.page(rows, call);
	}

	/** The period's budget left (user null), or what the user may still take of it. */
	private int goodsBalance(JsonObject activity, Store.User user) {
		int balance = activity.get(user == null ? "goodsBalance" : "userBalance").getAsInt();
		for (ExchangeRecord record : exchanges) {
			if (activity.get("activityNo").getAsString().equals(record.activityNo)
					&& (user == null || user.id.equals(record.userId))) {
				balance -= record.quota;
			}
		}
		return Math.max(balance, 0);
	}

	private JsonObject activity(String departmentNo) {
		JsonArray serving = serving(server.store.seed.getAsJsonArray("mallActivities"), departmentNo);
		return serving.size() == 0 ? null : serving.get(0).getAsJsonObject();
	}

	// ---- the lottery ----

	/** The lottery as the app's LotteryConfig, with the draws the user has left today. */
	private Object getLotteryAllocation(Call call) {
		Store.User user = server.requireLogin(call);
		JsonObject lottery = lottery(call.requireLong("lotteryAllocationId"));
		JsonObject config = new JsonObject();
		config.addProperty("androidImgUrl", server.getBaseUrl() + "/files/" + WHEEL);
		config.addProperty("androidImgWidth", 526);
		config.addProperty("androidImgHeight", 526);
		config.addProperty("activityDetails", lottery.get("activityDetails").getAsString());
		config.addProperty("lotteryActivityNo", lottery.get("lotteryActivityNo").getAsString());
		config.addProperty("lotteryPoints", lottery.get("lotteryPoints").getAsInt());
		config.addProperty("userLotteryDayNumber", drawsLeft(user, lottery));
		return config;
	}

	/**
	 * Takes the draw's points, picks a prize by the odds and records it; prize points are given
	 * at once. Refused when the points or today's draws are used up.
	 */
	private Object addLotteryRecord(Call call) {
		Store.User user = server.requireLogin(call);
		String activityNo = call.require("lotteryActivityNo");
		JsonObject lottery = null;
		for (JsonElement element : server.store.seed.getAsJsonArray("lotteries")) {
			if (element.getAsJsonObject().get("lotteryActivityNo").getAsString().equals(activityNo)) {
				lottery = element.getAsJsonObject();
			}
		}
		if (lottery == null) {
			throw new Failure(BackendServer.REFUSED, "抽奖活动不存在");
		}
		int cost = lottery.get("lotteryPoints").getAsInt();
		if (user.score < cost) {
			throw new Failure(BackendServer.REFUSED, "您的积分不足");
		}
		if (drawsLeft(user, lottery) <= 0) {
			throw new Failure(BackendServer.REFUSED, "今日抽奖次数已用完");
		}
		JsonObject prize = pick(lottery.getAsJsonArray("prizes"));
		server.points.add(user, -cost, "积分抽奖");
		LotteryRecord record = new LotteryRecord();
		record.id = nextId++;
		record.goodsName = prize.get("prizeName").getAsString();
		record.goodsType = prize.get("goodsType").getAsInt();
		record.shippingMethod = prize.get("shippingMethod").getAsInt();
		record.exchangeDate = server.points.now();
		record.userId = user.id;
		record.lotteryId = lottery.get("id").getAsLong();
		record.departmentNo = lottery.get("departmentNo").getAsString();
		int quota = prize.has("quota") ? prize.get("quota").getAsInt() : 0;
		if (record.goodsType == 2) {
			server.points.add(user, quota, "抽奖奖励");
		}
		if (record.goodsType == 1 && record.shippingMethod == 0) {
			record.exchangeCode = String.format("%08d", random.nextInt(100000000));
		}
		// Cash and posted prizes wait for the winner's details; the rest need none.
		record.receiveState = record.goodsType == 0 || (record.goodsType == 1 && record.shippingMethod == 1) ? 0 : 1;
		record.exchangeState = record.goodsType == 2 ? 1 : 0;
		draws.add(0, record);
		JsonObject result = new JsonObject();
		result.addProperty("prizeName", record.goodsName);
		result.addProperty("prizeGrade", prize.get("prizeGrade").getAsInt());
		result.addProperty("exchangeCode", record.exchangeCode);
		result.addProperty("lotteryRecordId", record.id);
		result.addProperty("shippingMethod", record.shippingMethod);
		result.addProperty("goodsType", record.goodsType);
		result.addProperty("quota", quota);
		return result;
	}

	/** The user's draws in lotteries serving the area, newest first; receiveState filters when given. */
	private Object findLotteryRecords(Call call) {
		Store.User user = server.requireLogin(call);
		String departmentNo = call.require("departmentNo");
		String receiveState = call.get("receiveState");
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (LotteryRecord record : draws) {
			if (record.userId.equals(user.id) && departmentNo.startsWith(record.departmentNo)
					&& (receiveState == null || receiveState.equals(String.valueOf(record.receiveState)))) {
				JsonObject row = new JsonObject();
				row.add("lotteryRecord", server.gson.toJsonTree(record));
				rows.add(row);
			}
		}
		return server.page(rows, call);
	}

	/** Stores who receives a prize (name and ID number for cash, the recipient for post) and marks it claimed. */
	private Object updateLotteryRecord(Call call) {
		Store.User user = server.requireLogin(call);
		long id = call.requireLong("id");
		LotteryRecord record = null;
		for (LotteryRecord draw : draws) {
			if (draw.id == id && draw.userId.equals(user.id)) {
				record = draw;
			}
		}
		if (record == null) {
			throw new Failure(BackendServer.REFUSED, "中奖记录不存在");
		}
		if (record.receiveState == 1) {
			throw new Failure(BackendServer.REFUSED, "奖品已领取");
		}
		if (record.goodsType == 0) {
			record.name = call.require("name");
			record.identityCard = call.require("IdentityCard");
			user.name = record.name;
			user.identityCard = record.identityCard;
		} else {
			record.receiptUser = call.require("receiptUser");
			record.receiptAdress = call.require("receiptAdress");
			record.receiptMobile = call.require("receiptMobile");
			user.receiptUser = record.receiptUser;
			user.receiptAdress = record.receiptAdress;
			user.receiptMobile = record.receiptMobile;
		}
		record.receiveState = 1;
		record.exchangeState = 0;
		return true;
	}

	private JsonObject lottery(long id) {
		for (JsonElement element : server.store.seed.getAsJsonArray("lotteries")) {
			if (element.getAsJsonObject().get("id").getAsLong() == id) {
				return element.getAsJsonObject();
			}
		}
		throw new Failure(BackendServer.REFUSED, "抽奖活动不存在");
	}

	private int drawsLeft(Store.User user, JsonObject lottery) {
		LocalDate today = day(server.points.now());
		int left = lottery.get("dayNumber").getAsInt();
		for (LotteryRecord record : draws) {
			if (record.userId.equals(user.id) && record.lotteryId == lottery.get("id").getAsLong()
					&& day(record.exchangeDate).equals(today)) {
				left--;
			}
		}
		return Math.max(left, 0);
	}

	/** A prize drawn with chances in proportion to the odds (or the one fixed by nextPrize). */
	private JsonObject pick(JsonArray prizes) {
		int sum = 0;
		for (JsonElement prize : prizes) {
			sum += prize.getAsJsonObject().get("odds").getAsInt();
		}
		int ticket = random.nextInt(sum);
		for (JsonElement element : prizes) {
			JsonObject prize = element.getAsJsonObject();
			if (nextPrize != null ? prize.get("prizeGrade").getAsInt() == nextPrize
					: (ticket -= prize.get("odds").getAsInt()) < 0) {
				nextPrize = null;
				return prize;
			}
		}
		throw new Failure(BackendServer.REFUSED, "奖品不存在");
	}

	// ---- gold ----

	/** Points per gold coin in the area, as the app's ConvertibleGold. */
	private Object getGoldScale(Call call) {
		JsonArray serving = serving(server.store.seed.getAsJsonArray("goldScales"), call.require("departmentNo"));
		if (serving.size() == 0) {
			throw new Failure(BackendServer.REFUSED, "该区域暂未开通金币兑换");
		}
		JsonObject gold = new JsonObject();
		gold.addProperty("points", serving.get(0).getAsJsonObject().get("points").getAsInt());
		gold.addProperty("golds", 1);
		return gold;
	}

	/** Exchanges the user's points for payments coins at the area's scale. */
	private Object addGold(Call call) {
		Store.User user = server.requireLogin(call);
		int payments = (int) call.requireLong("payments");
		JsonObject scale = (JsonObject) getGoldScale(call);
		int points = payments * scale.get("points").getAsInt();
		if (payments < 1) {
			throw new Failure(BackendServer.REFUSED, "兑换数量错误");
		}
		if (user.score < points) {
			throw new Failure(BackendServer.REFUSED, "您的积分不足");
		}
		server.points.add(user, -points, "兑换金币");
		GoldRecord record = new GoldRecord();
		record.createDate = server.points.now();
		record.orgName = call.get("orgName");
		record.payments = payments;
		record.operationType = 0;
		golds(user).add(0, record);
		return true;
	}

	private Object getMyGold(Call call) {
		int sum = 0;
		for (GoldRecord record : golds(server.requireLogin(call))) {
			sum += record.payments;
		}
		JsonObject gold = new JsonObject();
		gold.addProperty("sumGolds", sum);
		return gold;
	}

	private List<GoldRecord> golds(Store.User user) {
		List<GoldRecord> list = gold.get(user.id);
		if (list == null) {
			list = new ArrayList<GoldRecord>();
			gold.put(user.id, list);
		}
		return list;
	}

	// ---- helpers ----

	/** The seeded items (each with a departmentNo) that serve the area. */
	private static JsonArray serving(JsonArray items, String departmentNo) {
		JsonArray result = new JsonArray();
		for (JsonElement item : items) {
			if (departmentNo != null && departmentNo.startsWith(item.getAsJsonObject().get("departmentNo").getAsString())) {
				result.add(item);
			}
		}
		return result;
	}

	private static LocalDate day(long time) {
		return Instant.ofEpochMilli(time).atZone(ZoneId.systemDefault()).toLocalDate();
	}

	/** A wheel of eight sectors, prize grade 1 at the top and the next grades going round clockwise. */
	private static byte[] wheel() {
		BufferedImage image = new BufferedImage(526, 526, BufferedImage.TYPE_INT_ARGB);
		Graphics2D graphics = image.createGraphics();
		for (int grade = 0; grade < 8; grade++) {
			graphics.setColor(grade % 2 == 0 ? new Color(0xF5A623) : new Color(0xFFF3D6));
			graphics.fillArc(0, 0, 526, 526, 68 - grade * 45, 45);
		}
		graphics.dispose();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", bytes);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return bytes.toByteArray();
	}
}
