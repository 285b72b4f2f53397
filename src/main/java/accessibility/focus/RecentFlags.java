/*
 * Supplies one shared RecentFlagsBase instance, created when the class loads.
 */
package accessibility.focus;

import util.RecentFlagsBase;

public class RecentFlags extends RecentFlagsBase {
	private static RecentFlags INSTANCE = new RecentFlags();

	public static RecentFlags getInstance() {
		return INSTANCE;
	}
}
