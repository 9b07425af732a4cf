package com.velvedex.wave.abstractmap;

/**
 * Notification that a visual changed. The severity tells listeners how much redraw is needed:
 * REPAINT, NODRAWING (model only), or FULLREPAINT.
 */
public class MVisualChangeEvent
{

	Object _source;

	/* Severities */
	static final public int REPAINT = 1;
	static final public int NODRAWING = 2;
	static final public int FULLREPAINT = 3;

	private int _severity;
	/* a single String use to identify an attribute */
	String _property;
	/* optional attributes can be used to identify more than
	   one attribute when there are several */
	String [] _props;

	public MVisualChangeEvent( Object mvis, int severity )
	{
		this._severity = severity;
		this._source = mvis;
		this._property = null;
		this._props = null;
	}

	public MVisualChangeEvent( Object mvis, int severity, String property )
	{
		this._severity = severity;
		this._source = mvis;
		this._property = property;
		this._props = null;
	}

	public MVisualChangeEvent( Object mvis, int severity, String [] props )
	{
		this._severity = severity;
		this._source = mvis;
		this._property = null;
		this._props = props;
	}

	public int getSeverity()
	{
		return _severity;
	}

	public Object getSource()
	{
		return _source;
	}

	public String getProperty()
	{
		return _property;
	}

	/**
	 * True only for events built with a property array; single-property and bare events return
	 * false.
	 */
	public boolean isList()
	{
		if( _property == null && _props != null )
			return true;
		else
			return false;
	}

	public String [] getPropertyList()
	{
		return _props;
	}
}
