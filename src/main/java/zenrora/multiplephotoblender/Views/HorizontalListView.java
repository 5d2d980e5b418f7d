/*
 * Only forwards the XML attributes to Gallery's two-argument constructor so the view can be
 * inflated from a layout; Gallery itself is deprecated in the framework.
 */
package zenrora.multiplephotoblender.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/** The backgrounds gallery: the framework's Gallery lays its items out in a row, scrolls sideways
 * and hands a tap on an item to its OnItemClickListener. */
public class HorizontalListView extends Gallery {

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
