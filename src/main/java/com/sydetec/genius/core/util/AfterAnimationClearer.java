/*
 * Acts as an animation listener that detaches the finished animation from the given view. Start
 * and repeat events do nothing.
 */
package com.sydetec.genius.core.util;

import android.view.View;
import android.view.animation.Animation;

/*************************************************************************************************/

public class AfterAnimationClearer implements Animation.AnimationListener
{
	private View view;

	/******************************************************************************************************/

	public AfterAnimationClearer(View view) 
	{
		this.view = view;
	}

	/******************************************************************************************************/

	public void onAnimationEnd(Animation animation)
	{
		// After clearAnimation the view is drawn without the animation's transformation, so an end
		// state held by fill-after is dropped at this point.
		view.clearAnimation();
	}

	/******************************************************************************************************/

	public void onAnimationRepeat(Animation animation) {}

	/******************************************************************************************************/

	public void onAnimationStart(Animation animation) {}

	/******************************************************************************************************/
}

/*************************************************************************************************/
