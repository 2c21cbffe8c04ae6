package com.sensiblemobiles.template;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: starts on MainCanvas, which opens the game.
 */
public class JumpingCock extends MIDlet
{
    /**
     * Set by the constructor. The other screens reach the MIDlet and its Display through this
     * field.
     */
    public static JumpingCock midlet;
    /** Handed to the ad manager; this build asks for no special ad mode. */
    public static boolean isRFWP;
    /** 1 while MainCanvas shows, 2 while the game shows: which screen an ad transition returns to. */
    public int fulladSkipAction;

    public JumpingCock()
    {
        midlet = this;
    }

    public static boolean isNokiaAsha501()
    {
        final String platform = System.getProperty("microedition.platform");
        // A platform property that is not set counts as not this device.
        return platform != null && platform.startsWith("Nokia501");
    }

    public final void callMainCanvas()
    {
        Display.getDisplay(this).setCurrent(MainCanvas.instance);
    }

    protected void startApp()
    {
        // startApp runs again after a pause. The existing MainCanvas is kept, not rebuilt with its
        // panel image loaded again.
        if (MainCanvas.instance == null)
        {
            new MainCanvas();
        }
        callMainCanvas();
    }

    protected void pauseApp()
    {
    }

    protected void destroyApp(final boolean unconditional)
    {
    }
}
