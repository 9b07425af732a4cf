/*
 * A SQL token naming a value to substitute, held as a type code plus identifier; its full
 * identifier prepends that type's prefix from TOKEN_STRINGS.
 */
package com.velvedex.wave.tools;

//Substituable Sql Tokens

class ToolSqlSubstToken extends ToolSqlToken {

	protected String _identifier = null;

	protected String _fullIdentifier = null;

	ToolSqlSubstToken ( int type, String identifier ) {
		_tokenType = type;
		_identifier = identifier;
		_fullIdentifier = getFullIdentifier();
	}

	/**
	 * Unlike the other constructor, this one leaves _fullIdentifier null.
	 */
	ToolSqlSubstToken ( String identifier, int type ) {
		_tokenType = type;
		_identifier = identifier;
	}

	/**
	 * For example, PROMPT with identifier "user" yields "$prompt.user".
	 */
	protected String getFullIdentifier () {
		StringBuffer sb = new StringBuffer();
		sb.append( TOKEN_STRINGS[_tokenType] );
		sb.append( _identifier );
		return sb.toString();
	}

	String getIdentifier () {
		return _identifier;
	}

	public String toString () {
		StringBuffer sb = new StringBuffer();

		sb.append( "(ToolSqlSubstToken , ").append( _TYPES[_tokenType] ).append(
				": " );
		sb.append( _identifier ).append( ")" );

		return sb.toString();
	}

}
