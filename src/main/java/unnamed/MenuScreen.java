/*
 * Draws and drives a two-column level-selection grid, keeping the count of unlocked levels in
 * RecordStorage under one key. paint lays out itemCount cells from startY and records the selected
 * cell's y. handleKey moves the selection and shifts startY to scroll, judged by that recorded y,
 * so it reflects the last paint. Selecting an unlocked cell loads its level file through
 * LevelLoader and hands the grid to GameCanvas. Pointer taps and drags are turned into the same
 * key handling.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.sensiblemobiles.template.LevelLoader;
import com.sensiblemobiles.template.RecordStorage;

public final class MenuScreen 
{
	private int screenWidth, screenHeight,startY,selected = 0, itemCount, lastPointerY = 0, selectedY;

	private Image background, unlockedIcon, lockedIcon;

	private Font  font;

	/**
	 * Indexed by the selected cell, so cell i opens level i + 1.
	 */
	private String[] levelPaths = {"/res/level/level_1.txt","/res/level/level_2.txt","/res/level/level_3.txt",
            "/res/level/level_4.txt","/res/level/level_5.txt","/res/level/level_6.txt",
            "/res/level/level_7.txt","/res/level/level_8.txt","/res/level/level_9.txt",
            "/res/level/level_10.txt","/res/level/level_11.txt","/res/level/level_12.txt",
            "/res/level/level_13.txt","/res/level/level_14.txt","/res/level/level_15.txt"};

	private LevelLoader loader;
	private int mapWidth, mapHeight;

	int selectedLevel = 0;

	private int[][] levelData;
	private int cellSize;

	private static String STORE_KEY = "levelun";
	
	/**
	 * Stored as a decimal string.
	 */
	public static void setUnlockedLevel(int count) 
	{
		RecordStorage.save(STORE_KEY, ""+count);
	}
	
	/**
	 * An empty record means nothing is stored yet, which leaves only the first level unlocked.
	 */
	public static int getUnlockedLevel()
	{
        int count;
        String data = RecordStorage.load(STORE_KEY);
        if(data.length() > 0)
            count = Integer.parseInt(data);
        else
            count = 1;
        
        return count;
	}

	private int unlockedCount = 1;
	private int topMargin;

	public MenuScreen(int screenWidth, int screenHeight, int mapHeight, int mapWidth, int itemCount) 
    {
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		this.mapWidth = mapWidth;
		this.mapHeight = mapHeight;
		this.itemCount = itemCount;

		// The top margin is 15% of the height: 48 on a 320-pixel screen.
		topMargin = this.screenHeight*15/100;
		// Load unlocked count from persistent storage
		unlockedCount = getUnlockedLevel();

		font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
		try 
        {
			background = Image.createImage("/res/game/background.png");
			background = ImageScaler.scale(background, screenWidth, this.screenHeight);

            unlockedIcon = Image.createImage("/res/levelSelection/UnlockLevel.png");
			// Icons are scaled to 20% of the width, the same as cellSize, so an icon fills its
			// cell.
			unlockedIcon = ImageScaler.scale(unlockedIcon, screenWidth*20/100, screenWidth*20/100);

            lockedIcon = Image.createImage("/res/levelSelection/LockedLevel.png");
			lockedIcon = ImageScaler.scale(lockedIcon, screenWidth*20/100, screenWidth*20/100);
		} 
        catch (IOException e) 
        {
			e.printStackTrace();
		}
        
        new TileScroller(mapWidth,mapHeight, screenWidth,this.screenHeight);
        // On a 240x320 screen, cellSize is 48 and startY is 48 + 24 = 72.
        cellSize = screenWidth*20/100;
        startY = topMargin+screenWidth*10/100;

		loader = new LevelLoader();
	}

	protected final void paint(Graphics g) 
    {
		// load unlocked
		unlockedCount = MenuScreen.getUnlockedLevel();

		g.drawImage(background, screenWidth/2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);

		// Cells alternate between x = cellSize and x = 3 * cellSize, and after each odd index the
		// row moves down 1.5 cells. With cellSize 48, the columns sit at 48 and 144 and the rows
		// are 72 pixels apart.
		int y = startY;
		int x = cellSize;
		for (int i = 0; i < itemCount; i++) 
        {				
			if (selected == i) 
			{
				// Highlight selected cell
				g.setColor(0xA0);
				g.fillRect(x,y,cellSize+3,cellSize+3);
				// handleKey reads this to decide when to scroll.
				selectedY = y;
			}
			int number = i + 1;
			if (i < unlockedCount) 
			{
				g.drawImage(unlockedIcon, x, y,Graphics.LEFT |Graphics.TOP);
				g.setColor(0xFF00FF);
				
				g.drawString("" + number, x+unlockedIcon.getWidth()/2, y + unlockedIcon.getHeight()/2 - font.getHeight()/2, Graphics.HCENTER|Graphics.TOP);
			}
            else
            {
				g.drawImage(lockedIcon, x, y,Graphics.LEFT |Graphics.TOP);
				g.setColor(0x3399);
				// Locked labels are centered using the unlocked icon's size, which works because
				// both icons are scaled to the same size.
				g.drawString("" + number, x+unlockedIcon.getWidth()/2, y + unlockedIcon.getHeight()/2 - font.getHeight()/2, Graphics.HCENTER|Graphics.TOP);
			}
			
			// Grid layout positions
			x += cellSize<<1;
			if(i % 2 != 0)
			{
				x = cellSize;
				y += cellSize+cellSize/2;
			}
		}

	}

	protected final void handleKey(int key)
    {
		// Moves one cell back, wrapping from the first cell to the last and scrolling to the
		// bottom. With icon and cell 48 and 15 items, startY = screenHeight - 72 * 15 / 2 =
		// screenHeight - 540.
		if(key == -3)
        {
            if (selected <= 0) 
            {
				selected = itemCount - 1;
				startY = screenHeight - ((unlockedIcon.getHeight() + cellSize /2)*(itemCount)) /2;
			} 
            else 
            {
				selected--;
				// Scrolls the grid down one row pitch when the selected cell was within one pitch
				// of the top.
				if (selectedY <= unlockedIcon.getHeight() + cellSize /2)
                {
					startY += cellSize + cellSize /2;
				}
			}
        }
		else if(key == -4)
        {
			if (selected >= itemCount - 1)
            {
				selected = 0;
				startY = topMargin+screenWidth*10/100;
			}
            else 
            {
				selected++;
				// Scrolls up one pitch when the selected cell was within two pitches of the
				// bottom.
				if (selectedY >= screenHeight - ((unlockedIcon.getHeight() + cellSize /2)<<1)) 
                {
					startY -= cellSize + cellSize /2;
				}
			}
        }
		else if(key == -1)
        {
            // Moves one row back (two cells in the two-column grid), wrapping to itemCount - 2.
            if (selected <= 1)
            {
				selected = itemCount - 2;
				startY = screenHeight - ((unlockedIcon.getHeight() + cellSize /2)*(itemCount)) /2;
			} 
            else 
            {
				selected-=2;
				if (selectedY <= unlockedIcon.getHeight() + cellSize /2) 
                {
					startY += cellSize + cellSize /2;
				}
			}
        }
		else if(key == -2)
        {
			if (selected >= itemCount - 2) 
            {
				selected = 0;
				startY = topMargin+screenWidth*10/100;
			} 
            else 
            {
				selected+=2;
				if (selectedY >= screenHeight - ((unlockedIcon.getHeight() + cellSize /2)<<1)) 
                {
					startY -= cellSize + cellSize /2;
				}
			}
        }
		else if(key == -5)
        {
			// Acts only when the selection is an unlocked cell; a locked cell does nothing.
			for (int i = 0; i < unlockedCount; i++) 
            {
				if(selected == i ) 
                {
					// Switches the canvas to play, then passes the loaded grid to both loadLevel
					// and resetTiles.
					GameCanvas.state = GameCanvas.instance.statePlay;
					selectedLevel = selected;
					levelData = loader.load(levelPaths[selectedLevel], mapWidth, mapHeight);
					GameCanvas.instance.loadLevel(levelData);
					
					GameCanvas.instance.resetTiles(levelData);
				}
			}
		}
	}

	protected final void handlePointer(final int x, final int y) 
	{
		// Walks the same grid layout as paint, over unlocked cells only.
		int cellY = startY;
		int cellX = cellSize;

		for (int i = 0; i < unlockedCount; i++)
		{
			// The bounds are strict, so a tap exactly on a cell's edge misses it.
			if (
					y > cellY &&
							y < cellY + unlockedIcon.getHeight() &&
							x > cellX &&
							x < cellX + unlockedIcon.getWidth())
			{
				selected = i;
				// Simulate SELECT key press to trigger existing logic
				handleKey(-5); // -5 is SELECT
			}
			cellX += cellSize<<1;
			if(i % 2 != 0)
			{
				cellX = cellSize;
				cellY += cellSize+cellSize/2;
			}
		}
	}

    
    protected final void handleDrag(final int posY) 
	{
		// lastPointerY 0 means no earlier sample. A move of more than 10 pixels steps one row, and
		// every sample becomes the new reference.
		if (posY > lastPointerY + 10 && lastPointerY != 0) {
			// scrolling down
			handleKey(-2);
		} else if (posY < lastPointerY - 10 && lastPointerY != 0) {
			// scrolling up
			handleKey(-1);
		}
		lastPointerY = posY;

	}

	/**
	 * Changes the number of cells drawn and navigated.
	 */
	public final void setLevelCount(int itemCount) 
	{
		this.itemCount = itemCount;
	}

	public final int getSelection() 
	{
		return selected;
	}
	
}
