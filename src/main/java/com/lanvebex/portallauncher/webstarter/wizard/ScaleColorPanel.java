/*
 * Paints a vertical gradient behind its children. The top color blends into the middle color down
 * to the fraction coefStart of the height, then the middle color blends into the bottom color. One
 * strip imgWidth pixels wide is built as an image and kept until the height changes. Paint tiles
 * that strip across the width, then paints the children over it.
 */
package com.lanvebex.portallauncher.webstarter.wizard;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.MemoryImageSource;

class ScaleColorPanel extends Container {

    Color topColor;
    Color middleColor;
    Color bottomColor;
    float coefStart;
    int backHeight=0;
    Image backImage;
    Dimension prefSize;

    /**
     * Width in pixels of the cached strip, and the step at which paint tiles it.
     */
    int imgWidth=10;

    public ScaleColorPanel() {
	this(WizardRenderer.topColorScale, WizardRenderer.middleColorScale, WizardRenderer.bottomColorScale, 0.66f);
    }

    public ScaleColorPanel(Color tc, Color mc, Color bc, float coefStart) {
	this.topColor=tc;
	this.middleColor=mc;
	this.bottomColor=bc;
	this.coefStart=coefStart;
    }

    public void setPreferredSize(Dimension d) {
	prefSize=d;
    }

    public Dimension getPreferredSize() {
	if(prefSize==null)
	    return super.getPreferredSize();
	return prefSize;
    }

    public void paint(Graphics g) {
	Dimension dim=getSize();
	int height=dim.height;
	int width=dim.width;
	// Row where the middle color is reached; e.g. a height of 300 with 0.66 gives row 198.
	int startPos=(int) (height*coefStart);

	if(backImage==null || backHeight!=height) {
	    int[] pixels=new int[imgWidth*height];
            // Linear blend with weight (startPos-i)/startPos on the top color; e.g. row 99 of 198
            // is half top, half middle. Each term is divided separately in integer math, so
            // channels can round down by one.
            for (int i = 0; i < startPos; i ++) {
                int r = ((topColor.getRed() * (startPos - i)) / startPos)
                        + ((middleColor.getRed() * i) / startPos);
                int gr = ((topColor.getGreen() * (startPos - i)) / startPos)
                        + ((middleColor.getGreen() * i) / startPos);
                int b = ((topColor.getBlue() * (startPos - i)) / startPos)
                        + ((middleColor.getBlue() * i) / startPos);
		for(int j=0;j<imgWidth;j++)
		    pixels[i*imgWidth+j]=0xFF000000|(r<<16)|(gr<<8)|b;
	    }
            // Runs from the middle color at startPos toward the bottom color, which the last row
            // (height-1) just misses. Either loop is skipped when its span is zero, so neither
            // division ever sees zero.
            for (int i = startPos; i < height; i ++) {
                int r = ((middleColor.getRed() * (height - i)) / (height - startPos))
                        + ((bottomColor.getRed() * (i - startPos)) / (height - startPos));
                int gr = ((middleColor.getGreen() * (height - i)) / (height - startPos))
                        + ((bottomColor.getGreen() * (i - startPos)) / (height - startPos));
                int b = ((middleColor.getBlue() * (height - i)) / (height - startPos))
                        + ((bottomColor.getBlue() * (i - startPos)) / (height - startPos));
		for(int j=0;j<imgWidth;j++)
		    pixels[i*imgWidth+j]=0xFF000000|(r<<16)|(gr<<8)|b;
	    }
	    backImage=createImage(new MemoryImageSource(imgWidth,height,pixels,0,imgWidth));
	    backHeight=height;
	    System.gc();
        }

	// The last tile may hang past the right edge and is clipped by the graphics.
	for(int x=0;x<width;x+=imgWidth)
	    g.drawImage(backImage,x,0,this);

        // Painting the children after the gradient keeps them on top of it.
        super.paint(g);
    }

}
