/*
 * Fills a GridView with menu items, showing each one in a ZenleRiaItemView whose text color
 * depends on a dark-theme flag or the system night mode. On the first getView call it measures
 * every row using that row's longest text and caches the heights. Once the grid has a height, each
 * cell is given its row's height. Clicks come back to this adapter, which passes the position
 * stored on the view to the listener set by setListener.
 */
package app.zenleria;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.wellelor.rotor.zenleria.ZenleRiaItemView;
import com.wellelor.screenreader_huawei.R;

import java.util.ArrayList;
import java.util.List;

import tts.DeviceFlags;

public class ZenleRiaAdapter extends BaseAdapter implements View.OnClickListener {
    private int columns;
    private Context context;
    private List<ZenleRiaItem> items;
    private GridView grid;
    private AdapterView.OnItemClickListener listener;
    private boolean hoverExitToClick = false;
    /**
     * Read once in the constructor, so later night-mode changes are not seen by this adapter.
     */
    private int nightMode;

    public ZenleRiaAdapter(Context context, GridView grid, List<ZenleRiaItem> items, int columns) {
        this.context = context;
        this.items = items;
        this.columns = columns;
        this.grid = grid;
        nightMode = context.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK;
    }

    @Override
    public int getCount() {
        int count = 0;
        if (this.items == null) {
            count = 0;
        } else {
            count = this.items.size();
        }

        return count;
    }

    @Override
    public ZenleRiaItem getItem(int i) {
        if (this.items == null) {
            return null;
        }
        return this.items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * One height per grid row, filled only while the list is empty, so the heights stay fixed
     * after the first getView.
     */
    private List<Integer> rowHeights = new ArrayList<>();

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            // More than two columns selects the larger item layout. Recycled views keep whichever
            // layout they were first inflated with.
            if(columns > 2) {
                view = LayoutInflater.from(context).inflate(R.layout.express_menu_item_layout_larger, viewGroup, false);
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.express_menu_item_layout, viewGroup, false);
            }
        }
        ZenleRiaItemView itemView = (ZenleRiaItemView) view.findViewById(R.id.text_view);
        itemView.setText(items.get(i).text);
        // onClick reports this stored position, and recycled views get it rebound here on each
        // call.
        itemView.setPostionInMenu(i);
        itemView.setHoverExitToClickEnabled(hoverExitToClick);
        itemView.setOnClickListener(this);
        // The dark-theme flag wins; otherwise the text is black only when night mode is explicitly
        // off.
        if (DeviceFlags.isDarkTheme(this.context)) {
            itemView.setTextColor(0xffffffff);
        } else if (nightMode == Configuration.UI_MODE_NIGHT_NO) {
            itemView.setTextColor(0xff000000);
        } else {
            itemView.setTextColor(0xffffffff);
        }

        // Row heights are measured once, using the longest text of each row
        if(rowHeights.size() == 0) {
            itemView.setWidth(grid.getColumnWidth());
            // Example: 7 items in 3 columns give ceil(7 / 3) = 3 rows, and the last row holds one
            // item. The index check stops the loop past the end. The longest text is chosen by
            // character count, not by drawn width.
            int rows = (int) Math.ceil(getCount() * 1.0f / grid.getNumColumns());
            int rowHeight = 0;
            for (int row = 0; row < rows; row++) {
                String longest = "";
                for (int col = 0; col < grid.getNumColumns(); col++) {
                    int index = row * grid.getNumColumns() + col;
                    if (index >= getCount()) {
                        break;
                    }
                    if (getItem(index).text.length() > longest.length()) {
                        longest = getItem(index).text;
                    }
                }
                // Unspecified specs let the view report its natural height for the longest text,
                // using the column width set just above.
                int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                itemView.setText(longest);
                itemView.measure(widthMeasureSpec, heightMeasureSpec);
                rowHeight = itemView.getMeasuredHeight();
                if (rowHeight <= 0) {
                    rowHeight = 0;
                }

                if (rowHeights.size() <= row) {
                    rowHeights.add(rowHeight);
                } else {
                    rowHeights.set(row, rowHeight);
                }
            }
            // The measuring loop reused this view, so its own item text is restored here.
            itemView.setText(items.get(i).text);
        }

        // Until the grid has a height, cells keep their measured height. Example: item 4 in 3
        // columns takes the height of row 1.
        if (grid.getHeight() != 0) {
            itemView.setHeight(rowHeights.get(i / grid.getNumColumns()));
        }

        return itemView;
    }

    @Override
    public void onClick(View view) {
        if(listener == null){
            return;
        }
        ZenleRiaItemView item = (ZenleRiaItemView) view;
        // The AdapterView argument is null, and the id equals the position.
        listener.onItemClick(null, view, item.getPostionInMenu(), getItemId(item.getPostionInMenu()));
    }

    public void setHoverExitToClick(boolean hoverExitToClick) {
        this.hoverExitToClick = hoverExitToClick;
    }

    public void setListener(AdapterView.OnItemClickListener listener) {
        this.listener = listener;
    }
}
