/*
 * Receives the int that an AfterAnimationCallback was built with, once that listener's animation
 * ends.
 */
package com.sydetec.genius.core.util;

/*************************************************************************************************/

public interface AnimationCallback
{
	void CallBack(int parameter);
}

/*************************************************************************************************/
