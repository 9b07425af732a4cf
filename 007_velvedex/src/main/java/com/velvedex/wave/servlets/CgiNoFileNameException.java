/*
 * Checked exception holding a message and, from the two-argument constructor, a name in _cgiName.
 */
package com.velvedex.wave.servlets;

public class CgiNoFileNameException extends Exception
{
	protected String _cgiName = null;

	CgiNoFileNameException(String In)
	{
		super(In);
	}

	CgiNoFileNameException(String anyDisplay, String anyName)
	{
		this(anyDisplay);
		_cgiName = anyName;
	}

}
