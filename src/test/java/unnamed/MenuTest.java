/*
 * Drives the level menu through the emulator: the unlocked count kept in the record store, key
 * navigation that passes a locked level without starting it, and drag and touch selection.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.sensiblemobiles.template.RecordStorage;

public class MenuTest
{
    @Test
    public void theUnlockedCountIsSavedUnderLevelunAndNothingStoredMeansOne() throws Exception
    {
        Host.start();
        // An empty stored string counts as nothing saved, so getUnlockedLevel falls back to 1.
        RecordStorage.save("levelun", "");
        assertEquals(1, MenuScreen.getUnlockedLevel());

        MenuScreen.setUnlockedLevel(4);
        // The count is stored as its decimal text.
        assertEquals("4", RecordStorage.load("levelun"));
        assertEquals(4, MenuScreen.getUnlockedLevel());
    }

    @Test
    public void aLockedLevelDoesNotStartAnUnlockedOneStartsWithItsNumber() throws Exception
    {
        Host.start();
        MenuScreen.setUnlockedLevel(3);
        final GameCanvas c = Host.openMenu(1);
        // Three -4 keys move the selection from 0 to 3, level 4, beyond the three unlocked.
        Host.key(-4);
        Host.key(-4);
        Host.key(-4);
        assertEquals(3, c.menuScreen.getSelection());
        Host.key(-5);
        // State stays 0, the menu, so the locked level did not start.
        assertEquals(0, GameCanvas.state);

        // -3 steps back to selection 2, level 3, the highest unlocked, which starts with its
        // number.
        Host.key(-3);
        Host.key(-5);
        assertEquals(1, GameCanvas.state);
        assertEquals(3, c.level);
    }

    @Test
    public void aTouchOnAnUnlockedLevelStartsItAndADragMovesARow() throws Exception
    {
        Host.start();
        MenuScreen.setUnlockedLevel(2);
        final GameCanvas c = Host.openMenu(1);
        // A downward drag of 20 pixels moves the selection one row, from 0 to 2, as each row holds
        // two levels.
        Host.display().pointerDragged(80, 100);
        Host.sync();
        Host.display().pointerDragged(80, 120);
        Host.sync();
        assertEquals(2, c.menuScreen.getSelection());

        // level 2 is the right cell of the first row: x from 2 to 3 cells, y from startY
        final int cell = c.getWidth() * 20 / 100;
        // On a 240 by 320 screen, for example, cell is 48 and startY is 48 + 24 = 72, so the touch
        // lands at (168, 96).
        final int startY = c.getHeight() * 15 / 100 + c.getWidth() * 10 / 100;
        Host.touch(cell * 3 + cell / 2, startY + cell / 2);
        assertEquals(1, GameCanvas.state);
        assertEquals(2, c.level);
    }
}
