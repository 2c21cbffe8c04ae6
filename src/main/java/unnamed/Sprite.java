package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * A figure on the tile map, at a screen position, drawn through a MIDP game sprite. A movable
 * sprite walks along its floor, step pixels every speed paints, and turns back where the floor
 * ends, at a brick or at the map's outer columns.
 */
public class Sprite
{
    /**
     * Package-private so that the timer task can shift positions when the view scrolls.
     */
    int x, y;
    private final int row, col;
    /**
     * Defaults: a walk step of one pixel every paint, and the next frame every second paint.
     */
    protected int speed = 1, step = 1, animationSpeed = 2;
    private int widthTiles = 1, heightTiles = 1, cols, rows, screenWidth, screenHeight;
    /**
     * direction starts at -1, so a movable sprite first walks left.
     */
    private int moveTick, frameTick, direction = -1;
    private boolean movable;
    protected TiledLayer layer;
    protected Image[] frames;
    protected int frame;
    private javax.microedition.lcdui.game.Sprite body;

    public Sprite(final int x, final int y, final int row, final int col)
    {
        this.x = x;
        this.y = y;
        this.row = row;
        this.col = col;
    }

    public final void setSpeed(final int speed)
    {
        this.speed = speed;
    }

    public final void setStep(final int step)
    {
        this.step = step;
    }

    public final void setWidthTiles(final int widthTiles)
    {
        this.widthTiles = widthTiles;
    }

    public final void setHeightTiles(final int heightTiles)
    {
        this.heightTiles = heightTiles;
    }

    public final int getWidthTiles()
    {
        return widthTiles;
    }

    public final int getHeightTiles()
    {
        return heightTiles;
    }

    public final void setLayer(final TiledLayer layer)
    {
        this.layer = layer;
    }

    public final void setCols(final int cols)
    {
        this.cols = cols;
    }

    public final void setRows(final int rows)
    {
        this.rows = rows;
    }

    public final void setScreenSize(final int width, final int height)
    {
        screenWidth = width;
        screenHeight = height;
    }

    public final void setMovable(final boolean movable)
    {
        this.movable = movable;
    }

    /**
     * A sprite that is not alive is neither drawn nor collides.
     */
    public final void setAlive(final boolean alive)
    {
        if (body != null)
        {
            body.setVisible(alive);
        }
    }

    /**
     * The image holds framesAcross by framesDown frames of equal size. Each frame is cut out as an
     * image of its own and the game sprite shows one at a time: MicroEmulator's pixel-level
     * collidesWith fails on any frame of a sheet but the first.
     */
    public final void setImage(final Image image, final int framesAcross, final int framesDown)
    {
        final int width = image.getWidth() / framesAcross, height = image.getHeight() / framesDown;
        frames = new Image[framesAcross * framesDown];
        for (int i = 0; i < frames.length; i++)
        {
            frames[i] = Image.createImage(image, i % framesAcross * width, i / framesAcross * height, width, height, 0);
        }
        frame = 0;
        // A new game sprite is made for the new frames. It carries over whether the old one was
        // visible.
        final boolean visible = body == null || body.isVisible();
        body = new javax.microedition.lcdui.game.Sprite(frames[0]);
        body.setVisible(visible);
        body.setPosition(x, y);
    }

    public final javax.microedition.lcdui.game.Sprite getSprite()
    {
        // Syncs the game sprite to x and y before handing it out, since both change without it.
        if (body != null)
        {
            body.setPosition(x, y);
        }
        return body;
    }

    public final int getX()
    {
        return x;
    }

    public final int getY()
    {
        return y;
    }

    public final int getHeight()
    {
        // Before an image is set, the height comes from the tile count, and this needs a layer.
        return body != null ? body.getHeight() : heightTiles * layer.getCellHeight();
    }

    /**
     * The map column of the sprite's top-left corner.
     */
    public final int getCol()
    {
        // With no layer yet, the column given at construction is returned.
        return layer == null ? col : floorDiv(x - layer.getX(), layer.getCellWidth());
    }

    /**
     * The map row of the sprite's top-left corner.
     */
    public final int getRow()
    {
        return layer == null ? row : floorDiv(y - layer.getY(), layer.getCellHeight());
    }

    /**
     * The tile at a map cell; cells outside the map are empty.
     */
    protected final int cellType(final int cellRow, final int cellCol)
    {
        // Cells outside the map read as 0, so the map's edge counts as no floor.
        // TiledLayer.getCell would throw for them.
        if (cellRow < 0 || cellCol < 0 || cellRow >= rows || cellCol >= cols)
        {
            return 0;
        }
        // TiledLayer takes the column first, then the row.
        return layer.getCell(cellCol, cellRow);
    }

    private int cellAt(final int pixelX, final int pixelY)
    {
        return cellType(floorDiv(pixelY - layer.getY(), layer.getCellHeight()), floorDiv(pixelX - layer.getX(), layer.getCellWidth()));
    }

    protected static int floorDiv(final int value, final int divisor)
    {
        // Rounds toward negative infinity: floorDiv(-1, 16) is -1, where -1 / 16 is 0. divisor
        // must be positive.
        return value >= 0 ? value / divisor : (value - divisor + 1) / divisor;
    }

    public void paint(final Graphics graphics)
    {
        draw(graphics);
    }

    /**
     * Walks a movable sprite, then draws the current frame, going on to the next frame every
     * animationSpeed paints.
     */
    public final void draw(final Graphics graphics)
    {
        // speed counts paints per walk step. Speed 3 walks every third paint.
        if (movable && layer != null && ++moveTick >= speed)
        {
            moveTick = 0;
            walk();
        }
        if (body == null)
        {
            return;
        }
        body.setPosition(x, y);
        // With animationSpeed 2, each frame shows for two paints.
        if (frames.length > 1 && ++frameTick >= animationSpeed)
        {
            frameTick = 0;
            frame = (frame + 1) % frames.length;
            body.setImage(frames[frame], frames[frame].getWidth(), frames[frame].getHeight());
        }
        // Drawn only when it overlaps the view's height and starts left of its right edge. A
        // screen size of 0 skips that bound.
        if (y + body.getHeight() > 0 && (screenHeight == 0 || y < screenHeight) && (screenWidth == 0 || x < screenWidth))
        {
            body.paint(graphics);
        }
    }

    private void walk()
    {
        final int width = widthTiles * layer.getCellWidth();
        final int height = heightTiles * layer.getCellHeight();
        final int nextX = x + direction * step;
        // The lead is the pixel column facing the way of travel: the rightmost one when going
        // right.
        final int lead = direction > 0 ? nextX + width - 1 : nextX;
        // Columns 0 and cols - 1 are the map's outer columns. The sprite turns before its lead
        // enters them.
        final boolean outside = lead < layer.getX() + layer.getCellWidth() || lead >= layer.getX() + (cols - 1) * layer.getCellWidth();
        // Turns at a gap under the lead (the cell at y + height, below its feet), or at a brick at
        // head or foot height.
        if (outside || cellAt(lead, y + height) == 0 || cellAt(lead, y) == 1 || cellAt(lead, y + height - 1) == 1)
        {
            // A turn uses up the whole walk step. The sprite moves again on its next step.
            direction = -direction;
        }
        else
        {
            x = nextX;
        }
    }
}
