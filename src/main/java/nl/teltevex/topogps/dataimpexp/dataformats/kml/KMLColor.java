/*
 * Converts between an Android packed ARGB color int and a KML color string, whose hex byte order
 * is alpha, blue, green, red; both directions therefore swap the red and blue bytes.
 */
package nl.teltevex.topogps.dataimpexp.dataformats.kml;

import android.graphics.Color;

import java.util.Locale;

public class KMLColor
{	
	int colorValue = 0;
	
	public KMLColor()
	{}
	
	public KMLColor(int colorValue)
	{
		this.colorValue = colorValue;
	}
	
	public static KMLColor createWithKMLColorString(String kmlColorStr)
	{
		int idx = 0;
		if(kmlColorStr.startsWith("#"))
		{
			idx = 1;
		}
		// Requires exactly eight hex digits after an optional '#'; any other length, or a non-hex
		// digit, returns null. For example, '#ff0000ff' gives alpha 255, red 255, and green and
		// blue 0.
		if( kmlColorStr.length() != idx+8)
		{
			return null;
		}
		
		String aStr = kmlColorStr.substring(idx+0, idx+2);
		String bStr = kmlColorStr.substring(idx+2, idx+4);
		String gStr = kmlColorStr.substring(idx+4, idx+6);
		String rStr = kmlColorStr.substring(idx+6, idx+8);
		
		try 
		{
			int a = Integer.parseInt(aStr,16);
			int b = Integer.parseInt(bStr,16);
			int g = Integer.parseInt(gStr,16);
			int r = Integer.parseInt(rStr,16);
			
			return new KMLColor(Color.argb(a,r,g,b));
		} 
		catch (Exception e) 
		{
			return null;
		}			
	}
	
	public String getKMLColorString()
	{
		// returns string in the order: aabbggrr
		int a =   Color.alpha(colorValue);
		int r =     Color.red(colorValue);
		int g =   Color.green(colorValue);
		int b =    Color.blue(colorValue);
		// Always writes a leading '#' followed by two lowercase hex digits per byte.
		return String.format(Locale.US, "#%02x%02x%02x%02x",a,b,g,r);
	}
}
