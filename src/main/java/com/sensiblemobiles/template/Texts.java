/*
 * Holds the game's help text as one constant string, with no logic of its own.
 */
package com.sensiblemobiles.template;

/**
 * The game's texts.
 */
public class Texts
{
    /**
     * Each '\n' ends a paragraph; the sentences between are left to be wrapped by whatever draws
     * them.
     */
    public static final String HELP = "HELP\n"
            + "Climb to the flag before the time runs out.\n"
            + "Left / Right: run. Up: jump.\n"
            + "Jump under a brick to break it, or through a gap to land on the floor above: "
            + "the view follows you up.\n"
            + "Enemies and monkeys cost a life, and so does a fall. "
            + "Pick up a shield against enemies, an extra life, or the power: then key 5 "
            + "clears the enemies on your floor.\n"
            + "On a touch screen, touch the arrows.\n"
            + "Right soft key or the back image: back.";
}
