/*
 * Stand-in for SortableTableView's table (the library is not served here), written from this
 * app's calls: a header row from the TableHeaderAdapter above a scrolling list of rows, one per
 * item of the TableDataAdapter, each column as wide as its weight in the TableColumnWeightModel.
 */
package de.codecrafters.tableview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import de.codecrafters.tableview.model.TableColumnWeightModel;

public class TableView<T> extends LinearLayout {
    private final LinearLayout header;
    private final LinearLayout body;
    private TableHeaderAdapter headerAdapter;
    private TableDataAdapter<T> dataAdapter;
    private TableColumnWeightModel columnModel = new TableColumnWeightModel(0);
    // kept as given: this stand-in has no pull-to-refresh
    private boolean swipeToRefreshEnabled = true;

    public TableView(Context context, AttributeSet attributes, int styleAttributes) {
        super(context, attributes, styleAttributes);
        setOrientation(VERTICAL);
        header = new LinearLayout(context);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        ScrollView scrollView = new ScrollView(context);
        body = new LinearLayout(context);
        body.setOrientation(VERTICAL);
        scrollView.addView(body);
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    public void setHeaderAdapter(TableHeaderAdapter headerAdapter) {
        this.headerAdapter = headerAdapter;
        renderHeader();
    }

    public void setColumnModel(TableColumnWeightModel columnModel) {
        this.columnModel = columnModel;
        renderHeader();
        renderRows();
    }

    public void setHeaderBackgroundColor(int color) {
        header.setBackgroundColor(color);
    }

    public void setDataAdapter(TableDataAdapter<T> dataAdapter) {
        this.dataAdapter = dataAdapter;
        dataAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                renderRows();
            }
        });
        renderRows();
    }

    public void setSwipeToRefreshEnabled(boolean enabled) {
        swipeToRefreshEnabled = enabled;
    }

    private void renderHeader() {
        header.removeAllViews();
        if (headerAdapter == null) {
            return;
        }
        for (int column = 0; column < columnModel.getColumnCount(); column++) {
            header.addView(headerAdapter.getHeaderView(column, header), cellParams(column));
        }
    }

    /**
     * Builds a view for every row at once inside a ScrollView and rebuilds them all on each
     * change, where the library's table holds its rows in a recycling ListView.
     */
    private void renderRows() {
        body.removeAllViews();
        if (dataAdapter == null) {
            return;
        }
        for (int row = 0; row < dataAdapter.getRowCount(); row++) {
            LinearLayout rowView = new LinearLayout(getContext());
            for (int column = 0; column < columnModel.getColumnCount(); column++) {
                rowView.addView(dataAdapter.getCellView(row, column, rowView), cellParams(column));
            }
            body.addView(rowView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private LayoutParams cellParams(int column) {
        return new LayoutParams(0, LayoutParams.WRAP_CONTENT, columnModel.getColumnWeight(column));
    }
}
