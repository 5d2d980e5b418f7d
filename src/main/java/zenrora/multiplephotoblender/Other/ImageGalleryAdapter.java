/*
 * Serves list entries to the gallery by position. getCount and getItem read the shared ArrayList,
 * and getView shows the thumb drawable of the entry at that position. The adapter reads nothing
 * but getThumb.
 */
package zenrora.multiplephotoblender.Other;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

/** Shows the thumbnail of each preset background in the backgrounds gallery. */
public class ImageGalleryAdapter extends BaseAdapter {

    private final Context context;
    /**
     * The caller's list is held by reference, not copied, so changes to it appear after
     * notifyDataSetChanged.
     */
    private final ArrayList<list> items;

    public ImageGalleryAdapter(Context context, ArrayList<list> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids change if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled view when it is an ImageView and otherwise creates a new one, so any
        // other recycled view type is dropped.
        ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        view.setImageResource(items.get(position).getThumb());
        // adjustViewBounds lets the view resize to keep each thumbnail's aspect ratio.
        view.setAdjustViewBounds(true);
        return view;
    }
}
