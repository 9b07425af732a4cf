package com.velvedex.wave.view;

import java.util.Comparator;

public class
ViewComparator implements Comparator
{
	public boolean
	equals(Object obj)
	{
		return false;
	}

	public int
	compare(Object o1, Object o2)
	{
		if (o1 instanceof com.velvedex.wave.fvbuilder.View && o2 instanceof com.velvedex.wave.fvbuilder.View)
		{
			// cast the objects to the view type
			com.velvedex.wave.fvbuilder.View v1= (com.velvedex.wave.fvbuilder.View)o1;
			com.velvedex.wave.fvbuilder.View v2= (com.velvedex.wave.fvbuilder.View)o2;
			// compare the Strings using their compareTo
			return v1.getViewName().compareTo(v2.getViewName());
		}
		else
		{
			return 0;
		}
	}
}
