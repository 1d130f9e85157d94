/*
 * Turns an Android animation end event into an AnimationCallback call that carries the int fixed
 * at construction. Several animations can share one callback and be told apart by that number.
 * Start and repeat events are ignored.
 */
package com.sydetec.genius.core.util;

import android.view.animation.Animation;

/*************************************************************************************************/

public class AfterAnimationCallback implements Animation.AnimationListener
{
	private AnimationCallback callback;
	private int parameter;

	/******************************************************************************************************/

	public AfterAnimationCallback(AnimationCallback callback, int parameter) 
	{
		this.callback = callback;
		this.parameter = parameter;
	}

	/******************************************************************************************************/

	public void onAnimationEnd(Animation animation)
	{
		// Runs only on the end event; a null callback given to the constructor fails here, not
		// when the listener is built.
		callback.CallBack(parameter);
	}

	/******************************************************************************************************/

	public void onAnimationRepeat(Animation animation) {}

	/******************************************************************************************************/

	public void onAnimationStart(Animation animation) {}

	/******************************************************************************************************/
}

/*************************************************************************************************/
