package com.lanvebex.catweb.dsarstartup;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

/**
 * Splash component of WaitingFrame: draws its image, which may be null, in a
 * frame of the given preferred size.
 */
class FramedImage extends Canvas
{
	private Image image;
	private Dimension size;

	FramedImage(Image _image, int width, int height)
	{
		image = _image;
		size = new Dimension(width, height);
	}

	public Dimension getPreferredSize()
	{
		return size;
	}

	public void paint(Graphics g)
	{
		Dimension d = getSize();
		if (image != null)
			g.drawImage(image, 0, 0, d.width, d.height, this);
		g.drawRect(0, 0, d.width - 1, d.height - 1);
	}
}
