/*
 * Shows a fixed-layout window for adding or editing one set of API credentials: a name plus four
 * key and token strings. The one-argument constructor opens an empty add form, and the
 * three-argument one fills the form from an existing Application and keeps its row. On Save,
 * saveApplication reads the five fields and runs validateFields, then
 * TwitterCredentialsUtils.validateCredentials. Only when both pass does it copy the values onto
 * the edited object (edit mode), hand everything to ApplicationsDao.saveApplication with the
 * listener and row, and dispose the window.
 */
package views;

import daos.ApplicationsDao;

import interfaces.OnNewOrEditApplicationListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

import models.Application;

import utils.DialogUtils;
import utils.TwitterCredentialsUtils;

/**
 * Building the window happens in the constructors, so creating an instance is enough to show it;
 * no separate show call is needed.
 */
public class DialogAddApplication extends JFrame {
	private JTextField txtName;
	private JTextField txtConsumerKey;
	private JTextField txtConsumerSecret;
	private JTextField txtAccessToken;
	private JTextField txtAccessTokenSecret;
	private OnNewOrEditApplicationListener myListener;
	/**
	 * Null means add mode. A non-null value makes createDialog use the edit title and fill the
	 * fields, and saveApplication updates this same object in place.
	 */
	private Application myApplication = null;
	/**
	 * Passed unchanged to ApplicationsDao.saveApplication; it stays 0 when the add-mode
	 * constructor is used.
	 */
	private int myRow;

	public DialogAddApplication(OnNewOrEditApplicationListener listener) {
		this.myListener = listener;
		createDialog();
	}

	/**
	 * The fields are assigned before createDialog runs because createDialog reads myApplication to
	 * choose the title and fill the text fields.
	 */
	public DialogAddApplication(OnNewOrEditApplicationListener listener, Application application, int row) {
		this.myListener = listener;
		this.myApplication = application;
		this.myRow = row;
		createDialog();
	}

	private void createDialog() {
		// With a null layout every component is placed by the absolute pixel bounds below, which
		// is why the window is also made non-resizable.
		getContentPane().setLayout(null);

		JLabel lblName = new JLabel("Name");
		lblName.setBounds(10, 11, 178, 14);
		getContentPane().add(lblName);

		JLabel lblConsumerKey = new JLabel("Consumer Key \n(API Key)");
		lblConsumerKey.setBounds(10, 49, 178, 14);
		getContentPane().add(lblConsumerKey);

		JLabel lblConsumerSecret = new JLabel("Consumer Secret (API Secret)");
		lblConsumerSecret.setBounds(10, 85, 178, 14);
		getContentPane().add(lblConsumerSecret);

		JLabel lblAccessToken = new JLabel("Access Token");
		lblAccessToken.setBounds(10, 121, 178, 14);
		getContentPane().add(lblAccessToken);

		JLabel lblAccessTokenSecret = new JLabel("Access Token Secret");
		lblAccessTokenSecret.setBounds(10, 157, 178, 14);
		getContentPane().add(lblAccessTokenSecret);

		txtName = new JTextField();
		txtName.setBounds(198, 11, 368, 25);
		getContentPane().add(txtName);
		txtName.setColumns(10);

		txtConsumerKey = new JTextField();
		txtConsumerKey.setColumns(10);
		txtConsumerKey.setBounds(198, 47, 368, 25);
		getContentPane().add(txtConsumerKey);

		txtConsumerSecret = new JTextField();
		txtConsumerSecret.setColumns(10);
		txtConsumerSecret.setBounds(198, 83, 368, 25);
		getContentPane().add(txtConsumerSecret);

		txtAccessToken = new JTextField();
		txtAccessToken.setColumns(10);
		txtAccessToken.setBounds(198, 119, 368, 25);
		getContentPane().add(txtAccessToken);

		txtAccessTokenSecret = new JTextField();
		txtAccessTokenSecret.setColumns(10);
		txtAccessTokenSecret.setBounds(198, 155, 368, 25);
		getContentPane().add(txtAccessTokenSecret);

		JButton btnSave = new JButton("Save");
		btnSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveApplication();
			}
		});
		btnSave.setBounds(477, 187, 89, 23);
		getContentPane().add(btnSave);

		setResizable(false);
		// Closing from the title bar only hides the window and keeps its state; a successful Save
		// disposes it instead.
		setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		setBounds(430, 35, 582, 247);

		if (myApplication != null) {
			setTitle("Edit Application");
			txtName.setText(myApplication.getName());
			txtConsumerKey.setText(myApplication.getConsumerKey());
			txtConsumerSecret.setText(myApplication.getConsumerSecret());
			txtAccessToken.setText(myApplication.getAccessToken());
			txtAccessTokenSecret.setText(myApplication.getAccessTokenSecret());
		} else {
			setTitle("Add Application");
		}

		// Centring on the screen overrides the 430,35 position given to setBounds just above; only
		// the 582x247 size from that call remains.
		setLocationRelativeTo(null);
		setVisible(true);
	}

	protected void saveApplication() {
		String name = txtName.getText();
		String consumerKey = txtConsumerKey.getText();
		String consumerSecret = txtConsumerSecret.getText();
		String accessToken = txtAccessToken.getText();
		String accessTokenSecret = txtAccessTokenSecret.getText();

		// The && short-circuits, so the credential check runs only once all five fields are
		// non-empty; if either check returns false, the window stays open with the user's input
		// intact.
		if (validateFields(name, consumerKey, consumerSecret, accessToken, accessTokenSecret) && TwitterCredentialsUtils.validateCredentials(consumerKey, consumerSecret, accessToken, accessTokenSecret)) {
			// The in-memory object takes the new values first, so the listener that the DAO calls
			// after the update already sees them.
			if (myApplication != null) {
				myApplication.setName(name);
				myApplication.setConsumerKey(consumerKey);
				myApplication.setConsumerSecret(consumerSecret);
				myApplication.setAccessToken(accessToken);
				myApplication.setAccessTokenSecret(accessTokenSecret);
			}

			// In add mode myApplication is still null here, so the DAO gets null together with the
			// raw strings.
			ApplicationsDao.saveApplication(name, consumerKey, consumerSecret, accessToken, accessTokenSecret, myApplication,
					myListener, myRow);

			// Dispose runs only after the DAO call returns, so a failed validation never closes
			// the form.
			dispose();
		}
	}

	/**
	 * Checks the fields in form order and stops at the first empty one, which gets an error dialog
	 * and the focus. Only zero-length text fails, so a name of a single space passes.
	 */
	protected boolean validateFields(String name, String consumerKey, String consumerSecret, String accessToken,
			String accessTokenSecret) {

		if (name.equals("") || name.isEmpty()) {
			DialogUtils.showErrorDialog("Please insert a name to the Application");
			txtName.requestFocus();
			return false;
		}

		else if (consumerKey.equals("") || consumerKey.isEmpty()) {
			DialogUtils.showErrorDialog("Please insert the Consumer Key");
			txtConsumerKey.requestFocus();
			return false;
		}

		else if (consumerSecret.equals("") || consumerSecret.isEmpty()) {
			DialogUtils.showErrorDialog("Please insert the Consumer Secret");
			txtConsumerSecret.requestFocus();
			return false;
		}

		else if (accessToken.equals("") || accessToken.isEmpty()) {
			DialogUtils.showErrorDialog("Please insert the Access Token");
			txtAccessToken.requestFocus();
			return false;
		}

		else if (accessTokenSecret.equals("") || accessTokenSecret.isEmpty()) {
			DialogUtils.showErrorDialog("Please insert the Access Token Secret");
			txtAccessTokenSecret.requestFocus();
			return false;
		}

		return true;
	}
}
