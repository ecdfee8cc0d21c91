/*
 * Persists the chosen visualization option and a quantity in java.util.prefs under the user node
 * for DialogMainScreen's package, and reads them back with defaults when nothing is stored.
 */
package daos;

import commons.VisualizationOptions;

import java.util.prefs.Preferences;

import views.DialogMainScreen;

public abstract class VisualizationOptionsDAO {
    static Preferences preferences = Preferences.userNodeForPackage(DialogMainScreen.class);

    public static void setVisualizationOptions(VisualizationOptions optionSelected, int qtd) {
        preferences.put("visualization_option", optionSelected.value);
        preferences.putInt("visualization_qtd", qtd);
    }

    public static VisualizationOptions getVisualizationOption() {
        // valueOf looks constants up by name, so each constant's value string must equal its name;
        // otherwise an IllegalArgumentException is thrown. With nothing stored, ALWAYS_ASK is
        // returned.
        return VisualizationOptions.valueOf(preferences.get("visualization_option", VisualizationOptions.ALWAYS_ASK.value));
    }

    public static int getVisualizationQtd() {
        // Returns 0 until a quantity has been stored.
        return preferences.getInt("visualization_qtd", 0);
    }
}
