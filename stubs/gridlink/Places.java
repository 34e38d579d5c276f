/*
 * Stand-in for the app's backend (not the real server): the places section of BackendServer. It
 * tells which area a point lies in and which clue themes serve it, from the seeded streets'
 * locations (Store.nearestStreet) and the seeded themes (Clues.themes).
 */
package gridlink;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import gridlink.BackendServer.Call;

class Places {

	final BackendServer server;

	Places(BackendServer server) {
		this.server = server;
		server.routes.put("personalizedConfigurationDubboService/findThemeContentByPoint", this::findThemeContentByPoint);
	}

	/**
	 * x (longitude), y (latitude) in WGS84, infoType: the app's AreaThemeLabel, the street the point
	 * lies in and the themes of that kind serving it; an empty departmentNo when no street is near.
	 */
	private Object findThemeContentByPoint(Call call) {
		Store.Org street = server.store.nearestStreet(call.requireDouble("x"), call.requireDouble("y"),
				BackendServer.CAPTURE_METERS);
		int infoType = (int) call.requireLong("infoType");
		List<Clues.Theme> themes = new ArrayList<Clues.Theme>();
		if (street != null) {
			for (Clues.Theme theme : server.clues.themes) {
				if (theme.infoType == infoType && street.departmentNo.startsWith(theme.departmentNo)) {
					themes.add(theme);
				}
			}
		}
		JsonObject area = new JsonObject();
		area.addProperty("departmentNo", street == null ? "" : street.departmentNo);
		area.add("themeContentMobileVo", server.gson.toJsonTree(themes));
		return area;
	}
}
