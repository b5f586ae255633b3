/*
 * Shows a centered error window with a message; closing it hides and disposes the frame and ends
 * the program with exit status 0.
 */
package com.lanvebex.catweb.dsarstartup;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ErrorFrame extends WindowAdapter
{
	private static ErrorFrame ef=null;
	private Frame frame;

	private ErrorFrame(String title, String msg) {
		frame = new Frame(title);
		frame.setLayout(new BorderLayout());
		frame.setBackground(new Color(92,95,167));
		frame.setForeground(new Color(255,255,255));
		Label labelFile = new Label(msg);
		frame.add(labelFile, BorderLayout.CENTER);
		frame.setSize(280, 80);
		// Packing replaces the size set above with the label's preferred size, and the centering
		// below uses that packed size.
		frame.pack();
		frame.setVisible(true);
		frame.repaint();
		
		Toolkit tk = Toolkit.getDefaultToolkit();
		Dimension screenDim = tk.getScreenSize();
		Dimension winDim = frame.getSize();
		frame.setLocation((screenDim.width - winDim.width) / 2,
		(screenDim.height - winDim.height) / 2);
		frame.addWindowListener(this);
		frame.setVisible(true);
	}
	
	public void windowClosing(WindowEvent e) {
		arret();
		ef=null;
		System.exit(0);
	}

	public static void start(String title, String msg) {
		// Each call opens a new window and replaces the static reference.
		ef = new ErrorFrame(title, msg);
	}

	private void arret() {
		frame.setVisible(false);
		frame.removeAll();
		frame.dispose();
		frame = null;
	}
}
