/*
 * Holds a menu entry split into a head and a tail so a caller can place a body between them,
 * either returning the joined string or appending it to a shared menu buffer.
 */
package com.velvedex.wave.tools;

class PromptEntry
{
	private String _head = null;
	private String _tail = null;

	PromptEntry(String head, String tail)
	{
		_head = head;
		_tail = tail;
	}

	public String getHead()
	{
		return _head;
	}

	/**
	 * sets head
	 *
	 */
	public void setHead(String head)
	{
		_head = head;
	}

	public String getTail()
	{
		return _tail;
	}

	/**
	 * sets tail
	 *
	 */
	public void setTail(String tail)
	{
		_tail = tail;
	}

	public String getFullEntry(String body)
	{
		StringBuffer full = new StringBuffer();
		full
		.append(_head)
		.append(body)
		.append(_tail);
		return full.toString();
	}

	public void appendFullEntry(String body, StringBuffer menu)
	{
		menu
		.append(_head)
		.append(body)
		.append(_tail);
	}
}
