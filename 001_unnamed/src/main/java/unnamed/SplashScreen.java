/*
 * Full-screen canvas that draws a splash image and removes itself from the display after three
 * seconds, or sooner when a key is pressed during the wait. run waits on this canvas and
 * keyPressed notifies it, so a key ends the wait early; run then pops the screen.
 */
package unnamed;

import control.DisplayManager;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends Canvas implements Runnable {
    private final Image splashImage;

    public SplashScreen() {
        setFullScreenMode(true);
        splashImage = MiscUtils.loadImage("/images/splash_screen.png");
    }

    public final synchronized void run() {
        try {
            // wait releases the lock, so keyPressed can enter and call notifyAll.
            wait(3000);
        } catch (InterruptedException exception) {
            Logger.getInstance().error(getClass().getName(), "run()", exception.getMessage());
        }
        notifyAll();
        DisplayManager.getInstance().pop();
    }

    protected final void paint(Graphics aGraphics) {
        try {
            // A missing image leaves the canvas blank for the wait.
            if (splashImage != null)
                aGraphics.drawImage(splashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        } catch (Exception exception) {
            Alert alert = new Alert(StringTable.get(105), StringTable.get(27), null, AlertType.ERROR);
            DisplayManager.getInstance().pushAlert(alert);
        }
    }

    protected final synchronized void keyPressed(int keyCode) {
        try {
            notifyAll();
        } catch (Exception exception) {
            Alert alert = new Alert(StringTable.get(105), StringTable.get(27), null, AlertType.ERROR);
            DisplayManager.getInstance().pushAlert(alert);
        }
    }
}
