package utils;

import java.util.prefs.Preferences;

import views.DialogMainScreen;

/**
 * Classe utilitária para manipular as credenciais de banco de dados salvas nas preferências do usuário
 *
 */
public abstract class DatabaseCredentialsUtils {

	static Preferences preferences = Preferences.userNodeForPackage(DialogMainScreen.class);

	public static void setCredentials(String path, String username, String password) {
		preferences.put("db_path", StringUtils.treatPath(path));
		preferences.put("db_username", username);
		preferences.put("db_password", password);
	}
	
	public static String getPath() {
		// Null when no path has been saved, and then the prefix strip is skipped.
		String path = preferences.get("db_path", null);
		if (path != null) {
			path = path.replace("jdbc:postgresql://", "");
		}
		return path;
	}

	public static String getUsername() {
		return preferences.get("db_username", null);
	}

	public static String getPassword() {
		return preferences.get("db_password", null);
	}

}
