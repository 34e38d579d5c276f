/*
 * Stand-in for the app's backend (not the real server): a small working server on 127.0.0.1 that
 * answers the gateway paths /api/clue/<service>/<method> built by com.aldelin.linkage.api.ApiClient,
 * always with HTTP 200 and the envelope the app parses (BaseGatewayResponse). State is kept in
 * memory (Store); signatures are not checked, since the app's keys are placeholders.
 *
 * A route is a method taking the Call and returning the module (or throwing Failure), plus one
 * entry in addRoutes(); a section kept in a file of its own (Clues) registers its routes itself.
 */
package gridlink;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class BackendServer {

	/** Error code the app treats as an expired session (GatewayCallback logs the user out). */
	static final String SESSION_EXPIRED = "IOE100-01";
	/** Error code of every other refused request; the app only shows the message. */
	static final String REFUSED = "ERROR";

	/** Farthest a location may lie from a seeded street and still be placed in its area. */
	static final double CAPTURE_METERS = 50000;

	private static final String API_PREFIX = "/api/clue/";
	private static final String FILES_PREFIX = "/files/";

	/** Key and IV of the app's util/DesEncryptor, which encodes the mobile of the validate-code requests. */
	private static final String DES_KEY = "YOUR_KEY";
	private static final byte[] DES_IV = {0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08};

	interface Route {
		/** Returns the module of a successful reply, or throws Failure. */
		Object handle(Call call);
	}

	/** One request: its parameters (scalars as strings, nested JSON as sent) and its sid header. */
	static class Call {
		final JsonObject params;
		final String sid;

		Call(JsonObject params, String sid) {
			this.params = params;
			this.sid = sid;
		}

		/** The parameter as a string, or null when absent (the app leaves out null values). */
		String get(String key) {
			JsonElement value = params.get(key);
			if (value == null || value.isJsonNull()) {
				return null;
			}
			return value.isJsonPrimitive() ? value.getAsString() : value.toString();
		}

		String require(String key) {
			String value = get(key);
			if (value == null || value.isEmpty()) {
				throw new Failure(REFUSED, "缺少参数" + key);
			}
			return value;
		}

		long requireLong(String key) {
			String value = require(key);
			try {
				return Long.parseLong(value.trim());
			} catch (NumberFormatException e) {
				throw new Failure(REFUSED, "参数格式错误" + key);
			}
		}

		double requireDouble(String key) {
			String value = require(key);
			try {
				return Double.parseDouble(value.trim());
			} catch (NumberFormatException e) {
				throw new Failure(REFUSED, "参数格式错误" + key);
			}
		}

		/** A nested JSON object parameter (sent by the POSTs that sign the body). */
		JsonObject object(String key) {
			JsonElement value = params.get(key);
			if (value == null || !value.isJsonObject()) {
				throw new Failure(REFUSED, "缺少参数" + key);
			}
			return value.getAsJsonObject();
		}
	}

	/** A refused request; it becomes a business failure in the envelope. */
	static class Failure extends RuntimeException {
		final String code;

		Failure(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	final Gson gson = new GsonBuilder().serializeNulls().create();
	final Map<String, Route> routes = new HashMap<String, Route>();
	/** Full paths answered with the bare module, without the envelope (the app store's). */
	final Map<String, Route> bareRoutes = new HashMap<String, Route>();
	final Store store = new Store();
	private HttpServer server;
	/** The clue section: clues with their attachments, and the themes they are filed under. */
	Clues clues;
	/** The start and home section: app config and versions, home events, news, notices and counts. */
	public Home home;
	/** The search section: clues by word and by distance, themes by word, hot searches. */
	ClueSearch clueSearch;
	/** The places section: the area and clue themes around a point. */
	Places places;
	/** The topic section: topics with their photos, comments, praise and follows. */
	Topics topics;
	/** The people section: follows, invites, and the counts of a public profile. */
	People people;
	/** Notices, news and their comments, users' messages, convenience services and phones. */
	Notices notices;
	/** The points section: each user's points ledger, sign-ins, levels, medals, ranks and check-ins. */
	public Points points;
	/** The data centre and grid participant section. */
	DataCenter dataCenter;
	/** Plain web pages the app opens in a WebView, by path, built when asked for. */
	final Map<String, Supplier<String>> pages = new HashMap<String, Supplier<String>>();
	/** The points mall, lottery and gold section. */
	public Mall mall;

	private BackendServer() {
		addRoutes();
	}

	/** Starts a server on 127.0.0.1; port 0 takes any free port. */
	public static BackendServer start(int port) throws IOException {
		final BackendServer backend = new BackendServer();
		backend.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		backend.server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				backend.handle(exchange);
			}
		});
		backend.server.start();
		return backend;
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The last SMS code sent to this mobile (as printed), or null. */
	public synchronized String smsCode(String mobile) {
		return store.smsCodes.get(mobile);
	}

	public static void main(String[] args) throws IOException {
		BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("[gridlink] backend at " + backend.getBaseUrl());
	}

	private void addRoutes() {
		routes.put("loginDubboService/getValidateCodeForRegister", this::validateCodeForRegister);
		routes.put("loginDubboService/getValidateCodeForReset", this::validateCodeForReset);
		routes.put("loginDubboService/loginNew", this::login);
		routes.put("loginDubboService/loginOut", this::logout);
		routes.put("userDubboService/addUser", this::addUser);
		routes.put("userDubboService/getUserById", this::getUserById);
		routes.put("userDubboService/getPublicUserById", this::getPublicUserById);
		routes.put("userDubboService/updateUser", this::updateUser);
		routes.put("userDubboService/resetpassword", this::resetPassword);
		routes.put("userDubboService/fristChangePassword", this::changeFirstPassword);
		routes.put("userDubboService/updateUserMessageSwit", this::updateMessageSwitch);
		routes.put("areaAcquisitionDubboService/findCityOrganizations", this::findCityOrganizations);
		routes.put("areaAcquisitionDubboService/findCountyOrganizationsByCityOrgId", this::findCountyOrganizations);
		routes.put("areaAcquisitionDubboService/findStreetOrganizationsByCountyOrgId", this::findStreetOrganizations);
		routes.put("areaAcquisitionDubboService/getAreaCapture", this::getAreaCapture);
		routes.put("areaAcquisitionDubboService/getRegisterAreaCapture", this::getRegisterAreaCapture);
		routes.put("personalizedConfigurationDubboService/findPersonalizedConfigurationByDepartmentNo", this::findPersonalizedConfiguration);
		routes.put("userDubboService/addUserFeedBack", this::addUserFeedBack);
		routes.put("userDubboService/findUserFeedBackListPageForMobile", this::findUserFeedBackList);
		routes.put("userDubboService/getUserFeedBackByIdForMobile", this::getUserFeedBackById);
		pages.put("/mobilehtml/commonProblem/comProblem.html", () -> DataCenter.page(store.seed.get("commonProblems").getAsString()));
		// Sections in files of their own register their routes here, one line each.
		clues = new Clues(this);
		home = new Home(this);
		clueSearch = new ClueSearch(this);
		places = new Places(this);
		topics = new Topics(this);
		people = new People(this);
		// After home: its message count is the one of the messages kept here.
		notices = new Notices(this);
		points = new Points(this);
		dataCenter = new DataCenter(this);
		mall = new Mall(this);
	}

	// ---- account ----

	private Object validateCodeForRegister(Call call) {
		String mobile = decodeMobile(call.require("mobile"));
		if (store.usersByMobile.containsKey(mobile)) {
			throw new Failure(REFUSED, "该手机号已注册");
		}
		sendSmsCode(mobile);
		return true;
	}

	private Object validateCodeForReset(Call call) {
		String mobile = decodeMobile(call.require("mobile"));
		if (!store.usersByMobile.containsKey(mobile)) {
			throw new Failure(REFUSED, "该手机号未注册");
		}
		sendSmsCode(mobile);
		return true;
	}

	private Object login(Call call) {
		Store.User user = store.usersByMobile.get(call.require("mobile"));
		if (user == null || !user.password.equals(call.require("password"))) {
			throw new Failure(REFUSED, "手机号或密码错误");
		}
		return userInfo(user, store.newSession(user));
	}

	private Object logout(Call call) {
		if (call.sid != null) {
			store.sessions.remove(call.sid);
		}
		return true;
	}

	private Object addUser(Call call) {
		String mobile = call.require("mobile");
		checkSmsCode(mobile, call.require("validateCode"));
		if (store.usersByMobile.containsKey(mobile)) {
			throw new Failure(REFUSED, "该手机号已注册");
		}
		Store.Org street = street(call.require("departmentNo"));
		String password = call.require("password");
		Store.User inviter = null;
		String inviteCode = call.get("inviteCode");
		if (inviteCode != null && !inviteCode.isEmpty()) {
			inviter = store.userByInviteCode(inviteCode);
			if (inviter == null) {
				throw new Failure(REFUSED, "邀请码不存在");
			}
		}
		Store.User user = store.addUser(mobile, password, street, inviter);
		return userInfo(user, store.newSession(user));
	}

	private Object getUserById(Call call) {
		requireLogin(call);
		return userInfo(user(call.require("id")), null);
	}

	/** Another user's profile; userFansId is the viewer, absent when logged out. */
	private Object getPublicUserById(Call call) {
		Store.User user = user(call.require("userId"));
		JsonObject info = userInfo(user, null);
		// Follow state and counts come from the people section, the medals from the points section.
		people.addCounts(info, user.id, call.get("userFansId"));
		info.add("userMedals", points.earnedMedals(user));
		return info;
	}

	/** Partial update: only the keys present change. */
	private Object updateUser(Call call) {
		Store.User user = requireLogin(call);
		String headerUrl = call.get("headerUrl");
		if (headerUrl != null) {
			String name = store.putFile(call.get("headerFileName"), decodeBase64(headerUrl));
			user.headerUrl = getBaseUrl() + FILES_PREFIX + name;
		}
		if (call.get("nickName") != null) {
			user.nickName = call.get("nickName");
		}
		if (call.get("gender") != null) {
			user.gender = call.get("gender");
		}
		String mobile = call.get("mobile");
		if (mobile != null && !mobile.equals(user.mobile)) {
			if (store.usersByMobile.containsKey(mobile)) {
				throw new Failure(REFUSED, "该手机号已注册");
			}
			store.changeMobile(user, mobile);
		}
		if (call.get("departmentNo") != null) {
			store.setStreet(user, street(call.get("departmentNo")));
		}
		if (call.get("address") != null) {
			user.address = call.get("address");
		}
		if (call.get("password") != null) {
			user.password = call.get("password");
		}
		return true;
	}

	private Object resetPassword(Call call) {
		String mobile = call.require("mobile");
		checkSmsCode(mobile, call.require("validateCode"));
		Store.User user = store.usersByMobile.get(mobile);
		if (user == null) {
			throw new Failure(REFUSED, "该手机号未注册");
		}
		user.password = call.require("password");
		return userInfo(user, null);
	}

	private Object changeFirstPassword(Call call) {
		Store.User user = requireLogin(call);
		user.password = call.require("password");
		return true;
	}

	private Object updateMessageSwitch(Call call) {
		Store.User user = requireLogin(call);
		user.messageSwit = (int) call.requireLong("messageSwit");
		return true;
	}

	// ---- organisations ----

	private Object findCityOrganizations(Call call) {
		return store.cities;
	}

	private Object findCountyOrganizations(Call call) {
		return store.childrenOf(call.requireLong("cityOrgId"));
	}

	private Object findStreetOrganizations(Call call) {
		return store.childrenOf(call.requireLong("countyOrgId"));
	}

	/** The county (and its city) around a WGS84 point x (longitude), y (latitude); null when none is near. */
	private Object getAreaCapture(Call call) {
		Store.Org street = store.nearestStreet(call.requireDouble("x"), call.requireDouble("y"), CAPTURE_METERS);
		return street == null ? null : area(street.parent);
	}

	/** As getAreaCapture, down to the street, which a user belongs to. */
	private Object getRegisterAreaCapture(Call call) {
		Store.Org street = store.nearestStreet(call.requireDouble("x"), call.requireDouble("y"), CAPTURE_METERS);
		return street == null ? null : area(street);
	}

	/** The area of a department number; there is no other per-area configuration (no QR code) in the seed. */
	private Object findPersonalizedConfiguration(Call call) {
		Store.Org org = store.orgsByDepartmentNo.get(call.require("departmentNo"));
		if (org == null) {
			throw new Failure(REFUSED, "区域不存在");
		}
		return area(org);
	}

	// ---- feedback ----

	/** userFeedBack{advice, mobile} and files[{fileName, attachType, fileData, imgWidth?, imgHeight?}]. */
	private Object addUserFeedBack(Call call) {
		Store.User user = requireLogin(call);
		JsonObject userFeedBack = call.object("userFeedBack");
		String advice = text(userFeedBack, "advice");
		if (advice == null || advice.trim().isEmpty()) {
			throw new Failure(REFUSED, "请输入反馈内容");
		}
		List<Store.Attach> images = new ArrayList<Store.Attach>();
		JsonElement files = call.params.get("files");
		if (files != null && files.isJsonArray()) {
			for (JsonElement element : files.getAsJsonArray()) {
				images.add(attach(element.getAsJsonObject()));
			}
		}
		String mobile = text(userFeedBack, "mobile");
		Store.Feedback feedback = store.addFeedback(mobile != null ? mobile : user.mobile, advice,
				System.currentTimeMillis());
		feedback.images.addAll(images);
		return true;
	}

	/** The feedback given under userFeedBack.mobile, newest first, one page. */
	private Object findUserFeedBackList(Call call) {
		requireLogin(call);
		String mobile = text(call.object("userFeedBack"), "mobile");
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (Store.Feedback feedback : store.feedbacks) {
			if (feedback.mobile.equals(mobile)) {
				rows.add(feedbackVo(feedback));
			}
		}
		return page(rows, call);
	}

	private Object getUserFeedBackById(Call call) {
		requireLogin(call);
		Store.Feedback feedback = store.feedback(call.require("id"));
		if (feedback == null) {
			throw new Failure(REFUSED, "反馈不存在");
		}
		return feedbackVo(feedback);
	}

	/** Stores an uploaded file under /files/ and describes it as the app's AttachFile. */
	Store.Attach attach(JsonObject file) {
		Store.Attach attach = new Store.Attach();
		attach.fileName = text(file, "fileName");
		String data = text(file, "fileData");
		if (data == null) {
			throw new Failure(REFUSED, "缺少参数fileData");
		}
		String name = store.putFile(attach.fileName, decodeBase64(data));
		attach.id = name;
		attach.attachType = file.has("attachType") ? file.get("attachType").getAsInt() : 0;
		attach.whenLong = text(file, "whenLong");
		attach.physicsFullFileName = getBaseUrl() + FILES_PREFIX + name;
		attach.thumbnailImgUrl = attach.physicsFullFileName;
		attach.imgWidth = file.has("imgWidth") ? file.get("imgWidth").getAsLong() : 0;
		attach.imgHeight = file.has("imgHeight") ? file.get("imgHeight").getAsLong() : 0;
		return attach;
	}

	/** The app's HisFeedBackVo: the feedback and its images. */
	private JsonObject feedbackVo(Store.Feedback feedback) {
		JsonObject vo = new JsonObject();
		vo.add("userFeedBack", gson.toJsonTree(feedback));
		vo.add("imgAttachFiles", gson.toJsonTree(feedback.images));
		return vo;
	}

	// ---- helpers for routes ----

	Store.User requireLogin(Call call) {
		Store.User user = store.userBySid(call.sid);
		if (user == null) {
			throw new Failure(SESSION_EXPIRED, "请重新登录");
		}
		return user;
	}

	Store.User user(String id) {
		Store.User user = store.usersById.get(id);
		if (user == null) {
			throw new Failure(REFUSED, "用户不存在");
		}
		return user;
	}

	/** The user as the app's UserBasicInfo, with the sid when one is given. */
	JsonObject userInfo(Store.User user, String sid) {
		points.rate(user);
		JsonObject info = gson.toJsonTree(user).getAsJsonObject();
		if (sid != null) {
			info.addProperty("sid", sid);
		}
		return info;
	}

	/**
	 * The organisation with the levels above it as the app's AreaSpecialEntity: city, then county
	 * (orgId, orgName, departmentNo), then street; the levels below the organisation stay empty.
	 */
	static JsonObject area(Store.Org org) {
		List<Store.Org> levels = new ArrayList<Store.Org>();
		for (Store.Org level = org; level != null; level = level.parent) {
			levels.add(0, level);
		}
		JsonObject area = new JsonObject();
		Store.Org city = levels.get(0);
		area.addProperty("cityOrgId", city.id);
		area.addProperty("cityOrgName", city.orgName);
		area.addProperty("cityDepartmentNo", city.departmentNo);
		if (levels.size() > 1) {
			Store.Org county = levels.get(1);
			area.addProperty("orgId", county.id);
			area.addProperty("orgName", county.orgName);
			area.addProperty("departmentNo", county.departmentNo);
		}
		if (levels.size() > 2) {
			Store.Org street = levels.get(2);
			area.addProperty("streetOrgId", street.id);
			area.addProperty("streetOrgName", street.orgName);
			area.addProperty("streetdepartmentNo", street.departmentNo);
		}
		return area;
	}

	/**
	 * One page as the app's PageEntity: {"page", "total" (pages), "records", "rows"}. page counts
	 * from 1; rows (the page size) is 10 when not given.
	 */
	JsonObject page(List<?> all, Call call) {
		int page = call.get("page") == null ? 1 : Math.max(1, (int) call.requireLong("page"));
		int rows = call.get("rows") == null ? 10 : Math.max(1, (int) call.requireLong("rows"));
		int from = (int) Math.min((long) (page - 1) * rows, all.size());
		int to = Math.min(from + rows, all.size());
		JsonObject result = new JsonObject();
		result.addProperty("page", page);
		result.addProperty("total", (all.size() + rows - 1) / rows);
		result.addProperty("records", all.size());
		result.add("rows", gson.toJsonTree(all.subList(from, to)));
		return result;
	}

	/** A string member of a nested JSON object, or null when absent. */
	static String text(JsonObject object, String key) {
		JsonElement value = object.get(key);
		return value == null || value.isJsonNull() ? null : value.getAsString();
	}

	Store.Org street(String departmentNo) {
		Store.Org org = store.orgsByDepartmentNo.get(departmentNo);
		if (org == null || !org.isStreet()) {
			throw new Failure(REFUSED, "请选择所属区域");
		}
		return org;
	}

	private void sendSmsCode(String mobile) {
		String code = store.newSmsCode(mobile);
		System.out.println("[gridlink] SMS code for " + mobile + ": " + code);
	}

	private void checkSmsCode(String mobile, String code) {
		if (!code.equals(store.smsCodes.get(mobile))) {
			throw new Failure(REFUSED, "验证码错误");
		}
	}

	/** Undoes the app's DesEncryptor: Base64 of DES/CBC/PKCS5 of the phone number. */
	private String decodeMobile(String value) {
		try {
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(DES_KEY.getBytes(StandardCharsets.UTF_8), "DES"),
					new IvParameterSpec(DES_IV));
			return new String(cipher.doFinal(decodeBase64(value)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new Failure(REFUSED, "手机号码格式错误");
		}
	}

	/** Lenient Base64: line breaks and the URL-safe alphabet are accepted, padding is optional. */
	static byte[] decodeBase64(String value) {
		String text = value.replaceAll("\\s", "").replace('-', '+').replace('_', '/').replace("=", "");
		while (text.length() % 4 != 0) {
			text += "=";
		}
		try {
			return Base64.getDecoder().decode(text);
		} catch (IllegalArgumentException e) {
			throw new Failure(REFUSED, "文件数据格式错误");
		}
	}

	// ---- HTTP ----

	private synchronized void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if (path.startsWith(FILES_PREFIX)) {
				serveFile(exchange, path.substring(FILES_PREFIX.length()));
			} else if (bareRoutes.containsKey(path)) {
				byte[] body = gson.toJson(bareRoutes.get(path).handle(new Call(readParams(exchange), null))).getBytes(StandardCharsets.UTF_8);
				send(exchange, 200, "application/json; charset=UTF-8", body);
			} else if (pages.containsKey(path)) {
				send(exchange, 200, "text/html; charset=UTF-8", pages.get(path).get().getBytes(StandardCharsets.UTF_8));
			} else {
				byte[] body = gson.toJson(answer(exchange, path)).getBytes(StandardCharsets.UTF_8);
				send(exchange, 200, "application/json; charset=UTF-8", body);
			}
		} finally {
			exchange.close();
		}
	}

	private JsonObject answer(HttpExchange exchange, String path) throws IOException {
		Route route = path.startsWith(API_PREFIX) ? routes.get(path.substring(API_PREFIX.length())) : null;
		if (route == null) {
			return gatewayFailure("004", "服务不存在");
		}
		JsonObject params;
		try {
			params = readParams(exchange);
		} catch (JsonParseException | IllegalStateException e) {
			return gatewayFailure("102", "参数格式错误");
		}
		try {
			return success(route.handle(new Call(params, exchange.getRequestHeaders().getFirst("sid"))));
		} catch (Failure failure) {
			return failure(failure.code, failure.getMessage());
		} catch (RuntimeException e) {
			e.printStackTrace();
			return gatewayFailure("201", "调用服务异常");
		}
	}

	/**
	 * GET: the query string, whose values the app does not URL-encode ('+' stays '+', only the
	 * %XX that OkHttp adds are undone). POST: the flat JSON object body.
	 */
	private JsonObject readParams(HttpExchange exchange) throws IOException {
		if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
			String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).trim();
			return body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
		}
		JsonObject params = new JsonObject();
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				int equals = pair.indexOf('=');
				if (equals > 0) {
					params.addProperty(percentDecode(pair.substring(0, equals)), percentDecode(pair.substring(equals + 1)));
				}
			}
		}
		return params;
	}

	private static String percentDecode(String text) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		int i = 0;
		while (i < text.length()) {
			if (text.charAt(i) == '%' && i + 2 < text.length() && isHex(text.charAt(i + 1)) && isHex(text.charAt(i + 2))) {
				bytes.write(Integer.parseInt(text.substring(i + 1, i + 3), 16));
				i += 3;
			} else {
				int length = Character.charCount(text.codePointAt(i));
				byte[] encoded = text.substring(i, i + length).getBytes(StandardCharsets.UTF_8);
				bytes.write(encoded, 0, encoded.length);
				i += length;
			}
		}
		return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
	}

	private static boolean isHex(char c) {
		return Character.digit(c, 16) >= 0;
	}

	private JsonObject success(Object module) {
		JsonObject response = new JsonObject();
		response.addProperty("success", true);
		response.add("module", gson.toJsonTree(module));
		return gateway(response);
	}

	private JsonObject failure(String code, String message) {
		JsonObject response = new JsonObject();
		response.addProperty("success", false);
		response.add("module", null);
		response.addProperty("errorCode", code);
		response.addProperty("errCode", code);
		response.addProperty("errorMessage", message);
		response.addProperty("errDesc", message);
		response.addProperty("errorMsg", message);
		return gateway(response);
	}

	private static JsonObject gateway(JsonObject response) {
		JsonObject envelope = new JsonObject();
		envelope.addProperty("success", true);
		envelope.add("errorInfo", null);
		envelope.add("response", response);
		return envelope;
	}

	private static JsonObject gatewayFailure(String code, String message) {
		JsonObject errorInfo = new JsonObject();
		errorInfo.addProperty("errorCode", code);
		errorInfo.addProperty("errorMsg", message);
		JsonObject envelope = new JsonObject();
		envelope.addProperty("success", false);
		envelope.add("errorInfo", errorInfo);
		envelope.add("response", null);
		return envelope;
	}

	private void serveFile(HttpExchange exchange, String name) throws IOException {
		byte[] bytes = store.files.get(name);
		if (bytes == null) {
			send(exchange, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String lower = name.toLowerCase();
		String type = lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg"
				: lower.endsWith(".png") ? "image/png"
				: lower.endsWith(".mp3") ? "audio/mpeg"
				: "application/octet-stream";
		send(exchange, 200, type, bytes);
	}

	private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int count;
		while ((count = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, count);
		}
		return bytes.toByteArray();
	}
}
