package gridlink;

/**
 * For the tests: what staff do in the real system, done on the backend stand-in (closing a clue,
 * auditing a grid application, scoring a participant's work).
 */
public final class StaffActions {

	private StaffActions() {
	}

	/** Closes, with the reply, the newest clue the stand-in holds whose text starts with the given words. */
	public static void closeClue(BackendServer server, String text, String reply) {
		// The lock is held from the search to the close, so no other locked call runs in between.
		// The first clue matched in the held order is closed.
		synchronized (server) {
			for (Clues.Clue clue : server.clues.all) {
				if (clue.contentText.startsWith(text)) {
					server.dataCenter.close(clue.id, reply);
					return;
				}
			}
		}
		// Reached only when no held clue starts with the text. The text becomes the exception
		// message.
		throw new IllegalArgumentException(text);
	}

	public static void auditGridApplication(BackendServer server, String mobile, boolean approved, String remark) {
		synchronized (server) {
			server.dataCenter.audit(mobile, approved, remark);
		}
	}

	public static void scoreGridWork(BackendServer server, String mobile, String title, double score) {
		synchronized (server) {
			server.dataCenter.addScore(mobile, title, score);
		}
	}
}
