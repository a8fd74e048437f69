/*
 * Builds a bold, horizontally centred text view for each table column header, using the labels
 * passed as varargs at construction. The owning table can call setTextSize before views are
 * requested to change the starting size.
 */
package com.elrotor.pisscall_nightnox.android.tableview;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import de.codecrafters.tableview.TableHeaderAdapter;

public class CustomTableHeaderAdapter extends TableHeaderAdapter {
    private final String[] headers;
    private int textSize = 18;

    CustomTableHeaderAdapter(Context context, final String... headers) {
        super(context);
        this.headers = headers;
    }

    void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    @Override
    public View getHeaderView(int columnIndex, ViewGroup parentView) {
        AppCompatTextView headerView = new AppCompatTextView(getContext());
        // A column index beyond the header array gets an empty but styled view instead of
        // throwing.
        if (columnIndex < headers.length) {
            headerView.setText(headers[columnIndex]);
            headerView.setGravity(Gravity.START);
        }
        headerView.setPadding(20, 30, 20, 30);
        headerView.setTypeface(headerView.getTypeface(), Typeface.BOLD);
        headerView.setTextSize(textSize);
        headerView.setTextColor(0x99000000);
        // Uniform auto-size lets the text scale between 1 and 100 sp in 1-sp steps to fit the
        // cell, so textSize acts mainly as the starting size.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(headerView, 1, 100, 1, TypedValue.COMPLEX_UNIT_SP);
        // This replaces the START gravity set above, so every header ends up centred.
        headerView.setGravity(Gravity.CENTER_HORIZONTAL);
        return headerView;
    }
}
