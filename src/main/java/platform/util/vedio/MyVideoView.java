/*
 * VideoView subclass whose only constructor forwards the context to VideoView.
 */
package platform.util.vedio;

import android.content.Context;
import android.widget.VideoView;

public class MyVideoView extends VideoView 
{
	public MyVideoView(Context context)
	{
		super(context);
	}
}
