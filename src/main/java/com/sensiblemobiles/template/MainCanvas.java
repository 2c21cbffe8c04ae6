package com.sensiblemobiles.template;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import smapps.AdListener;
import unnamed.GameCanvas;

/**
 * The first screen, and the one the back key returns to: the panel, and a key or a touch that
 * opens the game.
 */
public class MainCanvas extends Canvas implements AdListener
{
    public static MainCanvas instance;
    public static Image panelImage;
    public static boolean touchEnabled;

    public MainCanvas()
    {
        instance = this;
        setFullScreenMode(true);
        // Read only once, when the screen is built.
        touchEnabled = hasPointerEvents();
        try
        {
            panelImage = Image.createImage("/res/menu/panel.png");
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    protected void paint(final Graphics g)
    {
        // Each paint marks this screen as the one an ad transition returns to.
        JumpingCock.midlet.fulladSkipAction = 1;
        g.setColor(0xffffff);
        g.fillRect(0, 0, getWidth(), getHeight());
        // Centred on the screen, whatever the panel's size.
        g.drawImage(panelImage, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
        g.setColor(0);
        // Anchored by its bottom, 5 pixels above the lower edge of the screen.
        g.drawString("Press any key / touch", getWidth() / 2, getHeight() - 5, Graphics.HCENTER | Graphics.BOTTOM);
    }

    /**
     * Opens the one game screen: play goes on where it was left, any other screen starts over
     * from the level menu.
     */
    private void openGame()
    {
        if (GameCanvas.instance == null)
        {
            new GameCanvas(JumpingCock.midlet);
        }
        else if (GameCanvas.state != 1)
        {
            // Only the state is reset. The game screen and its instance are reused, not rebuilt.
            GameCanvas.state = 0;
        }
        Display.getDisplay(JumpingCock.midlet).setCurrent(GameCanvas.instance);
    }

    protected void keyPressed(final int key)
    {
        openGame();
    }

    protected void pointerPressed(final int x, final int y)
    {
        openGame();
    }

    public void onTransition(final int type)
    {
        // Every transition type just redraws this screen.
        repaint();
    }
}
