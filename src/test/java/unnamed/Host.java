package unnamed;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.sensiblemobiles.template.MainCanvas;

/**
 * Starts the real MIDlet in headless MicroEmulator and drives it as a player does: keys and
 * touches go through the emulator's display to the current screen.
 */
final class Host
{
    private Host()
    {
    }

    /** Starts the MIDlet once in this JVM and waits for its first screen. */
    static void start() throws InterruptedException
    {
        // Only the first call starts the emulator, and later calls in the same JVM reuse it while
        // MainCanvas.instance is set.
        if (MainCanvas.instance == null)
        {
            Headless.main(new String[] {"--usesystemclassloader", "com.sensiblemobiles.template.JumpingCock"});
        }
        // This polls 100 times for 50 ms, about five seconds, and returns without failing even if
        // no screen appears.
        for (int i = 0; i < 100 && current() == null; i++)
        {
            Thread.sleep(50);
        }
    }

    static DisplayAccess display()
    {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable current()
    {
        return display().getCurrent();
    }

    /** Waits until the emulator's event queue has handled what was sent before. */
    static void sync() throws InterruptedException
    {
        final boolean[] done = new boolean[1];
        // callSerially runs the callback after the events queued before it, so its run shows those
        // events were handled.
        display().getDisplay().callSerially(() -> {
            synchronized (done)
            {
                done[0] = true;
                done.notifyAll();
            }
        });
        synchronized (done)
        {
            while (!done[0])
            {
                // The timeout only re-checks the flag, so the loop ends only once the callback has
                // run.
                done.wait(5000);
            }
        }
    }

    static void press(final int key) throws InterruptedException
    {
        display().keyPressed(key);
        sync();
    }

    static void release(final int key) throws InterruptedException
    {
        display().keyReleased(key);
        sync();
    }

    static void key(final int key) throws InterruptedException
    {
        press(key);
        release(key);
    }

    static void touch(final int x, final int y) throws InterruptedException
    {
        display().pointerPressed(x, y);
        // Press and release go out back to back with one sync, so the touch is held for no time.
        display().pointerReleased(x, y);
        sync();
    }

    interface Condition
    {
        boolean holds();
    }

    /** Waits up to ten seconds of game time for the condition; false if it never held. */
    static boolean waitFor(final Condition condition) throws InterruptedException
    {
        // 200 polls of 50 ms give the ten seconds, and the last check catches a condition that
        // became true during the final sleep.
        for (int i = 0; i < 200; i++)
        {
            if (condition.holds())
            {
                return true;
            }
            Thread.sleep(50);
        }
        return condition.holds();
    }

    /** From any screen to the level menu, with level n highlighted. */
    static GameCanvas openMenu(final int n) throws InterruptedException
    {
        start();
        // back goes from play to the menu, from other screens to the main canvas, which opens the menu
        for (int i = 0; i < 4 && !(current() instanceof GameCanvas && GameCanvas.state == 0); i++)
        {
            if (current() instanceof GameCanvas)
            {
                // keys wait while the view scrolls
                waitFor(() -> !GameCanvas.instance.scrolling);
                key(-7);
                waitFor(() -> GameCanvas.state == 0 || !(current() instanceof GameCanvas));
            }
            else
            {
                key(-5);
            }
        }
        final GameCanvas c = GameCanvas.instance;
        assertTrue(current() == c && GameCanvas.state == 0);
        // Leaves the title if it shows; the menu takes no action on key 0.
        key(Canvas.KEY_NUM0);
        // The selection is zero-based, so level n is n - 1; key -4 moves it one cell on.
        while (c.menuScreen.getSelection() != n - 1)
        {
            key(-4);
        }
        return c;
    }

    /**
     * Enter on level n in the menu, as a player picks it; returns once that level plays with no
     * overlay.
     */
    static GameCanvas startLevel(final int n) throws InterruptedException
    {
        final GameCanvas c = openMenu(n);
        key(-5);
        assertTrue(waitFor(() -> GameCanvas.state == 1 && !c.gameEnded && !c.timesUp && c.lifeOverFlag == 0));
        return c;
    }
}
