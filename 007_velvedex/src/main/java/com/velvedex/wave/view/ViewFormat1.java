/*
 * Reads older-format view files: checkFormat accepts headers that neither start with "#" nor
 * contain "xml". getView(String) parses the file under viewsDir with ParsedView and wraps the
 * result in a View, turning any failure into ViewCorruptException.
 */
package com.velvedex.wave.view;

import com.velvedex.wave.utility.WebtopProps;

import java.io.InputStream;

class
ViewFormat1 implements ViewDataFormat
{
	static String				viewsDir= WebtopProps.getInstance().getFileProperty("views.directory");

	public boolean
	checkFormat(String headerFormat)
	{
		return !headerFormat.startsWith("#") && headerFormat.indexOf("xml") == -1;
	}

	public View
	getView(InputStream stream) throws ViewCorruptException
	{
		return null;
	}

	public View
	getView(String fileName) throws ViewCorruptException
	{
		ParsedView pView= null;
		View newView= null;
		try
		{
			pView= new ParsedView(viewsDir + fileName);
			newView= new View(pView);
			return newView;
		}
		catch (Exception Ex)
		{
			throw new ViewCorruptException(Ex.getMessage());
		}
	}

	public boolean
	isCurrentVersion()
	{
		return false;
	}
}
