package utils;

/**
 * Utility class for dealing with Strings manipulations
 *
 */
public abstract class StringUtils {
	

	/**
	 * Treats the database path, adding jdbc:postgresql:// if necessary
	 * @param path
	 * @return String
	 */
	public static String treatPath(String path) {
		if (path != null) {
			if (!path.contains("jdbc:postgresql")) {
				if (path.startsWith("//")) {
					return "jdbc:postgresql:" + path;
				} else {
					return "jdbc:postgresql://" + path;
				}
			}
		}
		return path;
	}
	
}
