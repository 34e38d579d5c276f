/*
 * Stand-in for the app's backend (not the real server): the in-memory state of BackendServer.
 * Users, sessions, SMS codes, feedback and uploaded files change while it runs; what staff would
 * enter in the real system (the organisation tree with its streets' locations, answered feedback,
 * and later other sections) is read from /gridlink/seed.json on the class path.
 */
package gridlink;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class Store {

	/**
	 * A user as the backend keeps it. Gson writes exactly the fields of the app's UserBasicInfo;
	 * the sid is added per reply, and the transient fields never leave the server.
	 */
	static class User {
		public String id;
		public long createDate;
		public String headerUrl;
		public String nickName;
		public String name;
		public String identityCard;
		public String receiptUser;
		public String receiptAdress;
		public String receiptMobile;
		public String gender;
		public String mobile;
		public String address;
		public int messageSwit;
		public int dataCenterState;
		public int dataCenterLevel;
		public long dataCenterOrgId;
		public String dataCenterOrgName;
		public String dataCenterDepartmentNo;
		public int certifiedType;
		public String pcUserName;
		public String pcUserId;
		public long cityOrgId;
		public String cityOrgName;
		public String cityDepartmentNo;
		public long orgId;
		public String orgName;
		public String departmentNo;
		public long streetOrgId;
		public String streetOrgName;
		public String streetdepartmentNo;
		public String inviteCode;
		public int inviteState;
		public int gagState;
		public int score;
		public int grade;
		public String gapNum;
		public String beatPercentage;

		/** Stored as the app sent it; compared as is at login. */
		transient String password;
		/** Id of the user whose invite code was given at sign-up, or null. */
		transient String invitedBy;
	}

	/** One organisation of the seeded tree: city, county (district) or street. */
	static class Org {
		public long id;
		public String orgName;
		public String departmentNo;
		transient Org parent;
		transient List<Org> children = new ArrayList<Org>();
		/** WGS84 longitude and latitude of a seeded street, used to locate an area; 0 when not seeded. */
		transient double x;
		transient double y;

		boolean isStreet() {
			return parent != null && parent.parent != null;
		}
	}

	final JsonObject seed;
	final List<Org> cities = new ArrayList<Org>();
	final Map<Long, Org> orgsById = new HashMap<Long, Org>();
	final Map<String, Org> orgsByDepartmentNo = new HashMap<String, Org>();

	final Map<String, User> usersById = new LinkedHashMap<String, User>();
	final Map<String, User> usersByMobile = new HashMap<String, User>();
	/** sid -> user id. */
	final Map<String, String> sessions = new HashMap<String, String>();
	/** mobile -> the last SMS code sent to it; valid until the next one is sent. */
	final Map<String, String> smsCodes = new HashMap<String, String>();
	/** file name -> bytes, served under /files/. */
	final Map<String, byte[]> files = new HashMap<String, byte[]>();

	/**
	 * A user's feedback as the app's HisFeedBack; isReply is "1" once staff replied. The images
	 * go out beside it, as HisFeedBackVo.imgAttachFiles.
	 */
	static class Feedback {
		public String id;
		public String advice;
		public long createDate;
		public String isReply;
		public String replyContent;
		public long replyDate;
		/** The mobile the feedback was given under; the history is listed by it. */
		transient String mobile;
		transient List<Attach> images = new ArrayList<Attach>();
	}

	/** An uploaded file as the app's AttachFile. */
	static class Attach {
		public String id;
		public String physicsFullFileName;
		public String fileName;
		/** Length of a recording in seconds, as the app sent it. */
		public String whenLong;
		public int attachType;
		public String thumbnailImgUrl;
		public long imgWidth;
		public long imgHeight;
	}

	/** Newest first. */
	final List<Feedback> feedbacks = new ArrayList<Feedback>();

	final SecureRandom random = new SecureRandom();
	private long nextUserId = 1;
	private long nextFileId = 1;
	private long nextFeedbackId = 1;

	Store() {
		seed = loadSeed();
		for (JsonElement city : seed.getAsJsonArray("organizations")) {
			cities.add(readOrg(city.getAsJsonObject(), null));
		}
		// Earlier feedback that staff already answered, listed under the mobile it was given by.
		JsonArray seededFeedbacks = seed.getAsJsonArray("feedbacks");
		if (seededFeedbacks != null) {
			for (JsonElement element : seededFeedbacks) {
				JsonObject json = element.getAsJsonObject();
				Feedback feedback = addFeedback(json.get("mobile").getAsString(), json.get("advice").getAsString(),
						json.get("createDate").getAsLong());
				if (json.has("replyContent")) {
					feedback.isReply = "1";
					feedback.replyContent = json.get("replyContent").getAsString();
					feedback.replyDate = json.get("replyDate").getAsLong();
				}
			}
		}
	}

	private static JsonObject loadSeed() {
		InputStream in = Store.class.getResourceAsStream("/gridlink/seed.json");
		if (in == null) {
			throw new IllegalStateException("/gridlink/seed.json is not on the class path");
		}
		try {
			return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		} finally {
			try {
				in.close();
			} catch (IOException ignored) {
			}
		}
	}

	private Org readOrg(JsonObject json, Org parent) {
		Org org = new Org();
		org.id = json.get("id").getAsLong();
		org.orgName = json.get("orgName").getAsString();
		org.departmentNo = json.get("departmentNo").getAsString();
		org.parent = parent;
		if (json.has("x") && json.has("y")) {
			org.x = json.get("x").getAsDouble();
			org.y = json.get("y").getAsDouble();
		}
		orgsById.put(org.id, org);
		orgsByDepartmentNo.put(org.departmentNo, org);
		JsonArray children = json.getAsJsonArray("children");
		if (children != null) {
			for (JsonElement child : children) {
				org.children.add(readOrg(child.getAsJsonObject(), org));
			}
		}
		return org;
	}

	/** Children of the organisation with this id; an empty list for an unknown id. */
	List<Org> childrenOf(long orgId) {
		Org org = orgsById.get(orgId);
		return org == null ? new ArrayList<Org>() : org.children;
	}

	/**
	 * The seeded street nearest to the WGS84 point, or null when none lies within maxMeters.
	 */
	Org nearestStreet(double x, double y, double maxMeters) {
		Org nearest = null;
		double nearestMeters = maxMeters;
		for (Org org : orgsById.values()) {
			if (!org.isStreet() || (org.x == 0 && org.y == 0)) {
				continue;
			}
			// Equirectangular distance: close enough at the scale of one city.
			double dx = Math.toRadians(org.x - x) * Math.cos(Math.toRadians((org.y + y) / 2));
			double dy = Math.toRadians(org.y - y);
			double meters = Math.sqrt(dx * dx + dy * dy) * 6371000;
			if (meters <= nearestMeters) {
				nearest = org;
				nearestMeters = meters;
			}
		}
		return nearest;
	}

	User addUser(String mobile, String password, Org street, User inviter) {
		User user = new User();
		user.id = String.valueOf(nextUserId++);
		user.createDate = System.currentTimeMillis();
		user.mobile = mobile;
		user.password = password;
		user.nickName = mobile.length() == 11 ? mobile.substring(0, 3) + "****" + mobile.substring(7) : mobile;
		user.inviteCode = "GL" + (1000 + Long.parseLong(user.id));
		if (inviter != null) {
			user.invitedBy = inviter.id;
			user.inviteState = 1;
		}
		setStreet(user, street);
		applyStaffRights(user);
		usersById.put(user.id, user);
		usersByMobile.put(mobile, user);
		return user;
	}

	/**
	 * Staff of the seed's "dataCenterStaff" (mobile, certifiedType, dataCenterLevel and the
	 * departmentNo of the organisation they oversee) get those rights when their mobile signs up.
	 */
	private void applyStaffRights(User user) {
		JsonArray staff = seed.getAsJsonArray("dataCenterStaff");
		if (staff == null) {
			return;
		}
		for (JsonElement element : staff) {
			JsonObject json = element.getAsJsonObject();
			Org org = orgsByDepartmentNo.get(json.get("departmentNo").getAsString());
			if (user.mobile.equals(json.get("mobile").getAsString()) && org != null) {
				user.certifiedType = json.get("certifiedType").getAsInt();
				user.dataCenterState = 1;
				user.dataCenterLevel = json.get("dataCenterLevel").getAsInt();
				user.dataCenterOrgId = org.id;
				user.dataCenterOrgName = org.orgName;
				user.dataCenterDepartmentNo = org.departmentNo;
			}
		}
	}

	/** Fills the street, county and city fields of the user from a street organisation. */
	void setStreet(User user, Org street) {
		Org county = street.parent;
		Org city = county.parent;
		user.streetOrgId = street.id;
		user.streetOrgName = street.orgName;
		user.streetdepartmentNo = street.departmentNo;
		user.orgId = county.id;
		user.orgName = county.orgName;
		user.departmentNo = county.departmentNo;
		user.cityOrgId = city.id;
		user.cityOrgName = city.orgName;
		user.cityDepartmentNo = city.departmentNo;
	}

	void changeMobile(User user, String mobile) {
		usersByMobile.remove(user.mobile);
		user.mobile = mobile;
		usersByMobile.put(mobile, user);
	}

	User userByInviteCode(String inviteCode) {
		for (User user : usersById.values()) {
			if (inviteCode.equalsIgnoreCase(user.inviteCode)) {
				return user;
			}
		}
		return null;
	}

	String newSession(User user) {
		String sid = UUID.randomUUID().toString().replace("-", "");
		sessions.put(sid, user.id);
		return sid;
	}

	/** The user of a live session, or null for a missing, ended or unknown sid. */
	User userBySid(String sid) {
		String userId = sid == null ? null : sessions.get(sid);
		return userId == null ? null : usersById.get(userId);
	}

	String newSmsCode(String mobile) {
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(mobile, code);
		return code;
	}

	/** A new feedback, not yet answered, at the head of the list. */
	Feedback addFeedback(String mobile, String advice, long createDate) {
		Feedback feedback = new Feedback();
		feedback.id = String.valueOf(nextFeedbackId++);
		feedback.mobile = mobile;
		feedback.advice = advice;
		feedback.createDate = createDate;
		feedback.isReply = "0";
		feedbacks.add(0, feedback);
		return feedback;
	}

	Feedback feedback(String id) {
		for (Feedback feedback : feedbacks) {
			if (feedback.id.equals(id)) {
				return feedback;
			}
		}
		return null;
	}

	/** Keeps the bytes under a new unique name (the app caches downloads by the last path segment). */
	String putFile(String fileName, byte[] bytes) {
		String safe = fileName == null || fileName.isEmpty() ? "file" : fileName.replaceAll("[^A-Za-z0-9._-]", "_");
		String name = (nextFileId++) + "_" + safe;
		files.put(name, bytes);
		return name;
	}
}
