package com.lanvebex.portalnative.proxy;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

//-----------------------------------------------------------------------------------------------------------------------------------------------
/**
 * cette classe permet de gerer un dialogue utilisateur-mot-de-passe ;
 * nom d utilisateur modifiable;
 * contenu : au cas ou besoin d'afficher une explication a l'interieur du dialogue (multi-lignes),
 * on peut utiliser le caractere \n comme separateur de lignes dans la chaine contenant le texte.
 * <p>
 */
 
public class UserPasswordDialog extends Dialog implements ActionListener {

     /**
     * reponse suite a l appui sur le bouton OK. 
     * @see #getReply   
     */   
     public static final int OK_REPLY = 0;

     /**
     * reponse suite a l appui sur le bouton ANNULER ou a la fermeture du dialogue.
     * @see #getReply
     */   
     public static final int CANCEL_REPLY = 1;

     // colors of dialog
     private static Color backgroundColor = new Color (230,230,240);
     private static Color foregroundColor = new Color (0,0,0);
	
     // reponse retournee
     private int _reply = CANCEL_REPLY;
     // user name input zone
     private TextField _user;
     // password input zone
     private TextField _password;
     
     
     private static final String OK_LABEL = "Ok";
//---------------------------------------------------------------------------------------------------------------------

     /**
     * Creates a modal dialog window with the provided label as explanations and with a
     * parent frame.
     * Closing the dialog window is considered as a CANCEL pushbutton use.
     * No default login name provided
     * No default password provided
     *
     * @param   parentFrame the parent frame to use for this dialog
     * @param   title  the title to be displayed in the dialog's border
     * @param   question   the label text used for explanations to be displayed.
     *          You can use multi-lines label with newline '\n' character in input string.
     */
    public UserPasswordDialog (Frame parentFrame, String title, String question) {
        this(parentFrame, title, question, null, null);
    }
    
    
     /**
     * Creates a modal dialog window with the provided label as explanations and with a
     * parent frame.
     * Closing the dialog window is considered as a CANCEL pushbutton use.
     *
     * @param   parentFrame the parent frame to use for this dialog
     * @param   title  the title to be displayed in the dialog's border
     * @param   question   the label text used for explanations to be displayed.
     *          You can use multi-lines label with newline '\n' character in input string.
     * @param   defaultUserName the default account name, or null. 
     * @param   defaultPassword the default password, or null.
     */
     public UserPasswordDialog (Frame parentFrame, String title, String question, String defaultUserName, String defaultPassword) {
		super(parentFrame, title, true);
		
		
		// panel définition
		setLayout(new BorderLayout());
		Panel mainPanel = new Panel();
		mainPanel.setBackground(backgroundColor);
		mainPanel.setForeground(foregroundColor);
		add(mainPanel, BorderLayout.CENTER);	   

		GridBagLayout      layout = new GridBagLayout();
		GridBagConstraints constr = new GridBagConstraints();

		mainPanel.setLayout(layout);

		int margin = 10;
		int gap	   = 10;
		int tflen  = 20;
		constr.insets = new Insets(0, margin, 0, margin);
		constr.anchor = GridBagConstraints.WEST;
		constr.weightx = 1.0;
		constr.gridx = 0;
		constr.gridy = 0;
		constr.gridwidth   = 2;

		// explanations
		if (question != null ) {
		    int  start = 0;
		    int  endLine;
		    do {
			endLine = question.indexOf('\n', start);
			String curLine;
			if (endLine < start) {
			    curLine = question.substring(start);
			}
			else {
			    curLine = question.substring(start, endLine);
			}
			Label text = new Label(curLine);
			layout.setConstraints(text, constr);
			mainPanel.add(text);
			constr.gridy++;
			start = endLine + 1;
		    } while (endLine >= 0);
		}
		constr.gridwidth   = 1;
		// user name
		Label userLbl = new Label("User:");
		constr.gridx = 0;
		layout.setConstraints(userLbl, constr);
		mainPanel.add(userLbl);
		_user = new TextField(tflen);
        if (defaultUserName != null) {
            _user.setText(defaultUserName);
        }
		constr.gridx = 1;
		layout.setConstraints(_user, constr);
		mainPanel.add(_user);
		constr.gridy++;
		// password
		Label passwdLbl = new Label("Password:");
		constr.gridx = 0;
		layout.setConstraints(passwdLbl, constr);
		mainPanel.add(passwdLbl);
		_password = new TextField(tflen);
		_password.setEchoChar('*');
        if (defaultPassword != null) {
            _password.setText(defaultPassword);
        }	
		constr.gridx = 1;
		layout.setConstraints(_password, constr);
		mainPanel.add(_password);
		constr.gridy++;


		Panel buttonsPanel = new Panel();
		buttonsPanel.setBackground(backgroundColor);

		add(buttonsPanel, BorderLayout.SOUTH);
		buttonsPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, gap, gap));
        Button okButton = new Button(OK_LABEL);
        okButton.setBackground(backgroundColor);
		buttonsPanel.add(okButton);
		Button cancelButton = new Button("Cancel");
		cancelButton.setBackground(backgroundColor);
		buttonsPanel.add(cancelButton);

		validate();
	    pack();
	    setResizable(false);
	    // put the dialog in the middle of the screen
	    Dimension ss = Toolkit.getDefaultToolkit().getScreenSize();
	    Dimension dbs = getSize();
	    setLocation((ss.width - dbs.width) / 2, (ss.height - dbs.height)/2); 	
    		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
			    cancel();
			}
	    });
	    _user.requestFocus();

	    MyKeyAdaptor myKeyAdaptor = new MyKeyAdaptor(this);
	    okButton.addKeyListener(myKeyAdaptor);
	    cancelButton.addKeyListener(myKeyAdaptor);

	    okButton.addActionListener(this);
	    cancelButton.addActionListener(this);
	    _user.addActionListener(this);
	    _password.addActionListener(this);
        }

//-------------------------------------------------------------------------------------------------------------------
     /**
     * called when button pressed 
     * or for return
     *
     * @see   UserPasswordDialog#getReply
     */
    public void actionPerformed (ActionEvent evt) {
		if (evt.getSource() == _user) {
		    _password.requestFocus();
		    return;
		}
		if (evt.getSource() == _password) { 
		    ok();
		    return;
		}
		if ((evt.getSource()) instanceof Button) { 
		      if (((Button)(evt.getSource())).getLabel().equals(OK_LABEL)) { 
			 ok();
			      return;
		      }
		      cancel();
		}
   }
//-------------------------------------------------------------------------------------------------------------------
     // called when the window is closed or Cancel button chosen
    final void cancel() {// package
		_reply = CANCEL_REPLY;
		_user.setText("");
		_password.setText("");
		setVisible(false);
		dispose();
   }
//-------------------------------------------------------------------------------------------------------------------
     // called on OK or return in password zone
    private void ok() {
		_reply = OK_REPLY;
		setVisible(false);
		dispose();
    }
//-------------------------------------------------------------------------------------------------------------------
     /**
     * Retrieves the reply answered to the dialog.
     * @return one of the value UserPasswordDialog.XXX_REPLY
     */
    public int getReply() {
	   return _reply;
    }
//-------------------------------------------------------------------------------------------------------------------    
   public void setUser(String  iUserName )
   {
       _user.setText(iUserName);
       _password.requestFocus();
   }
     /**
     * Retrieves the account name provided.
     * @return the account name as String.
     */
    public String getUser() {
	   return _user.getText(); 
   }
     /**
     * Retrieves the account password provided.
     * @return the account password as String.
     */
    public String getPassword() {
	  return _password.getText();
    }
//-------------------------------------------------------------------------------------------------------------------    
static class MyKeyAdaptor extends KeyAdapter {
    
    private final UserPasswordDialog dialog;
    
    MyKeyAdaptor(UserPasswordDialog dialog) {
		this.dialog = dialog;
    }
    
    public void keyPressed(KeyEvent evt) {
		if ((evt.getSource()) instanceof Button && evt.getKeyCode() == KeyEvent.VK_ENTER) { 
			if (((Button)(evt.getSource())).getLabel().equals(OK_LABEL)) { 
				dialog.ok();
			} else {
				dialog.cancel();
			}
		}
    }
}
}
