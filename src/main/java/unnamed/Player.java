/*
 * A player Actor that switches between running and jumping sprite strips and keeps itself
 * grounded. Its performAction override sets speed from the scroller, remembers the facing
 * direction and loads a new strip. paint runs the base paint, checks the cells below through
 * getHits(-2) to start or stop a fall, and repeats the run action while state and the scroller's
 * view limit allow. Calls made from paint go to the base performAction, so they move the actor
 * without reloading images.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Player extends Actor implements GameEventListener
{    
    Image sprite;
    /**
     * 1 after a left run started past the view limit, 2 after a right run started before the right
     * limit; paint keeps that run going while its limit holds.
     */
    int state;
    /**
     * Last action other than a jump, used to choose which way the jump image faces.
     */
    private int lastAction;
    
    public Player(final int x, final int y, final int row, final int col, final GameEventListener gameEventListener, final int screenWidth, final int screenHeight)
    {
        super(x, y, row, col, gameEventListener);
    }
    
    public final void paint(final Graphics graphics)
    {
        super.paint(graphics);
        // Ground is checked only when the player is neither airborne nor blocked.
        if (!this.isAirborne() && !this.isBlocked())
        {
            final Vector hits = this.getHits(-2);
            boolean allEmpty = true;
            boolean standing = false;
            if (hits != null)
            {
                for (int i = 0; i < hits.size(); ++i)
                {
                    final CellEvent cellEvent = (CellEvent)hits.elementAt(i);
                    if (cellEvent.getType() != 0)
                    {
                        allEmpty = false;
                        standing = true;
                    }
                    // When getStatus() is 1, every hit clears the airborne flag.
                    if (this.getStatus() == 1)
                    {
                        this.setAirborne(false);
                    }
                }
                // nothing solid below: start falling
                if (allEmpty && hits.size() > 0)
                {
                    this.setAirborne(true);
                    super.performAction(-2);
                }
                if (standing)
                {
                    this.setAirborne(false);
                }
            }
        }
        if (this.state == 1)
        {
            // Keeps running left while x is right of the view limit.
            if (this.getX() > GameCanvas.scroller.getViewLimit())
            {
                super.performAction(-3);
            }
        }
        else if (this.state == 2 && this.getX() < this.getMap().getCellWidth() * 20 + GameCanvas.scroller.getViewLimit() - this.getFrameImage().getWidth())
        {
            // The right limit is 20 cells past the view limit minus one frame width, so the
            // sprite's right edge stays inside it.
            super.performAction(-4);
        }
    }
    
    protected final void performAction(final int action)
    {
        // Every action, a jump included, resets speed to a third of the scroll offset.
        this.setSpeed(GameCanvas.scroller.getScrollX() / 3);
        if (action != -1)
        {
            this.lastAction = action;
        }
        if (action == -3)
        {
            if (this.getX() > GameCanvas.scroller.getViewLimit())
            {
                this.state = 1;
            }
            try
            {
                this.sprite = Image.createImage("/res/game/runLeft.png");
                // Shift binds looser than multiplication, so the width is widthTiles * cellWidth * 4,
                // one sprite width per frame of the 4-frame strip.
                this.sprite = ImageScaler.scale(this.sprite, this.getWidthTiles() * this.getMap().getCellWidth() << 2, this.getHeightTiles() * this.getMap().getCellHeight());
                // The run strip is cut into 4 frames in one row.
                this.setAnimation(this.sprite, 4, 1);
                this.setMoving(true);
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
            }
            return;
        }
        if (action == -4)
        {
            if (this.getX() < this.getMap().getCellWidth() * 20 + GameCanvas.scroller.getViewLimit() - this.getFrameImage().getWidth())
            {
                this.state = 2;
            }
            try
            {
                this.sprite = Image.createImage("/res/game/runRight.png");
                this.sprite = ImageScaler.scale(this.sprite, this.getWidthTiles() * this.getMap().getCellWidth() << 2, this.getHeightTiles() * this.getMap().getCellHeight());
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
            }
            this.setAnimation(this.sprite, 4, 1);
            this.setMoving(true);
            return;
        }
        // A jump stops horizontal movement and shows one frame facing the last run direction; with
        // no earlier run, only speed and movement change.
        if (action == -1)
        {
            this.setAnimationSpeed(7);
            this.setMoving(false);
            if (this.lastAction == -3)
            {
                try
                {
                    this.sprite = Image.createImage("/res/game/jumpLeft.png");
                    this.sprite = ImageScaler.scale(this.sprite, this.getWidthTiles() * this.getMap().getCellWidth(), this.getHeightTiles() * this.getMap().getCellHeight());
                    this.setAnimation(this.sprite, 1, 1);
                }
                catch (IOException ex)
                {
                    ex.printStackTrace();
                }
                return;
            }
            if (this.lastAction == -4)
            {
                try
                {
                    this.sprite = Image.createImage("/res/game/jumpRight.png");
                    this.sprite = ImageScaler.scale(this.sprite, this.getWidthTiles() * this.getMap().getCellWidth(), this.getHeightTiles() * this.getMap().getCellHeight());
                    this.setAnimation(this.sprite, 1, 1);
                }
                catch (IOException ex)
                {
                    ex.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Hit reports are ignored here; ground contact is polled in paint.
     */
    public final void applyHits(final Vector vector)
    {
    }
}
