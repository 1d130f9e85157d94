/*
 * Holds per-process state for the current topic and looks up resources whose names carry a topic
 * prefix, all through one shared instance. Callers get it with GetInstance and must call Setup
 * before any lookup. Only the first Setup binds the package, Resources, inflater and caches; later
 * calls change only the topic and question count. GetResource, GetDrawable, GetString and GetFont
 * all build names as topic, underscore, name, so they follow the current topic. SetLayout inflates
 * views ahead of time and GetLayout hands each one out.
 */
package com.sydetec.genius.core;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.sydetec.genius.core.util.Font;
import com.sydetec.genius.core.util.Utility;

import java.io.InputStream;
import java.util.HashMap;

public class ResourceManager
{
  /**
   * Created eagerly when the class loads, so GetInstance never returns null.
   */
  private static ResourceManager instance = new ResourceManager();

  private String pck = null; 
  private String full_version_package = null; 
  private String topic;
  private int question_number;
  private Resources resources = null;
  private LayoutInflater inflater = null;
  private HashMap<String, Integer> cached_resources = null;
  private SparseArray<View> cached_layouts = null;
  private ZipResourceFile expansion_file = null;

  private ResourceManager()
  {
  }

  public static ResourceManager GetInstance()
  {
    return instance;
  }

  public void Setup(
      String topic, int question_number,
      String pck, String full_version_pck,
      Resources resources, LayoutInflater inflater
    )
  {
    this.topic = new String(topic);
    this.question_number = question_number;
    // The first Setup call wins. Later calls with a different package, Resources or inflater are
    // ignored, but the topic and question count still change.
    if (this.pck == null)
    {
      this.pck = new String(pck);
      this.full_version_package = full_version_pck;
      this.resources = resources;
      this.inflater = inflater;
      cached_resources = new HashMap<String, Integer>();
      cached_layouts = new SparseArray<View>();
    }
  }
  
  public void Setup(
	      String topic, int question_number,
	      String pck, String full_version_pck,
	      Resources resources, LayoutInflater inflater, ZipResourceFile expansion_file
    )
  {
    this.topic = new String(topic);
    this.question_number = question_number;
    if (this.pck == null)
    {
      this.pck = new String(pck);
      this.full_version_package = full_version_pck;
      this.resources = resources;
      this.inflater = inflater;
      cached_resources = new HashMap<String, Integer>();
      cached_layouts = new SparseArray<View>();
      // The expansion file is bound only on the first Setup; SetExpansionPackage can replace it at
      // any time.
      this.expansion_file = expansion_file;
    }
  }
  
  public void SetExpansionPackage(ZipResourceFile expansion_file)
  {
	  this.expansion_file = expansion_file; 
  }

  public String GetTopic()
  {
    return topic;
  }
  
  public int GetQuestionsNumber()
  {
      System.out.println("Getting question number"); 
    return question_number;
  }
  
  public void SetQuestionsNumber(int size)
  {
    question_number = size;
  }

  public String GetPackage()
  {
    return pck;
  }

  public String GetFullVersionPackage()
  {
    return full_version_package;
  }

  public int GetResource(String resource, String resource_type)
  {
    // The cache key includes the topic, so the same name under two topics is cached twice. For
    // example, topic "math" with resource "bg" uses key "math_bg". A failed lookup gives 0 from
    // getIdentifier, and that 0 is cached too. Calling this before Setup fails because the map is
    // still null.
    Integer r = cached_resources.get(topic + "_" + resource);
    if (r == null)
    {
      r = resources.getIdentifier(topic + "_" + resource, resource_type, pck);
      cached_resources.put(topic + "_" + resource, r);
    }
    return r;
  }

  public Drawable GetDrawable(String resource)
  {
	Drawable drawable = null;
	
	// When an expansion file is set, drawables come from the zip entry "<topic>_<name>.png"
	// instead of the app resources. If opening the entry throws, null is returned.
	if(expansion_file != null)
	{
		InputStream fileStream = null;
		try
    	{
			fileStream = expansion_file.getInputStream(topic + "_" + resource + ".png");
    	}
    	catch(Exception e)
    	{
    		return drawable;
    	}
		
		drawable = (new BitmapDrawable(BitmapFactory.decodeStream(fileStream))).getCurrent();
		try
		{
			fileStream.close();
		}
		catch(Exception e)
		{
		}
	}
	else
	{
		drawable = resources.getDrawable(GetResource(resource, "drawable"));
	}
	  
    return drawable;
  }

  public String GetString(String resource)
  {
    return resources.getString(GetResource(resource, "string"));
  }

  /**
   * Each Font field is read from a string resource named by the font name plus a suffix. For
   * example, "title" under topic "math" reads "math_title_text_size" for the size.
   */
  public Font GetFont(String resource)
  {
    return new Font(
        Utility.GetInteger(resources, GetResource(resource + "_text_size", "string")),
        Utility.GetString (resources, GetResource(resource + "_text_color", "string")),
        Utility.GetString (resources, GetResource(resource + "_text_pressed_color", "string")),
        Utility.GetString (resources, GetResource(resource + "_text_style", "string")),
        Utility.GetString (resources, GetResource(resource + "_typeface", "string")),
        Utility.GetInteger(resources, GetResource(resource + "_shadow_radius", "string")),
        Utility.GetInteger(resources, GetResource(resource + "_shadow_dx", "string")),
        Utility.GetInteger(resources, GetResource(resource + "_shadow_dy", "string")),
        Utility.GetString (resources, GetResource(resource + "_shadow_color", "string"))
        );
  }

  public void SetLayout(int layout)
  {
    // Inflated without a parent and keyed by layout id. Calling this again for the same id
    // replaces the earlier view.
    View layout_view = inflater.inflate(layout, null, false);
    cached_layouts.put(layout, layout_view);
  }

  public View GetLayout(int layout)
  {
    View layout_view = cached_layouts.get(layout);
    // Removing the entry means each pre-inflated view is returned at most once. A second GetLayout
    // for the same id returns null until SetLayout runs again.
    cached_layouts.remove(layout);
    return layout_view;
  }
}
