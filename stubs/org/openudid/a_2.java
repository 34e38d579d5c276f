/* Stand-in for OpenUDID's obfuscated class a_2 (org.openudid, not served by any registry): the one
 * member this app calls. */
package org.openudid;

public class a_2 {

	/** Same as {@link OpenUDID_manager#getOpenUDID()}. */
	public static String a() {
		return OpenUDID_manager.getOpenUDID();
	}
}
