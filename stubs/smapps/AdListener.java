/*
 * Stand-in for the ad SDK's listener interface, which cannot be had here: the screens that show
 * ads are told through it that an ad transition is over.
 */
package smapps;

public interface AdListener
{
    void onTransition(int type);
}
