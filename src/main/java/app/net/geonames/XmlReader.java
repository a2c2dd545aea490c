/*
 * Pulls single values out of an XML response using Android's pull parser, with namespaces off and
 * UTF-8 input. Each method walks start tags at any depth until it finds the element it wants. A
 * parse or I/O error makes the method return null.
 */
package app.net.geonames;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class XmlReader {
	public static String readCityName(InputStream xmlStream) {
		String name = null;
		XmlPullParser parser = Xml.newPullParser();
		try {
				parser
						.setFeature(
								XmlPullParser.FEATURE_PROCESS_NAMESPACES,
								false);
				parser.setInput(xmlStream, "UTF-8");
				

				boolean breakLoop = false;
				int event = parser.getEventType(); 
				while (event != XmlPullParser.END_DOCUMENT && !breakLoop) { 

				    switch (event){ 
				    case XmlPullParser.START_DOCUMENT: 
				        break; 
				    case XmlPullParser.START_TAG: 
				        // Only the first "name" element is read, wherever it sits in the tree;
				        // without one the method returns null.
				        switch (parser.getName()) { 
				        case "name":
				        	name = parser.nextText();
				        	breakLoop = true;
				        	break; 
					}
				    }  
				    
				    event = parser.next();
				   
				}
		} catch (XmlPullParserException | IOException e) {
			return null;
		}
		return name;
	}
	
	public static Coordinates readCoordinates(InputStream xmlStream) {
		String lat = null;
		String lng = null;
		XmlPullParser parser = Xml.newPullParser();
		try {
				parser
						.setFeature(
								XmlPullParser.FEATURE_PROCESS_NAMESPACES,
								false);
				parser.setInput(xmlStream, "UTF-8");
				

				boolean breakLoop = false;
				int event = parser.getEventType(); 
				while (event != XmlPullParser.END_DOCUMENT && !breakLoop) { 

				    switch (event){ 
				    case XmlPullParser.START_DOCUMENT: 
				        break; 
				    case XmlPullParser.START_TAG: 
				        // Each "lat" overwrites the previous one, and the first "lng" stops the
				        // scan, so a lat that appears after that lng is never read.
				        switch (parser.getName()) { 
				        case "lat":
				        	lat = parser.nextText();
				        	break;
				        case "lng":
				        	// nextText throws if the element holds child tags, which makes the
				        	// method return null.
				        	lng = parser.nextText();
				        	breakLoop = true;
				        	break; 
					}    
					} 
				    
				    event = parser.next();
				}
		} catch (XmlPullParserException | IOException e) {
			return null;
		}
		return new Coordinates(null, lat, lng);
	}
	
}
