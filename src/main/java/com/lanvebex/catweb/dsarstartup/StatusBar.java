/*
 * A sunken bar with a progress canvas on the left and a message canvas filling the rest, both
 * sharing one font, its metrics and the margins below. Callers change state through setProgress
 * and the message setters, which store the value on the child canvas and queue a repaint.
 * forcePaint draws everything at once for code that keeps the event thread busy. paint draws the
 * bevelled frames around the bar and around each child.
 */
package com.lanvebex.catweb.dsarstartup;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.Toolkit;

public class StatusBar extends Panel {

	// STATUS -- the default message/progress status; gray canvas, black text
	// FLASH  -- some highlighted message; yellow canvas, black text
	// ERROR  -- some error message; red canvas, white bold text
	protected static final int	TYPE_STATUS          = 0, 
								TYPE_FLASH           = 1,
								TYPE_ERROR           = 2;
	/**
	 * margin is the padding above and below the text and sets both the bar height and the text
	 * baseline; label_margin is the left inset of each child.
	 */
	protected static final int	margin               = 2, 
	                            label_margin         = 2;
	protected Progress          progress             = null;
	protected Message           messages             = null;
	protected Font              font	             = null;
	protected FontMetrics       fm                   = null;
	protected static final Color middleGray         = new Color(0xC0, 0xC0, 0xC0);
	protected static final Color lightGray          = new Color(0xE4, 0xE4, 0xE4);
	protected static final Color darkGray           = new Color(0x6A, 0x6A, 0x6A);

	/**
	 * The constructor.
	 */
	public StatusBar() {
	    
        // init
		font		= new Font("Dialog", Font.PLAIN, 12);
		// Metrics come from the toolkit instead of a Graphics, so they exist as soon as the
		// constructor runs and size methods can use them at once.
		fm			= Toolkit.getDefaultToolkit().getFontMetrics(font);

        setBackground(middleGray);

        // layout
        GridBagLayout	gbl	= new GridBagLayout	();
        setLayout(gbl); 
        GridBagConstraints gbc	= new GridBagConstraints();

		// progress
		gbc.gridwidth    = 1;
		gbc.anchor       = GridBagConstraints.WEST;
        gbc.insets       = new Insets(0, label_margin, 0, 0);

		progress         = new Progress(font, fm, this);
		// Starts at -1, so no bar or percentage is drawn until the first setProgress.
		progress.perc    = -1;
		progress.setBackground(middleGray);
        gbl.setConstraints(progress, gbc);
		add(progress);

		// message
        gbc.insets     = new Insets(0, label_margin, 0, label_margin);
        messages       = new Message(font, fm, this);
		messages.setBackground(middleGray);
		messages.msg = "";
		// Only the message gets weightx and horizontal fill, so it takes all spare width while the
		// progress canvas keeps its minimum width.
		gbc.weightx    = 1.0;
		gbc.fill       = GridBagConstraints.HORIZONTAL;
        gbl.setConstraints(messages, gbc);
        add(messages);
	}

	public Dimension getMinimumSize() {
		return new Dimension(300, getMyHeight());
	}

	public Dimension getPreferredSize() {
		return getMinimumSize();
	}

	private int getMyHeight() {
		// One text line plus a margin above and below; a 15 px font height gives 2*2+15 = 19 px.
		return 2*margin+fm.getHeight();
	}

	/**
	 * Fills the inside of the frame, then draws the top and left edges in one shade and the bottom
	 * and right edges in the other; pressed puts light gray on top and left.
	 */
	public static void drawRectangle(Graphics g, int x1, int y1, int x2, int y2, boolean pressed) {
        g.setColor(middleGray);
        g.fillRect(x1+1, y1+1, x2-x1-1, y2-y1-1);
		g.setColor(pressed ? lightGray : darkGray);
		g.drawLine(x1, y1,  x2, y1);
		g.drawLine(x1, y1,  x1, y2);
		g.setColor(pressed ? darkGray : lightGray);
		g.drawLine(x1+1, y2,  x2, y2);
		g.drawLine(x2, y1+1,  x2, y2);
	}

	public static void drawPressedRectangle(Graphics g, int x1, int y1, int x2, int y2) {
		drawRectangle(g, x1, y1, x2, y2, true);
	}

	public static void drawUnpressedRectangle(Graphics g, int x1, int y1, int x2, int y2) {
		drawRectangle(g, x1, y1, x2, y2, false);
	}

	public void setProgress(int percent) {
		if (progress == null)
		    return;
		// An unchanged value triggers no repaint, so LoadingPanel's repeated calls with the same
		// percent cost nothing.
		if (progress.perc == percent)
		    return;
		progress.perc = percent;
		progress.repaint();
	}

	public void clearProgress() {
		setProgress(-1);
	}

	public void setMessage(String msg) {
		if (messages == null)
		    return;
		// Repeated text is still applied when the message currently shows a flash or error type,
		// so returning to status always repaints.
		if ((msg.compareTo(messages.msg) == 0) && (messages.type == TYPE_STATUS))
		    return;
		messages.msg = msg;
		messages.setType(TYPE_STATUS);
		messages.repaint();
	}

	public void setFlashMessage(String msg) {
		if (messages == null)
		    return;
		if ((msg.compareTo(messages.msg)) == 0 && (messages.type == TYPE_FLASH))
		    return;
		messages.msg = msg;
		messages.setType(TYPE_FLASH);
		messages.repaint();
	}

	public void clearMessage() {
		setMessage("");
	}

	public boolean hasAnErrorMessage() {
      return (messages.type == TYPE_ERROR);
	}

	public String getMessage() {
		return (messages.type == TYPE_ERROR ? "" : messages.msg);
	}

	/**
	 * Unlike the other setters it repaints even when text and type are unchanged, and it hides the
	 * progress bar first.
	 */
	public void setErrorMessage(String msg) {
		clearProgress();
		if (messages == null)
		    return;
		messages.msg = msg;
		messages.setType(TYPE_ERROR);
		messages.repaint();
	}

	public void forcePaint() {
		// Paints synchronously through each component's own Graphics instead of queuing repaint
		// requests; sync then flushes the drawing to the screen.
		Graphics g	= getGraphics();
		paint(g);
		g.dispose();
		g = progress.getGraphics();
		progress.paint(g);
		g.dispose();
		g = messages.getGraphics();
		messages.paint(g);
		g.dispose();
		Toolkit.getDefaultToolkit().sync();
	}

	// update() does nothing, so the background is not cleared before painting
	public void update(Graphics g) {}

	public void paint(Graphics g) {
		int width  = getSize().width;
		int height = getSize().height;
		// The whole bar gets a pressed frame and each child an unpressed frame one pixel outside
		// its bounds; the left insets leave room for those lines.
		drawPressedRectangle(g, 0, 0, width-1, height-1);
		Rectangle r = progress.getBounds();
		drawUnpressedRectangle(g, r.x-1, r.y-1, r.x+r.width, r.y+r.height);
		r = messages.getBounds();
		drawUnpressedRectangle(g, r.x-1, r.y-1, r.x+r.width, r.y+r.height);
	}

}
