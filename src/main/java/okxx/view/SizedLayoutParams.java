/*
 * Plain ViewGroup layout params built from a width and a height.
 */
package okxx.view;

import android.view.ViewGroup;

public class SizedLayoutParams extends ViewGroup.LayoutParams {
    public SizedLayoutParams(int width, int height) {
        super(width, height);
    }
}
