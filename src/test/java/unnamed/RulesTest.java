/*
 * Checks the play rules by moving sprites and tiles directly and waiting on game state: lives lost
 * to enemies, falls and the last life, the time limit, the extra-life, shield and power tiles, the
 * flag's level-up with its unlock record, completing the last level and the back key. touch keeps
 * placing a sprite onto the player until a life goes, and standOn drops the player onto a chosen
 * floor so the landing scrolls the view.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.sensiblemobiles.template.MainCanvas;
import com.sensiblemobiles.template.RecordStorage;

public class RulesTest
{
    /** Puts the sprite on the player and waits until the player has no life left of the given count. */
    private static void touch(final GameCanvas c, final Sprite sprite, final int lives) throws Exception
    {
        // The sprite is placed again on every poll, as it may move between polls; the wait also
        // ends once state leaves statePlay.
        assertTrue(Host.waitFor(() -> {
            sprite.x = c.player.getX();
            sprite.y = c.player.getY();
            return c.lives != lives || GameCanvas.state != c.statePlay;
        }));
    }

    private static void reachFlag(final GameCanvas c)
    {
        // Moves the flag sprite onto the player, so the flag is reached without walking there.
        c.flag.x = c.player.getX();
        c.flag.y = c.player.getY();
    }

    private static int cell(final int col, final int row)
    {
        return GameCanvas.scroller.getLayer().getCell(col, row);
    }

    /** Drops the player onto the bricks of map row floor, column 17, and waits for the scroll. */
    private static void standOn(final GameCanvas c, final int floor) throws Exception
    {
        c.player.x = GameCanvas.scroller.getOriginX() + 17 * GameCanvas.scroller.getTileWidth();
        // Starting at map row floor - 4, the player falls onto the bricks of row floor and then
        // stands in row floor - 2, which the wait below checks.
        c.player.y = GameCanvas.scroller.getOriginY() + (floor - 4) * GameCanvas.scroller.getTileHeight();
        c.player.setAirborne(true);
        assertTrue(Host.waitFor(() -> c.scrolling));
        assertTrue(Host.waitFor(() -> !c.scrolling && c.player.getRow() == floor - 2));
    }

    @Test
    public void anEnemyCostsALifeReloadsTheLevelAndALaterTouchCostsAnother() throws Exception
    {
        final GameCanvas c = Host.startLevel(1);
        Host.key(-1);
        // The jump removes the brick at column 10, row 75; its return after the lost life, with
        // the score back to 0, shows the level was reloaded.
        assertTrue(Host.waitFor(() -> cell(10, 75) == 0 && !c.player.isAirborne()));

        touch(c, c.enemies[0], 3);
        assertEquals(2, c.lives);
        // lifeOverFlag 1 marks the pause after a lost life while state stays play.
        assertTrue(Host.waitFor(() -> GameCanvas.state == c.statePlay && c.lifeOverFlag == 1));
        assertEquals(1, cell(10, 75));
        assertEquals(0, c.score);
        assertTrue(Host.waitFor(() -> c.lifeOverFlag == 0 && !c.gameEnded));

        // Once the flag is back to 0, a monkey costs a life as well.
        touch(c, c.monkeys[0], 2);
        assertEquals(1, c.lives);
    }

    @Test
    public void aFallBelowTheViewCostsALife() throws Exception
    {
        final GameCanvas c = Host.startLevel(1);
        c.lives = 3;
        // y at the view's height puts the player below the bottom edge; after the lost life the
        // player is back inside the view.
        c.player.y = c.getHeight();
        assertTrue(Host.waitFor(() -> c.lives == 2 && GameCanvas.state == c.statePlay));
        assertTrue(c.player.getY() < c.getHeight());
    }

    @Test
    public void theTimeLimitShowsTimesUpThenPlayGoesOn() throws Exception
    {
        final GameCanvas c = Host.startLevel(1);
        final int lives = c.lives;
        // frameTimer at 595 brings the time limit within the wait; afterwards it is below 100 and
        // lives are unchanged, so time running out takes no life.
        c.frameTimer = 595;
        assertTrue(Host.waitFor(() -> c.timesUp && GameCanvas.state == c.statePlay));
        assertTrue(Host.waitFor(() -> !c.timesUp && c.lifeOverFlag == 0));
        assertEquals(c.statePlay, GameCanvas.state);
        assertEquals(lives, c.lives);
        assertTrue(c.frameTimer < 100);
    }

    @Test
    public void aShieldKeepsEnemiesOffForAWhileAndALifeCountsOnce() throws Exception
    {
        final GameCanvas c = Host.startLevel(1);
        c.lives = 3;
        final int col = c.player.getCol(), row = c.player.getRow();
        // Tile 3 under the player adds a life, 3 to 4, and is removed from the map.
        GameCanvas.scroller.setCell(col, row, 3);
        assertTrue(Host.waitFor(() -> c.lives == 4));
        assertEquals(0, cell(col, row));

        // Tile 2 sets blocked and is removed as well.
        GameCanvas.scroller.setCell(col, row, 2);
        assertTrue(Host.waitFor(() -> c.blocked));
        assertEquals(0, cell(col, row));
        final Enemy enemy = c.enemies[0];
        enemy.x = c.player.getX();
        enemy.y = c.player.getY();
        // While blocked, an enemy on the player costs nothing for half a second; touch then waits
        // until the shield ends and the life goes.
        Thread.sleep(500);
        assertEquals(4, c.lives);
        touch(c, enemy, 4);
        assertEquals(3, c.lives);
        assertTrue(!c.blocked);
    }

    @Test
    public void thePowerLetsKey5ClearTheEnemiesOnThePlayersRow() throws Exception
    {
        // level 1: enemies[0] walks the floor of map row 59, enemies[1] that of row 71
        final GameCanvas c = Host.startLevel(1);
        // Standing over row 59's bricks puts the player on enemies[0]'s floor.
        standOn(c, 59);
        final int score = c.score;
        // Without the power tile key 5 clears nothing.
        Host.key(GameCanvas.KEY_NUM5);
        assertNotNull(c.enemies[0]);

        // Tile 4 gives the power and is cleared once picked up.
        GameCanvas.scroller.setCell(c.player.getCol(), c.player.getRow(), 4);
        assertTrue(Host.waitFor(() -> cell(c.player.getCol(), c.player.getRow()) == 0));
        Host.key(GameCanvas.KEY_NUM5);
        // Key 5 now removes enemies[0] on the player's floor, keeps enemies[1] on row 71 and
        // scores 100.
        assertNull(c.enemies[0]);
        assertNotNull(c.enemies[1]);
        assertEquals(score + 100, c.score);
    }

    @Test
    public void theLastLifeLostShowsGameOverWhoseMiddleChoiceLeaves() throws Exception
    {
        final GameCanvas c = Host.startLevel(1);
        c.lives = 1;
        touch(c, c.enemies[0], 1);
        // Losing the last life opens state 2 and resets lives to 3.
        assertTrue(Host.waitFor(() -> GameCanvas.state == 2));
        assertEquals(3, c.lives);
        // At most three rounds of -2 then -5, stopping once state leaves 2; by the test's name the
        // middle choice is the one that leaves to the main canvas.
        for (int i = 0; i < 3 && GameCanvas.state == 2; i++)
        {
            Host.key(-2);
            Host.key(-5);
        }
        assertTrue(Host.current() instanceof MainCanvas);
        // Leaving also puts the game canvas back in state 0 for the next start.
        assertEquals(0, GameCanvas.state);
    }

    @Test
    public void theFlagLevelsUpAndClearingTheHighestUnlockedLevelUnlocksTheNext() throws Exception
    {
        Host.start();
        // With only level 1 unlocked, clearing it stores 2 under levelun.
        MenuScreen.setUnlockedLevel(1);
        final GameCanvas c = Host.startLevel(1);
        reachFlag(c);
        assertTrue(Host.waitFor(() -> GameCanvas.state == c.stateLevelUp));
        assertEquals(2, c.level);
        assertEquals("2", RecordStorage.load("levelun"));
        assertTrue(Host.waitFor(() -> GameCanvas.state == c.statePlay));

        // With 3 unlocked, clearing level 1 still goes to level 2 but leaves the count at 3, as
        // level 1 was not the highest.
        MenuScreen.setUnlockedLevel(3);
        Host.startLevel(1);
        reachFlag(c);
        assertTrue(Host.waitFor(() -> GameCanvas.state == c.stateLevelUp));
        assertEquals(2, c.level);
        assertEquals(3, MenuScreen.getUnlockedLevel());
    }

    @Test
    public void pastTheLastLevelTheGameIsCompleteAndBackLeavesToTheMainCanvas() throws Exception
    {
        Host.start();
        // Level 15 is the last: its flag shows state 5, where -7 leaves to the main canvas and -5
        // there opens the same game canvas in state 0.
        MenuScreen.setUnlockedLevel(15);
        final GameCanvas c = Host.startLevel(15);
        reachFlag(c);
        assertTrue(Host.waitFor(() -> GameCanvas.state == 5));
        Host.key(-7);
        assertTrue(Host.current() instanceof MainCanvas);
        Host.key(-5);
        assertTrue(Host.current() == c);
        assertEquals(0, GameCanvas.state);
    }

    @Test
    public void backGoesFromPlayToTheMenuAndFromTheMenuToTheMainCanvas() throws Exception
    {
        final GameCanvas c = Host.startLevel(1);
        // -7 during play returns to the menu on the same canvas; a second -7 leaves to the main
        // canvas.
        Host.key(-7);
        assertTrue(Host.waitFor(() -> GameCanvas.state == 0));
        assertTrue(Host.current() == c);
        Host.key(-7);
        assertTrue(Host.current() instanceof MainCanvas);
    }
}
