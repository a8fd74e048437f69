/*
 * Sets up the six-column diary table: header labels come from a string array resource, use the
 * data adapter's text size and sit on a coloured background. All constructors chain to the
 * three-argument one, so every way of creating the view gets the same header and column weights.
 */
package com.elrotor.pisscall_nightnox.android.tableview;

import android.content.Context;
import android.util.AttributeSet;

import com.elrotor.pisscall_nightnox.android.R;
import com.elrotor.pisscall_nightnox.android.model.DiaryDto;

import de.codecrafters.tableview.TableView;
import de.codecrafters.tableview.model.TableColumnWeightModel;

public class DiaryTableView extends TableView<DiaryDto> {

    public DiaryTableView(Context context) {
        this(context, null);
    }

    public DiaryTableView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public DiaryTableView(final Context context, final AttributeSet attributes, final int styleAttributes) {
        super(context, attributes, styleAttributes);

        // The number of header labels follows the array resource; a column without a label gets an
        // empty header view.
        CustomTableHeaderAdapter adapter = new CustomTableHeaderAdapter(context, context.getResources().getStringArray(R.array.diary_column_list));
        adapter.setTextSize(DiaryTableDataAdapter.TEXT_SIZE);
        setHeaderAdapter(adapter);

        // Weights total 7, so column 0 takes 2/7 of the width and each of the other five columns
        // takes 1/7.
        TableColumnWeightModel model = new TableColumnWeightModel(6);
        model.setColumnWeight(0, 2);
        model.setColumnWeight(1, 1);
        model.setColumnWeight(2, 1);
        model.setColumnWeight(3, 1);
        model.setColumnWeight(4, 1);
        model.setColumnWeight(5, 1);
        setColumnModel(model);

        setHeaderBackgroundColor(getResources().getColor(R.color.pisscallYellow));

    }
}
