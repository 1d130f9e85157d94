/*
 * Holds optional text styling, every field nullable, and applies it to a TextView in SetFontData.
 * A null field leaves that property of the view as it was. Colours are strings read with
 * Color.parseColor, such as "#RRGGBB", which throws on a format it does not know.
 */
package com.sydetec.genius.core.util;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.TextView;

/**************************************************************************************************/

public class Font
{
	public Integer text_size = null;
	public String text_color = null;
	public String text_pressed_color = null;
	public String text_style = null;
	public String typeface = null;
	public Integer shadow_radius = null;
	public Integer shadow_dx = null;
	public Integer shadow_dy = null;
	public String shadow_color = null;
	
	/***************************************************************************************************/
	
	public Font(Integer text_size, String text_color, String text_pressed_color, String text_style, String typeface, Integer shadow_radius, Integer shadow_dx, Integer shadow_dy, String shadow_color)
	{
		this.text_size = text_size;
		this.text_color = text_color;
		this.text_pressed_color = text_pressed_color;
		this.text_style = text_style;
		this.typeface = typeface;
		this.shadow_radius = shadow_radius;
		this.shadow_dx = shadow_dx;
		this.shadow_dy = shadow_dy;
		this.shadow_color = shadow_color;
	}
	
	/***************************************************************************************************/
	
	public void SetFontData(TextView text)
	{
		// setTextSize(float) takes scaled pixels (sp), so 18 means 18 sp.
		if (text_size != null)
			text.setTextSize(text_size);
		// When a pressed colour is set, text_color is parsed as well, so it must also be set.
		// Focus uses the pressed colour too.
		if (text_pressed_color != null)
		{
			// The empty state set matches every state, so it comes last, after the pressed and
			// focused colours.
			text.setTextColor(new ColorStateList(
				new int[][]{
				new int[]{ android.R.attr.state_pressed },
				new int[]{ android.R.attr.state_focused },
				new int[]{}
				},
				new int[]{
					Color.parseColor(text_pressed_color),
					Color.parseColor(text_pressed_color),
					Color.parseColor(text_color)
				}
				));
		}
		else if (text_color != null)
			text.setTextColor(Color.parseColor(text_color));
		// A typeface with no style gets NORMAL. A style that is not normal, bold or italic (case
		// ignored) changes nothing, even when a typeface is set. Typeface.create with a null
		// family uses the default family, so style "BOLD" with no typeface gives default bold.
		if ((typeface != null) && (text_style == null))
			text.setTypeface(Typeface.create(typeface, Typeface.NORMAL));
		else if (text_style != null)
		{
			if (text_style.compareToIgnoreCase("normal") == 0)			
				text.setTypeface(Typeface.create(typeface, Typeface.NORMAL));
			else if (text_style.compareToIgnoreCase("bold") == 0)			
				text.setTypeface(Typeface.create(typeface, Typeface.BOLD));
			else if (text_style.compareToIgnoreCase("italic") == 0)			
				text.setTypeface(Typeface.create(typeface, Typeface.ITALIC));
		}
		// A shadow is drawn only when its colour is set; missing radius or offsets become 0. A
		// radius of 0 makes setShadowLayer remove the shadow, so a colour without a radius shows
		// none.
		if (shadow_color != null)
			text.setShadowLayer((shadow_radius != null ? shadow_radius : 0), (shadow_dx != null ? shadow_dx : 0), (shadow_dy != null ? shadow_dy : 0), Color.parseColor(shadow_color));
	}
	
	/***************************************************************************************************/
}

/**************************************************************************************************/
