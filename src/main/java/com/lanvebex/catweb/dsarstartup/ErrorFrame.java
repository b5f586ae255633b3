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
	private Frame f1;

	private ErrorFrame(String title, String msg) {
		f1 = new Frame(title);
		f1.setLayout(new BorderLayout());
		f1.setBackground(new Color(92,95,167));
		f1.setForeground(new Color(255,255,255));
		Label labelFile = new Label(msg);
		f1.add(labelFile, BorderLayout.CENTER);
		f1.setSize(280, 80);
		f1.pack();
		f1.setVisible(true);
		f1.repaint();
		
		Toolkit tk = Toolkit.getDefaultToolkit();
		Dimension screenDim = tk.getScreenSize();
		Dimension winDim = f1.getSize();
		f1.setLocation((screenDim.width - winDim.width) / 2,
		(screenDim.height - winDim.height) / 2);
		f1.addWindowListener(this);
		f1.setVisible(true);
	}
	
	public void windowClosing(WindowEvent e) {
		arret();
		ef=null;
		System.exit(0);
	}

	public static void start(String title, String msg) {
		ef = new ErrorFrame(title, msg);
	}

	private void arret() {
		f1.setVisible(false);
		f1.removeAll();
		f1.dispose();
		f1 = null;
	}
}
