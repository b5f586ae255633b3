/*
 * Shows download progress for one named file. The constructor lays out a label, the file name and
 * a StatusBar. init then sets the expected total and starts the clock, and each addBytes call adds
 * to the running count. The panel gets its own window only once loading has lasted longer than
 * TIME_FOR_DISPLAY milliseconds, and after that the bar is redrawn at most once per
 * TIME_BETWEEN_UPDATES. destroy closes that window if it was ever opened.
 */
package com.lanvebex.catweb.dsarstartup;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;

public class LoadingPanel extends Panel {

    private StatusBar statusBar;
    /**
     * Expected total, set by init; setPercents reports 0 whenever it is zero instead of dividing
     * by it.
     */
    private int maxBytes = 1;
    private int nBytes = 0;
    private String fileName;
    private Frame frame;
    private Label labelFile;
    private Label dsarField;
    /**
     * oldTime is when the bar was last redrawn, startTime when init ran; addBytes compares both
     * against the current time.
     */
    private long oldTime, startTime;
    
    // when set, every update is slowed down and the window is shown at once
    public static boolean SLOWDOWN = false;
    
    private static final int TIME_BETWEEN_UPDATES = 500;
    /**
     * Not final because a LoadingPanel built while SLOWDOWN is set changes it to 0, and being
     * static that holds for every later panel too.
     */
    private static int TIME_FOR_DISPLAY = 4000;
    
    public LoadingPanel(final String _fileName) {
        
        if (SLOWDOWN)
            TIME_FOR_DISPLAY = 0;

        setBackground(StatusBar.middleGray);

        GridBagLayout gbl = new GridBagLayout();
        setLayout(gbl);
        
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridwidth = 1;
  	    gbc.anchor    = GridBagConstraints.WEST;	
  	    gbc.insets    = new Insets(5, 14, 5, 14);

        labelFile = new Label(StartupLanguage.getString("Loading"));
  	    gbl.setConstraints(labelFile, gbc);
        add(labelFile);

  	    gbc.gridwidth = GridBagConstraints.REMAINDER;
        dsarField    = new Label(_fileName);
  	    gbl.setConstraints(dsarField, gbc);
        add(dsarField);

  	    statusBar 	 = new StatusBar();
  	    gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.insets    = new Insets(0, 0, 0, 0);
        gbl.setConstraints(statusBar, gbc);
        add(statusBar);

        setPercents();
        setBytes();
    }

    public void init(final int _maxBytes){
        maxBytes = _maxBytes;
        setPercents();
        setBytes();

        // Both clocks start here, so the display delay and the first throttle are measured from
        // this call; init must come before the first addBytes.
        startTime = oldTime = System.currentTimeMillis();
    }

    private void initFrame(){
        frame = new Frame(new StringBuffer("ENOVIA Portal ").append(ToolsLanguage.getMessagesString("Window_Download")).toString());
        frame.setLayout(new BorderLayout());
        frame.add(this, BorderLayout.CENTER);
        // pack afterwards replaces the 180 by 80 size with the panel's preferred size and keeps
        // the (100, 100) position.
        frame.setBounds(100, 100, 180, 80);
        frame.pack();
        frame.setVisible(true);
        frame.repaint();
    }

    public void destroy(){
        if (frame != null){
            frame.setVisible(false);
            frame.remove(this);
            frame.dispose();
            frame = null;
            statusBar = null;
            labelFile = null;
            dsarField  = null;
        }
    }
    
    private void setFileName(final String	_fileName) {
        dsarField.setText(_fileName);
    }

    private void setPercents() {
      // Widened to long before multiplying so 100*nBytes cannot overflow int on large files; for
      // example 500 of 2000 bytes gives 100*500/2000 = 25.
      int percents = maxBytes == 0 ? 0 : (int) (100L*nBytes/maxBytes);
      statusBar.setProgress(percents);
    }

    private void setBytes() {
        String text = new StringBuffer(String.valueOf(nBytes)).append(' ').append(StartupLanguage.getString("Bytes")).toString();
        statusBar.setMessage(text);
    }

    void addBytes(final int loadedBytes){

        nBytes += loadedBytes;

        if (SLOWDOWN) {
        
            final Object lock = new Object();
        
            synchronized (lock) {
                try {
                    // Nothing notifies this private lock, so the wait ends after 600 ms or earlier
                    // on an interrupt, which is ignored.
                    lock.wait(600);
                }
                catch (InterruptedException ie) {}
            }
        }

        final long newTime = System.currentTimeMillis();
        // the window only appears once loading takes longer than TIME_FOR_DISPLAY
        if(frame == null)
            if(newTime - TIME_FOR_DISPLAY > startTime)
                 initFrame(); 
            else
                 return; 

        // With the default 4000 ms delay, oldTime still equals startTime right after initFrame, so
        // the first update in a new window always passes this check.
        if(newTime - TIME_BETWEEN_UPDATES < oldTime)
                return;

        oldTime = newTime;

        setPercents();
        setBytes();
        // The download runs on the AWT thread, so queued repaints would wait for its end.
        statusBar.forcePaint();
    }

}
