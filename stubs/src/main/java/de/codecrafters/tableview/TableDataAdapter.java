/*
 * Stand-in for SortableTableView's data adapter (the library is not served here), written from
 * this app's calls: it holds the row items and hands the table one cell view per row and column;
 * notifyDataSetChanged makes the table draw its rows again.
 */
package de.codecrafters.tableview;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class TableDataAdapter<T> {
    private final Context context;
    private final List<T> data;
    private final DataSetObservable observable = new DataSetObservable();

    public TableDataAdapter(Context context, List<T> data) {
        this.context = context;
        this.data = data;
    }

    public Context getContext() {
        return context;
    }

    public T getRowData(int rowIndex) {
        return data.get(rowIndex);
    }

    public int getRowCount() {
        return data.size();
    }

    public abstract View getCellView(int rowIndex, int columnIndex, ViewGroup parentView);

    public void notifyDataSetChanged() {
        observable.notifyChanged();
    }

    void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }
}
