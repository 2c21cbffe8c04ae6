/*
 * Plays level 1 in the emulator and checks movement and scrolling: a held key or a held touch on
 * the left arrow runs the player until release, a jump breaks the brick above and scores, and
 * landing on a higher floor scrolls the view. cellAbove reads the tile layer two rows above the
 * player's row, where the jump test watches its brick.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayTest
{
    private static int cellAbove(final GameCanvas c, final int col)
    {
        return GameCanvas.scroller.getLayer().getCell(col, c.player.getRow() - 2);
    }

    @Test
    public void aHeldRightKeyRunsAndItsReleaseStops() throws Exception
    {
        final GameCanvas c = Host.startLevel(1);
        final int x = c.player.getX();
        Host.press(-4);
        // Waiting for 12 pixels rather than any change shows the held key keeps the player moving.
        assertTrue(Host.waitFor(() -> c.player.getX() >= x + 12));
        Host.release(-4);
        final int stopped = c.player.getX();
        // With no key held the x must not change for 400 ms, so the release stopped the run.
        Thread.sleep(400);
        assertEquals(stopped, c.player.getX());
        // The running frame is two tiles wide.
        assertEquals(2 * GameCanvas.scroller.getTileWidth(), c.player.getFrameImage().getWidth());
    }

    @Test
    public void aTouchOnTheLeftArrowRunsAndReleasingStops() throws Exception
    {
        final GameCanvas c = Host.startLevel(1);
        final int x = c.player.getX();
        final int arrow = c.getWidth() * 18 / 100;
        // The touch lands one and a half arrow widths left of centre, 5 pixels above the bottom
        // edge; on a 240-wide screen arrow is 43 and x is 120 - 43 - 21 = 56.
        Host.display().pointerPressed(c.getWidth() / 2 - arrow - arrow / 2, c.getHeight() - 5);
        assertTrue(Host.waitFor(() -> c.player.getX() <= x - 12));
        // sync waits until the release is handled before the stopping x is read.
        Host.display().pointerReleased(c.getWidth() / 2 - arrow - arrow / 2, c.getHeight() - 5);
        Host.sync();
        final int stopped = c.player.getX();
        Thread.sleep(400);
        assertEquals(stopped, c.player.getX());
    }

    @Test
    public void aJumpUnderABrickBreaksItScoresAndLandsBack() throws Exception
    {
        // level 1 starts in column 10 under a brick, with the first floor's gap from column 11
        final GameCanvas c = Host.startLevel(1);
        final int y = c.player.getY();
        // 1 is the brick the jump removes and 0 the empty cell it leaves.
        assertEquals(1, cellAbove(c, 10));
        assertEquals(0, c.score);
        Host.key(-1);
        assertTrue(Host.waitFor(() -> c.score == 100));
        assertEquals(0, cellAbove(c, 10));
        // Landing back at the starting y shows the jump ended on the same floor.
        assertTrue(Host.waitFor(() -> !c.player.isAirborne() && c.player.getY() == y));
    }

    @Test
    public void aLandingOnTheFloorAboveScrollsTheViewUntilThePlayerStandsLow() throws Exception
    {
        final GameCanvas c = Host.startLevel(1);
        final int originY = GameCanvas.scroller.getOriginY();
        final Enemy enemy = c.enemies[0];
        final int enemyRow = enemy.getRow();
        // in the air over the second floor's bricks (map row 71), right of its gap
        c.player.x = GameCanvas.scroller.getOriginX() + 17 * GameCanvas.scroller.getTileWidth();
        c.player.y = originY + 67 * GameCanvas.scroller.getTileHeight();
        c.player.setAirborne(true);
        assertTrue(Host.waitFor(() -> c.scrolling));
        assertTrue(Host.waitFor(() -> !c.scrolling));
        assertTrue(GameCanvas.scroller.getOriginY() > originY);
        // After the scroll the player's feet sit at three quarters of the view height, standing in
        // row 69, two above the bricks.
        assertEquals(c.getHeight() * 3 / 4, c.player.getY() + c.player.getHeight());
        assertEquals(69, c.player.getRow());
        // The enemy keeps its map row, so the scroll changes only screen positions.
        assertEquals(enemyRow, enemy.getRow());
    }
}
