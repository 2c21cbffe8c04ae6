/*
 * Runs a full-screen tile game on one canvas, keeping the current screen in the static state field
 * (0 title and level menu, then play, game over, interstitial transition, level up and game
 * complete). Level files become an int grid that loadLevel turns into a player, a flag and fixed
 * slots of enemies and monkeys, clearing each marker cell from the scroller. A Timer task is
 * scheduled every 100 ms, and paint does more than draw: during play it runs checkCollisions and
 * reacts to running out of lives or levels. Deaths, time-outs, cleared levels and quitting all set
 * pendingAction and move to the transition state, where onTransition picks the next state once the
 * interstitial is done. Touch input is turned into the same key codes that keyPressed handles, so
 * keys and taps share one path.
 */
package unnamed;

import com.sensiblemobiles.template.JumpingCock;
import com.sensiblemobiles.template.LevelLoader;
import com.sensiblemobiles.template.MainCanvas;
import com.sensiblemobiles.template.TextPanel;
import com.sensiblemobiles.template.Texts;

import java.io.IOException;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import smapps.AdListener;
import smapps.AdManager;

public final class GameCanvas extends Canvas implements CommandListener, AdListener, GameEventListener, ScreenRenderer {

    private int idleCounter = 0;
    /**
     * State codes compared against the static state; 0 has no named field and is the title and
     * level menu, and the transition code shows an interstitial before pendingAction decides what
     * follows.
     */
    int statePlay = 1;
    private int stateGameOver = 2;
    private int stateTransition = 3;
    int stateLevelUp = 4;
    private int stateComplete = 5;
    /**
     * Set when frameTimer reaches 600; while true, paint covers the play screen with the TIMES UP
     * overlay.
     */
    boolean timesUp;
    /**
     * Set to 1 by onTransition after a lost life; paint checks it to draw the life-over overlay.
     */
    int lifeOverFlag;
    Player player;
    /**
     * Map cell codes from the level grid: shield, life and power are pickups taken by standing on
     * them, while start, enemy, flag and monkey mark where loadLevel places sprites.
     */
    private int cellShield = 2;
    private int cellLife = 3;
    private int cellPower = 4;
    private int cellStart = 5;
    private int cellEnemy = 6;
    private int cellFlag = 7;
    private int cellMonkey = 8;
    /**
     * Set by the shield pickup; while true, checkCollisions ignores contact with enemies and
     * monkeys.
     */
    boolean blocked;
    private boolean showTitle;
    private TextPanel helpPanel;
    /**
     * Compared against 600 in checkCollisions and set back to 0 when a life is lost or time runs
     * out.
     */
    int frameTimer;
    private Font hudFont;
    int spawnTimer;
    /**
     * Fixed slots of maxSprites entries; null marks a free slot, and loadLevel and the key-5 sweep
     * empty slots by nulling them.
     */
    Enemy[] enemies;
    Monkey[] monkeys;
    int score;
    MenuScreen menuScreen;
    public static int state;
    private int mapRows;
    private int mapCols;
    private Timer gameTimer;
    public static TileScroller scroller;
    private Image background;
    private int screenWidth;
    private int screenHeight;
    int tick;
    /**
     * Set by applyHits when the player lands on a type 1 cell without jumping; while true,
     * keyPressed ignores every key and paint skips checkCollisions.
     */
    boolean scrolling;
    /**
     * Holds 1 after a jump breaks a cell in applyHits and goes back to 0 once the jump is ended.
     */
    private int lastCellType;
    private Image spriteSheet;
    private Image gameOverImage;
    private Image lifeOverImage;
    private Image levelUpImage;
    private Image gameCompleteImage;
    private Image backImage;

    boolean gameEnded;
    int lives = 3;
    /**
     * Size of both sprite arrays; a marker found after all slots are full gets no sprite.
     */
    int maxSprites = 20;

    private LevelLoader levelLoader;
    /**
     * Indexed by level - 1, so its length has to match levelCount.
     */
    private String[] levelPaths = {
        "/res/level/level_1.txt",
        "/res/level/level_2.txt",
        "/res/level/level_3.txt",
        "/res/level/level_4.txt",
        "/res/level/level_5.txt",
        "/res/level/level_6.txt",
        "/res/level/level_7.txt",
        "/res/level/level_8.txt",
        "/res/level/level_9.txt",
        "/res/level/level_10.txt",
        "/res/level/level_11.txt",
        "/res/level/level_12.txt",
        "/res/level/level_13.txt",
        "/res/level/level_14.txt",
        "/res/level/level_15.txt",};
    private int unlockedLevel = 0;
    /**
     * 1-based level number shown in the HUD and used to pick the next file from levelPaths.
     */
    int level = 1;
    private int[][] map;
    private int levelCount = 15;

    private AdManager hud;

    private JumpingCock midlet;
    /**
     * Turned on by the power pickup and off by loadLevel and loseLife; while on, key 5 sweeps
     * enemies from the player's row.
     */
    private boolean powerActive;
    int spawnIndex;
    FlagSprite flag;
    /**
     * Cycled by up and down keys: 0 to 2 during play, 1 to 3 on the game-over screen, where 2 lets
     * the fire key return to the menu.
     */
    private int menuSelection;
    /**
     * Heights of the top and bottom ad banners, used to keep HUD text, help text and touch arrows
     * clear of them.
     */
    private int hudTop;
    private int hudBottom;
    /**
     * Four images from 1.png to 4.png; indexes 0, 2 and 3 are drawn and hit-tested as the up, left
     * and right touch buttons.
     */
    private Image[] arrowImages;
    /**
     * Last key pressed during play, replayed as a release when the pointer lifts.
     */
    private int lastKey;
    public static GameCanvas instance;
    /**
     * Chooses the state onTransition moves to after the interstitial: 1 back to the menu, 2 a lost
     * life or time out, 3 a cleared level, 4 out of lives; -1 means nothing pending.
     */
    private int pendingAction;
    /**
     * Set when a jump breaks a cell; paint then animates the falling effect sprite.
     */
    boolean brickBroken;
    private EffectSprite effect;
    private Command backCommand;
    int elapsedTicks;
    int elapsedSeconds;
    int elapsedMinutes;

    /**
     * Rebuilds the level's sprites from map: empties both slot arrays, resets the scroller, then
     * walks the grid three times, first for the player and flag, then monkeys, then enemies,
     * clearing each marker cell in the scroller and handing the grid to the scroller last. The
     * player pass has to come first because the monkey and enemy images are sized from the
     * player's tile counts, so a map needs a start cell.
     */
    public void loadLevel(int[][] map) {
        this.map = map;
        // Empties every slot so the passes below refill from index 0.
        for (int i = 0; i < maxSprites; i++) {
            if (enemies[i] != null) {
                enemies[i] = null;
            }
        }
        for (int i = 0; i < maxSprites; i++) {
            if (monkeys[i] != null) {
                monkeys[i] = null;
            }
        }
        powerActive = false;
        scroller.reset();
        // startX and startY follow the top-left pixel of cell (i, j): each column adds one tile
        // width and each row adds one tile height and resets x to the origin. With 20-pixel tiles
        // and origin (0, 0), row 2 column 3 sits at (60, 40).
        int startX = scroller.getOriginX();
        int startY = scroller.getOriginY();

        for (int i = 0; i < mapRows; i++) {
            for (int j = 0; j < mapCols; j++) {
                if (map[i][j] == cellStart) {
                    try {

                        // setCell takes column then row; setting 0 removes the marker so it is not
                        // drawn as a tile.
                        scroller.setCell(j, i, 0);

                        player = new Player(startX, startY, i, j, this, screenWidth, screenHeight);

                        player.setLayer(scroller.getLayer());
                        player.setStep(scroller.getTileWidth() / scroller.getStepCount());
                        player.setCols(mapCols);
                        player.setWidthTiles(2);
                        player.setHeightTiles(2);

                        player.setTileHeight(scroller.getTileHeight());
                        player.setRows(mapRows);

                        // The standing image is scaled to the player's 2 by 2 tiles and used as a
                        // single frame.
                        Image playerImg = Image.createImage("/res/game/standRight.png");
                        playerImg = ImageScaler.scale(playerImg,
                                player.getWidthTiles() * scroller.getTileWidth(),
                                player.getHeightTiles() * scroller.getTileHeight());
                        player.setImage(playerImg, 1, 1);
                        player.setStep(scroller.getTileWidth() / scroller.getStepCount());
                        player.setStepCount(scroller.getStepCount());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } else if (map[i][j] == cellFlag) {
                    scroller.setCell(j, i, 0);
                    // Each flag marker replaces the previous flag, so with several flags only the
                    // last one in scan order stays.
                    flag = new FlagSprite(startX, startY);
                }

                startX += scroller.getTileWidth();
            }

            startY += scroller.getTileHeight();
            startX = scroller.getOriginX();
        }
        // Back to the top row so the next pass computes the same pixel positions.
        startY = scroller.getOriginY();

        for (int i = 0; i < mapRows; i++) {
            for (int j = 0; j < mapCols; j++) {

                if (map[i][j] == cellMonkey) {
                    // The first free slot takes the monkey and the break stops the search, so each
                    // marker fills one slot.
                    for (int k = 0; k < maxSprites; k++) {
                        if (monkeys[k] == null) {
                            try {
                                scroller.setCell(j, i, 0);
                                monkeys[k] = new Monkey(startX, startY, i, j);
                                monkeys[k].setSpeed(2);
                                monkeys[k].setHeightTiles(2);
                                monkeys[k].setWidthTiles(2);
                                monkeys[k].setLayer(scroller.getLayer());
                                monkeys[k].setCols(mapCols);
                                monkeys[k].setRows(mapRows);
                                monkeys[k].setScreenSize(getWidth(), getHeight());
                                monkeys[k].setMovable(true);
                                monkeys[k].setAlive(true);

                                Image img = Image.createImage("/res/game/Monkey_rgh.png");
                                // Shifting left by 2 multiplies by 4, making a strip of four
                                // frames side by side; with 20-pixel tiles each frame is 40 by 40
                                // and the strip 160 by 40.
                                img = ImageScaler.scale(img,
                                        player.getWidthTiles() * scroller.getTileWidth() << 2,
                                        player.getHeightTiles() * scroller.getTileHeight());
                                monkeys[k].setImage(img, 4, 1);
                                monkeys[k].setStep(scroller.getTileWidth() / scroller.getStepCount());
                                break;
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                startX += scroller.getTileWidth();
            }

            startY += scroller.getTileHeight();
            startX = scroller.getOriginX();
        }
        startY = scroller.getOriginY();

        for (int i = 0; i < mapRows; i++) {
            for (int j = 0; j < mapCols; j++) {

                if (map[i][j] == cellEnemy) {
                    for (int k = 0; k < maxSprites; k++) {
                        if (enemies[k] == null) {
                            try {
                                scroller.setCell(j, i, 0);
                                enemies[k] = new Enemy(startX, startY, i, j);
                                enemies[k].setSpeed(2);
                                enemies[k].setHeightTiles(2);
                                enemies[k].setWidthTiles(2);
                                enemies[k].setLayer(scroller.getLayer());
                                enemies[k].setCols(mapCols);
                                enemies[k].setRows(mapRows);
                                enemies[k].setScreenSize(getWidth(), getHeight());
                                enemies[k].setMovable(true);
                                enemies[k].setAlive(true);

                                Image img = Image.createImage("/res/game/enemy_lft.png");
                                // Three frames side by side, so with 20-pixel tiles the enemy
                                // strip is 120 by 40.
                                img = ImageScaler.scale(img,
                                        player.getWidthTiles() * scroller.getTileWidth() * 3,
                                        player.getHeightTiles() * scroller.getTileHeight());
                                enemies[k].setImage(img, 3, 1);
                                enemies[k].setStep(scroller.getTileWidth() / scroller.getStepCount());
                                break;
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                startX += scroller.getTileWidth();
            }

            startY += scroller.getTileHeight();
            startX = scroller.getOriginX();
        }
        scroller.setMap(map);
    }

    /**
     * Sets the shared instance first, fixes the map at 22 columns by 80 rows, creates the ad
     * manager before sizing the help panel so the panel fits between its banners, then loads
     * images, builds the scroller and starts the timer. A failed image load in the try block skips
     * everything after it, including the scroller, the timer and the sprite arrays.
     */
    public GameCanvas(JumpingCock midlet) {
        setFullScreenMode(true);
        instance = this;
        screenWidth = getWidth();
        screenHeight = getHeight();
        this.midlet = midlet;

        mapCols = 22;
        mapRows = 80;
        helpPanel = new TextPanel();

        hud = AdManager.create(this.midlet, screenWidth, screenHeight, this, this, JumpingCock.isRFWP);

        hudTop = hud.getTopHeight();
        hudBottom = hud.getBottomHeight();

        // Help area is the screen minus both banners; on a 320-pixel screen with 50-pixel banners
        // that is 220, giving a panel 210 tall placed at y 56, 96% wide with a 2% margin on the
        // left.
        int helpHeight = screenHeight - (hudTop + hudBottom);
        helpPanel.setSize(ImageScaler.percent(screenWidth, 96), helpHeight - 10);
        helpPanel.setPosition(ImageScaler.percent(screenWidth, 2), hudTop + 6);
        helpPanel.setText(Texts.HELP);

        menuScreen = new MenuScreen(screenWidth, screenHeight, mapRows, mapCols, levelCount);
        menuScreen.setLevelCount(levelCount);
        showTitle = true;

        // This device gets a BACK command instead of the drawn back image, which paint leaves out
        // for it.
        if (JumpingCock.isNokiaAsha501()) {
            backCommand = new Command("BACK", Command.BACK, 1);
            addCommand(backCommand);
            setCommandListener(this);
        }

        try {
            spriteSheet = Image.createImage("/res/game/sprite.png");
            gameOverImage = Image.createImage("/res/game/gameover.png");
            // Scaled to 60% by 20% of the screen, so on 240 by 320 the image becomes 144 by 64.
            gameOverImage = ImageScaler.scale(gameOverImage,
                    (screenWidth * 60) / 100,
                    (screenHeight * 20) / 100);

            levelUpImage = Image.createImage("/res/game/levelUp.png");
            levelUpImage = ImageScaler.scale(levelUpImage,
                    (screenWidth * 60) / 100,
                    (screenHeight * 20) / 100);

            backImage = Image.createImage("/res/menu/back.png");
            backImage = ImageScaler.scale(backImage,
                    (screenWidth * 20) / 100,
                    (screenHeight * 12) / 100);

            background = Image.createImage("/res/game/background.png");
            background = ImageScaler.scale(background, screenWidth, screenHeight);

            lifeOverImage = Image.createImage("/res/game/lifeOver.png");
            lifeOverImage = ImageScaler.scale(lifeOverImage,
                    (screenWidth * 80) / 100,
                    (screenHeight * 20) / 100);

            gameCompleteImage = Image.createImage("/res/game/gamecomp.png");
            gameCompleteImage = ImageScaler.scale(gameCompleteImage,
                    (screenWidth * 60) / 100,
                    (screenHeight * 20) / 100);


            hudFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);

            // The scroller's view height leaves out the bottom banner.
            scroller = new TileScroller(
                    getWidth(),
                    getHeight() - hud.getBottomHeight(),
                    mapCols,
                    mapRows,
                    20,
                    this, spriteSheet, 9);

            scroller.setMode(TileScroller.DEFAULT_MODE);
            // Guard against scheduling a second timer; the task starts at once and repeats every
            // 100 ms.
            if (gameTimer == null) {
                gameTimer = new Timer();
                gameTimer.schedule(new GameTimerTask(this), 0, 100);
            }
            levelLoader = new LevelLoader();
            enemies = new Enemy[maxSprites];

            monkeys = new Monkey[maxSprites];
            arrowImages = new Image[4];
            loadImages();

        } catch (IOException e) {

            e.printStackTrace();
        }

    }

    /**
     * Loads 1.png to 4.png into indexes 0 to 3, each scaled to 18% by 20% of the screen; a failed
     * load is printed and leaves that index null.
     */
    private void loadImages() {
        for (int i = 0; i < 4; i++) {
            try {
                arrowImages[i] = Image.createImage("/res/game/" + (i + 1) + ".png");
                arrowImages[i] = ImageScaler.scale(arrowImages[i],
                        (screenWidth * 18) / 100,
                        (screenHeight * 20) / 100);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Draws the current state over a fresh background and, during play, also runs the game rules:
     * collisions, the out-of-lives check, the completion check and the break effect, all once per
     * repaint.
     */
    protected final void paint(Graphics g) {

        System.out.println("screen value");
        // onTransition forwards to MainCanvas only while this value is 1, so painting this canvas
        // keeps the transitions here.
        JumpingCock.midlet.fulladSkipAction = 2;

        g.drawImage(background, 0, 0, 0);
        if (state == 0) {
            level = 1;
            // The first screen shows the help text until a key or touch sets showTitle to false,
            // after which the level menu is drawn.
            if (showTitle) {

                g.drawImage(MainCanvas.panelImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);

                helpPanel.paint(g);
                g.setClip(0, 0, screenWidth, screenHeight);

                g.drawString("Press any key / touch", screenWidth / 2, screenHeight - hud.getBottomHeight() - 5, Graphics.HCENTER | Graphics.BOTTOM);

            } else {
                g.setColor(0xffffff);
                menuScreen.paint(g);
            }

            hud.paintBanners(g, 0, 0);
            hud.setInterstitialMode(false);

            if (!JumpingCock.isNokiaAsha501()) {
                g.drawImage(backImage, screenWidth, screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
            }
            return;
        }

        // Drawing order puts tiles first, then player, flag, enemies and monkeys, HUD text and
        // banners, overlays and touch arrows last so they sit on top.
        if (state == statePlay) {

            scroller.paint(g);

            player.paint(g);
            // The flag sprite is moved to flag.x and flag.y every frame, so only those fields need
            // to change to move it.
            flag.sprite.setPosition(flag.x, flag.y);
            flag.sprite.paint(g);
            for (int i = 0; i < maxSprites; i++) {
                if (enemies[i] != null) {
                    enemies[i].paint(g);
                }
            }

            for (int i = 0; i < maxSprites; i++) {
                if (monkeys[i] != null) {
                    monkeys[i].render(g);
                }
            }

            g.setColor(0);

            hudFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
            g.setFont(hudFont);

            // HUD text hangs just below the top banner: score from the left edge, lives from the
            // center, level right-aligned to the screen edge.
            g.drawString("Score:" + score, 0, hud.getTopHeight(), Graphics.LEFT | Graphics.TOP);
            g.drawString("Life:" + lives, screenWidth / 2, hud.getTopHeight(), Graphics.LEFT | Graphics.TOP);
            g.drawString("Level:" + level, screenWidth, hud.getTopHeight(), Graphics.RIGHT | Graphics.TOP);

            hud.paintBanners(g, 0, 0);
            hud.setInterstitialMode(false);

            if (!JumpingCock.isNokiaAsha501()) {
                g.drawImage(backImage, screenWidth, screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
            }

            // Set after a lost life's interstitial; GameTimerTask clears it after a moment, so the
            // life-over overlay covers the play screen only that long.
            if (lifeOverFlag == 1) {
                g.drawImage(background, 0, 0, 0);
                g.drawImage(MainCanvas.panelImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);

                hud.paintBanners(g, 0, 0);
                g.drawImage(lifeOverImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            }
            if (timesUp) {
                g.drawImage(background, 0, 0, 0);

                g.setColor(0);
                g.drawString("TIMES UP", screenWidth / 2, screenHeight / 2 - lifeOverImage.getHeight(), Graphics.HCENTER | Graphics.TOP);
                g.drawImage(lifeOverImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                
            }

            if (MainCanvas.touchEnabled) {

                // Arrows sit on top of the bottom banner. The up arrow is centered; the left
                // arrow's right edge is half the up width plus half its own width left of center,
                // and the right arrow mirrors it, so with equal widths w they span center - 2w to
                // center - w and center + w to center + 2w.
                hudBottom = hud.getBottomHeight();

                g.drawImage(arrowImages[0],
                        screenWidth / 2,
                        screenHeight - hudBottom,
                        Graphics.BOTTOM | Graphics.HCENTER);

                g.drawImage(arrowImages[2],
                        screenWidth / 2 - arrowImages[2].getWidth() / 2 - arrowImages[0].getWidth() / 2,
                        screenHeight - hudBottom,
                        Graphics.BOTTOM | Graphics.RIGHT);

                g.drawImage(arrowImages[3],
                        screenWidth / 2 + arrowImages[3].getWidth() / 2 + arrowImages[0].getWidth() / 2,
                        screenHeight - hudBottom,
                        Graphics.BOTTOM | Graphics.LEFT);
            }
            if (!scrolling) {
                checkCollisions(); // collisions and pickups
            }

            // Running out of lives refills to 3, zeroes the score and goes through the
            // interstitial to the game-over screen.
            if (lives == 0) {
                lives = 3;
                score = 0;
                state = stateTransition;
                pendingAction = 4;

            }

            // A level number past the last one, such as 16 with 15 levels, ends the game.
            if (level >= levelCount + 1) {
                state = stateComplete;
            }
            if (brickBroken && effect != null) {
                // animate the block-break effect while it falls
                effect.sprite.setPosition(effect.x, effect.y);
                effect.sprite.setFrame(effect.frame);
                effect.tick++;
                // The frame advances every 4 paints and wraps from 3 back to 0, cycling frames 0,
                // 1 and 2, while the sprite drops 20 pixels on each paint.
                if (effect.tick == 4) {
                    effect.frame++;
                    effect.tick = 0;
                }
                if (effect.frame == 3) {
                    effect.frame = 0;
                }
                effect.sprite.paint(g);
                effect.y += 20;
            }
        } else if (state == stateTransition) {
            // When paintInterstitial returns false, the transition is finished at once as if the
            // ad had completed.
            hud.setInterstitialMode(true);
            if (!hud.paintInterstitial(g)) {
                onTransition(AdManager.AD_DONE);
            }
        } else if (state == stateGameOver) {

            // Both branches draw the same images; only with selection 2 is the back image drawn
            // after the panel, so the panel cannot cover it.
            if (menuSelection == 2) {

                g.drawImage(MainCanvas.panelImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(gameOverImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                if (!JumpingCock.isNokiaAsha501()) {
                    g.drawImage(backImage, screenWidth - 10, screenHeight / 2 + gameOverImage.getHeight() + 5, Graphics.TOP | Graphics.RIGHT);
                }
            } else {
                if (!JumpingCock.isNokiaAsha501()) {
                    g.drawImage(backImage, screenWidth - 10, screenHeight / 2 + gameOverImage.getHeight() + 5, Graphics.TOP | Graphics.RIGHT);
                }
                g.drawImage(MainCanvas.panelImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(gameOverImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);

            }

            hud.paintBanners(g, 0, 0);
            hud.setInterstitialMode(false);

        } else if (state == stateLevelUp) {
            g.drawImage(MainCanvas.panelImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            g.drawImage(levelUpImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);

            hud.paintBanners(g, 0, 0);
            hud.setInterstitialMode(false);

        } else if (state == stateComplete) {

            g.drawImage(MainCanvas.panelImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            g.drawImage(gameCompleteImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            if (!JumpingCock.isNokiaAsha501()) {
                // Positioned from the game-over image's height, so the back button sits where it
                // does on the game-over screen.
                g.drawImage(backImage, screenWidth - 10, screenHeight / 2 + gameOverImage.getHeight() + 5, Graphics.TOP | Graphics.RIGHT);

            }
            hud.paintBanners(g, 0, 0);
            hud.setInterstitialMode(false);

        }
    }

    /**
     * Turns keys into actions per state. Key codes used: -1 up, -2 down, -3 left, -4 right, -5
     * fire, and -7, which a tap on the back image also sends. While the scroller is moving every
     * key is dropped.
     */
    protected final void keyPressed(int key) {
        if (scrolling) {
            return; // block all input during scroll
        }

        if (state == statePlay) {

            lastKey = key;
            if (!scrolling) {
                player.handleKey(key);
                // With the power-up active, key 5 clears the enemies whose map row is the player's
                // row, giving 100 points for each.
                if (powerActive && key == KEY_NUM5) {
                    // The scan handles only enemy markers in the player's row, and each one
                    // removes at most one enemy sprite in that row and clears that cell; with two
                    // markers in row 10 and the player in row 10, two enemies go for 200 points.
                    for (int row = mapRows - 1; row >= 0; row--) {
                        for (int col = mapCols - 1; col >= 0; col--) {
                            if (map[row][col] == cellEnemy) {
                                for (int i = maxSprites - 1; i >= 0; i--) {
                                    if (enemies[i] != null && enemies[i].getRow() == row && player.getRow() == row) { // check same row
                                        scroller.setCell(col, row, 0); // remove from map
                                        enemies[i] = null;
                                        score += 100;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Up and down also move a banner highlight during play: down goes 0, 1, 2, 1 and up
            // goes 2, 1, 0, 2; 1 highlights the top banner, 2 the bottom and 0 neither.
            if (key == -1) {
                if (menuSelection <= 0) {
                    menuSelection = 2;
                } else {
                    menuSelection--;
                }
                if (menuSelection == 1) {
                    hud.setHighlighted(true, false);
                } else if (menuSelection == 2) {
                    hud.setHighlighted(false, true);
                }

            } else if (key == -2) {

                if (menuSelection >= 2) {
                    menuSelection = 1;
                } else {
                    menuSelection++;
                }
                if (menuSelection == 1) {
                    hud.setHighlighted(true, false);
                } else if (menuSelection == 2) {
                    hud.setHighlighted(false, true);
                }
            }

        } else if (state == 0) {
            // The first key only dismisses the help text; later keys reach the level menu, and the
            // chosen level is its 0-based index plus one.
            if (showTitle) {
                showTitle = false;
            } else {
                menuScreen.handleKey(key);
                level = menuScreen.selectedLevel + 1;
            }

            int selection = menuScreen.getSelection();
            if (selection > 13) {
                hud.setHighlighted(false, true);
            } else if (selection <= 0) {
                hud.setHighlighted(true, false);
            } else {
                hud.setHighlighted(false, false);
            }

        } else if (state == stateTransition) {
            hud.handleKey(key);
        } else if (state == stateGameOver) {

            // On the game-over screen selections run 1 to 3 in a loop; 1 highlights the top
            // banner, 3 the bottom, and fire on 2 returns to the main canvas.
            if (key == -1) {
                if (menuSelection <= 1) {
                    menuSelection = 3;
                } else {
                    menuSelection--;
                }

                if (menuSelection == 1) {
                    hud.setHighlighted(true, false);
                } else if (menuSelection == 3) {
                    hud.setHighlighted(false, true);
                } else {
                    hud.setHighlighted(false, false);
                }

            } else if (key == -2) {
                if (menuSelection >= 3) {
                    menuSelection = 1;
                } else {
                    menuSelection++;
                }
                if (menuSelection == 1) {
                    hud.setHighlighted(true, false);
                } else if (menuSelection == 3) {
                    hud.setHighlighted(false, true);
                } else {
                    hud.setHighlighted(false, false);
                }
            } else if (key == -5) {
                if (menuSelection == 2) {
                    state = 0;
                    gameEnded = false;
                    JumpingCock.midlet.callMainCanvas();
                }
            }

        }

        // The back key leaves play through the interstitial with level reset to 1, leaves game
        // over at once after zeroing the score and reloading the current map, and otherwise goes
        // straight to the main canvas.
        if (key == -7) {
            if (state == statePlay) {
                state = stateTransition;
                pendingAction = 1;
                level = 1;
            } else if (state == stateGameOver) {
                state = 0;
                score = 0;
                loadLevel(map);
                JumpingCock.midlet.callMainCanvas();
            } else {
                JumpingCock.midlet.callMainCanvas();
            }
        }

        repaint();

        // Every key is also passed to the ad manager after the canvas has acted on it.
        hud.handleKey(key);
    }

    /**
     * Any release stops the player's movement; releasing left or right also swaps in the standing
     * image facing that way, scaled to the player's tiles from the layer's cell size.
     */
    protected final void keyReleased(int key) {
        if (player != null) {
            player.setMoving(false);
            player.moveCounter = 0;
            if (key == -3) {
                try {
                    player.image = Image.createImage("/res/game/standLeft.png");
                    int frameWidth = player.getWidthTiles() * player.getLayer().getCellWidth();
                    int frameHeight = player.getHeightTiles() * player.getLayer().getCellHeight();
                    player.image = ImageScaler.scale(player.image, frameWidth, frameHeight);
                    player.setImage(player.image, 1, 1);
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            } else if (key == -4) {
                try {
                    player.image = Image.createImage("/res/game/standRight.png");
                    int frameWidth = player.getWidthTiles() * player.getLayer().getCellWidth();
                    int frameHeight = player.getHeightTiles() * player.getLayer().getCellHeight();
                    player.image = ImageScaler.scale(player.image, frameWidth, frameHeight);
                    player.setImage(player.image, 1, 1);
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Handles a tap according to the state, mostly by sending the matching key code to keyPressed
     * so taps and keys share one path.
     */
    protected final void pointerPressed(int x, int y) {

        if (state == 0) {
            // The back image is drawn in the bottom-right corner, so this tests that box with
            // strict bounds.
            if (y > screenHeight - backImage.getHeight() && y < screenHeight) {
                if (x > screenWidth - backImage.getWidth() && x < screenWidth) {
                    keyPressed(-7);
                }
            }

            if (showTitle) {
                showTitle = false;
            } else {
                menuScreen.handlePointer(x, y);
                level = menuScreen.selectedLevel + 1;
            }

        }
        
         if (state == stateGameOver) {
            int levelRestartX = screenWidth - 10;
            // Matches where paint draws the back image on the game-over screen: right edge 10
            // pixels from the screen edge, top 5 pixels below center plus the image height.
            int levelRestartY = screenHeight / 2 + gameOverImage.getHeight() + 5;

            if (y > levelRestartY
                    && y < (levelRestartY + backImage.getHeight())
                    && x < levelRestartX
                    && x > (levelRestartX - backImage.getWidth())) {
                state = 0;
                gameEnded = false;
                JumpingCock.midlet.callMainCanvas();

            }
        }
         
        if (state == stateTransition) {
            hud.handlePointer(x, y);
        }   
        if (state == statePlay) {
            if (!JumpingCock.isNokiaAsha501()) {
                if (y > screenHeight - backImage.getHeight() && y < screenHeight) {
                    if (x > screenWidth - backImage.getWidth() && x < screenWidth) {
                        keyPressed(-7);
                    }
                }
            }

            // Hit boxes follow the drawn arrows. On a 240-wide screen each arrow is 43 wide, so up
            // is x 99 to 141, left 34 to 77 and right 163 to 206, all within the arrow height
            // above the bottom banner.
            if (y < screenHeight - hudBottom && y > screenHeight - (hudBottom + arrowImages[0].getHeight())
                    && x < screenWidth / 2 + arrowImages[0].getWidth() / 2
                    && x > screenWidth / 2 - arrowImages[0].getWidth() / 2) {
                System.out.println("touch on up key");
                keyPressed(-1);

            } else if (y < screenHeight - hudBottom && y > screenHeight - (hudBottom + arrowImages[2].getHeight())
                    && x < screenWidth / 2 - arrowImages[2].getWidth()
                    && x > screenWidth / 2 - arrowImages[2].getWidth() - arrowImages[2].getWidth()) {
                System.out.println("touch on left key");
                keyPressed(-3);

            } else if (y < screenHeight - hudBottom && y > screenHeight - (hudBottom + arrowImages[2].getHeight())
                    && x > screenWidth / 2 + arrowImages[3].getWidth()
                    && x < screenWidth / 2 + arrowImages[2].getWidth() + arrowImages[3].getWidth()) {
                System.out.println("touch on rigth key");
                keyPressed(-4);
            }
        }

        repaint();
        hud.handlePointer(x, y);

    }

    /**
     * Replays the last key as a release so lifting a finger off a touch arrow stops the player
     * like releasing the key.
     */
    protected final void pointerReleased(int x, int y) {
        super.pointerReleased(x, y);

        if (state == statePlay) {
            keyReleased(lastKey);
        }
    }

    /**
     * On the menu, vertical drags are passed on as scrolling.
     */
    protected final void pointerDragged(int x, int y) {
        super.pointerDragged(x, y);

        if (state == 0) {
            menuScreen.handleDrag(y);
        }
    }

    /**
     * Applies the cell hits reported for the player. While jumping, a type 1 cell is cleared from
     * the layer, scores 100 and starts the falling effect at the player's position; without a
     * jump, a type 1 hit stops the player and starts the scroller moving. A null list does
     * nothing.
     */
    public final void applyHits(Vector vector) {
        if (vector == null) {
            return;
        }
        for (int i = 0; i < vector.size(); i++) {
            CellEvent event = (CellEvent) vector.elementAt(i);
            if (player.jumping) {
                if (event.getType() == 1) {
                    brickBroken = true;

                    player.getLayer().setCell(event.getCol(), event.getRow(), 0);

                    effect = new EffectSprite(
                            player.getX(),
                            player.getY(),
                            scroller.getTileWidth());

                    score += 100;

                    lastCellType = event.getType();
                }
            } else if (event.getType() == 1) {
                player.stop();

                System.out.println("on time of scrolling matrix y " + scroller.getOriginY());

                scroller.setScrolling(true);
                scrolling = true;
            }

        }
        // lastCellType is only set to 1 here, so a jump that broke a cell ends after the batch and
        // the value is reset for the next jump.
        if (player.jumping) {
            if (lastCellType == 1) {
                player.jumping = false;
                lastCellType = 0;
            }
        } else if (lastCellType == 0) {
            player.jumping = false;
        }

    }

    /**
     * Applies the play rules in order: falling below the play area, reaching the flag, the time
     * limit, contact with enemies and monkeys, then pickups under the player. Does nothing until a
     * player exists.
     */
    private void checkCollisions() {
        if (player == null) {
            return;
        }

        // The player's bottom edge passing the top of the bottom banner counts as a fall;
        // gameEnded stops the same fall from costing more than one life.
        int playerBottom = player.getY() + player.getHeight();

        if (playerBottom > screenHeight - hud.getBottomHeight() && !gameEnded) {
            gameEnded = true;
            state = stateTransition;
            pendingAction = 2;
            frameTimer = 0;
            loseLife();
            return;
        }

        if (player != null && flag != null) {
            if (player.getSprite().collidesWith(flag.sprite, true)) {
                // Clearing the highest unlocked level unlocks the next one, capped at levelCount.
                unlockedLevel = MenuScreen.getUnlockedLevel();
                menuScreen = new MenuScreen(screenWidth, screenHeight,
                        mapRows, mapCols, levelCount);

                // With 3 levels unlocked and level 3 cleared, both become 4 and 4 is saved;
                // clearing level 1 with 3 unlocked just moves on to level 2.
                if (unlockedLevel < levelCount && level == unlockedLevel) {
                    unlockedLevel += 1;
                    level += 1;
                    MenuScreen.setUnlockedLevel(unlockedLevel);
                } else {
                    level += 1;
                    // Clearing the last level goes straight to the complete screen without loading
                    // another file.
                    if (level > levelCount) {
                        state = stateComplete;
                        return;
                    }
                }

                // Loads the file for the new level, e.g. level 2 reads level_2.txt, builds its
                // sprites, then shows the level-up screen after the interstitial.
                map = levelLoader.load(levelPaths[level - 1], mapCols, mapRows);
                loadLevel(map);
                resetTiles(map);
                state = stateTransition;
                pendingAction = 3;

            }
        }

        // Time limit: 600 ticks of the 100 ms timer, e.g. 60 seconds. Play goes on under the
        // "TIMES UP" overlay once the interstitial ends.
        if (frameTimer == 600) {
            timesUp = true;
            gameEnded = true;
            state = stateTransition;
            pendingAction = 2;
            frameTimer = 0;
        }

        // enemy collision
        if (state == statePlay) {
            for (int i = 0; i < maxSprites; i++) {
                if (enemies[i] != null && enemies[i].getSprite() != null && player.getSprite() != null) {
                    if (!gameEnded && !blocked && enemies[i].getSprite().collidesWith(player.getSprite(), true)) {
                        gameEnded = true;
                        state = stateTransition;
                        pendingAction = 2;
                        loseLife();

                    }
                }
            }

            for (int i = 0; i < maxSprites; i++) {
                if (monkeys[i] != null && monkeys[i].getSprite() != null && player.getSprite() != null) {
                    if (!gameEnded && !blocked && monkeys[i].getSprite().collidesWith(player.getSprite(), true)) {
                        gameEnded = true;
                        state = stateTransition;
                        pendingAction = 2;
                        loseLife();
                    }
                }
            }
        }

        // Each pickup clears its cell so it is taken once: shield turns off contact deaths, life
        // adds one and power allows the key-5 sweep.
        if (player.getCellType() == cellShield) {
            scroller.setCell(player.getCol(), player.getRow(), 0); 
            blocked = true; 
        } else if (player.getCellType() == cellLife) {
            scroller.setCell(player.getCol(), player.getRow(), 0);
            lives++;
        } else if (player.getCellType() == cellPower) {
            scroller.setCell(player.getCol(), player.getRow(), 0); 
            powerActive = true;
        }
    }

    /**
     * Only acts when the caller has set gameEnded first. Takes one life and zeroes the score, e.g.
     * 3 lives become 2; with 0 lives it refills to 3. It then drops the power-up and rebuilds the
     * current level.
     */
    private void loseLife() {
        if (!gameEnded) {
            return;
        }
        if (lives != 0) {
            lives--;
            score = 0;
        } else {
            lives = 3;
            score = 0;
        }
        powerActive = false;
        loadLevel(map);
        resetTiles(map);
    }

    /**
     * Clears start, enemy and monkey marker cells from the scroller without creating sprites; flag
     * markers are left as they are.
     */
    public final void resetTiles(int[][] map) {
        for (int i = 0; i < mapRows; i++) {
            for (int j = 0; j < mapCols; j++) {
                if (map[i][j] == cellStart) {
                    scroller.setCell(j, i, 0);
                } else if (map[i][j] == cellEnemy) {
                    scroller.setCell(j, i, 0);
                } else if (map[i][j] == cellMonkey) {
                    scroller.setCell(j, i, 0);
                }
            }
        }

    }

    /**
     * Called with the ad result, or with AD_DONE from paint when no interstitial is shown. Only
     * AD_DONE moves to the state chosen by pendingAction; pendingAction is then set to -1, so a
     * second call does nothing but repaint.
     */
    public final void onTransition(int type) {
        if (JumpingCock.midlet.fulladSkipAction == 1) {
            MainCanvas.instance.onTransition(type);
            return;
        }
        if (type == AdManager.AD_DONE) {
            if (pendingAction == 1) {
                // Quitting play returns to the menu with score 0 and the current map rebuilt.
                state = 0;
                score = 0;
                loadLevel(map);
                pendingAction = -1;
            } else if (pendingAction == 2) {
                // A lost life returns to play with lifeOverFlag set, which makes paint show the
                // life-over overlay.
                lifeOverFlag = 1;
                state = statePlay;
            } else if (pendingAction == 3) {
                state = stateLevelUp;
            } else if (pendingAction == 4) {
                state = stateGameOver;
            }
            pendingAction = -1;
        }

        repaint();
    }

    /**
     * Lets code outside the canvas request a repaint.
     */
    public final void requestRepaint() {
        repaint();
    }

    /**
     * On devices with the BACK command, pressing it during play goes straight to the main canvas
     * without the interstitial; in any other state it acts like the back key.
     */
    public final void commandAction(Command c, Displayable d) {

        if (c == backCommand) {
            if (state == statePlay) {
                midlet.callMainCanvas();
            } else {
                keyPressed(-7);
            }
        }

    }

}
