package com.taltalia.bell.widget.stickygridheaders;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltalia.bell.entity.EditMode;
import com.taltalia.bell.entity.MediaItem;
import com.taltalia.bell.utils.BitmapLoader;
import com.taltalia.bell.utils.OnSelectionListener;
import com.tantos.easyvdp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Media grid grouped by day. Items with the same date ("yyyy-MM-dd") that follow each other form a
 * group; each group starts on a new row whose first cell shows the date, and the last row of a
 * group is padded with empty cells. Thumbnails come from BitmapLoader, clips show a play icon, and
 * in edit mode each item shows a tick and a tap on it selects or deselects it. The selection
 * listener is told the count and the list of selected paths; that list is the adapter's own, so
 * a caller that clears it clears the selection.
 */
public class StickyGridAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
    /**
     * The four view types; getViewTypeCount must cover them all.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_EMPTY = 2;
    private static final int TYPE_HEADER_GAP = 3;

    private final Context context;
    private List<MediaItem> items;
    private final StickyGridHeadersGridView gridView;
    private EditMode mode;
    private OnSelectionListener listener;
    /**
     * Selection is kept by path, not by position, so it lasts across setItems while the paths
     * stay.
     */
    private final List<String> selectedPaths = new ArrayList<>();
    /**
     * Whether getView starts thumbnail loads. Cleared while the grid is flung, set again when it
     * comes to rest, so a fling does not queue a load for every cell it passes.
     */
    public boolean needLoadData = true;

    /** Per grid cell: the index of its item, or -1 for a header or an empty cell. */
    private final List<Integer> cellItems = new ArrayList<>();
    /** Per grid cell: the date of a header cell, else null. */
    private final List<String> cellHeaders = new ArrayList<>();
    private int columns = 1;

    public StickyGridAdapter(Context context, List<MediaItem> items, StickyGridHeadersGridView gridView, EditMode mode) {
        this.context = context;
        this.items = items;
        this.gridView = gridView;
        this.mode = mode;
        gridView.setOnScrollListener(this);
        buildCells();
    }

    private void buildCells() {
        cellItems.clear();
        cellHeaders.clear();
        // The column count is read on every rebuild, so a changed count gives new rows.
        columns = gridView.getColumnCount();
        String lastDate = null;
        for (int i = 0; i < items.size(); i++) {
            String date = items.get(i).getDate();
            // Every item needs a non-null date. A date that comes back after another date starts a
            // new group.
            if (!date.equals(lastDate)) {
                // With 3 columns, items A to D on one day and E on the next give: header, gap,
                // gap; A, B, C; D, gap, gap; header, gap, gap; E. That is 13 cells, and the last
                // row is not padded.
                padRow(columns);
                addCell(-1, date);
                padRow(columns);
                lastDate = date;
            }
            addCell(i, null);
        }
    }

    /** Fills the current row with empty cells, so the next cell starts a row. */
    private void padRow(int columns) {
        // columns is at least 1 here, because getColumnCount never returns less.
        while (cellItems.size() % columns != 0) {
            addCell(-1, null);
        }
    }

    private void addCell(int itemIndex, String header) {
        cellItems.add(itemIndex);
        cellHeaders.add(header);
    }

    @Override
    public void notifyDataSetChanged() {
        // Cells are rebuilt before the grid is told, so it reads the new count.
        buildCells();
        super.notifyDataSetChanged();
    }

    /** The index in the item list of the item at a grid position, or -1 for a header or gap. */
    public int getItemIndex(int position) {
        return position >= 0 && position < cellItems.size() ? cellItems.get(position) : -1;
    }

    public void setItems(List<MediaItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setMode(EditMode mode) {
        this.mode = mode;
        notifyDataSetChanged();
    }

    public void setOnItemSelectorListener(OnSelectionListener listener) {
        this.listener = listener;
    }

    /** Selects the item at this index in the item list, or deselects it if it was selected. */
    public void selectPosition(int index) {
        // index is in the item list, not a grid position. The path is removed if present, else
        // added.
        String path = items.get(index).getPath();
        if (!selectedPaths.remove(path)) {
            selectedPaths.add(path);
        }
        notifySelection();
    }

    /**
     * Takes the state before the tap: true (all were selected) clears the selection, false
     * selects every item.
     */
    public void toggleSelectAll(boolean wasAllSelected) {
        selectedPaths.clear();
        if (!wasAllSelected) {
            for (MediaItem item : items) {
                selectedPaths.add(item.getPath());
            }
        }
        notifySelection();
    }

    public void clearSelection() {
        selectedPaths.clear();
        notifySelection();
    }

    private void notifySelection() {
        // Rebuilds and redraws so the ticks follow the selection.
        notifyDataSetChanged();
        if (listener != null) {
            // Hands over the adapter's own list, not a copy.
            listener.onSelectionCountChanged(selectedPaths.size(), selectedPaths);
        }
    }

    /** Lets go of the grid and the listener when the screen goes away. */
    public void release() {
        listener = null;
        gridView.setOnScrollListener(null);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_FLING) {
            needLoadData = false;
        } else if (!needLoadData) {
            needLoadData = true;
            notifyDataSetChanged();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public int getCount() {
        return cellItems.size();
    }

    @Override
    public Object getItem(int position) {
        int index = cellItems.get(position);
        // A MediaItem for an item cell, the date for a header, and null for an empty cell.
        return index >= 0 ? items.get(index) : cellHeaders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the grid position, so it changes whenever a rebuild moves the cells.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        if (cellItems.get(position) >= 0) {
            return TYPE_ITEM;
        }
        if (cellHeaders.get(position) != null) {
            return TYPE_HEADER;
        }
        // A gap takes its type from the first cell of its row. With 3 columns, position 10 looks
        // at 9; a header there makes it a header gap.
        return cellHeaders.get(position - position % columns) != null ? TYPE_HEADER_GAP : TYPE_EMPTY;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only item cells are enabled, so headers and gaps never count as clicks.
        return cellItems.get(position) >= 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case TYPE_HEADER:
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.widget_sticky_grid_header, parent, false);
                }
                ((TextView) convertView.findViewById(R.id.widget_header_date)).setText(cellHeaders.get(position));
                return convertView;
            case TYPE_HEADER_GAP:
            case TYPE_EMPTY:
                // The grid puts each row below the last cell of the row above, so a gap is as tall
                // as its row: a blank header in a header row, a blank item cell in an item row.
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(getItemViewType(position) == TYPE_HEADER_GAP
                            ? R.layout.widget_sticky_grid_header : R.layout.widget_sticky_grid_item, parent, false);
                    // Set only on inflation. A recycled view of a gap type was itself a gap, so it
                    // is already invisible.
                    convertView.setVisibility(View.INVISIBLE);
                }
                return convertView;
            default:
                return getItemView(cellItems.get(position), convertView, parent);
        }
    }

    private View getItemView(final int index, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.widget_sticky_grid_item, parent, false);
        }
        final ImageView thumbnail = convertView.findViewById(R.id.widget_thumbnail);
        ImageView play = convertView.findViewById(R.id.widget_play);
        CheckBox check = convertView.findViewById(R.id.widget_check);
        MediaItem item = items.get(index);
        final String path = item.getPath();

        play.setVisibility(item.getType() == MediaItem.TYPE_VIDEO ? View.VISIBLE : View.GONE);
        if (mode == EditMode.Edit) {
            check.setVisibility(View.VISIBLE);
            check.setChecked(selectedPaths.contains(path));
            // A new listener on each bind captures the item index this cell now shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectPosition(index);
                }
            });
        } else {
            check.setVisibility(View.GONE);
            // Outside edit mode the cell takes no taps, so the grid's own click listeners get them.
            convertView.setOnClickListener(null);
            // setOnClickListener makes the view clickable even with null, so clickable is cleared
            // after it.
            convertView.setClickable(false);
        }

        // A recycled cell may still show another item; the tag tells a late result whether the
        // cell still shows the path it was loaded for.
        if (!path.equals(thumbnail.getTag())) {
            // Cleared only when the path differs, so rebinding the same item keeps its picture.
            thumbnail.setImageDrawable(null);
        }
        thumbnail.setTag(path);
        // During a fling no load starts, and the cell keeps its blank or current picture.
        if (needLoadData) {
            Bitmap bitmap = BitmapLoader.getInstance(context.getApplicationContext()).load(item.getType(), path, null,
                    new BitmapLoader.ResultCallback() {
                        @Override
                        public void onBitmapLoaded(Bitmap loaded, String url) {
                            // A result is shown only if the cell still carries the path it was
                            // loaded for.
                            if (loaded != null && url.equals(thumbnail.getTag())) {
                                thumbnail.setImageBitmap(loaded);
                            }
                        }
                    });
            if (bitmap != null) {
                // A bitmap returned at once is shown without waiting for the callback.
                thumbnail.setImageBitmap(bitmap);
            }
        }
        return convertView;
    }
}
