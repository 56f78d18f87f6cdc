/*
 * MIDlet entry point that keeps one GameCanvas across startApp calls, so resuming shows the same
 * canvas; on destroy it tells GameCanvas to exit and drops the canvas.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class CMIDlet extends MIDlet
{
    private static GameCanvas gameCanvas;
    public static CMIDlet instance;
    
    public CMIDlet() {
        instance = this;
    }
    
    public void startApp() {
        if (gameCanvas == null) {
            gameCanvas = new GameCanvas();
        }
        Display.getDisplay(instance).setCurrent(gameCanvas);
    }
    
    public void pauseApp() {
    }
    
    public void destroyApp(final boolean unconditional) {
        GameCanvas.exitGame();
        gameCanvas = null;
    }
}
