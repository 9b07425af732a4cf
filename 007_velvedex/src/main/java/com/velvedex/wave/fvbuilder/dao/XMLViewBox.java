/*
 * Keeps the views of one named box in a TreeMap keyed by view name, and every access to it is
 * synchronized on that map. createView builds an XMLView owned by this box and rejects duplicate
 * names. removeView accepts only views whose box is this instance. getViews returns all views
 * ordered by name under the box's locale.
 */
package com.velvedex.wave.fvbuilder.dao;

import com.velvedex.wave.fvbuilder.View;
import com.velvedex.wave.fvbuilder.ViewBox;
import com.velvedex.wave.utility.Utility;

import java.util.TreeMap;

public final class XMLViewBox extends XMLDataBox implements ViewBox
{
	public XMLViewBox(XMLDAO fm, String name)
	{
		this.dao = fm;
		this.boxname = name;
	}

	/**
	 * Maps each view name to its view, and also serves as the lock for every view operation.
	 */
	private TreeMap views = new TreeMap();

	public View[] getViews()
	{
		View[] views = null;
		synchronized(this.views)
		{
			View[] results = new View[ this.views.size() ];
			results = (View[]) (View[]) this.views.values().toArray( results );

			String[] viewNames = new String[ this.views.size() ];
			for ( int i=0; i < this.views.size(); i++)
			{
				viewNames[i] = results[i].getViewName();
			}
			// order the views by name according to the locale
			viewNames = Utility.sortStringArray(viewNames, locale ) ;
			for( int i=0; i < this.views.size() ; i++)
			{
				// Each sorted name is looked up again through getView, which re-enters the lock
				// this thread already holds. The locale order replaces the TreeMap's own key
				// order.
				results[i] = getView( viewNames[i] );
			}
			views = results;
		}
		return views;
	}

	public View getView(String name)
	{
		synchronized(this.views)
		{
			return (View)this.views.get( name );
		}
	}

	public View createView(String viewname)
	{
		View view = null;
		synchronized(views)
		{
			// A duplicate view name throws, so the existing view is never replaced.
			if (views.get( viewname ) != null)
			{
				throw new IllegalArgumentException(
					"Duplicate view name '"
					+ viewname
					+ "' for viewbox '"
					+ this.boxname + "'" );
			}
			view = new XMLView(this, viewname);
			this.views.put(viewname,view);
		}
		return view;
	}

	public void removeView(View view)
	{
		if (this !=  view.getViewBox())
		{
			throw new IllegalArgumentException(
				"View not associated with this viewbox '"
				+ this.boxname + "'" );
		}
		synchronized(this.views)
		{
			views.remove(view.getViewName());
		}
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer("ViewBox[");
		sb.append("name=");
		sb.append(this.boxname);
		sb.append("]");

		return sb.toString();
	}
}
