/*
 * Holds one catalogue entry: its title, subtitle and url, plus an icon bitmap downloaded in the
 * constructor. The download runs on the calling thread. Any failure is rethrown, so the caller
 * gets no Product.
 */
package com.sydetec.genius.core.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.URL;

/*************************************************************************************************/

class Product
{
	public String title, subtitle, url;
	public Bitmap icon;

	/*********************************************************************************************/

	Product(String title, String subtitle, String url, String icon_URL) throws Exception
	{
		this.title = title;
		this.subtitle = subtitle;
		this.url = url;
		// try-with-resources closes the stream both on success and on failure. decodeStream
		// returns null for data it cannot decode without throwing, so icon may be null even when
		// the constructor succeeds.
		try (InputStream icon_stream = new URL(icon_URL).openConnection().getInputStream())
		{
			icon = BitmapFactory.decodeStream(icon_stream);
		}
		catch(Exception e)
		{
			icon = null;
			throw e;
		}
	}

	/*********************************************************************************************/
}

/*************************************************************************************************/
