package com.lanvebex.portallauncher.webstarter;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.Vector;

/**
 * Draws a little icon made of colored boxes.
 */
class BoxesIcon extends Container
{
	/**
	 * Holds pairs: an int[4] rectangle (x, y, width, height) followed by its Color. paint reads
	 * them two at a time, so the order must be kept.
	 */
	Vector	 listRect	= new Vector ();
	Dimension	prefSize;
	
	public BoxesIcon ()
	{
		prefSize = new Dimension (0,0);
	}
	
	/** Add a rectangle to the list of rectangles to display in this canvas. */
	public void addRect (int x1, int y1, int x2, int y2, Color col)
	{
		int[]	rect;
			
		rect = new int[4];
		rect[0] = x1;
		rect[1] = y1;
		// Corners are stored as width and height, e.g. (2,3)-(10,7) gives 8 by 4.
		rect[2] = x2 - x1;
		rect[3] = y2 - y1;
		listRect.addElement (rect);
		listRect.addElement (col);
		
		// Also update needed size for this canvas
		if (prefSize.width < x2)
			prefSize.width = x2;
		// The preferred size only grows, to the largest x2 and y2 added so far.
		if (prefSize.height < y2)
			prefSize.height = y2;
	}
	
	/** Displays icon with boxes of different colors. The size of the icon is
	given to the parent container through the preferred size. */
	public void paint (Graphics g)
	{
		int	i;
		int[]	rect;
		Color col;

		// Steps by two to read each rectangle together with its colour.
		for (i=0; i < listRect.size (); i+=2)
		{
			rect = (int[]) listRect.elementAt (i);
			col = (Color) listRect.elementAt (i+1);
	
			// Draw icon
			g.setColor (col);
			g.fillRect (rect [0], rect [1], rect [2], rect [3]);
		}
	}
		
	public Dimension getPreferredSize () {return prefSize;};
}
