/*
 * Turns each DiaryDto row into the cells of a six-column table: four text cells, a read-only check
 * box and an edit button. getCellView picks one of three renderers by column index. The edit
 * button calls back into the DiaryFragment given at construction and passes it the row's date and
 * sensor ids. TEXT_SIZE is shared with DiaryTableView, so the headers start at the same size as
 * the cells.
 */
package com.elrotor.pisscall_nightnox.android.tableview;

import android.content.Context;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.elrotor.pisscall_nightnox.android.DiaryFragment;
import com.elrotor.pisscall_nightnox.android.R;
import com.elrotor.pisscall_nightnox.android.model.DiaryDto;

import de.codecrafters.tableview.TableDataAdapter;

import java.util.List;

public class DiaryTableDataAdapter extends TableDataAdapter<DiaryDto> {

    /**
     * Cell text size in sp; DiaryTableView also applies it to the header adapter.
     */
    static final int TEXT_SIZE = 10;

    /**
     * Receives edit-button clicks and is held for the adapter's lifetime.
     */
    private DiaryFragment diaryFragment;

    public DiaryTableDataAdapter(final Context context, final List<DiaryDto> data, final DiaryFragment fragment) {
        super(context, data);
        diaryFragment = fragment;
    }

    @Override
    public View getCellView(int rowIndex, int columnIndex, ViewGroup parentView) {
        // The table supplies rowIndex, and the row is looked up again on every call.
        final DiaryDto diaryDto = getRowData(rowIndex);

        switch (columnIndex) {
            case 0:
            {
                return renderString(diaryDto.getDate());
            }
            case 1:
            {
                return renderString(diaryDto.getPissFlg());
            }
            case 2:
            {
                return renderString(diaryDto.getUrineVolume());
            }
            case 3:
            {
                return renderString(diaryDto.getRisingUrineVolume());
            }
            case 4:
            {
                return renderCheckBox(diaryDto.isDefecationFlg());
            }
            case 5:
            {
                // The sensor id is a boxed Long and is passed on unchanged to the fragment.
                return renderEditButton(diaryDto.getDiaryDateId(), diaryDto.getDiarySensorId());
            }
        }

        // Any column index outside 0 to 5 gets null; DiaryTableView's column model declares
        // exactly six columns.
        return null;
    }

    /**
     * Renders a text cell
     */
    private View renderString(final String value) {
        final AppCompatTextView textView = new AppCompatTextView(getContext());
        textView.setText(value);
        textView.setPadding(10, 10, 10, 10);
        textView.setTextSize(TEXT_SIZE);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView, 1, 100, 1, TypedValue.COMPLEX_UNIT_SP);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        return textView;
    }

    /**
     * A wrapper layout fills the cell so the check box can be centred in it; gravity set on the
     * check box alone affects only its own content.
     */
    private View renderCheckBox(boolean checked) {
        final LinearLayout layout = new LinearLayout(getContext());
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(params);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);

        CheckBox checkBox = new CheckBox(getContext());
        checkBox.setChecked(checked);
        // Disabled so that it only displays the flag and cannot be toggled from the table.
        checkBox.setEnabled(false);
        checkBox.setGravity(Gravity.CENTER_HORIZONTAL);

        layout.addView(checkBox);
        return layout;
    }

    /**
     * The ids are captured as finals, so each button's listener keeps the keys of its own row.
     */
    private View renderEditButton(final long diaryDateId, final Long diarySensorId) {
        final Button button = new Button(getContext());
        button.setText(R.string.edit);
        // The size is set explicitly in sp, the same unit the text cells use.
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                diaryFragment.startEditDiaryActivity(diaryDateId, diarySensorId);
            }
        });
        button.setPadding(5,5,5,5);
        return button;
    }
}
