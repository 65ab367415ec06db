/*
 * Adapts a List to a list view, using one inflated row layout per item. Subclasses only fill a row
 * in bindView, while counting, lookup and view reuse happen here. setSource swaps the whole list
 * and tells the view to redraw.
 */
package same.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base adapter for a list of items, each shown in one row of the given layout. Subclasses fill a
 * row in bindView. The row's root view carries its position as its tag.
 */
public abstract class ArrayAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    private final int mLayout;
    /**
     * Starts empty, so getCount is 0 until setSource is called; setSource keeps the given list
     * object itself rather than a copy.
     */
    private List mSource = new ArrayList();

    public ArrayAdapter(Context context, int layout) {
        mInflater = LayoutInflater.from(context);
        mLayout = layout;
    }

    public void setSource(List source) {
        mSource = source;
        notifyDataSetChanged();
    }

    public Object itemForPosition(int position) {
        return mSource.get(position);
    }

    public abstract void bindView(View view, Object object);

    public int getCount() {
        return mSource.size();
    }

    public Object getItem(int position) {
        return itemForPosition(position);
    }

    public long getItemId(int position) {
        // Ids are positions, so they change whenever the source is replaced or reordered.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps whatever an earlier bind set on it, so bindView has to set every
        // part it uses; the tag is reset on each call to match the current position.
        View view = convertView != null ? convertView : mInflater.inflate(mLayout, parent, false);
        view.setTag(position);
        bindView(view, itemForPosition(position));
        return view;
    }
}
