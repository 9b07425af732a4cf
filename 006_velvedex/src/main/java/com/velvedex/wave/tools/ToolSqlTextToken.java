/*
 * A literal SQL fragment token: both constructors set its type to TEXT, and the fragment sits in
 * the inherited _text field.
 */
package com.velvedex.wave.tools;

//Plain text fragment of tool sql statement

class ToolSqlTextToken extends ToolSqlToken {

	ToolSqlTextToken () {
		_tokenType = TEXT;
	}

	ToolSqlTextToken ( String text ) {
		_tokenType = TEXT;
		setText( text );
	}

	public String toString () {
		StringBuffer sb = new StringBuffer();

		sb.append( "(ToolSqlTextToken , text: " ).append( _text ).append( ")" );

		return sb.toString();
	}
}
