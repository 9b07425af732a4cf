/*
 * A map icon element that paints a cached image and, beneath it, either a severity-colored status
 * box or nothing, with the image background filled in the severity color instead, plus an optional
 * text label. The constructor asks the display context to load the image; getImage later pulls it
 * from the cache and records its size, calcRect(Graphics) sizes the element from that size, and
 * draw repaints everything on each call. The image name and indicator style are read and written
 * through propertyList, getProperty and setProperty, and each change is announced with
 * fireMVChange.
 */
package com.velvedex.wave.abstractmap;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.util.Vector;

public class MActiveIcon extends MActiveButton {

	// KEY PROPERTY
	private static final String FILL_BACKGROUND = "Fill Background";
	private static final String HIGHLIGHT_BAR = "Highlight Bar";

	public static final String ENTITY_STATUS_INDICATOR_PROPERTY = "entity status indicator";

	private String _iconName = "";

	private Image _imageIcon;
	private int _imageWidth = 0;
	private int _imageHeight = 0;
	private String _entityStatusIndicator = HIGHLIGHT_BAR;

	private final static int _elementPadding = 4;

	private static final String _tag = "activeicon";

	/**
	 * Static table rebuilt by every constructor; getProperty and setProperty rely on row 0 being
	 * the image name and row 1 the indicator style.
	 */
	private static String[][] properties;

	public MActiveIcon(ParsedElement pe, DisplayContext dc) {
		super(pe, dc);

		// Choice rows carry their slash-separated option values followed by matching message keys
		// in the same order.
		properties = new String[][] { { "image", "image", "r" },
				{ ENTITY_STATUS_INDICATOR_PROPERTY, "choice", "o",
						FILL_BACKGROUND + "/" + HIGHLIGHT_BAR,
						"associations.fill_background/associations.hightlight_bar" }, };

		_iconName = pe.getStringAttrib("image", "");

		// An empty image name falls back to the default image, and getImage uses the same
		// fallback.
		if (_iconName.equals("")) {
			_displayContext.imageRequest("_wvdefault.gif");
		} else {
			_displayContext.imageRequest(_iconName);
		}

		_entityStatusIndicator = pe.getStringAttrib(
				ENTITY_STATUS_INDICATOR_PROPERTY, HIGHLIGHT_BAR);

		calcRect();

		calcSelectionPoints();
	}

	/**
	 * Height is rebuilt from scratch: with a 32-pixel image, font height 12, an entity under the
	 * highlight bar style and a label, h = 32 + (12+4+5) + (12+4+2) = 71.
	 */
	protected void calcRect(Graphics g) {
		if (_fm == null) {
			_fm = g.getFontMetrics(g.getFont());
		}

		int fontHeight = _fm.getHeight();

		// Width only grows to fit the image and is never shrunk here.
		w = w < _imageWidth ? _imageWidth : w;
		h = h < _imageHeight ? _imageHeight : h;

		// height is image height , entity height and label height
		int requiredHeight = _imageHeight;

		// if entity , then add entity height
		if (entity != null && entity.length() != 0
				&& _entityStatusIndicator.equals(HIGHLIGHT_BAR)) {
			int entityHeight = fontHeight + _elementPadding + 5;

			requiredHeight = _imageHeight + entityHeight;
		}

		// if label , then add label height
		if (label != null && label.length() != 0) {
			int labelHeight = fontHeight + _elementPadding + 2;

			requiredHeight += labelHeight;
		}

		h = requiredHeight;

		super.calcRect();
	}

	public static String getTag() {
		return _tag;
	}

	/**
	 * Replaces the inherited legend row with a None/Count/Metric choice, then appends this class's
	 * rows; entries that fail the cast are skipped silently.
	 */
	public Vector propertyList() {
		Vector v = super.propertyList();

		for (int i = 0; i < v.size(); i++) {
			try {
				String[] prop = (String[]) v.get(i);

				if (prop[0].equals("legend")) {
					String[] legendProp = new String[] {
							"legend",
							"choice",
							"o",
							"None/Count/Metric",
							"propertiespanel.legend.value.none/propertiespanel.legend.value.count/propertiespanel.legend.value.metric", };

					v.set(i, legendProp);
				}
			} catch (Exception e) {
			}
		}

		for (int i = 0; i < properties.length; i++) {
			v.addElement(properties[i]);
		}

		return v;
	}

	// ===================================================================
	// == DRAWING
	// ===================================================================
	private void getImage() {
		// The default image is fetched only once, but a named image is fetched on every call, so a
		// new name takes effect at once; the size is updated only when the cache returns an image.
		if (_iconName.equals("")) {
			if (_imageIcon == null) {
				_imageIcon = _displayContext.getCacheImage("_wvdefault.gif");
			}
		} else {
			_imageIcon = _displayContext.getCacheImage(_iconName);
		}

		if (_imageIcon != null) {
			_imageWidth = _imageIcon.getWidth(null);
			_imageHeight = _imageIcon.getHeight(null);
		}

		calcSelectionPoints();
	}

	public void draw(Graphics g) {
		Color origColor = g.getColor();
		// get font and fontmetrics only once
		if (_fnt == null) {
			_fnt = getFont(g);
			_fm = g.getFontMetrics(_fnt);
		}

		// if font and font metrics , set them
		g.setFont(_fnt);

		// NOW LETS CALCULATE RECT AND THEN SELECTION POINTS
		calcRect(g);
		calcSelectionPoints();

		getImage();

		// Centers the image horizontally, e.g. w 40 and image 32 give dx 4; a wider image is
		// clamped to 0.
		int dx = (w - _imageWidth) / 2 < 0 ? 0 : (w - _imageWidth) / 2;

		// HIGHEST , SEVERITY COLOR
		Color color = getHighestSeverityColor();

		g
				.setColor(color);

		// DRAW ICON
		if (_entityStatusIndicator.equals(HIGHLIGHT_BAR)) {
			if (_imageIcon != null) {
                g.drawImage(_imageIcon, x + dx, y, Color.white, null);
			} 

			// draw entity status indicator
			drawEntityStatusIndicator(g, color);
		} else {
			// FILL BACKGROUND
			g.drawImage(_imageIcon, x + dx, y, color, null);

			// draw legend label
			Rectangle imageBounds = new Rectangle(x + dx, y, _imageWidth,
					_imageHeight);

			drawLegendLabel(g, imageBounds);
		}

		// draw _label
		drawLabel(g);

		// draw connection down image or selection rect
		if (isObjectServerDown()) {
            if(getConnectionDownImage(w, h) != null) {
                g.drawImage(getConnectionDownImage(w, h).getImage(), x + (w/2) - (iconConnectionDownWidth/2), y + (h/2) - (iconConnectionDownHeight/2), Color.white, null);
            }
			getTextureImage(g, x, y, w, h);
		} else if (selected) {
			g.setColor(Color.black);
			g.fillRect(_tl.x, _tl.y, _tl.width, _tl.height);
			g.fillRect(_tr.x, _tr.y, _tr.width, _tr.height);
			g.fillRect(_br.x, _br.y, _br.width, _br.height);
			g.fillRect(_bl.x, _bl.y, _bl.width, _bl.height);
			g.fillRect(_t.x, _t.y, _t.width, _t.height);
			g.fillRect(_l.x, _l.y, _l.width, _l.height);
			g.fillRect(_r.x, _r.y, _r.width, _r.height);
			g.fillRect(_b.x, _b.y, _b.width, _b.height);
		}

		g.setColor(origColor);
	}

	/**
	 * Set by drawEntityStatusIndicator and read by drawLabel to place the label below the box;
	 * reset to 0 when there is no entity.
	 */
	protected int _entityHeight = 0;

	protected void drawEntityStatusIndicator(Graphics g, Color c) {
		_entityHeight = 0;

		if (entity == null || entity.length() == 0) {
			return;
		}

		if (_fm == null) {
			_fm = g.getFontMetrics(g.getFont());
		}

		int width = _imageWidth - _elementPadding;

		// An image no wider than the padding gets a 32-pixel box, and the image width and w (36)
		// are forced to match.
		if (width <= 0) {
			width = 32;
			_imageWidth = width;

			w = _imageWidth + _elementPadding;
		}

		int dx = (w - width) / 2 <= 0 ? 0 : (w - width) / 2;
		int dy = _imageHeight + _elementPadding;
		int textHeight = _fm.getHeight();

		_entityHeight = textHeight + _elementPadding;

		Rectangle entityBounds = new Rectangle(x + dx, y + dy, width,
				_entityHeight);

		// Any type other than ellipse or rounded draws a plain rectangle.
		if (_type.equals("ellipse")) {
			drawElipse(g, c, entityBounds);
		} else if (_type.equals("rounded")) {
			drawRoundRect(g, c, entityBounds);
		} else {// DEFAULT
			drawRect(g, c, entityBounds);
		}

		drawLegendLabel(g, entityBounds);
	}

	protected void drawLegendLabel(Graphics g, Rectangle entityBounds) {
		String entityLabel = "";

		// Only Count and Metric produce text; any other selection draws nothing.
		if (_legendSelection.equals("Count")) {
			entityLabel = String.valueOf(severity.getTotal());
		} else if (_legendSelection.equals("Metric")) {
			entityLabel = String.valueOf(severity.getMetric());
		} else {
			return;
		}

		// draw text with adjusted size based on the given bounds
		drawAdjustedLabel(g, entityBounds, entityLabel);
	}

	// LABEL
	protected void drawLabel(Graphics g) {
		if (label == null || label.length() == 0) {
			return;
		}

		// The label starts below the image, and below the status box plus padding when one is
		// drawn, e.g. image 32 and _entityHeight 16 give dy 52.
		int dx = _elementPadding - 2;
		int dy = _imageHeight;

		// need to account for the size of _entity in Y
		// as well as padding
		if (entity != null && entity.length() != 0
				&& _entityStatusIndicator.equals(HIGHLIGHT_BAR)) {
			dy += _elementPadding + _entityHeight;
		}

		if (_fm == null) {
			_fm = g.getFontMetrics();
		}

		int textHeight = _fm.getHeight();
		Rectangle labelBounds = new Rectangle(x + dx, y + dy, w
				- _elementPadding, textHeight + _elementPadding);

		drawAdjustedLabel(g, labelBounds, label);

	}

	public String entityText() {
		return "icon(" + propertyValues() + ")";
	}

	/**
	 * Appends the image and indicator as quoted key="value" pairs to the parent's text, which
	 * entityText wraps in icon(...).
	 */
	protected String propertyValues() {
		String upperProps = super.propertyValues();

		return upperProps + ",image=\"" + _iconName + "\"," + "entity status indicator" + "=\""
				+ _entityStatusIndicator + "\"";
	}

	// ===================================================================
	// == PROPERTIES
	// ===================================================================
	public Object getProperty(String pname) {
		// Parent properties take precedence; this class's names are checked only when the parent
		// returns null.
		Object tmp = super.getProperty(pname);

		if (tmp != null) {
			return tmp;
		}

		if (pname.equals(properties[0][0])) {
			return _iconName;
		}

		if (pname.equals(properties[1][0])) {
			return _entityStatusIndicator;
		}

		return null;
	}

	public boolean setProperty(String pname, Object value) {
		if (super.setProperty(pname, value)) {
			// Changes handled by the parent are still reported under the image property's name.
			fireMVChange(this, 3, properties[0][0]);

			return true;
		}

		if (pname.equals(properties[0][0])) {
			_iconName = value.toString();

			// Reloads the image and its size immediately so the next layout uses the new
			// dimensions.
			getImage();

			fireMVChange(this, 3, properties[0][0]);

			return true;
		}

		if (pname.equals(properties[1][0])) {
			// Any value's string form is accepted; an exception, such as from a null value, resets
			// the style to highlight bar.
			try {

				_entityStatusIndicator = value.toString();
			} catch (Exception e) {
				_entityStatusIndicator = HIGHLIGHT_BAR;
			}

			fireMVChange(this, 3, properties[1][0]);

			return true;
		}

		return false;
	}

	public void conditionalDraw(Graphics g, Rectangle area) {
		// Loads the image and sizes the element before the bounds test so getBounds reflects the
		// current size; drawing happens only when the area intersects.
		getImage();

		calcRect(g);

		if (area.intersects(getBounds())) {
			draw(g);
		}
	}
}
