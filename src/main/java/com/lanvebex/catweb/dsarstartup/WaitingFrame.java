/*
 * Shows a centered splash window holding one image while startup runs. start creates and shows it,
 * stop hides and disposes it, and closing it by hand ends the process. The single instance lives
 * in a static field that these calls share.
 */
package com.lanvebex.catweb.dsarstartup;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;

class WaitingFrame extends WindowAdapter{    

    private static WaitingFrame wf = null;
    
    private Frame frame = new Frame("Please wait...");

    private Image getImage(final String _imageName){

        // The image is looked up on the class path, relative to its root.
        final String filename = new StringBuffer("/Resources/").append(_imageName).toString();

        final URL imageURL = getClass().getResource(filename);

        if(imageURL == null){
            // A missing resource yields null, and that null is handed on to FramedImage unchanged.
            return null;
        }

        final Image img = Toolkit.getDefaultToolkit().getImage(imageURL);
        if(img == null){
            return null;
        }

        MediaTracker tracker = new MediaTracker(frame);
        tracker.addImage(img, 0);
        try {
               // Blocks for up to 5 s so the image is loaded before the frame is packed; on
               // timeout or interrupt the image is returned anyway and may be incomplete.
               tracker.waitForID(0, 5000L); //wait up to 5 sec
        } catch (InterruptedException e){
        }
        return img;
    }

    private WaitingFrame(){

        frame.setLayout(new BorderLayout()); 
      
        final String imageName = "SS_Enovia.jpg";
        final FramedImage fi = new FramedImage (getImage(imageName), 320, 240);
        frame.add("Center",fi);
        frame.pack();
    
        final Toolkit tk = Toolkit.getDefaultToolkit();
        final Dimension screenDim = tk.getScreenSize(); 
        final Dimension winDim = frame.getSize();
        // Centers the window; for example a 1280 by 1024 screen and a 320 by 240 window give (480,
        // 392).
        final int xLocal = (screenDim.width  - winDim.width)  / 2;
        final int yLocal = (screenDim.height - winDim.height) / 2;
    
        frame.setLocation(xLocal, yLocal);
        frame.addWindowListener(this);

        frame.setVisible(true);
    }

    public void windowClosing(WindowEvent e) {
        arret();
        wf = null;
        System.exit(0);
    }

    static void start(){
        wf = new WaitingFrame();
    }

    static void stop(){
        if (wf != null) wf.arret();
        wf = null;
    }

    /**
     * Leaves frame null, so each instance can be stopped once; stop also clears wf, so later stop
     * calls do nothing.
     */
    private void arret(){
        frame.setVisible(false);
        frame.removeAll();
        frame.dispose();
        frame = null;
    }
}
