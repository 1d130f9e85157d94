/*
 * Static helpers used across the app. They capitalise text, convert pixels to density-independent
 * units, detach drawables across a view tree, decode bitmap resources, build a share-dialog URL,
 * and read string or integer resources, treating id 0 as absent.
 */
package com.sydetec.genius.core.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.sydetec.genius.core.ResourceManager;

import java.util.Locale;

/**************************************************************************************************/

public class Utility
{
	static public String capitalise(String s)
	{
		// Null and empty input come back unchanged.
		if (s == null || s.length() == 0)
			return s;

		// Uses the default locale, so "quiz" becomes "Quiz", but under a Turkish locale "istanbul"
		// becomes "İstanbul".
		return s.substring(0, 1).toUpperCase(Locale.getDefault())
				+ s.substring(1);
	}

	/**************************************************************************************************/

	static public int GetDip(int pixels, Context context)
	{
		// return our dip coordinates
		return (int) (pixels / context.getResources().getDisplayMetrics().density);
	}

	/**************************************************************************************************/

	static public void unbindDrawables(View view)
	{
		// Clearing the callback stops the background drawable from referring back to the view.
		if (view.getBackground() != null)
			view.getBackground().setCallback(null);
		if (view instanceof ViewGroup)
		{
			// Children are handled before removeAllViews, which would otherwise leave
			// getChildCount at 0 and skip them.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			((ViewGroup) view).removeAllViews();
		}
	}

	/**************************************************************************************************/

	static public BitmapDrawable GetBitmap(int resource_id,
										   Resources resources)
	{
		// Decodes at full size in 32-bit ARGB.
		return GetBitmap(resource_id, 1, Bitmap.Config.ARGB_8888, resources);
	}

	/**************************************************************************************************/

	static public BitmapDrawable GetBitmap(int resource_id, int subsampling,
										   Bitmap.Config configuration, Resources resources)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A value of 2 halves the width and height, leaving a quarter of the pixels; values of 1
		// or less mean no subsampling.
		options.inSampleSize = subsampling;
		options.inPreferredConfig = configuration;
		return new BitmapDrawable(BitmapFactory.decodeResource(resources,
				resource_id, options));
	}

	/**************************************************************************************************/

	static public String getFacebookSharingURL(String title, String body)
	{
		String SharingURL = new String("http://www.facebook.com/dialog/feed?");
		String app_id = new String("app_id=YOUR_FACEBOOK_APP_ID");
		String link = new String("&link=http://play.google.com/store/apps/details?id="
                + ResourceManager.GetInstance().GetFullVersionPackage());
		// title and body are appended as given, so the caller must escape any URL characters in
		// them.
		String name = new String("&name=" + title);
		String caption = new String("&caption=" + body);
		String redirect_uri = new String(
				"&redirect_uri=http://www.publisher.example");
		return SharingURL + app_id + link + name + caption + redirect_uri
				+ "&display=touch";
	}

	/**************************************************************************************************/

	static public String GetString(Resources resources, int resource)
	{
		// 0 is never a valid Android resource id, so it stands for "no value" and gives null
		// without a lookup.
		return (resource == 0 ? null : resources.getString(resource));
	}

	/**************************************************************************************************/

	static public Integer GetInteger(Resources resources, int resource)
	{
		// The string must be decimal text, or parseInt throws NumberFormatException; "12" gives
		// 12.
		return (resource == 0 ? null : Integer.parseInt(resources.getString(resource)));
	}

	/**************************************************************************************************/
}

/**************************************************************************************************/
