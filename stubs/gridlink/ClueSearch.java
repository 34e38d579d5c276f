/*
 * Stand-in for the app's backend (not the real server): the search section of BackendServer. It
 * finds the public clues of the clue section (Clues.all) by a word in their text or address, the themes
 * (clue and topic themes alike, by infoType) by a word in their name or description, and the clues
 * within a distance of a point, nearest first. Hot searches are the words users searched most in
 * their area, counted here as they search.
 */
package gridlink;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import gridlink.BackendServer.Call;
import gridlink.BackendServer.Failure;

class ClueSearch {

	/** How many hot words one area shows. */
	private static final int HOT_WORDS = 6;

	final BackendServer server;
	/** Per "infoType/departmentNo": each searched word and how often, in order of first search. */
	private final Map<String, Map<String, Integer>> searched = new HashMap<String, Map<String, Integer>>();

	ClueSearch(BackendServer server) {
		this.server = server;
		// searchInformations and searchInformationsByAddress share this path: contentText or address.
		server.routes.put("informationDubboService/searchInformationsForPageForMobile", this::searchInformations);
		server.routes.put("informationDubboService/searchNearbyInformation", this::searchNearby);
		server.routes.put("personalizedConfigurationDubboService/searchThemeContentByDepartmentNoAndDescription", this::searchThemes);
		server.routes.put("personalizedConfigurationDubboService/findHotSearch", this::findHotSearch);
	}

	/** departmentNo, contentText or address, page, rows: the area's clues holding the word, newest first. */
	private Object searchInformations(Call call) {
		String departmentNo = call.get("departmentNo");
		String contentText = call.get("contentText");
		boolean byContent = contentText != null;
		String word = byContent ? contentText.trim() : call.get("address") == null ? "" : call.get("address").trim();
		if (word.isEmpty()) {
			throw new Failure(BackendServer.REFUSED, "搜索内容不能为空");
		}
		if (byContent) {
			searched(Clues.INFOTYPE_CLUE, departmentNo, word);
		}
		Store.User viewer = server.store.userBySid(call.sid);
		List<Object> rows = new ArrayList<Object>();
		for (Clues.Clue clue : server.clues.all) {
			String text = byContent ? clue.contentText : clue.address;
			if (server.clues.listed(clue, viewer) && inArea(clue, departmentNo) && text != null && text.contains(word)) {
				rows.add(server.clues.vo(clue, viewer));
			}
		}
		return server.page(rows, call);
	}

	/** baiduX, baiduY, distance (metres), state (absent = any), page, rows: nearest first. */
	private Object searchNearby(Call call) {
		final double x = call.requireDouble("baiduX");
		final double y = call.requireDouble("baiduY");
		double distance = call.requireDouble("distance");
		Integer state = call.get("state") == null ? null : (int) call.requireLong("state");
		Store.User viewer = server.store.userBySid(call.sid);
		List<Clues.Clue> near = new ArrayList<Clues.Clue>();
		for (Clues.Clue clue : server.clues.all) {
			boolean located = server.clues.listed(clue, viewer) && (clue.baiduX != 0 || clue.baiduY != 0);
			if (located && (state == null || clue.state == state) && meters(x, y, clue.baiduX, clue.baiduY) <= distance) {
				near.add(clue);
			}
		}
		Collections.sort(near, new Comparator<Clues.Clue>() {
			@Override
			public int compare(Clues.Clue a, Clues.Clue b) {
				return Double.compare(meters(x, y, a.baiduX, a.baiduY), meters(x, y, b.baiduX, b.baiduY));
			}
		});
		List<Object> rows = new ArrayList<Object>();
		for (Clues.Clue clue : near) {
			rows.add(server.clues.vo(clue, viewer));
		}
		return server.page(rows, call);
	}

	/** departmentNo, name, infoType: the themes of that kind serving the area whose name or description holds the word. */
	private Object searchThemes(Call call) {
		String departmentNo = call.require("departmentNo");
		int infoType = (int) call.requireLong("infoType");
		String word = call.get("name") == null ? "" : call.get("name").trim();
		if (word.isEmpty()) {
			throw new Failure(BackendServer.REFUSED, "搜索内容不能为空");
		}
		List<Clues.Theme> result = new ArrayList<Clues.Theme>();
		for (Clues.Theme theme : server.clues.themes) {
			boolean holds = (theme.name != null && theme.name.contains(word))
					|| (theme.description != null && theme.description.contains(word));
			if (theme.infoType == infoType && departmentNo.startsWith(theme.departmentNo) && holds) {
				result.add(theme);
			}
		}
		return result;
	}

	/** departmentNo, infoType: the area's most searched words of that kind, as Hotsearch {keyword}. */
	private Object findHotSearch(Call call) {
		Map<String, Integer> counts = searched.get(call.get("infoType") + "/" + call.get("departmentNo"));
		List<Map.Entry<String, Integer>> entries = new ArrayList<Map.Entry<String, Integer>>();
		if (counts != null) {
			entries.addAll(counts.entrySet());
		}
		// Stable: equal counts keep the order of first search.
		Collections.sort(entries, new Comparator<Map.Entry<String, Integer>>() {
			@Override
			public int compare(Map.Entry<String, Integer> a, Map.Entry<String, Integer> b) {
				return b.getValue() - a.getValue();
			}
		});
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		for (Map.Entry<String, Integer> entry : entries.subList(0, Math.min(HOT_WORDS, entries.size()))) {
			Map<String, String> hot = new HashMap<String, String>();
			hot.put("keyword", entry.getKey());
			result.add(hot);
		}
		return result;
	}

	/** Counts a search towards the hot words; a topic search route passes Clues.INFOTYPE_TOPIC. */
	synchronized void searched(int infoType, String departmentNo, String word) {
		String key = infoType + "/" + departmentNo;
		Map<String, Integer> counts = searched.get(key);
		if (counts == null) {
			counts = new LinkedHashMap<String, Integer>();
			searched.put(key, counts);
		}
		Integer count = counts.get(word);
		counts.put(word, count == null ? 1 : count + 1);
	}

	/** A clue lies in the area when its street's departmentNo starts with the area's. */
	private static boolean inArea(Clues.Clue clue, String departmentNo) {
		return departmentNo == null || (clue.departmentNo != null && clue.departmentNo.startsWith(departmentNo));
	}

	/** Great-circle distance in metres between two longitude/latitude points (as the app's GeoDistance). */
	static double meters(double x1, double y1, double x2, double y2) {
		double lat1 = Math.toRadians(y1);
		double lat2 = Math.toRadians(y2);
		double a = Math.pow(Math.sin((lat1 - lat2) / 2), 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(Math.toRadians(x1 - x2) / 2), 2);
		return 6378137.0 * 2 * Math.asin(Math.sqrt(a));
	}
}
