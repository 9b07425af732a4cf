package com.velvedex.ncw.modules.actions;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.Properties;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NamingException;

import tyrex.naming.MemoryContext;

/**
 * Process-wide singleton holding named string lists (maps, entities, charts) in an in-memory
 * naming context.
 */
public class PortletData
{
	public final static String BINDINGS = "Bindings";
	public final static String ENTITIES = "Entities";
	public final static String MAPS = "Maps";
	public final static String CHARTS = "Charts";
	
	private static PortletData INSTANCE = new PortletData(); 

	// the memory context
	private MemoryContext ctx;
	
	private PortletData()
	{
		try
		{
			Properties props = new Properties();
			System.out.println( "INFO PORTLETDATA INIT" );
			props.put( Context.PROVIDER_URL, "Bindings" );

			ctx = new MemoryContext( props );

			// Register the initial lists
			ctx.bind( MAPS, new LinkedList() );
			// Each list is bound separately; if one bind throws, the remaining lists are never
			// bound, and lookups for them fail later.
			ctx.bind( ENTITIES, new LinkedList() );
			ctx.bind( CHARTS, new LinkedList() );
		}
		catch (NameAlreadyBoundException nabe)
		{
			//Ignore
		}
		catch (NamingException nnfe)
		{
			System.out.println( "Encountered a naming exception" );
			nnfe.printStackTrace();
		}
	}
	
	public static PortletData getPortletObject()
	{
		return INSTANCE;
	}
	
	/**
	 * Clone is done like this because there is only one of these
	 * ever.
     * @return Object A clone object.
     * @throws CloneNotSupportedException 
	 */	 
	public Object clone() throws CloneNotSupportedException
	{
		throw new CloneNotSupportedException();
	}
	
	/**
	 * Adds a string to the list. The list is searched first.
     * @param ctxType The context type to search for.
     * @param thing The thing to search for in the context.
	 */	 
	public synchronized void add( String ctxType, String thing )
	{
		// Used only if the lookup fails; the string is then added to a fresh list, which rebind
		// stores under the name.
		LinkedList list = new LinkedList();
		
		try
		{
			list = (LinkedList) ctx.lookup( ctxType );
		}
		catch (Exception e)
		{
			System.out.println("ERROR lookup exception");
			e.printStackTrace();
		}
		// Lists stay free of duplicates; a repeated add neither changes the list nor rebinds it.
		if ( ! list.contains( thing ) )
		{
			list.add( thing );
			try
			{
				ctx.rebind( ctxType, list );
			}
			catch (NameAlreadyBoundException nabe)
			{
				System.out.println("ERROR: NameAlreadyBoundException for "+thing);
				nabe.printStackTrace();
			}
			catch (NamingException ne)
			{
				System.out.println("ERROR: NamingException for "+thing);
				ne.printStackTrace();
			}
		}
	}
	
	/**
	 * Adds an array of strings to the list. The list is searched first.
     * @param ctxType The context type to search for.
     * @param thing The array of strings to search for in the context.
	 */	 
	public synchronized void add( String ctxType, String[] thing )
	{
		LinkedList list = new LinkedList();
		
		try
		{
			list = (LinkedList) ctx.lookup( ctxType );
		}
		catch (Exception e)
		{
			System.out.println("ERROR lookup exception");
			e.printStackTrace();
		}

		boolean rebind = false;
		// Duplicates within the array are added once, since each add is visible to the next
		// contains check.
		for ( int i = 0; i < thing.length; i++ )
		{
			if ( ! list.contains( thing[i] ) )
			{
				list.add( thing[i] );
				rebind = true;
			}
		}

		// Rebind happens only when at least one new entry was added.
		if ( rebind )
		{
			try
			{
				ctx.rebind( ctxType, list );
			}
			catch (NamingException ne)
			{
				System.out.println("ERROR: NamingException for "+thing);
				ne.printStackTrace();
			}
		}
	}
	
	/**
	 * Removes a string from the list. The list is searched for the string
	 * and if found, the string is removed from the list.
     * @param ctxType The context type to search.
     * @param name The name of the entry to remove.
	 */	 
	public synchronized void remove( String ctxType, String name )
	{
		LinkedList list = new LinkedList();

		try
		{
			list = (LinkedList) ctx.lookup( ctxType );
			
			// Only the first matching entry is removed, and the list is rebound only when
			// something was removed.
			if ( list.remove( name ) )
				ctx.rebind( ctxType, list );		
		}
		catch (NamingException ne)
		{
			System.out.println( "Naming Exception" );
			ne.printStackTrace();
		}
	}
	
	
	/**
	 * Looks up the list for the given context type and walks its items;
	 * nothing is printed.
     * @param ctxType The context type to search.
	 */	 
	public void show( String ctxType )
	{
		LinkedList list = new LinkedList();
		try
		{
			list = (LinkedList) ctx.lookup( ctxType );
			for ( int i = 0; i < list.size(); i++ )
			{
			}
		}
		catch (NamingException ne)
		{
			System.out.println( "Naming Exception" );
			ne.printStackTrace();
		}
	}
	
	
	/**
	 * Returns a list of strings in the LinkedList in the ctxType.
     * @param ctxType The context type to search.
     * @return Vector A sorted vector of strings. 
	 */	 
	public synchronized Vector getBindings( String ctxType )
	{
		LinkedList list = new LinkedList();
		Vector v = new Vector();
		
		try
		{
			list = (LinkedList) ctx.lookup( ctxType );
		
			for ( int i = 0; i < list.size(); i++ )
			{
				v.add( list.get( i ) );
			}
		}
		catch (NamingException ne)
		{
			System.out.println( "Naming Exception" );
			ne.printStackTrace();
		}
		
		// case-insensitive sort of the string entries
		Collections.sort( v,  new Comparator() {
					public int compare( Object object1, Object object2 )
					{
						// Any non-string pair compares as equal, which leaves such entries in
						// their original relative order.
						if ( object1 instanceof String && object2 instanceof String )
						{
							String s1 = (String)object1;
							String s2 = (String)object2;
							// Case is ignored, so "abc" and "ABC" compare equal and keep their
							// list order.
							return s1.toLowerCase().compareTo( s2.toLowerCase() );
						}
						return 0;
					}
					});
		
		return v;
	}
}
