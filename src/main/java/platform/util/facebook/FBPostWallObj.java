/*
 * Collects wall-post fields as key and value strings and copies them into an Android Bundle. The
 * integer codes map onto fixed key strings through the int overload of put, which forwards to the
 * string overload. createBundle then copies every stored pair. The map is created on the first
 * put, so an object that was never filled yields an empty Bundle.
 */
package platform.util.facebook;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class FBPostWallObj 
{
	public final static String INFO_MESSAGE_TXT = "message";
	public final static String INFO_NAME_TXT = "name";
	public final static String INFO_CAPTION_TXT = "caption";
	public final static String INFO_LINK_TXT = "link";
	public final static String INFO_DESCRIPTION_TXT = "description";
	public final static String INFO_PICTURE_TXT = "picture";
	
	public final static int INFO_MESSAGE = 0;
	public final static int INFO_NAME = 1;
	public final static int INFO_CAPTION = 2;
	public final static int INFO_LINK = 3;
	public final static int INFO_DESCRIPTION = 4;
	public final static int INFO_PICTURE = 5;
	
	/**
	 * Stays null until the first put; createBundle checks for that.
	 */
	Map<String, String> mapPuts = null;
	
	public void put(String infostr , String content)
	{
		if (mapPuts == null)
			mapPuts = new HashMap<String, String>();
		
		// Each key holds one value, so a later put for the same key replaces the earlier content.
		if (mapPuts.containsKey(infostr))
			mapPuts.remove(infostr);
		
		mapPuts.put(infostr, content);
	}
	
	public void put(int infotype , String content)
	{
		// Codes outside 0 to 5 match no case, and nothing is stored.
		switch(infotype)
		{
		case INFO_MESSAGE:
			put(INFO_MESSAGE_TXT, content);
			break;
		case INFO_NAME:
			put(INFO_NAME_TXT, content);
			break;
		case INFO_CAPTION:
			put(INFO_CAPTION_TXT, content);
			break;
		case INFO_LINK:
			put(INFO_LINK_TXT, content);
			break;
		case INFO_DESCRIPTION:
			put(INFO_DESCRIPTION_TXT, content);
			break;
		case INFO_PICTURE:
			put(INFO_PICTURE_TXT, content);
			break;
		}	
	}
	
	public Bundle createBundle()
	{
		Bundle params = new Bundle();
		
		if (mapPuts != null)
		{
			Set<String> keys = mapPuts.keySet();
			// The keys are copied into an array before the loop; each value is then looked up by
			// its key.
			String[] keyarray = keys.toArray(new String[0]);
			for (int i=0 ; i < keyarray.length ; i++)
			{
				params.putString(keyarray[i], mapPuts.get(keyarray[i]));
			}
		}
		
		return params;
	}
}
