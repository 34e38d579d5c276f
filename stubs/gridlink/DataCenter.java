/*
 * Stand-in for the app's backend (not the real server): the data centre and grid participant
 * section of BackendServer. Statistics are counted from the users and clues the server holds; the
 * data centre's ranking and readme pages are plain pages built from the same counts and the
 * seed's "dataCenterPages"; its chart page draws the counts the app hands it. Grid applications are kept here; what staff do in the real system
 * (closing a clue, auditing an application, scoring a participant's work) is done by the
 * package's own calls close(), audit() and addScore().
 */
package gridlink;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import gridlink.BackendServer.Call;
import gridlink.BackendServer.Failure;

class DataCenter {

	/** Information.state of a clue whose handling is finished. */
	static final int STATE_FINISH = 2;

	/** A grid application as the app's GridDispatch. */
	static class Participant {
		public long id;
		public String participantCode;
		public int gender;
		public String gridOrgName;
		public int starLevel;
		public double integral;
		public String qrcodeUrl;
		public int isDeleted;
		public String name;
		public String remark;
		public Integer approvalStatus;
		transient String mobile;
		transient String idCardNo;
		transient String currentAddress;
		transient List<Score> scores = new ArrayList<Score>();
	}

	/** One scored piece of work as the app's GridParticipantScore, newest first. */
	static class Score {
		public String title;
		public String finishDate;
		public double score;
	}

	final BackendServer server;
	/** mobile -> the latest application. */
	final Map<String, Participant> participants = new HashMap<String, Participant>();
	/** clue id -> when it was closed. */
	final Map<Long, Long> closedDates = new HashMap<Long, Long>();
	private long nextParticipantId = 1;

	DataCenter(BackendServer server) {
		this.server = server;
		server.routes.put("informationDubboService/getInformationStatisticsCountForMobile", this::getStatistics);
		server.routes.put("informationDubboService/findTodayInformationStatisticsByState", this::findTodayClues);
		server.routes.put("areaAcquisitionDubboService/findOrganizationsByParentOrgId", this::findOrganizationsByParent);
		server.routes.put("gridParticipantDubboService/gridParticipantDispatch", this::dispatch);
		server.routes.put("gridParticipantDubboService/findOrganizationsForYH", call -> server.store.cities);
		server.routes.put("gridParticipantDubboService/findOrganizationsByParentIdForYH",
				call -> server.store.childrenOf(call.requireLong("parentId")));
		server.routes.put("gridParticipantDubboService/addGridParticipant", this::addParticipant);
		server.routes.put("gridParticipantDubboService/findGridParticipantScoreForMobile", this::findScores);
		server.pages.put("/mobilehtml/leaderStatistics/excel.html", this::rankPage);
		// The chart page draws what the app hands to drawPie: one bar a category.
		server.pages.put("/mobilehtml/leaderStatistics/charts.html", () -> page("<div id=\"pie-charts\"></div><script>"
				+ "function drawPie(id, categorys) { var html = ''; for (var i = 0; i < categorys.length; i++) {"
				+ " html += '<p>' + categorys[i].name + ' <span style=\"display:inline-block;background:#3a7bd5;height:1em;width:'"
				+ " + (categorys[i].value * 20) + 'px\"></span> ' + categorys[i].value + '</p>'; }"
				+ " document.getElementById(id).innerHTML = html; }</script>"));
		server.pages.put("/mobilehtml/leaderStatistics/readme.html",
				() -> page(server.store.seed.getAsJsonObject("dataCenterPages").get("readme").getAsString()));
	}

	/** Users and today's clues of the organisation (departmentNo and everything below it). */
	private Object getStatistics(Call call) {
		server.requireLogin(call);
		String departmentNo = call.require("departmentNo");
		long today = startOfDay(0);
		long yesterday = startOfDay(-1);
		JsonObject count = new JsonObject();
		long todayUsers = 0;
		long yesterdayUsers = 0;
		long earlierUsers = 0;
		for (Store.User user : server.store.usersById.values()) {
			if (user.streetdepartmentNo == null || !user.streetdepartmentNo.startsWith(departmentNo)) {
				continue;
			}
			if (user.createDate >= today) {
				todayUsers++;
			} else {
				earlierUsers++;
				if (user.createDate >= yesterday) {
					yesterdayUsers++;
				}
			}
		}
		count.addProperty("todayUserAdd", todayUsers);
		count.addProperty("yesterdayUserAdd", yesterdayUsers);
		count.addProperty("cumulativeUsers", earlierUsers);
		count.addProperty("todayInfoAdd", todayClues(departmentNo, 0).size());
		count.addProperty("todayCompleted", todayClues(departmentNo, STATE_FINISH).size());
		count.addProperty("todayDate", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		return count;
	}

	/** state 0: the clues sent today; state 2: the clues closed today. */
	private Object findTodayClues(Call call) {
		Store.User viewer = server.requireLogin(call);
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (Clues.Clue clue : todayClues(call.require("departmentNo"), (int) call.requireLong("state"))) {
			rows.add(server.clues.vo(clue, viewer));
		}
		return server.page(rows, call);
	}

	private List<Clues.Clue> todayClues(String departmentNo, int state) {
		long today = startOfDay(0);
		List<Clues.Clue> result = new ArrayList<Clues.Clue>();
		for (Clues.Clue clue : server.clues.all) {
			if (clue.departmentNo == null || !clue.departmentNo.startsWith(departmentNo)) {
				continue;
			}
			Long closed = closedDates.get(clue.id);
			if (state == STATE_FINISH ? clue.state == STATE_FINISH && closed != null && closed >= today
					: clue.publishDate >= today) {
				result.add(clue);
			}
		}
		return result;
	}

	private Object findOrganizationsByParent(Call call) {
		return server.store.childrenOf(call.requireLong("orgId"));
	}

	/** The user's latest application, or none (the app then opens the form). */
	private Object dispatch(Call call) {
		return participants.get(call.require("mobile"));
	}

	private Object addParticipant(Call call) {
		Store.User user = server.requireLogin(call);
		Participant earlier = participants.get(user.mobile);
		if (earlier != null && earlier.approvalStatus != 2) {
			throw new Failure(BackendServer.REFUSED, "您已提交过申请");
		}
		Store.Org grid = server.store.orgsById.get(call.requireLong("gridOrgId"));
		if (grid == null) {
			throw new Failure(BackendServer.REFUSED, "请选择所属街道");
		}
		Participant participant = new Participant();
		participant.id = nextParticipantId++;
		participant.name = call.require("name");
		participant.gender = (int) call.requireLong("gender");
		participant.idCardNo = call.require("idCardNo");
		participant.mobile = user.mobile;
		participant.currentAddress = call.require("currentAddress");
		participant.gridOrgName = grid.orgName;
		participant.approvalStatus = 0;
		participants.put(user.mobile, participant);
		return true;
	}

	private Object findScores(Call call) {
		server.requireLogin(call);
		long id = call.requireLong("gridParticipantId");
		for (Participant participant : participants.values()) {
			if (participant.id == id) {
				return server.page(participant.scores, call);
			}
		}
		throw new Failure(BackendServer.REFUSED, "网格员不存在");
	}

	/** Staff close a clue with their reply: its handling is finished now, its closing step added (newest first). */
	synchronized void close(long clueId, String reply) {
		Clues.Clue clue = server.clues.clue(clueId);
		Clues.Step step = server.clues.submitted(clue);
		step.state = STATE_FINISH;
		step.replyContent = reply;
		step.createDate = System.currentTimeMillis();
		step.updateDate = step.createDate;
		clue.steps.add(0, step);
		clue.stepNum = clue.steps.size() - 1;
		clue.state = STATE_FINISH;
		clue.officialReply = reply;
		closedDates.put(clueId, step.createDate);
	}

	/** Staff audit the application of this mobile: approved (with a participant code) or refused with a remark. */
	synchronized void audit(String mobile, boolean approved, String remark) {
		Participant participant = participants.get(mobile);
		participant.approvalStatus = approved ? 1 : 2;
		participant.remark = remark;
		if (approved) {
			participant.participantCode = String.format("WG%05d", participant.id);
		}
	}

	/** Staff score a piece of the participant's work; the total follows. */
	synchronized void addScore(String mobile, String title, double score) {
		Participant participant = participants.get(mobile);
		Score record = new Score();
		record.title = title;
		record.finishDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		record.score = score;
		participant.scores.add(0, record);
		participant.integral += score;
	}

	/**
	 * Today's counts of each city, county and street, one row each. An area's name opens its ranking
	 * and one link opens the chart of today's new clues, through the app's JSInterface bridge.
	 */
	private String rankPage() {
		StringBuilder rows = new StringBuilder("<table><tr><th>区域</th><th>今日新增线索</th><th>今日办结</th></tr>");
		List<JsonObject> categorys = new ArrayList<JsonObject>();
		for (Store.Org org : server.store.orgsById.values()) {
			rows.append("<tr><td><a href=\"#\" onclick=\"JSInterface.open_child_page('type=registration&amp;parentId=").append(org.id)
					.append("&amp;index=0', '").append(org.orgName).append("'); return false\">").append(org.orgName).append("</a></td><td>")
					.append(todayClues(org.departmentNo, 0).size()).append("</td><td>")
					.append(todayClues(org.departmentNo, STATE_FINISH).size()).append("</td></tr>");
			JsonObject category = new JsonObject();
			category.addProperty("name", org.orgName);
			category.addProperty("value", todayClues(org.departmentNo, 0).size());
			categorys.add(category);
		}
		return page(rows.append("</table><script>var categorys = JSON.stringify(").append(server.gson.toJson(categorys))
				.append(");</script><a href=\"#\" onclick=\"JSInterface.open_chart_page(categorys, '今日新增线索'); return false\">图表</a>")
				.toString());
	}

	static String page(String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>";
	}

	private static long startOfDay(int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return calendar.getTimeInMillis();
	}
}
