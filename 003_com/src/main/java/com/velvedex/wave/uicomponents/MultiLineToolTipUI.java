/*
 * A tooltip look that splits the tip text at newlines, paints one line per row, and sizes the tip
 * to its widest line.
 */
package com.velvedex.wave.uicomponents;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.StringTokenizer;

import javax.swing.JComponent;
import javax.swing.JToolTip;
import javax.swing.plaf.basic.BasicToolTipUI;

/**
 * Draws a tooltip's text one line per line break in it.
 */
public class MultiLineToolTipUI extends BasicToolTipUI {

	public void paint(Graphics g, JComponent c) {
		FontMetrics fm = g.getFontMetrics(c.getFont());
		g.setColor(c.getForeground());
		String[] lines = getLines((JToolTip) c);
		for (int i = 0; i < lines.length; i++) {
			// Baselines step down by the font height from a 2-pixel top margin, and the text
			// starts 3 pixels in from the left.
			g.drawString(lines[i], 3, 2 + fm.getAscent() + i * fm.getHeight());
		}
	}

	public Dimension getPreferredSize(JComponent c) {
		FontMetrics fm = c.getFontMetrics(c.getFont());
		String[] lines = getLines((JToolTip) c);
		int width = 0;
		for (int i = 0; i < lines.length; i++) {
			width = Math.max(width, fm.stringWidth(lines[i]));
		}
		return new Dimension(width + 6, lines.length * fm.getHeight() + 4);
	}

	protected String[] getLines(JToolTip tip) {
		String text = (tip.getTipText() == null) ? "" : tip.getTipText();
		// Blank lines vanish, because StringTokenizer skips empty tokens: "a\n\nb" gives two
		// lines.
		StringTokenizer st = new StringTokenizer(text, "\n");
		String[] lines = new String[st.countTokens()];
		for (int i = 0; i < lines.length; i++) {
			lines[i] = st.nextToken();
		}
		return lines;
	}
}
