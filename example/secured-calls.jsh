import com.lanvebex.portalnative.security.*;
var frame = new java.awt.Frame("JAWT example"); var canvas = new java.awt.Canvas(); frame.add(canvas); frame.setSize(200, 150); frame.setVisible(true);
System.out.printf("os %d/%s, window 0x%x, display 0x%x, visual 0x%x%n", SecurityCalls.getInstance().getOsId(), SecurityCalls.getInstance().getDSOs(), Java2SecuredCalls.getWindowHandleX(canvas), Java2SecuredCalls.getDisplay(canvas), Java2SecuredCalls.getVisualID(canvas));
/exit
