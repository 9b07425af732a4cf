/*
 * Stand-in for the JClass utilities (not served by any registry): makes an icon from rows of
 * characters, each character standing for the colour set for it; characters with no colour are
 * transparent.
 */
package com.klg.jclass.util.swing;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

public class JCIconCreator
{
    private Map colors = new HashMap();
    private int width;
    private int height;
    private String[] pixels = new String[0];

    public void setColor(char c, Color color)
    {
        colors.put(new Character(c), color);
    }

    public void setSize(int width, int height)
    {
        this.width = width;
        this.height = height;
    }

    public void setPixels(String[] pixels)
    {
        this.pixels = pixels;
    }

    public ImageIcon getIcon()
    {
        BufferedImage image = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < Math.min(height, pixels.length); y++)
            for (int x = 0; x < Math.min(width, pixels[y].length()); x++)
            {
                Color color = (Color) colors.get(new Character(pixels[y].charAt(x)));
                if (color != null)
                    image.setRGB(x, y, color.getRGB());
            }
        return new ImageIcon(image);
    }
}
