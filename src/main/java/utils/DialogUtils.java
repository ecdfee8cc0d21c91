package utils;

import commons.Constants;

import java.util.Date;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Utility class for dealing with all the Dialogs in the system
 *
 */
public abstract class DialogUtils {
	
	/**
	 * Shows a Confirmation Dialog
	 * @param message
	 * @return boolean
	 */
	public static boolean showConfirmationDialog(String message) {
		// Closing the dialog without answering counts as "no". This call blocks the calling thread
		// until the user answers.
		if (JOptionPane.showConfirmDialog(null, message, "Confirmation", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
			return true;
		}
		return false;
	}
	
	/**
	 * Shows an Information Dialog
	 * @param message
	 */
	public static void showInformationDialog(String message) {
		// Returns at once and the dialog shows later on the event thread. The timestamp is taken
		// when the dialog appears, not when this is called.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				JOptionPane.showMessageDialog(null, Constants.dateFormat.format(new Date())+"\n"+message);
			}
		});
	}
	
	/**
	 * Shows an Error Dialog
	 * @param errorMessage
	 */
    public static void showErrorDialog(String errorMessage) {
    	SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				JOptionPane.showMessageDialog(null, Constants.dateFormat.format(new Date())+"\n"+errorMessage, "Error", JOptionPane.ERROR_MESSAGE);
			}
		});
    }
}
