package cn.uc.paysdk.utils;

/**
 * Host helpers.
 */
public class CommonUtil {
	/**
	 * Compares dotted versions part by part; a missing version is older than any other.
	 *
	 * @return below 0 when v1 is older than v2, 0 when equal, above 0 when newer
	 */
	public static int compareVersion(String v1, String v2) {
		if (v1 == null || v2 == null) {
			return v1 == null ? (v2 == null ? 0 : -1) : 1;
		}
		String[] p1 = v1.split("\\.");
		String[] p2 = v2.split("\\.");
		for (int i = 0; i < Math.max(p1.length, p2.length); i++) {
			int n1 = i < p1.length ? Integer.parseInt(p1[i].trim()) : 0;
			int n2 = i < p2.length ? Integer.parseInt(p2[i].trim()) : 0;
			if (n1 != n2) {
				return n1 < n2 ? -1 : 1;
			}
		}
		return 0;
	}
}
