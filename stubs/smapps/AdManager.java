/*
 * Stand-in for the ad SDK's manager, which cannot be had here. It shows no ad: its banners take
 * no room and draw nothing, and it has no interstitial, so paintInterstitial answers false and
 * the caller completes each transition at once.
 */
package smapps;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class AdManager
{
    /** The transition type of an interstitial that has ended. */
    public static final int AD_DONE = 1;

    private AdManager()
    {
    }

    public static AdManager create(final MIDlet midlet, final int width, final int height, final AdListener listener,
            final Canvas canvas, final boolean flag)
    {
        return new AdManager();
    }

    public int getTopHeight()
    {
        return 0;
    }

    public int getBottomHeight()
    {
        return 0;
    }

    public void paintBanners(final Graphics g, final int x, final int y)
    {
    }

    public void setInterstitialMode(final boolean interstitial)
    {
    }

    public boolean paintInterstitial(final Graphics g)
    {
        return false;
    }

    public void setHighlighted(final boolean top, final boolean bottom)
    {
    }

    public void handleKey(final int key)
    {
    }

    public void handlePointer(final int x, final int y)
    {
    }
}
