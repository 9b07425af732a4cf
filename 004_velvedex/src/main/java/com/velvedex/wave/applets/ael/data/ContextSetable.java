package com.velvedex.wave.applets.ael.data;

/**
	<B>Title: 	</B> ContextSetable<br>
	<B>Description: 	</B> Interface definition for Contextual entities within AEL.<br>
**/
public interface ContextSetable
{

	public abstract void setContext(Context context);
}
