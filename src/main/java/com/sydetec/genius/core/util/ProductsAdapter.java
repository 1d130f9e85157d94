/*
 * Fills a list from the remote catalogue and shows it. QueryData downloads other_apps.xml, parses
 * it with SAX and builds one flat list mixing String category headings and Product entries. It
 * must run before the list is shown, and it does network work, icon downloads included, on the
 * calling thread. getView then draws headings and products as two view types, told apart by
 * instanceof String. A tap on a product's background passes its bundleId tag to
 * activity.BuyProduct. The mother flag chooses whether cell drawables come from the activity's own
 * resources or from ResourceManager by name.
 */
package com.sydetec.genius.core.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydetec.genius.core.OtherProductsActivity;
import com.sydetec.genius.core.R;
import com.sydetec.genius.core.ResourceManager;
import com.sydetec.genius.core.quiz.Constants;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/***********************************************************************************************************/

public class ProductsAdapter extends BaseAdapter implements View.OnClickListener
{
	private LayoutInflater inflater = null;
	/**
	 * Only DisableAnimations changes this, to false; nothing sets it back.
	 */
	private boolean animations_enabled = true;
	OtherProductsActivity activity = null;
	private Context context = null;
	/**
	 * String entries are headings and Product entries are apps; every method here separates them
	 * with instanceof String.
	 */
	private ArrayList<Object> products;
	/**
	 * Counts only Product entries. For [heading, A, B], getCount gives 3 and products_size gives
	 * 2.
	 */
	public int products_size = 0;
	/**
	 * True takes cell backgrounds from the activity's resources; false looks them up by name in
	 * ResourceManager.
	 */
	private boolean mother;
	private ResourceManager resource_manager;

	/*********************************************************************************************/

	public ProductsAdapter(OtherProductsActivity activity, boolean mother)
	{
		this.activity = activity;
		context = activity.getBaseContext();
		products = new ArrayList<Object>();
		inflater = LayoutInflater.from(context);
		resource_manager = ResourceManager.GetInstance();
		this.mother = mother;
	}

	/*********************************************************************************************/

	public boolean QueryData()
	{
		// Any exception returns false: network, XML, a missing attribute or a failed icon
		// download. Entries added before the failure stay in the list; if the third app's icon
		// fails, the first two remain and false is returned.
		try
		{
			// URLPATH is joined directly to the file name, so it needs a trailing separator; the
			// default has one.
			URL url = new URL(Constants.URLPATH + "other_apps.xml");
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.connect();
			InputStream input_stream = urlConnection.getInputStream();
			
			Xml.parse(input_stream, Xml.Encoding.UTF_8, new DefaultHandler()
			{
				// Holds a heading until the first listed app under it. A category whose apps are
				// all installed adds no heading, because the next category tag overwrites this
				// value first.
				private String current_category = null;
				
				public void startDocument() throws SAXException
				{
					super.startDocument();
				}

				public void startElement(String uri, String localName, String name, Attributes atts) throws SAXException
				{
					super.startElement(uri, localName, name, atts);
					
					// A category with no title attribute gets null from getValue, and toString
					// then throws. That aborts the parse, and QueryData returns false.
					if (localName.equalsIgnoreCase("category"))
						current_category = atts.getValue("title").toString();
					else
					{
						if (localName.equalsIgnoreCase("app"))
						{
							// Only whether androidUrl is present matters; its value is never read.
							// Apps without it are skipped.
							if (atts.getValue("androidUrl") != null)
							{
								// only list apps that are not installed yet
								try
								{
									// If the package is installed this succeeds and nothing is
									// added; an app is listed only in the NameNotFoundException
									// handler.
									context.getPackageManager().getApplicationInfo(atts.getValue("bundleId"), 0);
								}
								catch (PackageManager.NameNotFoundException e)
								{
									if (current_category != null)
									{
										// The pending heading goes in just before the first listed
										// app, then is cleared so it appears only once.
										products.add(current_category);
										current_category = null;
									}
									Product product;
									try
									{
										// bundleId becomes Product.url and later the click tag;
										// imageUrl is taken as relative to URLPATH. Each icon
										// downloads here, one by one, while parsing.
										product = new Product(atts.getValue("title").toString(), atts.getValue("subtitle").toString(), atts.getValue("bundleId").toString(), Constants.URLPATH + atts.getValue("imageUrl").toString());
										products.add(product);
										products_size++;
									}
									catch(Exception e1)
									{
										// Wrapping the failure stops the parse, so no later apps
										// are read.
										throw new SAXException(e1);
									}
								}
							}
						}
					}
				}

				// DefaultHandler's own callbacks do nothing, so these super calls add no
				// behaviour.
				public void endElement(String uri, String localName, String name) throws SAXException
				{
					super.endElement(uri, localName, name);
				}
			});
			// Reached only when parsing succeeds.
			input_stream.close();
			urlConnection.disconnect();
		}
		catch(Exception e)
		{
			return false;
		}
		
		return true;
	}

	/*********************************************************************************************/

	public void DisableAnimations()
	{
		animations_enabled = false;
	}

	/*********************************************************************************************/

	public int getCount()
	{
		return products.size();
	}

	/*********************************************************************************************/

	public Object getItem(int position)
	{
		return products.get(position);
	}

	/*********************************************************************************************/

	public long getItemId(int position)
	{
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	/*********************************************************************************************/
	
	private View CreateCategory(ViewGroup parent)
	{
		View view = inflater.inflate(R.layout.category, parent, false);
		view.setClickable(false);
		return view;
	}
	
	/*********************************************************************************************/
	
	private void PopulateCategory(View view, int position)
	{
		((TextView)view).setText((String)products.get(position));
	}

	/*********************************************************************************************/
	
	private View CreateProduct(ViewGroup parent)
	{
		View view = inflater.inflate(R.layout.product, parent, false);
		// A StateListDrawable uses the first state set that matches, so the empty set, which
		// matches everything, must come last. A pressed cell matches the first entry.
		StateListDrawable appBtnStates = new StateListDrawable();
		appBtnStates.addState(new int[]{ android.R.attr.state_pressed }, 
								(mother ? activity.getResources().getDrawable(R.drawable.otherappscellbackgroundhighlighted) : resource_manager.GetDrawable("otherappscellbackgroundhighlighted")));
		appBtnStates.addState(new int[]{ android.R.attr.state_focused }, 
								(mother ? activity.getResources().getDrawable(R.drawable.otherappscellbackgroundhighlighted) : resource_manager.GetDrawable("otherappscellbackgroundhighlighted")));				
		appBtnStates.addState(new int[]{  },  	
								(mother ? activity.getResources().getDrawable(R.drawable.otherappscellbackground) : resource_manager.GetDrawable("otherappscellbackground")));
		view.findViewById(R.id.otherappscellbackground).setBackgroundDrawable(appBtnStates);
		// Clicks come from this inner background view, not the row, because isEnabled is false for
		// every row.
		view.findViewById(R.id.otherappscellbackground).setOnClickListener(this);
		return view;
	}
	
	/*********************************************************************************************/
	
	private void PopulateProduct(View view, int position)
	{
		Product product = (Product) products.get(position);
		((TextView)view.findViewById(R.id.product_title)).setText(product.title);
		((TextView)view.findViewById(R.id.product_subtitle)).setText(product.subtitle);
		((ImageView)view.findViewById(R.id.product_icon)).setImageBitmap(product.icon);
		// The tag carries the bundleId that onClick reads back.
		view.findViewById(R.id.otherappscellbackground).setTag(product.url);
	}
	
	/*********************************************************************************************/
	
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A recycled convertView always has the right layout, because getItemViewType gives the
		// list the same instanceof test.
		final boolean category = (products.get(position) instanceof String);

		if (convertView == null)
		{
			if (category)
			  convertView = CreateCategory(parent);
			else
				convertView = CreateProduct(parent);
		}

		if (category)
			PopulateCategory(convertView, position);
		else
			PopulateProduct(convertView, position);

		if (animations_enabled && (Build.VERSION.SDK_INT >= Constants.MINSDKANIMATION))
		{
			AlphaAnimation fader = new AlphaAnimation(0.0f, 1.0f);
			// Moves from 0.6 of the row's own height below its place up to its place; only product
			// rows get it, so headings just fade.
			TranslateAnimation translation = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f, 
					Animation.RELATIVE_TO_SELF, 0.6f,
					Animation.RELATIVE_TO_SELF, 0.0f);
			// With true, the children share the DecelerateInterpolator set below.
			AnimationSet set = new AnimationSet(true);
			set.addAnimation(fader);
			if (!(products.get(position) instanceof String))
				set.addAnimation(translation);
			// The offset grows with absolute position, not screen slot, so a row at position 20
			// reached by scrolling waits 20 × 150 = 3000 ms before a 250 ms fade.
			set.setDuration(Constants.OTHERPRODUCTSFADERDURATION);
			// Staggered by 150 ms per position, so row 4 starts at 600 ms.
			set.setStartOffset(Constants.OTHERPRODUCTSFADERDELAY + position * Constants.OTHERPRODUCTSFADEROFFSET);
			set.setInterpolator(new DecelerateInterpolator());
			// Keeps the final alpha and position once the animation ends.
			set.setFillAfter(true);
			convertView.setAnimation(set);
		}

		return convertView;
	}

	/*********************************************************************************************/

	@Override
	public int getViewTypeCount()
	{
		// Must match getItemViewType, which gives 0 for headings and 1 for products.
		return 2;
	}
	
	/*********************************************************************************************/
	
	@Override
	public int getItemViewType(int position)
	{
		return (((products.get(position) instanceof String) ? 0 : 1));
	}

	/*********************************************************************************************/
	
	@Override
	public boolean isEnabled(int position)
	{
		// No row can be selected or clicked as a list item; product taps go only through the
		// background listener set in CreateProduct.
		return false;
	}
	
	/*********************************************************************************************/
	
	@Override
	public void onClick(View v)
	{
		// The tag is the bundleId string set in PopulateProduct.
		activity.BuyProduct((String) v.getTag());
	}

	/*********************************************************************************************/
}

/***********************************************************************************************************/
