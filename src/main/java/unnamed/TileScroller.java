package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * Shows the level map through a TiledLayer of square tiles, visibleCols tiles across the view.
 * The view starts on the map's bottom rows and scrolls up, getScrollX pixels a tick, to follow
 * the player after a landing.
 */
public final class TileScroller
{
    public static final int DEFAULT_MODE = 0;
    private static final int STEP_COUNT = 2;

    private final int viewWidth, viewHeight, cols, rows;
    private int tileWidth, tileHeight, originX, originY, mode;
    private boolean scrolling;
    private ScreenRenderer renderer;
    private TiledLayer layer;

    /**
     * A view of the map's size alone, with no tiles.
     */
    public TileScroller(final int cols, final int rows, final int viewWidth, final int viewHeight)
    {
        // Only the sizes are set. layer stays null, so reset, setMap and paint need the other
        // constructor.
        this.cols = cols;
        this.rows = rows;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
    }

    /**
     * tiles holds tileCount tiles side by side; it is scaled to the view's tile size.
     */
    public TileScroller(final int viewWidth, final int viewHeight, final int cols, final int rows, final int visibleCols,
            final ScreenRenderer renderer, final Image tiles, final int tileCount)
    {
        this(cols, rows, viewWidth, viewHeight);
        this.renderer = renderer;
        // Tiles are square and sized so that visibleCols fit across. A 240-wide view with 22
        // columns gives 10-pixel tiles, with 20 pixels to spare.
        tileWidth = viewWidth / visibleCols;
        tileHeight = tileWidth;
        // The strip is scaled to exactly tileCount tiles, so TiledLayer tile indexes 1 to
        // tileCount each map to one source tile.
        layer = new TiledLayer(cols, rows, ImageScaler.scale(tiles, tileWidth * tileCount, tileHeight), tileWidth, tileHeight);
        reset();
    }

    public final void setMode(final int mode)
    {
        this.mode = mode;
    }

    public final TiledLayer getLayer()
    {
        return layer;
    }

    /**
     * Fills the layer from the map; values are tile indexes, 0 empty.
     */
    public final void setMap(final int[][] map)
    {
        for (int row = 0; row < rows; row++)
        {
            for (int col = 0; col < cols; col++)
            {
                // map must be at least rows by cols.
                layer.setCell(col, row, map[row][col]);
            }
        }
    }

    /**
     * Changes the layer only, so setMap restores the cell.
     */
    public final void setCell(final int col, final int row, final int value)
    {
        layer.setCell(col, row, value);
    }

    public final void paint(final Graphics graphics)
    {
        // Any other mode draws no map.
        if (mode == DEFAULT_MODE)
        {
            layer.paint(graphics);
        }
    }

    /**
     * Back to the start view, with the map's bottom rows showing.
     */
    public final void reset()
    {
        scrolling = false;
        // Centres the map across. It goes negative when the map is wider than the view: 24 columns
        // of 10 in a 220 view gives -10.
        originX = (viewWidth - cols * tileWidth) / 2;
        // Aligns the map's bottom with the view's bottom. When the map is taller, the value is
        // negative and the top lies above the screen.
        originY = viewHeight - rows * tileHeight;
        layer.setPosition(originX, originY);
    }

    public final int getOriginX()
    {
        return originX;
    }

    public final int getOriginY()
    {
        return originY;
    }

    public final int getTileWidth()
    {
        return tileWidth;
    }

    public final int getTileHeight()
    {
        return tileHeight;
    }

    public final int getStepCount()
    {
        return STEP_COUNT;
    }

    /**
     * The left edge of the 20 columns inside the map's outer columns.
     */
    public final int getViewLimit()
    {
        return originX + tileWidth;
    }

    /**
     * Pixels the view scrolls a tick.
     */
    public final int getScrollX()
    {
        // Three eighths of a tile: 6 pixels a tick with 16-pixel tiles.
        return tileHeight * 3 / 8;
    }

    public final void setScrolling(final boolean scrolling)
    {
        this.scrolling = scrolling;
    }

    /**
     * One tick of a scroll: moves the map down the view until a sprite standing with its bottom
     * at bottom stands three quarters down the view, never past the map's top. Returns the pixels
     * moved, 0 when the scroll has ended.
     */
    public final int scroll(final int bottom)
    {
        // The smallest of three limits: the distance to the three-quarter line, the speed a tick,
        // and -originY, which is 0 once the map's top meets the view's top.
        final int move = Math.min(Math.min(viewHeight * 3 / 4 - bottom, getScrollX()), -originY);
        // A sprite already at or below the line, or a map already at its top, ends the scroll.
        if (!scrolling || move <= 0)
        {
            scrolling = false;
            return 0;
        }
        originY += move;
        // Only the layer moves here. The caller shifts the sprites by the returned amount.
        layer.setPosition(originX, originY);
        renderer.requestRepaint();
        return move;
    }
}
