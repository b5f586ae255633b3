/*
 * Draws a thin etched line as a panel, in vertical or horizontal orientation. doLayout stretches
 * it across its parent inside the parent's insets, and paint draws a darker band with a brighter
 * edge, both taken from the background colour.
 */
package com.lanvebex.portallauncher.webstarter.awt;

public class Separator extends java.awt.Panel
{

    public static final int VERTICAL=0;
    public static final int HORIZONTAL=1;

    protected int orientation;
    /**
     * Line thickness in pixels; gap shifts the line and shortens its length.
     */
    protected int epaisseur=2;
    protected int gap=1;

    private java.awt.Color color;

    /**
     * Leaves orientation at 0, which is VERTICAL.
     */
    protected Separator()
    {
    }

    public Separator(int orientation)
    {
        this();

        this.orientation=orientation;
    }

    public void setHorizontal()
    {
        orientation=HORIZONTAL;
    }

    public void setVertical()
    {
        orientation=VERTICAL;
    }

    public void doLayout()
    {
        super.doLayout();

        // Needs a parent, since size and offsets come from the parent's insets and size.
        java.awt.Insets insets=getParent().getInsets();

        // For example, a vertical line in a parent 100 high with top and bottom insets of 5 gets
        // y=6, height 89 and width 2.
        if(orientation==0)
            // Vertical
            setBounds(getLocation().x+gap,insets.top+1,epaisseur,getParent().getSize().height-insets.top-insets.bottom-gap);
        else
            // Horizontal
            setBounds(insets.left+1,getLocation().y+gap,getParent().getSize().width-insets.left-insets.right-gap,epaisseur);

        repaint();
    }

    public void paint(java.awt.Graphics g)
    {
        color=getBackground();
        java.awt.Color dark=color.darker();
        java.awt.Color bright=color.brighter();

        // Orientation values other than 0 and 1 paint nothing.
        if(orientation==0)
            {
                // Vertical
                int height=getSize().height;
                g.setColor(dark);
                // A dark fill, then bright lines on the right and bottom edges.
                g.fillRect(0,0,epaisseur,height);
                g.setColor(bright);
                g.drawLine(epaisseur-1,0,epaisseur-1,height-1);
                g.drawLine(0,height-1,epaisseur-1,height-1);
            }
        else if(orientation==1)
            {
                // Horizontal
                int width=getSize().width;
                g.setColor(dark);
                g.fillRect(0,0,width,epaisseur);
                g.setColor(bright);
                g.drawLine(0,epaisseur-1,width-1,epaisseur-1);
                g.drawLine(width-1,0,width-1,epaisseur-1);
            }
    }

}
