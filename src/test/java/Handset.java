import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Config;
import org.microemu.app.Headless;
import org.microemu.app.util.MIDletThread;
import org.microemu.app.util.MIDletTimer;

/**
 * Test helper: starts the MIDlet in MicroEmulator's headless host, as the README does, and reads
 * or drives the running game by reflection (its classes live in the emulator's MIDlet class
 * loader).
 */
final class Handset {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT = -6;
    static final int STAR = 42, POUND = 35;

    private static final ByteArrayOutputStream LOG = new ByteArrayOutputStream();

    static {
        System.setOut(tee(System.out));
        System.setErr(tee(System.err));
    }

    final MIDlet midlet;
    final Object game;

    private static PrintStream tee(final PrintStream console) {
        return new PrintStream(new OutputStream() {
            public void write(int b) {
                console.write(b);
                synchronized (LOG) {
                    LOG.write(b);
                }
            }
        }, true);
    }

    /** What the game and the host printed since the game was started. */
    static String log() {
        synchronized (LOG) {
            return LOG.toString();
        }
    }

    private Handset(MIDlet midlet, Object game) {
        this.midlet = midlet;
        this.game = game;
    }

    /** Starts the game with an empty record store. */
    static Handset start() throws Exception {
        return start(false);
    }

    /** Starts the game with an empty record store and presses fire while the splash shows. */
    static Handset startPressingOnSplash() throws Exception {
        return start(true);
    }

    private static Handset start(boolean keyOnSplash) throws Exception {
        MIDlet running = MIDletBridge.getCurrentMIDlet();
        if (running != null) {
            MIDletBridge.getMIDletAccess(running).destroyApp(true);
        }
        delete(Config.getConfigPath());
        return launch(keyOnSplash);
    }

    /** Starts the game again on the record store the last run left. */
    static Handset startAgain() throws Exception {
        return launch(false);
    }

    /** Ends the MIDlet as the host does on exit and starts it again on the same record store. */
    Handset restart() throws Exception {
        MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
        return launch(false);
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }

    private static Handset launch(boolean keyOnSplash) throws Exception {
        awaitTeardown();
        synchronized (LOG) {
            LOG.reset();
        }
        Headless.main(new String[] {"--rms", "file", "--appclasspath", "target/classes", "ptennis3_Sony_K750"});
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        Object canvas = field(midlet, "canvas");
        long end = System.currentTimeMillis() + 60000;
        Object game = null;
        if (keyOnSplash) {
            while (((Number) field(canvas, "state")).intValue() == 0 && System.currentTimeMillis() < end) {
                wake(field(canvas, "repaintTimer"));
                Thread.sleep(1);
            }
            MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(FIRE);
        }
        while ((game = field(canvas, "mainGame")) == null && System.currentTimeMillis() < end) {
            wake(field(canvas, "repaintTimer"));
            Thread.sleep(50);
        }
        if (game == null) {
            throw new AssertionError("the game did not appear: the splash built no Game in 60 s\n" + log());
        }
        while (MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().getCurrent() != game
                && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        Handset h = new Handset(midlet, game);
        if (!keyOnSplash) {
            h.waitState(61, 60000);
        }
        return h;
    }

    /**
     * Waits, as MicroEmulator's own test runner does, until the threads of a destroyed MIDlet
     * have ended (the host gives them up to 5 s), so that the next MIDlet starts alone.
     */
    private static void awaitTeardown() throws InterruptedException {
        long end = System.currentTimeMillis() + 3L * MIDletThread.graceTerminationPeriod;
        while (MIDletThread.hasRunningThreads(null) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
    }

    /**
     * MicroEmulator's MIDletTimer starts its thread before the first task is scheduled. When that
     * thread finds no task, is held up, and only then waits with no timeout, it has missed the
     * schedule's notify and never runs the splash's repaint task. Waking it lets it see the task.
     */
    private static void wake(Object timer) throws Exception {
        if (timer instanceof MIDletTimer) {
            Object tasks = find(MIDletTimer.class, "tasks").get(timer);
            synchronized (tasks) {
                tasks.notifyAll();
            }
        }
    }

    /** A fresh game taken from the title through the main menu to a new career's character screen. */
    static Handset newCareer() throws Exception {
        Handset h = start();
        h.press(FIRE);
        h.press('1');
        if (!h.waitState(90, 5000)) {
            throw new AssertionError("no career intro");
        }
        h.press(FIRE);
        if (!h.waitState(93, 5000)) {
            throw new AssertionError("no character screen");
        }
        return h;
    }

    boolean destroyed() {
        return MIDletBridge.getCurrentMIDlet() != midlet;
    }

    int state() throws Exception {
        return number("screenState");
    }

    int number(String name) throws Exception {
        return ((Number) get(name)).intValue();
    }

    boolean waitState(int state, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (state() != state) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
        settle();
        return true;
    }

    /** Waits for the events queued so far, so that the state just entered has been set up. */
    void settle() throws InterruptedException {
        if (destroyed()) {
            return;
        }
        final CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(midlet).callSerially(new Runnable() {
            public void run() {
                done.countDown();
            }
        });
        done.await(10, TimeUnit.SECONDS);
    }

    /** A key pressed and released, then a pause for the screen to follow. */
    void press(int key) throws Exception {
        hold(key);
        release(key);
        settle();
        Thread.sleep(150);
    }

    void hold(int key) {
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(key);
    }

    void release(int key) {
        if (!destroyed()) {
            MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyReleased(key);
        }
    }

    Object get(String name) throws Exception {
        return field(game, name);
    }

    void set(String name, Object value) throws Exception {
        find(game.getClass(), name).set(game, value);
    }

    /** Shortens the frame delay of the story scenes, which is the static sceneFrameDelay. */
    void fastScenes() throws Exception {
        find(game.getClass(), "sceneFrameDelay").set(null, (short) 5);
    }

    Object call(String name, Object... args) throws Exception {
        for (Method m : game.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                return m.invoke(game, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    static Object field(Object target, String name) throws Exception {
        return find(target.getClass(), name).get(target);
    }

    private static Field find(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
