package util;

public class ResourceLookup {
	// True for null or "", so unset Unity callback names count as empty.
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
