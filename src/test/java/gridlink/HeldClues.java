package gridlink;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * For the tests: the clues the backend stand-in holds, newest first, each as the app's
 * InformationVo (the clue under "information", its photos and recordings in the order sent).
 */
public final class HeldClues {

	private HeldClues() {
	}

	/**
	 * Copies under the server's lock, the same lock StaffActions holds while changing clues, so no
	 * staff action runs midway through the copy.
	 */
	public static List<JsonObject> of(BackendServer server) {
		synchronized (server) {
			List<JsonObject> result = new ArrayList<JsonObject>();
			for (Clues.Clue clue : server.clues.all) {
				result.add(server.clues.vo(clue, null));
			}
			return result;
		}
	}
}
