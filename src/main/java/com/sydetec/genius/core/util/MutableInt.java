package com.sydetec.genius.core.util;

/*************************************************************************************************/

public class MutableInt
{
	/**
	 * Out parameter: the called method sets value and its caller reads it back.
	 */
	public int value;
}

/*************************************************************************************************/
