/*
 * Loads one Typeface from an asset path and applies it to every non-null TextView passed; any
 * failure, such as a missing asset, is swallowed and the views keep their typeface.
 */
package com.drarovo.utils;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.widget.TextView;

public class FontUtil 
{
    public static void setFonts(AssetManager assetManager,String filePath,TextView... textViews) 
    {
			
    	try 
    	{
    		Typeface fonts = Typeface.createFromAsset(assetManager,filePath);
    		for(TextView textView : textViews)
    		{
    			if(textView != null)
    			{
    				textView.setTypeface(fonts);
    			}
    		}
    	}
    	catch(Exception exception)
    	{
    		
    	}
	}
}
