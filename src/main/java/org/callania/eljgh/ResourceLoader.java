/*
 * Resolves strings, string arrays, colours, dimensions and PNG images by name from Android-style
 * resource XML and drawable folders kept under the app's external cache directory, rather than
 * from packaged resources. The constructor records that directory, the device language and a
 * screen-size class, and these fields choose qualified folders such as values-fr or values-large.
 * Most lookups try an override tree under new/res before the base tree under res, and within a
 * tree a qualified folder before plain values. Each XML file is parsed through
 * AppHelper.getXMLDocument and scanned for an element whose name attribute matches the key.
 * Missing keys give empty, null or zero results rather than exceptions.
 */
package org.callania.eljgh;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ResourceLoader {
	
	/**
	 * Constant names are lowercase so that toString yields the folder suffix directly, as in
	 * values-xlarge.
	 */
	enum ScreenType {small, normal, large, xlarge};
	
	/**
	 * Root of both the res and new/res trees; every lookup path is built from its absolute path.
	 */
	public File extStore;
	/**
	 * Only the language part is used, so a fr_FR locale selects values-fr folders.
	 */
	public Locale locale;
	private Configuration config;
	private ScreenType screenType;
	private Context context;
	
	/**
	 * Shared by all lookup methods; each open replaces it, so it holds only the most recently
	 * opened file stream.
	 */
	private InputStream inputStream;
	
	public ResourceLoader(Context context) {
		this.context = context;
		
		this.extStore = context.getExternalCacheDir();
		this.config = context.getResources().getConfiguration();
		this.locale = config.locale;
		
		// The mask keeps only the size bits of screenLayout; an undefined size falls to the
		// default case, which estimates the size from display height.
		switch (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
	    case Configuration.SCREENLAYOUT_SIZE_SMALL:
	    	this.screenType = ScreenType.small;
	    	break;
	    case Configuration.SCREENLAYOUT_SIZE_NORMAL:
	    	this.screenType = ScreenType.normal;
	    	break;
	    case Configuration.SCREENLAYOUT_SIZE_LARGE:
	    	this.screenType = ScreenType.large;
	    	break;
	    case Configuration.SCREENLAYOUT_SIZE_XLARGE:
	    	this.screenType = ScreenType.xlarge;
	    	break;
	    default:
	    	this.screenType = getScreenType(context);
	    	break;
		}
	}
	
	/**
	 * Classes the screen by its height in dp, which is pixel height divided by density, against
	 * bounds of 470, 640 and 960 dp. For example, 1920 px at density 3.0 is 640 dp, which fails
	 * the under-640 test and lands in large.
	 */
	public ScreenType getScreenType(Context context) {
		
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		float heightDp = metrics.heightPixels / metrics.density;

		if(heightDp < 470) {
			return ScreenType.small;
		} else if(heightDp < 640) {
			return ScreenType.normal;
		} else if(heightDp < 960) {
			return ScreenType.large;
		} else if(heightDp >= 960) {
			return ScreenType.xlarge;
		} else {
			// Only NaN fails every comparison above, as happens when both pixel height and density
			// are zero.
			return ScreenType.normal;
		}	
	}
	
	// Checks the /new/res overrides before the /res files.
	public String getString(String key) {
		
		// Stays empty when no file holds the key, so callers see the same result for an empty
		// string and a missing key.
		String value = "";
		
		Document doc;
		NodeList nodeList;
		Node node;
		Element element;
		
		try {
			// First override file; if it is missing the catch moves on to the next block, and if
			// it lacks the key control falls through as well.
			inputStream = new FileInputStream(new File(extStore.getAbsolutePath() + "/new/res/values-" + locale.getLanguage() + "/" + "strings.xml"));			
			
			doc = AppHelper.getXMLDocument(inputStream);
			element = doc.getDocumentElement();
			nodeList = element.getElementsByTagName("string");
			for(int i = 0; i < nodeList.getLength(); i++) {

	    		node = nodeList.item(i);
	    		if (node.getNodeType() == Node.ELEMENT_NODE)
	    		{
	    			element = (Element) node;
	    			String name = element.getAttribute("name");
	    			if(name.equals(key))
	    			{
	    				// The two-character sequence backslash-n in the XML text becomes the
	    				// platform line separator, so the text A\nB comes back as two lines.
	    				value = element.getTextContent().replace("\\n", System.getProperty("line.separator"));
	    				return value;
	    			}
	    		}
	    	}
		} catch (IOException e) {}
		
		try {
			inputStream = new FileInputStream(new File(extStore.getAbsolutePath() + "/new/res/values/strings.xml"));
			
			doc = AppHelper.getXMLDocument(inputStream);
			element = doc.getDocumentElement();
			nodeList = element.getElementsByTagName("string");
			for(int i = 0; i < nodeList.getLength(); i++) {

	    		node = nodeList.item(i);
	    		if (node.getNodeType() == Node.ELEMENT_NODE)
	    		{
	    			element = (Element) node;
	    			String name = element.getAttribute("name");
	    			if(name.equals(key))
	    			{
	    				value = element.getTextContent().replace("\\n", System.getProperty("line.separator"));
	    				return value;
	    			}
	    		}
	    	}
		} catch (IOException e) {}
		
		try {
			// Only a failure to open the localised base file runs the catch below; when the file
			// opens but lacks the key, control passes on to the plain res/values block after it.
			inputStream = new FileInputStream(new File(extStore.getAbsolutePath() + "/res/values-" + locale.getLanguage() + "/" + "strings.xml"));
			
			doc = AppHelper.getXMLDocument(inputStream);
			element = doc.getDocumentElement();
			nodeList = element.getElementsByTagName("string");
			for(int i = 0; i < nodeList.getLength(); i++) {

	    		node = nodeList.item(i);
	    		if (node.getNodeType() == Node.ELEMENT_NODE)
	    		{
	    			element = (Element) node;
	    			String name = element.getAttribute("name");
	    			if(name.equals(key))
	    			{
	    				value = element.getTextContent().replace("\\n", System.getProperty("line.separator"));
	    				return value;
	    			}
	    		}
	    	}
		} catch (IOException e) {
			try {
				// When this search also misses, control continues to the last block, which reads
				// the same file again; only a failure to open it here ends the method with an
				// empty string.
				inputStream = new FileInputStream(new File(extStore.getAbsolutePath() + "/res/values/strings.xml"));
				
				doc = AppHelper.getXMLDocument(inputStream);
				element = doc.getDocumentElement();
				nodeList = element.getElementsByTagName("string");
				for(int i = 0; i < nodeList.getLength(); i++) {

		    		node = nodeList.item(i);
		    		if (node.getNodeType() == Node.ELEMENT_NODE)
		    		{
		    			element = (Element) node;
		    			String name = element.getAttribute("name");
		    			if(name.equals(key))
		    			{
		    				value = element.getTextContent().replace("\\n", System.getProperty("line.separator"));
		    				return value;
		    			}
		    		}
		    	}
			} catch (IOException e1) {
				return "";
			}
		}
		
		try {
			// Last fallback; unlike the earlier blocks it breaks out and returns through the
			// shared value, which stays empty on no match.
			inputStream = new FileInputStream(new File(extStore.getAbsolutePath() + "/res/values/strings.xml"));			
			
			doc = AppHelper.getXMLDocument(inputStream);
			element = doc.getDocumentElement();
			nodeList = element.getElementsByTagName("string");
			for(int i = 0; i < nodeList.getLength(); i++) {

	    		node = nodeList.item(i);
	    		if (node.getNodeType() == Node.ELEMENT_NODE)
	    		{
	    			element = (Element) node;
	    			String name = element.getAttribute("name");
	    			if(name.equals(key))
	    			{
	    				value = element.getTextContent().replace("\\n", System.getProperty("line.separator"));
	    				break;
	    			}
	    		}
	    	}
		} catch (IOException e) {}
		
		return value;
	}
	
	// Returns the items of the string-array named by the key.
	public String[] getStringArray(String key) {
		
		// Stays null when neither file opens or no string-array has the key; a string-array with
		// no items yields a zero-length array.
		String[] stringArray = null;
		
		Document doc;
		NodeList nodeList;
		Node node;
		Element element;
		
		try {
			// Only the base tree is read here, with no new/res override; the plain values file is
			// tried only when the localised one fails to open.
			inputStream = new FileInputStream(new File(extStore.getAbsolutePath() + "/res/values-" + locale.getLanguage() + "/" + "strings.xml"));			
			
			doc = AppHelper.getXMLDocument(inputStream);
		} catch (IOException e) {
			try {
				inputStream = new FileInputStream(new File(extStore.getAbsolutePath() + "/res/values/strings.xml"));
				
				doc = AppHelper.getXMLDocument(inputStream);
			} catch (IOException e1) {
				return stringArray;
			}
		}
		
		element = doc.getDocumentElement();
		nodeList = element.getElementsByTagName("string-array");
		// The loop does not stop on a match, so when several string-arrays share the name the last
		// one wins.
		for(int i = 0; i < nodeList.getLength(); i++)
		{
			node = nodeList.item(i);
    		if (node.getNodeType() == Node.ELEMENT_NODE && key.equals(((Element) node).getAttribute("name")))
    		{
    			element = (Element) node;
    			// getElementsByTagName searches all descendants, so items nested at any depth are
    			// collected in document order.
    			NodeList items = element.getElementsByTagName("item");
    			
    			stringArray = new String[items.getLength()];
    			for(int j = 0; j < items.getLength(); j++)
    			{
    				stringArray[j] = (items.item(j)).getTextContent();
    			}
    		}
		}
		
		return stringArray;
	}
	
	/**
	 * Searches the override colours file, or the base one when the override fails to open, then
	 * searches the base file again for keys not yet found. A missing key gives 0, the same int as
	 * fully transparent black.
	 */
	public int getColor(String key) {
		int color = 0;
		
		Document doc;
		NodeList nodeList;
		Node node;
		Element element;
		
		try {
			inputStream = new FileInputStream(new File(extStore.getAbsolutePath() + "/new/res/values/colors.xml"));
			
			doc = AppHelper.getXMLDocument(inputStream);
		} catch (IOException e) {
			try {
				inputStream = new FileInputStream(new File(extStore.getAbsolutePath() + "/res/values/colors.xml"));
				
				doc = AppHelper.getXMLDocument(inputStream);
			} catch (FileNotFoundException e1) {
				return 0;
			}
		}
		
		element = doc.getDocumentElement();
		nodeList = element.getElementsByTagName("color");
		for(int i = 0; i < nodeList.getLength(); i++)
		{
			node = nodeList.item(i);
    		if (node.getNodeType() == Node.ELEMENT_NODE)
    		{
    			element = (Element) node;
    			String name = element.getAttribute("name");
    			if(name.equals(key))
    			{
    	            // Values go through parseColor, which can call back into getColor to resolve
    	            // references.
    	            return parseColor(element.getTextContent());
    			}
    		}
		}
		
		try {
			inputStream = new FileInputStream(new File(extStore.getAbsolutePath() + "/res/values/colors.xml"));
			
			doc = AppHelper.getXMLDocument(inputStream);
		} catch (FileNotFoundException e) {
			return color;
		}
		
		element = doc.getDocumentElement();
		nodeList = element.getElementsByTagName("color");
		for(int i = 0; i < nodeList.getLength(); i++)
		{
			node = nodeList.item(i);
    		if (node.getNodeType() == Node.ELEMENT_NODE)
    		{
    			element = (Element) node;
    			String name = element.getAttribute("name");
    			if(name.equals(key))
    			{
    	            return parseColor(element.getTextContent());
    			}
    		}
		}
		
		return color;
	}
	
	// "@color/name" is read as that colour; Color.parseColor accepts #RRGGBB, #AARRGGBB and a set
	// of colour names, and any other value counts as missing.
	private int parseColor(String value) {
		try {
			// The prefix is seven characters long, so @color/accent looks up accent through
			// getColor with its full fallback chain.
			return value.startsWith("@color/") ? getColor(value.substring(7)) : Color.parseColor(value.trim());
		} catch (IllegalArgumentException e) {
			return 0;
		}
	}
	
	/**
	 * Returns the dimension in whole dp, looked up by key in the dimens files, with the
	 * screen-size class picking the qualified folders.
	 */
	public int getDimens(String key) {
		
		int dimen = 0;
		
		Document doc;
		NodeList nodeList;
		Node node;
		Element element;
		
		// Order: new/res/values-<size>, new/res/values, res/values-<size>, then res/values.
		try {
			// The enum name supplies the folder, as in new/res/values-large/dimens.xml.
			inputStream = new FileInputStream(new File(extStore.getAbsolutePath() + "/new/res/values-" + screenType.toString() + "/" + "dimens.xml"));
			
			doc = AppHelper.getXMLDocument(inputStream);
			element = doc.getDocumentElement();
			nodeList = element.getElementsByTagName("dimen");
			for(int i = 0; i < nodeList.getLength(); i++)
			{
				node = nodeList.item(i);
	    		if (node.getNodeType() == Node.ELEMENT_NODE)
	    		{
	    			element = (Element) node;
	    			String name = element.getAttribute("name");
	    			if(name.equals(key))
	    			{
	    				dimen = parseDimen(element.getTextContent());
	    				return dimen;
	    			}
	    		}
			}
			
		} catch (IOException e) { }
		
		try {
			inputStream = new FileInputStream(new File(extStore.getAbsolutePath() + "/new/res/values/dimens.xml"));
			
			doc = AppHelper.getXMLDocument(inputStream);
			element = doc.getDocumentElement();
			nodeList = element.getElementsByTagName("dimen");
			for(int i = 0; i < nodeList.getLength(); i++)
			{
				node = nodeList.item(i);
	    		if (node.getNodeType() == Node.ELEMENT_NODE)
	    		{
	    			element = (Element) node;
	    			String name = element.getAttribute("name");
	    			if(name.equals(key))
	    			{
	    				dimen = parseDimen(element.getTextContent());
	    				return dimen;
	    			}
	    		}
			}
			
		} catch (IOException e) { }
		
		try {
			// A failure to open the size file switches straight to the plain values file, and the
			// search below then runs on whichever file opened.
			inputStream = new FileInputStream(new File(extStore.getAbsolutePath() + "/res/values-" + screenType.toString() + "/" + "dimens.xml"));
			
			doc = AppHelper.getXMLDocument(inputStream);
		} catch (IOException e) {
			try {
				inputStream = new FileInputStream(new File(extStore.getAbsolutePath() + "/res/values/dimens.xml"));
				
				doc = AppHelper.getXMLDocument(inputStream);
			} catch (IOException e1) {
				return 0;
			}
		}
		
		element = doc.getDocumentElement();
		nodeList = element.getElementsByTagName("dimen");
		for(int i = 0; i < nodeList.getLength(); i++)
		{
			node = nodeList.item(i);
    		if (node.getNodeType() == Node.ELEMENT_NODE)
    		{
    			element = (Element) node;
    			String name = element.getAttribute("name");
    			if(name.equals(key))
    			{
    				dimen = parseDimen(element.getTextContent());
    				return dimen;
    			}
    		}
		}
		
		// Second pass for keys absent from the size file; when the first pass already read this
		// file, it is searched again with the same result.
		try {
			inputStream = new FileInputStream(new File(extStore.getAbsolutePath() + "/res/values/dimens.xml"));
			
			doc = AppHelper.getXMLDocument(inputStream);
		} catch (IOException e) {
			return dimen;
		}
		
		nodeList = doc.getDocumentElement().getElementsByTagName("dimen");
		for(int i = 0; i < nodeList.getLength(); i++)
		{
			// getElementsByTagName yields only element nodes, so this cast holds without the
			// node-type check used in the other loops.
			element = (Element) nodeList.item(i);
			if(element.getAttribute("name").equals(key))
			{
				return parseDimen(element.getTextContent());
			}
		}
		
		return dimen;
	}
	
	// "16dp", "16dip", "14sp" and "12.5dp" give their whole number; a px value is turned into dp.
	private int parseDimen(String value) {
		value = value.trim();
		if (value.endsWith("px")) {
			// Density is pixels per dp, so 48px at density 3.0 gives 16; the cast truncates toward
			// zero.
			return (int) (Float.parseFloat(value.replace("px", "")) / context.getResources().getDisplayMetrics().density);
		}
		// Any other suffix, such as mm or pt, leaves letters in the string, so Float.parseFloat
		// throws NumberFormatException and it reaches the caller uncaught.
		return (int) Float.parseFloat(value.replace("dip", "").replace("dp", "").replace("sp", ""));
	}
	
	/**
	 * Converts the whole-dp value from getDimens to pixels for the current density. For example,
	 * 12.5dp first becomes 12 and at density 2.0 gives 24 px; a missing key gives 0.
	 */
	public int getDimensPx(String key) {
		int dimen = getDimens(key);
		Resources r = context.getResources();
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dimen, r.getDisplayMetrics());
		return px;
	}
	
	/**
	 * Prefers new/res/drawable/<name>.png when that file exists, otherwise decodes the base copy;
	 * BitmapFactory.decodeFile returns null when the file is absent or cannot be decoded.
	 */
	public Bitmap getBitmap(String drawableName) {
		
    	File newDrawableFile = new File(extStore.getAbsolutePath() + "/new/res/drawable/" + drawableName + ".png");
    	if(newDrawableFile.exists())
    	{
    		return BitmapFactory.decodeFile(extStore.getAbsolutePath() + "/new/res/drawable/" + drawableName + ".png");
    	}
    	else
    	{
    		return BitmapFactory.decodeFile(extStore.getAbsolutePath() + "/res/drawable/" + drawableName + ".png");
    	}
    }
	
	/**
	 * Makes the same override choice as getBitmap, wrapped in a BitmapDrawable that takes its
	 * target density from the app resources.
	 */
	public Drawable getDrawable(String drawableName) {
		File newDrawableFile = new File(extStore.getAbsolutePath() + "/new/res/drawable/" + drawableName + ".png");
    	if(newDrawableFile.exists()) {
    		return new BitmapDrawable(context.getResources(), extStore.getAbsolutePath() + "/new/res/drawable/" + drawableName + ".png");
    	}
    	else {
    		return new BitmapDrawable(context.getResources(), extStore.getAbsolutePath() + "/res/drawable/" + drawableName + ".png");
    	}
	}
}
