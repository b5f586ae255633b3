/*
 * Canvas that draws a filled bar and a centered percentage for the value in perc, sizing itself
 * from the shared font metrics and the StatusBar margins.
 */
package com.lanvebex.catweb.dsarstartup;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

class Progress extends Canvas {

    // instance variables
	Color color	    = new Color(0x99, 0x99, 0x99);
	/**
	 * A negative value draws nothing beyond the background; StatusBar.clearProgress sets -1.
	 */
	public int perc	= -1;
	Font font;
	FontMetrics fm;
	StatusBar statusBar;

	Progress(Font _font, FontMetrics _fm, StatusBar _statusBar) {
		font	= _font;
		fm		= _fm;
		statusBar = _statusBar;
	}

	public void paint(Graphics g) {
		if (perc < 0)
		    return;
		if (perc > 100)
		    perc = 100;
		Dimension d	= getSize();
		// For example a 90 px wide canvas at 25% fills 90*25/100 = 22 px.
		int	w		    = d.width*perc/100;
		g.setColor	(color);
		g.fillRect	(0, 0, w, d.height);
		g.setColor	(Color.black);
		g.setFont	(font);
		String	s	= new StringBuffer(String.valueOf(perc)).append("%").toString();
		int		sw	= fm.stringWidth(s);
		int		i	= (d.width-sw)/2;
		g.drawString(s, i, statusBar.margin+fm.getAscent());
	}

	public Dimension getMinimumSize() {
		// Wide enough for ten 'X' characters plus a label margin on each side.
		int	prog_width = 2*statusBar.label_margin+fm.charWidth('X')*10;
		return new Dimension(prog_width, fm.getHeight());
	}

	public Dimension getPreferredSize() {
		return getMinimumSize();
	}

}
