package unnamed;

import java.util.TimerTask;

/**
 * The game's clock, run every 100 ms: counts the time limit in play, scrolls the view and the
 * sprites on it, ends the overlays, the level-up screen and the shield after a while, then
 * repaints.
 */
public final class GameTimerTask extends TimerTask
{
    /** Ticks that an overlay or the level-up screen shows. */
    private static final int MOMENT = 20;
    /** Ticks that a shield lasts. */
    private static final int SHIELD = 50;

    private final GameCanvas canvas;
    private int shieldTicks;

    public GameTimerTask(final GameCanvas canvas)
    {
        this.canvas = canvas;
    }

    public final void run()
    {
        final GameCanvas c = canvas;
        final boolean play = GameCanvas.state == c.statePlay;
        // The time limit counts only while play shows and the view is still. Scrolling or a hidden
        // screen pauses it.
        if (play && !c.scrolling && c.isShown())
        {
            c.frameTimer++;
        }
        // Scrolling runs in every state, so a scroll that has begun goes on even if the state
        // changes.
        if (c.scrolling && c.player != null)
        {
            scroll(c);
        }
        if (GameCanvas.state == c.stateLevelUp || play && (c.lifeOverFlag != 0 || c.timesUp || c.gameEnded))
        {
            // 20 ticks at 100 ms each: an overlay shows for about two seconds.
            if (++c.tick >= MOMENT)
            {
                c.tick = 0;
                // All three flags clear together, so overlays raised in the same moment end at
                // once.
                c.lifeOverFlag = 0;
                c.timesUp = false;
                c.gameEnded = false;
                if (GameCanvas.state == c.stateLevelUp)
                {
                    GameCanvas.state = c.statePlay;
                    // Level-up returns to play with the time limit back at zero.
                    c.frameTimer = 0;
                }
            }
        }
        else
        {
            // The count restarts whenever no overlay shows, so each overlay gets a full MOMENT.
            c.tick = 0;
        }
        // A shield lasts 50 ticks, about five seconds. If blocked is cleared elsewhere, the count
        // resets on the next tick.
        if (c.blocked && ++shieldTicks >= SHIELD)
        {
            c.blocked = false;
        }
        if (!c.blocked)
        {
            shieldTicks = 0;
        }
        c.repaint();
        // serviceRepaints waits for the paint, so each tick's changes are drawn before the next
        // run.
        c.serviceRepaints();
    }

    private static void scroll(final GameCanvas c)
    {
        final int move = GameCanvas.scroller.scroll(c.player.getY() + c.player.getHeight());
        if (move == 0)
        {
            c.scrolling = false;
            return;
        }
        c.player.y += move;
        c.flag.y += move;
        for (int i = 0; i < c.maxSprites; i++)
        {
            if (c.enemies[i] != null)
            {
                c.enemies[i].y += move;
            }
            if (c.monkeys[i] != null)
            {
                c.monkeys[i].y += move;
            }
        }
    }
}
