/*
 * Shows an image at a point on the map, sized by the loaded image rather than by attributes. The
 * constructor asks the display context to load the named image, or a default one when the name is
 * empty. Each draw fetches the image from the cache through getImage, which also sets w and h and
 * repositions the four corner handles. Edits only move the icon. editStart accepts presses
 * strictly inside the image, editDrag moves the icon step by step and fires changes, and editStop
 * applies the last step.
 */
package com.velvedex.wave.abstractmap;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.util.Vector;

public class MIcon extends MVisual
{
  boolean over = false;
  String iconname = "";
  /**
   * These stay 0 until getImage runs. AWT reports -1 for an image's size while it is still
   * unknown.
   */
  int w = 0;
  int h = 0;	
  Image imicon;
  private final static String tag="icon";
  private final static String properties[][]=
  {
    {"image","image","r"},
  };
  Rectangle tl;
  Rectangle tr;
  Rectangle br;
  Rectangle bl;
  public MIcon(ParsedElement pe,DisplayContext dc)
  {
    super(pe,dc);
    iconname=pe.getStringAttrib("image","");    
    if ( iconname.equals( "" ) ) 
    {
      _displayContext.imageRequest( "_wvdefault.gif" );
    } 
    else 
    {
      _displayContext.imageRequest( iconname );
    }
    w = 0;
    h = 0;	
    calcSelectionPoints();
  }
  
  private void calcSelectionPoints() {
    if (tl == null) {
      tl = new Rectangle(x - 2, y - 2, 4, 4);
    } else {
      tl.move(x - 2, y - 2);
    }

    if (tr == null) {
      tr = new Rectangle(x - 2,  y + h - 3, 4, 4);
    } else {
      tr.move(x - 2,  y + h - 3);
    }

    if (br == null) {
      br = new Rectangle(x + w - 3, y + h - 3,  4, 4);
    } else {
      br.move(x + w - 3, y + h - 3);
    }

    if (bl == null) {
      bl = new Rectangle(x + w - 3,  y - 2, 4, 4);
    } else {
      bl.move(x + w - 3,  y - 2);
    }
  
  }
	
  public static String getTag() 
  { 
    return tag; 
  }
	
  public Vector propertyList() 
  { 
    Vector v=super.propertyList(); 
    for (int i=0;i<properties.length;i++) 
    {
      v.addElement(properties[i]);
    }
    return(v);
  }  
    
  /**
   * The default image is fetched only until it is found and is then kept. A named image is re-read
   * from the cache on every call, so a late load is picked up.
   */
  private void getImage()
  {
    if(iconname.equals(""))
    {
      if(imicon==null) 
      {
        imicon=_displayContext.getCacheImage("_wvdefault.gif");
      }
    } 
    else
    {
       imicon=_displayContext.getCacheImage(iconname);  
    }
    if(imicon!=null)
    {
      w=imicon.getWidth(null); 
      h=imicon.getHeight(null);
    } 
    else 
    {
      w=0; 
      h=0;
    }
    calcSelectionPoints();
  }
    
  public void draw(Graphics g) 
  {
    getImage();
    if(imicon!=null)
    {
      // Transparent pixels are painted white.
      g.drawImage(imicon,x,y,Color.white,null); 
    }
    if (selected)
    {
      g.setColor(Color.white);
      g.fillRect(tl.x, tl.y, tl.width, tl.height);
      g.fillRect(tr.x, tr.y, tr.width, tr.height);
      g.fillRect(br.x, br.y, br.width, br.height);
      g.fillRect(bl.x, bl.y, bl.width, bl.height);
      g.setColor(Color.black);
      g.drawRect(tl.x, tl.y, tl.width, tl.height);
      g.drawRect(tr.x, tr.y, tr.width, tr.height);
      g.drawRect(br.x, br.y, br.width, br.height);
      g.drawRect(bl.x, bl.y, bl.width, bl.height);
    }
  }

  public void isInHandler() 
  {
    if (!over) 
      over = true;
  }

  public void notIsInHandler() 
  {
    if (over)
    {
      over = false;
    }
  }
	
  public String isIn(int ix,int iy) 
  {
    if(ix>x && ix<x+w && iy>y && iy<y+h) 
    {
      isInHandler();
      return(label);
    }
    notIsInHandler();
    return(null);
  }
	
  public String entityText()
  { 
    return("icon("+propertyValues()+")"); 
  }

  protected String propertyValues() 
  {
    String upperProps = super.propertyValues();
    return upperProps + ",image=\"" + iconname+"\"";
  }

  public Object getProperty(String pname) 
  {
    Object tmp=super.getProperty(pname);
    if(tmp!=null) 
      return(tmp); 
    if(pname.equals(properties[0][0])) 
      return(iconname);
    return(null);
  }

  public boolean setProperty(String pname,Object value) 
  {
    // Whatever the superclass accepts is followed by a handle recompute, so the handles track
    // position changes.
    if(super.setProperty(pname, value)) 
    {
      calcSelectionPoints();
      return(true);
    }
    if(pname.equals(properties[0][0])) 
    {
      iconname=value.toString();
      // Clearing the image makes getImage fetch the new name at once.
      imicon=null;
      getImage();
      fireMVChange(this,3,properties[0][0]);
      return(true);
    }
    return(false);
  }

  /**
   * Always includes the 2-pixel handle margin, whether or not the icon is selected.
   */
  public Rectangle getBounds() 
  {
    return(new Rectangle(x-2,y-2,w+4,h+4)); 
  }

  public void setBounds(Rectangle r) 
  {
    super.setBounds(r); 
    calcSelectionPoints();
  }

  /**
   * The drag origin is recorded even when the press misses the image.
   */
  public int editStart(int xi,int yi) 
  {
    _oldX=xi;
    _oldY=yi;
    if(xi>x && xi<x+w && yi<y+h && yi>y) 
      return(DRAG); 
    else 
      return(NOT_IN);
  }

  public void editDrag(int xi,int yi) 
  {
    moveBy(xi-_oldX,yi-_oldY,true);
    _oldX=xi;
    _oldY=yi;
    calcSelectionPoints();
    fireMVChange(this,2);
  }

  /**
   * Moves by the last step with the final flag false and fires no change event of its own.
   */
  public void editStop(int xi,int yi) 
  {
    moveBy(xi-_oldX,yi-_oldY,false);
  }
}
