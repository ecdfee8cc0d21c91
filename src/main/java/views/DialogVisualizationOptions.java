/*
 * Shows a fixed-size Swing window that asks how to open a large set of fetched tweets: all of
 * them, the first X or the last X. The constructor builds the controls and shows the window. The
 * Ok button runs saveOptions, which checks the input with validateOptions and parses X. It then
 * reports the choice, count, crawler id and sort order to the listener and disposes the window. If
 * "don't ask me again" is checked, the choice and count are also stored through
 * VisualizationOptionsDAO.
 */
package views;

import commons.OrderResults;
import commons.VisualizationOptions;

import daos.VisualizationOptionsDAO;

import interfaces.OnVisualizationOptionSelected;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import utils.DialogUtils;

public class DialogVisualizationOptions extends JFrame {
	private JTextField txtX;
	JRadioButton rdbtnOpenAll;
	JRadioButton rdbtnOpenXFirst;
	JRadioButton rdbtnOpenLastX;
	JLabel lblX;
	JCheckBox chckbxDontAskMe;
	OnVisualizationOptionSelected myListener;
	/**
	 * Passed back to the listener unchanged, so the caller can tell which crawler's results the
	 * choice applies to.
	 */
	int myCrawlerId;

	public DialogVisualizationOptions(OnVisualizationOptionSelected listener, int crawlerId) {

		myListener = listener;
		myCrawlerId = crawlerId;
		// With a null layout, every component is placed only by its setBounds coordinates, so
		// moving one control means adjusting the others by hand.
		getContentPane().setLayout(null);
		setResizable(false);
		setTitle("Visualization Options");
		// Closing from the title bar only hides the window and never calls the listener; only Ok
		// reports a choice.
		setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		setBounds(430, 35, 501, 194);

		JLabel lblQuestion = new JLabel("There are more than one thousand tweets fetched. How do you want to open it?");
		lblQuestion.setFont(new Font("Tahoma", Font.BOLD, 11));
		lblQuestion.setHorizontalAlignment(SwingConstants.CENTER);
		lblQuestion.setBounds(10, 11, 475, 22);
		getContentPane().add(lblQuestion);

		rdbtnOpenAll = new JRadioButton("Open All (may take a while)");
		rdbtnOpenAll.setBounds(25, 40, 177, 23);
		getContentPane().add(rdbtnOpenAll);

		rdbtnOpenXFirst = new JRadioButton("Open first X");
		rdbtnOpenXFirst.setBounds(227, 40, 109, 23);
		getContentPane().add(rdbtnOpenXFirst);

		rdbtnOpenLastX = new JRadioButton("Open last X");
		rdbtnOpenLastX.setBounds(361, 40, 109, 23);
		getContentPane().add(rdbtnOpenLastX);

		// The group allows at most one selected option, and none is selected at first, which
		// validateOptions rejects.
		ButtonGroup group = new ButtonGroup();
		group.add(rdbtnOpenAll);
		group.add(rdbtnOpenXFirst);
		group.add(rdbtnOpenLastX);

		lblX = new JLabel("X   = ");
		lblX.setBounds(288, 77, 46, 14);
		getContentPane().add(lblX);

		txtX = new JTextField();
		txtX.setBounds(325, 70, 59, 29);
		getContentPane().add(txtX);
		txtX.setColumns(10);

		chckbxDontAskMe = new JCheckBox("Don't ask me again (You can change this in configuration screen)");
		chckbxDontAskMe.setBounds(10, 101, 439, 23);
		getContentPane().add(chckbxDontAskMe);

		JButton btnOk = new JButton("Ok");
		btnOk.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				saveOptions();
			}
		});
		btnOk.setBounds(396, 131, 89, 23);
		getContentPane().add(btnOk);

		setLocationRelativeTo(null);
		setVisible(true);
	}

	protected void saveOptions() {
		if (validateOptions()) {
			// Stays 0 for open all, so a stored OPEN_ALL preference always carries a count of 0.
			int count = 0;
			VisualizationOptions optionSelected;
			if (rdbtnOpenAll.isSelected()) {
				if (rdbtnOpenLastX.isSelected()) {
					myListener.selected(true, 0, myCrawlerId, OrderResults.DESCENDING);
				} else {
					myListener.selected(true, 0, myCrawlerId, OrderResults.ASCENDING);
				}
				optionSelected = VisualizationOptions.OPEN_ALL;
				dispose();
			} else{
				int qtd = 0;
				try{
					// Non-numeric text such as "abc" fails here, and the window stays open without
					// notifying anyone.
					qtd= Integer.valueOf(txtX.getText());
				}catch(NumberFormatException ex){
					DialogUtils.showErrorDialog("Please, type a number!");
					return;
				}
				// Last X sorts descending and first X ascending; for example, X = 50 with last
				// selected calls selected(false, 50, id, DESCENDING).
				if (rdbtnOpenLastX.isSelected()) {
					myListener.selected(false, qtd, myCrawlerId, OrderResults.DESCENDING);
					optionSelected = VisualizationOptions.OPEN_LAST_X;
				} else {
					myListener.selected(false, qtd, myCrawlerId, OrderResults.ASCENDING);
					optionSelected = VisualizationOptions.OPEN_FIRST_X;
				}
				count = qtd;
				dispose();
			}
			if(chckbxDontAskMe.isSelected()){
				VisualizationOptionsDAO.setVisualizationOptions(optionSelected, count);
			}			
		}
	}

	/**
	 * The text field is checked only for the first and last options and only for emptiness;
	 * non-numeric text passes here and is caught in saveOptions.
	 */
	private boolean validateOptions() {
		if(rdbtnOpenAll.isSelected() || rdbtnOpenLastX.isSelected() || rdbtnOpenXFirst.isSelected()){
			if(rdbtnOpenLastX.isSelected() || rdbtnOpenXFirst.isSelected()){
				if(txtX.getText().equals("") || txtX.getText().isEmpty()){
					DialogUtils.showErrorDialog("You have to give a value for X!");
					return false;
				}
			}
		}else{
			DialogUtils.showErrorDialog("Choose one option!");
			return false;
		}
		return true;
	}
	
	
}
