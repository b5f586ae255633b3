/*
 * Canvas that paints one line of status text. Its type picks the background in setType and the
 * text color and font in paint. The text position comes from the owning StatusBar's margins.
 */
package com.lanvebex.catweb.dsarstartup;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

class Message extends Canvas {

    // instance variables
	public String msg      = "";
	Color color            = Color.black;
	Font font, error_font;
	FontMetrics fm;

	Color error_color	= new Color(0xC0, 0, 0);
	Color flash_color	= new Color(0xff, 0xff, 0x96);

    public int type	= StatusBar.TYPE_STATUS;
	private StatusBar statusBar;

	Message(Font _font, FontMetrics _fm, StatusBar _statusBar) {
		font	= _font;
		fm		= _fm;
		// Bold copy of the normal font with the same name and size, used only for TYPE_ERROR text.
		error_font = new Font(font.getName(), Font.BOLD, font.getSize());
		statusBar = _statusBar;
	}

	public void setType(int _type) {
		// The early return means the background changes only when the type does; since type starts
		// as TYPE_STATUS, the creator must set the status background itself.
		if (_type == type)
		    return;
		type	= _type;
		switch (type) {
			case StatusBar.TYPE_STATUS:{
							    setBackground(StatusBar.middleGray);
							    break;
							}
			case StatusBar.TYPE_FLASH:{
							    setBackground(flash_color);
							    break;
							}
			case StatusBar.TYPE_ERROR:{
							    setBackground(error_color);
							    break;
							}
		}
	}

	public void paint(Graphics g) {
		switch (type) {
			case StatusBar.TYPE_STATUS:
			case StatusBar.TYPE_FLASH:{
									        g.setColor(color);
									        g.setFont(font);
									        break;
									  }
			case StatusBar.TYPE_ERROR:{
									        g.setColor(Color.white);
									        g.setFont(error_font);
									        break;
									  }
		}
		// A baseline at margin plus ascent puts the top of the text margin pixels below the canvas
		// top, with label_margin as the left gap.
		g.drawString	(msg, statusBar.label_margin, statusBar.margin+fm.getAscent());
	}

	public Dimension getMinimumSize() {
		// Fixed 100 px minimum width; the height fits exactly one line of the font.
		return new Dimension(100, fm.getHeight());
	}

	public Dimension getPreferredSize() {
		return getMinimumSize();
	}

}
