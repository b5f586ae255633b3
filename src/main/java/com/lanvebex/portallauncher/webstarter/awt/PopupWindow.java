package com.lanvebex.portallauncher.webstarter.awt;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.StringTokenizer;

public class PopupWindow extends Dialog implements ActionListener {
  String clickedButton;

  public PopupWindow(Frame parent, String title, boolean mode, String message, String[] buttons) {
    super(parent, title, mode);
    setLayout(new BorderLayout());

    // add message in a panel with only one column
    Panel messagePanel = new Panel();
    // Each line of the message gets its own label. Consecutive newlines add no empty line, because
    // StringTokenizer skips empty tokens.
    StringTokenizer messages = new StringTokenizer(message, "\n");
    messagePanel.setLayout(new GridLayout(messages.countTokens(), 1));
    while (messages.hasMoreTokens()) {
      Label lbl = new Label(messages.nextToken());
      messagePanel.add(lbl);
    }
    add(messagePanel, "Center");

    // add buttons in a panel
    Panel buttonPanel = new Panel();
    buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 10));
    for (int i=0; i<buttons.length; i++) {
      Button but = new Button(buttons[i]);
      buttonPanel.add(but);
      // A button's action command defaults to its label, so the label is what getClickedButton
      // returns.
      but.addActionListener(this);
    }
    add(buttonPanel, "South");

    validate();
    pack();

    addWindowListener(new WindowAdapter() {
        public void windowClosing(WindowEvent evt) {
          // Closing the window hides it without recording a button.
          setVisible(false);
        }
      });
  }

  public void actionPerformed(ActionEvent evt) {
    clickedButton = evt.getActionCommand();
    setVisible(false);
  }

  /**
   * Returns the label of the button which has been clicked or null if the popup window was closed
   * with the cross at the top-right corner of the screen
   */
  public String getClickedButton() {
    return clickedButton;
  }
}
