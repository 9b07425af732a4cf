package com.velvedex.wave.utility;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.HashSet;
import java.util.Set;

/**
 * Reads an object that the server sent, admitting only the classes given (each serializable
 * class of its graph, superclasses and array types included) and refusing any other.
 */
public class FilteredObjectInputStream extends ObjectInputStream
{
	/** The names of the classes that may be read. */
	protected Set _classNames = new HashSet();

	public FilteredObjectInputStream(InputStream in, Class[] classes) throws IOException
	{
		super(in);
		for (int i = 0; i < classes.length; i++)
		{
			_classNames.add(classes[i].getName());
		}
	}

	protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
	{
		if (!_classNames.contains(desc.getName()))
		{
			throw new InvalidClassException(desc.getName(), "not a class of this reply");
		}
		return super.resolveClass(desc);
	}
}
