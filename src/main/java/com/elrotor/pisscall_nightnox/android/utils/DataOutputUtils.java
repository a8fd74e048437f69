/*
 * Exports one user's diary entries to a CSV file in the app's cache directory. makeCsvFile writes
 * a header row from resources, then one row per DiaryDto that DiaryHelper returns for the user's
 * id, encoded as MS932. It returns the file on success and null when writing fails.
 */
package com.elrotor.pisscall_nightnox.android.utils;

import android.content.Context;

import com.elrotor.pisscall_nightnox.android.R;
import com.elrotor.pisscall_nightnox.android.model.DiaryDto;
import com.elrotor.pisscall_nightnox.android.model.DiaryHelper;
import com.elrotor.pisscall_nightnox.android.model.User;

import de.siegmar.fastcsv.writer.CsvAppender;
import de.siegmar.fastcsv.writer.CsvWriter;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;

public class DataOutputUtils {

    private Context context;
    private User user;
    private DiaryHelper diaryHelper;

    public DataOutputUtils(final Context context, final User user) {
        this.context = context;
        this.user = user;
        this.diaryHelper = new DiaryHelper(context);
    }

    public File makeCsvFile() {


        // The file name comes from a string resource, so each call writes to the same cache path.
        File file = new File(context.getCacheDir(), context.getString(R.string.data_send_setting_file_name));

        CsvWriter csvWriter = new CsvWriter();
        // Lines end with an explicit CR LF pair.
        csvWriter.setLineDelimiter(new char [] {'\r', '\n'});
        CsvAppender appender = null;
        try {
            appender = csvWriter.append(file, Charset.forName("MS932"));
            String[] header = context.getResources().getStringArray(R.array.data_send_setting_header);
            appender.appendLine(header);
            // The seven fields written for each row below must stay in the same order as the
            // header array resource.
            List<DiaryDto> diaryDtos = diaryHelper.getDiaryDatas(user.getId());
            for (DiaryDto diary: diaryDtos) {
                appender.appendField(diary.getDate());
                appender.appendField(diary.getPissFlg());
                appender.appendField(diary.getUrineVolume());
                appender.appendField(diary.getRisingUrineVolume());
                // The boolean flag is written as "1" or "0", not as true or false.
                appender.appendField(Integer.toString(diary.isDefecationFlg() ? 1 : 0));
                appender.appendField(diary.getSleepTime());
                appender.appendField(diary.getWakeupTime());

                appender.endLine();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Callers must check for null; the finally block still closes the appender before this
            // return completes.
            return null;
        } finally {
            // The appender stays null when csvWriter.append itself threw, and then there is
            // nothing to close.
            if (appender != null) {
                try {
                    appender.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    // The buffered rows were not all written, so no file is handed on.
                    file = null;
                }
            }
        }
        return file;
    }
}
