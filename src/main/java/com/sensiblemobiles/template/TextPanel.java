/*
 * Holds a box's position, size and text, and on paint clips to the box, wraps the text and draws
 * the lines top down one small-font height apart, so lines past the box's height are cut off; the
 * clip stays set afterwards.
 */
package com.sensiblemobiles.template;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text wrapped at word breaks to the width of its box and drawn inside it; '\n' starts a line.
 */
public class TextPanel
{
    private int x, y, width, height;
    private String text = "";
    private final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    public void setSize(final int width, final int height)
    {
        this.width = width;
        this.height = height;
    }

    public void setPosition(final int x, final int y)
    {
        this.x = x;
        this.y = y;
    }

    public void setText(final String text)
    {
        this.text = text;
    }

    public void paint(final Graphics g)
    {
        g.setClip(x, y, width, height);
        g.setFont(font);
        g.setColor(0);
        final Vector lines = wrap();
        for (int i = 0; i < lines.size(); i++)
        {
            g.drawString((String) lines.elementAt(i), x, y + i * font.getHeight(), Graphics.LEFT | Graphics.TOP);
        }
    }

    private Vector wrap()
    {
        final Vector lines = new Vector();
        String line = "";
        int start = 0;
        // Running to text.length() inclusive means empty text, or text ending in a separator,
        // still gives a final (empty) line.
        while (start <= text.length())
        {
            int end = start;
            while (end < text.length() && text.charAt(end) != ' ' && text.charAt(end) != '\n')
            {
                end++;
            }
            final String word = text.substring(start, end);
            final String joined = line.length() == 0 ? word : line + " " + word;
            // A word wider than the box on an empty line stays whole and is clipped. Example: with
            // "ab cd ef" where only "ab cd" fits, "ab cd ef" is too wide, so "ab cd" is emitted
            // and "ef" starts the next line.
            if (line.length() > 0 && font.stringWidth(joined) > width)
            {
                lines.addElement(line);
                line = word;
            }
            else
            {
                line = joined;
            }
            if (end >= text.length() || text.charAt(end) == '\n')
            {
                lines.addElement(line);
                line = "";
            }
            start = end + 1;
        }
        return lines;
    }
}
