/*
 * Entry point. The first startApp creates the splash canvas and shows it. Later resumes show the
 * game screen if one exists, otherwise the canvas. destroyApp asks the canvas to shut the game
 * down.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class ptennis3_Sony_K750 extends MIDlet{

    public SplashCanvas canvas;

    public final void startApp() {
        if (canvas == null) {
            canvas = new SplashCanvas(this);
            Display.getDisplay(this).setCurrent(canvas);
        } else if (canvas.mainGame != null) {
            Display.getDisplay(this).setCurrent(canvas.mainGame);
        } else {
            Display.getDisplay(this).setCurrent(canvas);

        }
    }

    public final void pauseApp() {}

    public final void destroyApp(boolean unconditional) {

        canvas.shutdownGame();

    } 
}
