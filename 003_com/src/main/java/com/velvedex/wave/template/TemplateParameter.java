/*
 * Base for template parameters that hold a name, value and default, read and written through
 * string-keyed property calls. setProperty and getProperty first offer each key to the subclass
 * hooks setPropertyImpl and getPropertyImpl, then fall back to the base fields. initialise(Nova)
 * feeds every property of a configuration of type parameter through setProperty, then requires
 * isValid to pass.
 */
package com.velvedex.wave.template;

import com.velvedex.ncoweb.nova.Nova;

import java.awt.Component;
import java.io.Serializable;
import java.util.Enumeration;

public abstract class TemplateParameter implements Serializable
{
  public static final String  PARAMETER_VALUE_TYPE    = "type";

  public static final String PARAMETER_VALUE_DEFAULT = "default";

  public static final String PARAMETER_VALUE_NAME = "name";

  public static final String PARAMETER_VALUE = "value";

  public static final String            NOVA_PARAMETER_TYPE    = "parameter";

	protected String                      _name                  = null;

  protected Object                      _value                 = null;

  protected Object                      _default               = null;


	/**
	 * The base stores only the name; value and default must be accepted by setPropertyImpl or this
	 * throws, and TemplateFactory then drops the tag.
	 */
	public void setProperty(String property, Object value) throws IllegalArgumentException
	{
		if (setPropertyImpl(property, value))
			return;

    if (property.equals(PARAMETER_VALUE_NAME))
		{
			_name = (String)value;
			return;
		}

    throw new IllegalArgumentException( "Unsupported TemplateParameter property :" + property );

	}

	public abstract boolean setPropertyImpl(String property, Object value);

	public Object getProperty(String property)
	{
		Object result = null;

		// A null from getPropertyImpl falls through to the base fields, so for name, value and
		// default a subclass returning null yields the base field instead.
		result = getPropertyImpl(property);

		if (result != null)
			return result;

    if (property.equals(PARAMETER_VALUE_NAME))
			return _name;

    if (property.equals(PARAMETER_VALUE))
      return _value;

    if (property.equals(PARAMETER_VALUE_DEFAULT))
			return _default;

		return null;
	}

	public abstract Object getPropertyImpl(String property);

	/**
	 * Throws IllegalArgumentException if the type is not parameter, if any property is
	 * unsupported, or if the result fails isValid; properties set before the failure stay set.
	 */
	public void initialise(Nova config) throws IllegalArgumentException
	{
    if (!config.getType().equals(NOVA_PARAMETER_TYPE))
      throw new IllegalArgumentException("Invalid configuration type: " +  config.getType());

		Enumeration        propEnum = config.getPropertyNames();
		String             propName;
		Object             propValue = null;

    while (propEnum.hasMoreElements())
		{
      propName = (String)propEnum.nextElement();
      propValue = config.getProperty(propName, null);

			setProperty(propName, propValue);
		}

		if (!isValid())
			throw new IllegalArgumentException("Failed to fully configure Template Parameter");
	}

	public abstract boolean isValid();

	public abstract Component getCustomEditor();

	/**
	 * Sets only the name; value and default are left unchanged.
	 */
	public void initialise(String name)
	{
		_name = name;
	}

	public String toString()
	{
		StringBuffer result = new StringBuffer();

		toStringImpl(result);

		return result.toString();
	}

	/**
	 * Example output: <name:title><value:x><default:x>; an unset field prints as null. Subclasses
	 * may override this to append more.
	 */
	protected void toStringImpl(StringBuffer result)
	{
    result.append("<").append(PARAMETER_VALUE_NAME).append(":").append(_name).append(">");
    result.append("<").append(PARAMETER_VALUE).append(":").append(_value).append(">");
    result.append("<").append(PARAMETER_VALUE_DEFAULT).append(":").append(_default).append(">");
  }

}
