/*
 * Starts the MIDlet and checks that its first screen is the main canvas and that key -5 opens the
 * game canvas in state 0, where the title shows.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.sensiblemobiles.template.MainCanvas;

public class GameStartTest
{
    @Test
    public void startsOnTheMainCanvasAndAKeyOpensTheGameTitle() throws Exception
    {
        Host.start();
        assertTrue(Host.current() instanceof MainCanvas);

        Host.key(-5);
        assertTrue(Host.current() instanceof GameCanvas);
        assertEquals(0, GameCanvas.state);
    }
}
