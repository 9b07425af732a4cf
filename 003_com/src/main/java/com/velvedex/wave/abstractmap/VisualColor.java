/*
 * Converts between AWT colours and the text a map uses for them, either a colour name or a
 * "#rrggbb" hex string. Names come in translated form through the shared static translator, or in
 * untranslated form from the parallel names and colors arrays. The translator must be assigned
 * before parsing or naming a colour, because both paths call it directly. defaultColorString is
 * the untranslated counterpart of colorString.
 */
package com.velvedex.wave.abstractmap;

import com.velvedex.ncw.i18n.NCWTranslator;

import java.awt.Color;

public class VisualColor {

	Color _color;
	/**
	 * Shared by every instance; it is read by parseColorString, getColorName and the String
	 * constructor, which goes through parseColorString.
	 */
	public static NCWTranslator translator = null;

	/** The untranslated colour names, as a map's text stores them, and their colours. */
	private static final String[] names = { "black", "blue", "cyan", "darkGray", "gray", "green", "lightGray",
			"magenta", "orange", "pink", "red", "white", "yellow" };
	/**
	 * Kept index-aligned with names, so names[i] names colors[i]; both loops that search these
	 * arrays rely on equal length and order.
	 */
	private static final Color[] colors = { Color.black, Color.blue, Color.cyan, Color.darkGray, Color.gray,
			Color.green, Color.lightGray, Color.magenta, Color.orange, Color.pink, Color.red, Color.white,
			Color.yellow };

	public VisualColor(Color color) {
		_color = color;
	}

	public VisualColor(String color) {
		// Delegates to parseColorString and unwraps the result, so this constructor needs the
		// translator too.
		_color = parseColorString(color).getColor();
	}

	/**
	 * The int is read as 0xRRGGBB with an opaque alpha, e.g. 0x00FF00 gives (0,255,0).
	 */
	public VisualColor(int color) {
		_color = new Color(color);
	}

	public VisualColor(int red, int green, int blue) {
		_color = new Color(red, green, blue);
	}

	public VisualColor(float red, float green, float blue) {
		_color = new Color(red, green, blue);
	}

	public String colorString() {
		return (getColorName(_color));
	}

	/**
	 * The colour's untranslated name, e.g. "red", or its hex string: the form a map's text stores,
	 * whatever the translator's language.
	 */
	public String defaultColorString() {
		for (int i = 0; i < colors.length; i++) {
			if (colors[i].equals(_color))
				return names[i];
		}
		return getHexColorString(_color);
	}

	public Color getColor() {
		return (_color);
	}

	/**
	 * Names are compared in their translated form, then in their untranslated form as a map's
	 * text stores them; null yields black.
	 */
	public static VisualColor parseColorString(String color) {
		Color result;

		if (color == null) {
			return (new VisualColor(Color.black));
		} else if (color.equals(translator.str("black", "black"))) {
			result = Color.black;
		} else if (color.equals(translator.str("blue", "blue"))) {
			result = Color.blue;
		} else if (color.equals(translator.str("cyan", "cyan"))) {
			result = Color.cyan;
		} else if (color.equals(translator.str("darkGray", "darkGray"))) {
			result = Color.darkGray;
		} else if (color.equals(translator.str("gray", "gray"))) {
			result = Color.gray;
		} else if (color.equals(translator.str("green", "green"))) {
			result = Color.green;
		} else if (color.equals(translator.str("lightGray", "lightGray"))) {
			result = Color.lightGray;
		} else if (color.equals(translator.str("magenta", "magenta"))) {
			result = Color.magenta;
		} else if (color.equals(translator.str("orange", "orange"))) {
			result = Color.orange;
		} else if (color.equals(translator.str("pink", "pink"))) {
			result = Color.pink;
		} else if (color.equals(translator.str("red", "red"))) {
			result = Color.red;
		} else if (color.equals(translator.str("white", "white"))) {
			result = Color.white;
		} else if (color.equals(translator.str("yellow", "yellow"))) {
			result = Color.yellow;
		}
		else {
			// Reached only when no translated name matched, so untranslated text still parses
			// whatever the translator's language.
			for (int i = 0; i < names.length; i++) {
				if (names[i].equals(color))
					return (new VisualColor(colors[i]));
			}
			// Stays 0 when parsing fails, so unreadable text yields black. Eight hex digits above
			// 7fffffff, such as "ffffffff", overflow Integer.parseInt and also yield black.
			int cInt = 0;
			// A leading '#' is optional. For example, "#00ff00" becomes 0x00FF00, which equals
			// Color.green and is later named "green".
			if (color.charAt(0) == '#') {
				try {
					cInt = Integer.parseInt(color.substring(1), 16);
				} catch (NumberFormatException nfe) {}
			}
			else {
				try {
					cInt = Integer.parseInt(color, 16);
				} catch (NumberFormatException nfe) {}
			}
			result = new Color(cInt);
		}
		return (new VisualColor(result));
	}

	public static String getColorName(VisualColor color) {
		return (getColorName(color.getColor()));
	}

	public static String getColorName(Color color) {
		if (Color.black.equals(color)) {
			return (translator.str("black", "black"));
		} else if (Color.blue.equals(color)) {
			return (translator.str("blue", "blue"));
		} else if (Color.cyan.equals(color)) {
			return (translator.str("cyan", "cyan"));
		} else if (Color.darkGray.equals(color)) {
			return (translator.str("darkGray", "darkGray"));
		} else if (Color.gray.equals(color)) {
			return (translator.str("gray", "gray"));
		} else if (Color.green.equals(color)) {
			return (translator.str("green", "green"));
		} else if (Color.lightGray.equals(color)) {
			return (translator.str("lightGray", "lightGray"));
		} else if (Color.magenta.equals(color)) {
			return (translator.str("magenta", "magenta"));
		} else if (Color.orange.equals(color)) {
			return (translator.str("orange", "orange"));
		} else if (Color.pink.equals(color)) {
			return (translator.str("pink", "pink"));
		} else if (Color.red.equals(color)) {
			return (translator.str("red", "red"));
		} else if (Color.white.equals(color)) {
			return (translator.str("white", "white"));
		} else if (Color.yellow.equals(color)) {
			return (translator.str("yellow", "yellow"));
		}
		// Colours outside the thirteen named ones fall back to hex, so a parse followed by
		// getColorName keeps the value.
		return (getHexColorString(color));
	}

	public static String getHexColorString(Color color) {
		// getRGB puts alpha in the top byte, so an opaque colour gives eight hex digits starting
		// "ff". Dropping two leaves six, e.g. (255,200,0) gives "ffffc800" and then "#ffc800".
		return "#" + Integer.toHexString(color.getRGB()).substring(2);
	}
}
