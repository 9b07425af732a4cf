/*
 * Reads the old single entities file and turns each line into entities or a default view.
 * parsefile splits the whole file into lines, skips blank and # lines and parses the rest. Entity
 * and entitylist lines create entities through the factory and add each one to the "<default>"
 * group, which must already be in the groups map. The view of the last entityset line is returned.
 */
package com.velvedex.wave.entity;

import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.ParsedElement;
import com.velvedex.wave.utility.Utility;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * loads entities from the old entities file i.e. adds them to factory and
 * makes them members of the default group.
 */
class EntityLoaderType1 implements EntityConstants
{

	/**
	 * Parses the old entities file line by line and returns the default view
	 * named in it, if any.
	 */
	String parsefile(Hashtable entities, EntityFactory factory, String file,
			Map groups) throws FileNotFoundException, IOException
	{
		String efile = file;

		String defaultview = null;

		// read in entirety of file
		String edata = Utility.readFile(file);
		// Using both CR and LF as delimiters makes a CRLF line ending count as a single break.
		StringTokenizer st1 = new StringTokenizer(edata, "\n\r");

		while (st1.hasMoreTokens())
		{
			String tmp = st1.nextToken();

			if ((tmp.length() == 0) || (tmp.startsWith("#")))
				continue;

			// A RuntimeException while parsing or handling a line drops only that line, and
			// parsing goes on with the next one.
			try
			{
				ParsedElement parsedElement = new ParsedElement(tmp);

				String type = parsedElement.getType();

				// A later entityset line overrides the view of an earlier one.
				if (type.equals("entityset"))
				{
					defaultview = parsedElement.getStringAttrib("view", null);
				}
				else if (type.equals("entity"))
				{
					addEntityFromParsedElement(parsedElement, factory, groups,
							entities);
				}
				else if (type.equals("entitylist"))
				{
					addEntityListFromParsedElement(parsedElement, factory,
							groups, entities);
				}
				else if (Utility.debug())
				{
					Utility.debug(6, tmp);
				}
			}
			catch (RuntimeException re)
			{
			}
		}
		return defaultview;
	}

	/**
	 * An entity without a name is logged and discarded; missing metric attributes default to
	 * Metric, Average and Severity.
	 */
	private void addEntityFromParsedElement(ParsedElement parsedElement,
			EntityFactory factory, Map groups, Hashtable entities)
	{
		String name = parsedElement.getStringAttrib("name", null);

		if ((name == null) || (name.length() == 0))
		{
			LogFile.println("Name unavailable for entity, discarding entity.");

			return;
		}

		String view = parsedElement.getStringAttrib("view", null);

		String filter = parsedElement.getStringAttrib("filter", null);

		parsedElement.getStringAttrib("list", null);

		String metricLabel = parsedElement.getStringAttrib("metriclabel",
				"Metric");

		String metricShow = parsedElement.getStringAttrib("metricshow",
				"Average");

		String metricOf = parsedElement.getStringAttrib("metricof", "Severity");

		try
		{
			// The member node is looked up by name in the entities table after addEntity; if
			// addEntity throws, the entity is not added to the group and the stack trace is
			// printed.
			factory.addEntity(name, filter, view, metricLabel, metricShow,
					metricOf, false, factory.getDefaultStoreOption(), false);

			EntityGroup group = (EntityGroup) groups.get("<default>");

			group.addMember(name, (EntityNode) entities.get(name));
		}
		catch (CantModifyEntityException cmee)
		{
			Utility.printStackTrace(cmee);
		}
		catch (EntityException EntEX)
		{
			Utility.printStackTrace(EntEX);
		}
	}

	/**
	 * Unlike a plain entity, a missing name or list is only logged and the entry is still passed
	 * to the factory; the list is a '|'-separated string such as "hostA|hostB", converted by
	 * Utility.listToStrings.
	 */
	private void addEntityListFromParsedElement(ParsedElement parsedElement,
			EntityFactory factory, Map groups, Hashtable entities)
	{
		String name = parsedElement.getStringAttrib("name", null);

		if ((name == null) || (name.length() == 0))
		{
			LogFile.println("Name unavailable for entity");
		}

		String view = parsedElement.getStringAttrib("view", null);

		String list = parsedElement.getStringAttrib("list", null);

		if ((list == null) || (list.length() == 0))
		{
			LogFile.println("List unavailable for entity " + name);
		}

		String metricLabel = parsedElement.getStringAttrib("metriclabel",
				"Metric");

		String metricShow = parsedElement.getStringAttrib("metricshow",
				"Average");

		String metricOf = parsedElement.getStringAttrib("metricof", "Severity");

		try
		{
			factory.addEntity(name, Utility.listToStrings(list, "|"), view,
					metricLabel, metricShow, metricOf, false, factory
							.getDefaultStoreOption(), false);

			EntityGroup group = (EntityGroup) groups.get("<default>");

			group.addMember(name, (EntityNode) entities.get(name));
		}
		catch (EntityException EntEx)
		{
			Utility.printStackTrace(EntEx);
		}
		catch (CantModifyEntityException cmee)
		{
			Utility.printStackTrace(cmee);
		}
	}
}
