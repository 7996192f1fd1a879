package com.taltalia.bell.widget.stickygridheaders;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * Grid of items grouped under date headers. The StickyGridAdapter lays each group out from the
 * start of a row, with the header text in the row above it; this view tells the adapter how many
 * columns there are and hands its click listeners the index of the tapped item in the adapter's
 * list, not the grid cell (taps on header rows are not passed on).
 */
public class StickyGridHeadersGridView extends GridView {
    /** The count asked for in the layout or by setNumColumns; AUTO_FIT lets the width decide. */
    private int requestedColumns;
    /** The column count the adapter's rows were last laid out for. */
    private int laidOutColumns;

    public StickyGridHeadersGridView(Context context) {
        super(context);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setNumColumns(int numColumns) {
        // Also called by GridView's constructor with the layout's value, so the field has no
        // initializer that would overwrite it afterwards.
        requestedColumns = numColumns;
        super.setNumColumns(numColumns);
    }

    /**
     * The number of columns the rows are built for: the measured count once known, else the
     * requested one, else 1.
     */
    int getColumnCount() {
        if (getNumColumns() > 0) {
            // Records the count the rows are built for, which onMeasure compares against.
            laidOutColumns = getNumColumns();
        } else {
            laidOutColumns = requestedColumns > 0 ? requestedColumns : 1;
        }
        return laidOutColumns;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With AUTO_FIT the column count is known only now; rows built for another count are
        // rebuilt after this layout pass.
        final ListAdapter adapter = getAdapter();
        // Posted, not run at once, so the adapter is not rebuilt during measure. The rebuild calls
        // getColumnCount, which updates laidOutColumns, so this fires once per change.
        if (adapter instanceof StickyGridAdapter && getNumColumns() > 0 && getNumColumns() != laidOutColumns) {
            post(new Runnable() {
                @Override
                public void run() {
                    ((StickyGridAdapter) adapter).notifyDataSetChanged();
                }
            });
        }
    }

    private int toItemIndex(int position) {
        ListAdapter adapter = getAdapter();
        // With another adapter the grid position passes through unchanged.
        return adapter instanceof StickyGridAdapter ? ((StickyGridAdapter) adapter).getItemIndex(position) : position;
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        super.setOnItemClickListener(listener == null ? null : new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int index = toItemIndex(position);
                // Taps on headers and gaps are not passed on.
                if (index >= 0) {
                    listener.onItemClick(parent, view, index, id);
                }
            }
        });
    }

    @Override
    public void setOnItemLongClickListener(final OnItemLongClickListener listener) {
        super.setOnItemLongClickListener(listener == null ? null : new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                int index = toItemIndex(position);
                // A long press on a header or gap is reported as not consumed.
                return index >= 0 && listener.onItemLongClick(parent, view, index, id);
            }
        });
    }
}
