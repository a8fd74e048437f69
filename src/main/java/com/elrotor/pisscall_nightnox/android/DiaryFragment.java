/*
 * Fragment that shows one user's diary entries in a table and keeps that table current.
 * newInstance stores the user id in the arguments, onCreate loads the User from UserDbHelper, and
 * onCreateView creates the DiaryHelper, loads the entries and attaches an adapter that receives
 * this fragment. The entry list is refilled in place after the editor returns and when the user
 * changes. Both of those refresh paths rely on diaryHelper and diaryTableDataAdapter, which are
 * assigned only in onCreateView, so that method must run before either of them.
 */
package com.elrotor.pisscall_nightnox.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elrotor.pisscall_nightnox.android.model.DiaryDto;
import com.elrotor.pisscall_nightnox.android.model.DiaryHelper;
import com.elrotor.pisscall_nightnox.android.model.User;
import com.elrotor.pisscall_nightnox.android.model.UserDbHelper;
import com.elrotor.pisscall_nightnox.android.tableview.DiaryTableDataAdapter;
import com.elrotor.pisscall_nightnox.android.tableview.DiaryTableView;

import java.util.ArrayList;
import java.util.List;

public class DiaryFragment extends Fragment implements ChangeUserListener {
    private static final String ARG_USER_ID = "userId";
    public static final String TAG = "DiaryFragment";

    private List<DiaryDto> diaryDtoList = new ArrayList<>();
    private DiaryHelper diaryHelper;
    private DiaryTableDataAdapter diaryTableDataAdapter;

    private User user;

    /**
     * Empty constructor for the framework's re-creation of the fragment; all state arrives through
     * the arguments set in newInstance.
     */
    public DiaryFragment() {}

    /**
     * DiaryFragment のインスタンスを作成するファクトリーメソッド。
     */
    public static DiaryFragment newInstance(long userId) {
        DiaryFragment diaryFragment = new DiaryFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_USER_ID, userId);
        diaryFragment.setArguments(args);
        return diaryFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserDbHelper userDbHelper = new UserDbHelper(getContext());
        // Without arguments user stays null, and onCreateView dereferences it, so create the
        // fragment through newInstance.
        if (getArguments() != null) {
            long userId = getArguments().getLong(ARG_USER_ID);
            user = userDbHelper.getDataById(userId);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_diary, container, false);

        DiaryTableView diaryTableView = view.findViewById(R.id.diary_table_view);
        diaryHelper = new DiaryHelper(getContext().getApplicationContext());
        // Loads the entries for the user that onCreate resolved.
        diaryDtoList = diaryHelper.getDiaryDatas(user.getId());
        if (diaryTableView != null) {
            // Passes this fragment so the table can call back into it, for example to open the
            // editor through startEditDiaryActivity.
            diaryTableDataAdapter = new DiaryTableDataAdapter(getContext(), diaryDtoList, this);
            diaryTableView.setDataAdapter(diaryTableDataAdapter);
            diaryTableView.setSwipeToRefreshEnabled(false);
        }
        return view;
    }

    public void startEditDiaryActivity(long diaryDateId, @Nullable Long diarySensorId) {
        Intent intent = new Intent(getContext(), EditDiaryActivity.class);
        intent.putExtra(EditDiaryActivity.PARAM_DIARY_DATE_ID, diaryDateId);
        // Adds the sensor extra only when an id is given, so the editor sees it as absent rather
        // than as a default value.
        if (diarySensorId != null) {
            intent.putExtra(EditDiaryActivity.PARAM_DIARY_SENSOR_ID, diarySensorId);
        }
        // 日記編集画面から戻った時に一覧を更新するためのリクエストコード
        startActivityForResult(intent, EditDiaryActivity.EDIT_DIARY_ACTIVITY_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Checks only the request code and ignores resultCode, so the list reloads even when the
        // editor is cancelled.
        switch (requestCode) {
            case EditDiaryActivity.EDIT_DIARY_ACTIVITY_REQUEST_CODE:
                List<DiaryDto> diaryDtoList = diaryHelper.getDiaryDatas(user.getId());
                // Refills the existing list instead of replacing it, because this object is the
                // one handed to the adapter in onCreateView.
                this.diaryDtoList.clear();
                this.diaryDtoList.addAll(diaryDtoList);
                diaryTableDataAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void changeUser(User currentUser) {
        // Replaces the user before the reload so the query uses the new id.
        user = currentUser;
        List<DiaryDto> newList = diaryHelper.getDiaryDatas(user.getId());
        diaryDtoList.clear();
        diaryDtoList.addAll(newList);
        diaryTableDataAdapter.notifyDataSetChanged();
    }
}
