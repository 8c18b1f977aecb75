/*
 * A VideoView whose background is made transparent at construction, so whatever lies behind it
 * shows around the video.
 */
package okxx.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.VideoView;

/**
 * Background of the splash page: the video surface. It keeps the video's aspect ratio inside the
 * size it is given, so SplashLoadingView centres it on a black page.
 */
public class SplashBackgroundView extends VideoView {

    public SplashBackgroundView(Context context) {
        super(context);
        setBackgroundColor(Color.TRANSPARENT);
    }
}
