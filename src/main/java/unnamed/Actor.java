package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * A sprite moved by keys. Each raw step goes step pixels across or a stepCount-th of a tile up
 * or down, and tells the listener of the cells it enters. A brick (1) stops a step across or up;
 * any tile stops a step down. Up starts a jump of JUMP_TILES tiles, then the actor falls until it
 * lands.
 */
public class Actor extends Sprite
{
    /**
     * A jump rises JUMP_TILES * stepCount steps in paint. With stepCount 2, that is 10 half-tile
     * steps.
     */
    private static final int JUMP_TILES = 5;

    public boolean jumping;
    public int moveCounter;
    Image image;
    private final GameEventListener listener;
    private boolean airborne, blocked, moving;
    /**
     * stepCount starts at 1 so that dy can divide before setStepCount is called. A stepCount of 0
     * would throw.
     */
    private int status, tileHeight = 1, stepCount = 1, rise;

    public Actor(final int x, final int y, final int row, final int col, final GameEventListener listener)
    {
        super(x, y, row, col);
        this.listener = listener;
    }

    public final void setTileHeight(final int tileHeight)
    {
        this.tileHeight = tileHeight;
    }

    public final void setStepCount(final int stepCount)
    {
        this.stepCount = stepCount;
    }

    public final void setMoving(final boolean moving)
    {
        this.moving = moving;
    }

    public final void setAnimationSpeed(final int animationSpeed)
    {
        this.animationSpeed = animationSpeed;
    }

    public final boolean isAirborne()
    {
        return airborne;
    }

    public final void setAirborne(final boolean airborne)
    {
        this.airborne = airborne;
    }

    /**
     * True from stop() until the next move key.
     */
    public final boolean isBlocked()
    {
        return blocked;
    }

    /**
     * 1 when the last raw step was stopped by a tile, else 0.
     */
    public final int getStatus()
    {
        return status;
    }

    public final TiledLayer getLayer()
    {
        return layer;
    }

    public final TiledLayer getMap()
    {
        return layer;
    }

    public final Image getFrameImage()
    {
        return frames[frame];
    }

    public final void setAnimation(final Image image, final int framesAcross, final int framesDown)
    {
        setImage(image, framesAcross, framesDown);
    }

    /**
     * The tile under the actor's top-left corner, read from the layer.
     */
    public final int getCellType()
    {
        return cellType(getRow(), getCol());
    }

    public final void stop()
    {
        moving = false;
        jumping = false;
        airborne = false;
        blocked = true;
    }

    /**
     * Up jumps when standing; up, left and right go on to performAction.
     */
    public final void handleKey(final int key)
    {
        // Down and all other keys are ignored here and leave blocked as it is.
        if (key != -1 && key != -3 && key != -4)
        {
            return;
        }
        blocked = false;
        if (key == -1)
        {
            // No second jump in the air: up then does nothing.
            if (airborne)
            {
                return;
            }
            airborne = true;
            jumping = true;
            rise = 0;
        }
        // Up takes one rising step here at once. paint counts only the rising steps it takes
        // itself.
        performAction(key);
    }

    /**
     * One raw step in dir: -1 up, -2 down, -3 left, -4 right. A step across waits for moving and
     * is taken every speed-th call.
     */
    protected void performAction(final int dir)
    {
        if (dir == -3 || dir == -4)
        {
            // With speed 3, a step across is taken on the 1st, 4th and 7th call while the key
            // repeats. With speed 1 or less, every call steps.
            if (!moving || speed > 1 && moveCounter++ % speed != 0)
            {
                return;
            }
        }
        step(dir);
    }

    private boolean step(final int dir)
    {
        final Vector hits = getHits(dir);
        boolean stopped = false;
        // Every entered cell is checked, and one blocking cell stops the whole step.
        for (int i = 0; i < hits.size(); i++)
        {
            final int type = ((CellEvent) hits.elementAt(i)).getType();
            if (dir == -2 ? type != 0 : type == 1)
            {
                stopped = true;
            }
        }
        // The listener hears of up and down steps even when they are stopped. That is how a brick
        // hit from below is reported. Steps across report nothing.
        if (dir == -1 || dir == -2)
        {
            listener.applyHits(hits);
        }
        // Reflects the last step taken, including the steps paint takes.
        status = stopped ? 1 : 0;
        if (!stopped)
        {
            x += dx(dir);
            y += dy(dir);
        }
        return !stopped;
    }

    private int dx(final int dir)
    {
        return dir == -3 ? -step : dir == -4 ? step : 0;
    }

    private int dy(final int dir)
    {
        // Integer division: tileHeight 20 with stepCount 3 gives 6, so three steps move 18 pixels,
        // not a whole tile.
        final int vertical = tileHeight / stepCount;
        return dir == -1 ? -vertical : dir == -2 ? vertical : 0;
    }

    /**
     * The cells that a step in dir enters: those under the moved body and not under it now.
     */
    public final Vector getHits(final int dir)
    {
        final int cellWidth = layer.getCellWidth(), cellHeight = layer.getCellHeight();
        final int left = x - layer.getX(), top = y - layer.getY();
        final int width = getWidthTiles() * cellWidth, height = getHeightTiles() * cellHeight;
        // floorDiv keeps cells left of or above the layer negative. Plain division would put pixel
        // -1 in column 0.
        final int firstCol = floorDiv(left, cellWidth), lastCol = floorDiv(left + width - 1, cellWidth);
        final int firstRow = floorDiv(top, cellHeight), lastRow = floorDiv(top + height - 1, cellHeight);
        final int newLeft = left + dx(dir), newTop = top + dy(dir);
        final Vector hits = new Vector();
        for (int r = floorDiv(newTop, cellHeight); r <= floorDiv(newTop + height - 1, cellHeight); r++)
        {
            for (int c = floorDiv(newLeft, cellWidth); c <= floorDiv(newLeft + width - 1, cellWidth); c++)
            {
                // Cells the body already covers are left out, so overlapping a tile does not count
                // as entering it again.
                if (r < firstRow || r > lastRow || c < firstCol || c > lastCol)
                {
                    hits.addElement(new CellEvent(cellType(r, c), r, c));
                }
            }
        }
        return hits;
    }

    /**
     * Rises while jumping, else falls until a tile holds the actor, then draws it.
     */
    public void paint(final Graphics graphics)
    {
        if (airborne)
        {
            // A stopped rising step ends the rise at once, and the fall starts in the same paint.
            if (jumping && rise < JUMP_TILES * stepCount && step(-1))
            {
                rise++;
            }
            else
            {
                jumping = false;
                // The actor stays airborne while steps down succeed. A stopped fall step is the
                // landing.
                if (!step(-2))
                {
                    airborne = false;
                }
            }
        }
        // The move comes before drawing, one step per paint, so jump and fall speed follow the
        // paint rate.
        super.paint(graphics);
    }
}
