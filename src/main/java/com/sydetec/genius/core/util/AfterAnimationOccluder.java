/*
 * Acts as an animation listener that, when the animation ends, detaches it and then removes the
 * given view from layout. It suits exit animations where the view should vanish only after it has
 * finished moving.
 */
package com.sydetec.genius.core.util;

import android.view.View;
import android.view.animation.Animation;

/*************************************************************************************************/

public class AfterAnimationOccluder implements Animation.AnimationListener
{
	private View view;

	/******************************************************************************************************/

	public AfterAnimationOccluder(View view) 
	{
		this.view = view;
	}

	/******************************************************************************************************/

	public void onAnimationEnd(Animation animation)
	{
		view.clearAnimation();
		// GONE also frees the view's layout space, unlike INVISIBLE, so neighbouring views can
		// move into the gap.
		view.setVisibility(View.GONE);
	}

	/******************************************************************************************************/

	public void onAnimationRepeat(Animation animation) {}

	/******************************************************************************************************/

	public void onAnimationStart(Animation animation) {}

	/******************************************************************************************************/
}

/*************************************************************************************************/
