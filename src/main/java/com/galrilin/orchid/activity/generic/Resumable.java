package com.galrilin.orchid.activity.generic;

public interface Resumable
{
	/**
	 * @return true once onResume has run and until onPause occurs.
	 */
	boolean isInForeground();
}
