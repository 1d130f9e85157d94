/*
 * Shows a yes/no alert asking the buy_question string and passes the answer to the EndGame
 * activity through FadeOutActivity. The activity and the context used to look up strings come in
 * through the constructor, not through a Bundle. A button press and a cancel are separate paths,
 * and each calls FadeOutActivity exactly once.
 */
package com.sydetec.genius.core.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.sydetec.genius.core.EndGame;
import com.sydetec.genius.core.R;

/**************************************************************************************************/

@SuppressLint("ValidFragment")
public class BuyerDialogFragment extends DialogFragment
{
	private EndGame activity = null;
	private Context context = null;
	
	/**************************************************************************************************/
   
	public BuyerDialogFragment(EndGame activity, Context context)
	{
    	this.activity = activity;
    	this.context = context;
	}
	
	/**************************************************************************************************/
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // The builder takes its theme from getActivity(), while the labels are read through the
        // stored context.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(context.getString(R.string.buy_question))
               .setPositiveButton(context.getString(R.string.donotbuy), new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id)
                   {
                   	// The positive slot holds the donotbuy label, so it reports false.
                   	activity.FadeOutActivity(false);
                   }
               })
               .setNegativeButton(context.getString(R.string.dobuy), new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id)
                   {
                   	// The negative slot holds the dobuy label, so it reports true.
                   	activity.FadeOutActivity(true);
                   }
               });
        return builder.create();
    }

	/**************************************************************************************************/

	@Override
	public void onCancel (DialogInterface dialog)
	{
		// simulate a NO
		activity.FadeOutActivity(false);
		// Only a cancel, such as the back key or a touch outside the dialog, reaches this method;
		// button presses do not. Without the call above, cancelling would never fade the activity.
		super.onCancel(dialog);
	}
	
	/**************************************************************************************************/
}

/**************************************************************************************************/
