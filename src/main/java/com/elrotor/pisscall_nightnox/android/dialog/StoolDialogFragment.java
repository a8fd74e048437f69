/*
 * Lets the user pick one stool type from Constants.StoolTypeList, shown as image buttons laid out
 * two per table row, each with a circled-number label. The starting choice comes from the
 * STOOL_TYPE_PARAM argument. Each button carries its list index as its tag. A click goes through
 * switchActiveButton, which highlights that button, shows its description and stores the index in
 * selectedId. OK passes selectedId to MainActivity.updateStoolType, while Cancel only closes the
 * dialog.
 */
package com.elrotor.pisscall_nightnox.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.elrotor.pisscall_nightnox.android.Constants;
import com.elrotor.pisscall_nightnox.android.MainActivity;
import com.elrotor.pisscall_nightnox.android.R;

import java.util.ArrayList;
import java.util.List;

public class StoolDialogFragment extends DialogFragment {
    // 引数で初期選択値を受け取るためのKEY
    public static final String STOOL_TYPE_PARAM = "stool_type";

    // 呼び出し元のアクティビティがどのインターフェースを実装しているかの仕様を決めるためのインターフェース
    public interface ShowStoolDialog {
        void showStoolDialog(int stoolTypeId);
    }

    /**
     * Index into Constants.StoolTypeList of the highlighted type; it stays 0 when no argument is
     * given.
     */
    private int selectedId = 0;
    /**
     * Filled in list order by onCreateDialog, so each button's position and its tag both equal its
     * type index.
     */
    private List<ImageButton> stoolImageButtons = new ArrayList<>();
    private View.OnClickListener stoolImageButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag was set to the loop index in onCreateDialog, so this is the type index, not
            // a view id.
            int id = (int) v.getTag();
            switchActiveButton(id);
        }
    };
    private TextView descriptionTextView;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // ビルダー生成
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // タイトルは空にする
        builder.setTitle("");
        // レイアウト生成に使うContext
        Context inflaterContext = builder.getContext();

        // 引数からの選択値の取得
        Bundle args = getArguments();
        if (args != null) {
            // Must be a valid index into StoolTypeList, because switchActiveButton passes it to
            // get.
            selectedId = getArguments().getInt(STOOL_TYPE_PARAM, 0);
        }

        // ダイアログレイアウトのセット
        LayoutInflater dialogLayoutInflater = LayoutInflater.from(inflaterContext);
        // Inflated with a null parent because AlertDialog.setView supplies the container.
        View dialogView = dialogLayoutInflater.inflate(R.layout.fragment_stool_dialog, null);
        builder.setView(dialogView);

        // TableRowを動的に追加する時の作業用参照
        View stoolRowView = null;
        // ベースとなるTableLayout
        TableLayout tableLayout = dialogView.findViewById(R.id.stool_dialog_tableLayout);

        // Example with 5 types: st 0 inflates row A and fills its left slot, st 1 fills A's right
        // slot, st 2 attaches A and inflates B, st 3 fills B's right slot, st 4 attaches B and
        // inflates C. C is attached after the loop and its empty right slot is hidden. The list
        // needs at least one entry so that a row exists to attach after the loop.
        for (int st = 0; st < Constants.StoolTypeList.size(); st++){
            // 1行に2つ並べる。奇数番目は行の右側(…2)に配置する
            int textId = R.id.stool_dialog_text2;
            int buttonId = R.id.stool_dialog_button2;

            // Even indexes attach the previous row, if there is one, before inflating a fresh row
            // and switching to its left-slot ids. Odd indexes keep the right-slot ids and fill the
            // row inflated on the step before.
            if (st % 2 == 0){
                // 偶数 TableRow自体を作成して配置
                // 一つ前のオブジェクトがあれば貼りつける
                if (stoolRowView != null) {
                    tableLayout.addView(stoolRowView);
                    stoolRowView.setLayoutParams(new TableRow.LayoutParams(
                            TableRow.LayoutParams.MATCH_PARENT,
                            TableRow.LayoutParams.WRAP_CONTENT));
                }
                stoolRowView = dialogLayoutInflater.inflate(R.layout.fragment_stool_dialog_row, null);
                // 読み込んだrowView内でも1,2とIDがふられているので一時変数の値を変える
                textId = R.id.stool_dialog_text1;
                buttonId = R.id.stool_dialog_button1;
            }
            // RowPartView作成&追加
            TextView text = stoolRowView.findViewById(textId);
            // CircledNumbers needs at least as many entries as StoolTypeList.
            text.setText(Constants.CircledNumbers[st]);
            // 選択ボタン
            ImageButton stoolImageButton = stoolRowView.findViewById(buttonId);
            stoolImageButton.setImageResource(Constants.StoolTypeList.get(st).getImageId());
            stoolImageButton.setTag(st);
            stoolImageButton.setOnClickListener(stoolImageButtonOnClickListener);
            // 選択ボタンを保持(選択・非選択の切り替えがあるので)
            stoolImageButtons.add(stoolImageButton);
        }
        // for文で最後のtableRowViewは貼り付けられていないので明示的に貼りつけ
        tableLayout.addView(stoolRowView);
        // 要素数が奇数なら最後の行の右側を非表示にする
        if (Constants.StoolTypeList.size() % 2 != 0){
            // With an odd count the last row has only its left slot filled. The right slot still
            // holds the row layout's own content, so both its parts are hidden. INVISIBLE rather
            // than GONE keeps the slot's space in the row.
            TextView text = stoolRowView.findViewById(R.id.stool_dialog_text2);
            text.setVisibility(View.INVISIBLE);
            ImageButton button = stoolRowView.findViewById(R.id.stool_dialog_button2);
            button.setVisibility(View.INVISIBLE);
        }

        // ダイアログ下部の選択中の便状態について書かれたテキスト
        descriptionTextView = dialogView.findViewById(R.id.stool_dialog_description);
        // Negativeボタン クリックリスナセット：キャンセルボタンなのでダイアログを閉じるのみ
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Positiveボタン クリックリスナセット：OKボタンなのでダイアログを閉じつつ、選択結果を呼び出し元のアクティビティに渡す
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            // The host activity must be a MainActivity. It receives the last index set by a click
            // or by the argument.
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((MainActivity) getActivity()).updateStoolType(selectedId);
                dialog.dismiss();
            }
        });

        // 初期選択値を表示に反映
        switchActiveButton(selectedId);

        // By this point descriptionTextView has been found and every button collected, so the
        // initial highlight and description were applied before the dialog is shown.
        return builder.create();
    }

    // ステータス切り替え(選択中のボタンの背景と説明文を更新する)
    private void switchActiveButton(int id){
        // Every button is reset so that only one stays highlighted. The description is then
        // fetched with the same index, so id must be in range of StoolTypeList.
        for (ImageButton b : stoolImageButtons){
            if ((int) b.getTag() == id) {
                b.setBackgroundResource(R.drawable.frame_stool_dialog_selected);
            } else {
                b.setBackgroundResource(R.drawable.frame_stool_dialog_unselected);
            }
        }
        descriptionTextView.setText(Constants.StoolTypeList.get(id).getDescription());
        selectedId = id;
    }
}
