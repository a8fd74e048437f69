/*
 * Holds app-wide constants: a sex enum mapped to stored integer ids, the database name and
 * version, circled-number labels, an ordered list of seven stool types each pairing a drawable
 * with a description, preference key names, and the Google OAuth scope list. Two static blocks
 * fill the lists once when the class loads, so callers see them already populated. getSex turns a
 * stored sex id into a localized label through SexEnum.valueOf.
 */
package com.elrotor.pisscall_nightnox.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Constants {
    public enum SexEnum {
        UNSPECIFIED(-1),
        MALE(0),
        FEMALE(1);

        private final int id;

        SexEnum(int id){
            this.id = id;
        }

        public int getId() {
            return id;
        }

        /**
         * Overloads the inherited valueOf(String) by looking up the numeric id; any id with no
         * match falls back to UNSPECIFIED, so 1 gives FEMALE and 5 gives UNSPECIFIED.
         */
        public static SexEnum valueOf(int value){
            for(SexEnum se: SexEnum.values()){
                if(se.getId() == value){
                    return se;
                }
            }
            return UNSPECIFIED;
        }
    }

    public static final String DB_NAME = "diary.db";
    public static final int DB_VERSION = 10;

    public static final int BT_LIMIT_MINUTE = 10;
    /**
     * Twenty labels, valid indexes 0 to 19.
     */
    public static String[] CircledNumbers = {"①","②","③","④","⑤","⑥","⑦","⑧","⑨","⑩","⑪","⑫","⑬","⑭","⑮","⑯","⑰","⑱","⑲","⑳"};

    public static class StoolType {
        private int ImageId;
        private String Description;
        StoolType(int imageId, String description){
            ImageId = imageId;
            Description = description;
        }

        public int getImageId() {
            return ImageId;
        }

        public String getDescription() {
            return Description;
        }
    }

    /**
     * Public, mutable and static; its order is meaningful, because index 0 holds type ① and index
     * 6 holds type ⑦.
     */
    public static List<StoolType> StoolTypeList = new ArrayList<>();

    public static List<String> GoogleScopes;

    static {
        // Adds the entries in type order; the second description refers to ①, so reordering these
        // calls would break that reference.
        StoolTypeList.add(new StoolType(R.drawable.stool01,
                "硬い、兎糞状のコロコロ便"));
        StoolTypeList.add(new StoolType(R.drawable.stool02,
                "①がつながった、ゴツゴツした硬い便"));
        StoolTypeList.add(new StoolType(R.drawable.stool03,
                "ソーセージ様だが表面にひび割れのある便"));
        StoolTypeList.add(new StoolType(R.drawable.stool04,
                "ソーセージ様の柔らか目の便、表面が滑らか"));
        StoolTypeList.add(new StoolType(R.drawable.stool05,
                "やわらかい小さな塊の便、表面が滑らか"));
        StoolTypeList.add(new StoolType(R.drawable.stool06,
                "粥状・泥状の表面がギザギザした便"));
        StoolTypeList.add(new StoolType(R.drawable.stool07,
                "固形物のない液体状の便"));
    }

    // Shared Preference のキーをまとめたクラス
    public class SharedPreferenceConstants {
        /**
         * Package-private, unlike the other keys, which are public.
         */
        static final String UserSelectedIndex = "UserSelectedIndex";
        public static final String RebootEnable = "RebootEnable";
        public static final String DefaultSleepTime = "DefaultSleepTime";
        public static final String GoogleAccount = "GoogleAccount";
    }

    static {
        GoogleScopes = new ArrayList<>();
        GoogleScopes.add("https://www.googleapis.com/auth/gmail.send");
    }

    /**
     * Maps the id through SexEnum.valueOf, so any unknown id reaches the final return; for
     * example, 0 gives the male string and 7 gives the unspecified string.
     */
    static String getSex(int sex, Context context){
        SexEnum se = SexEnum.valueOf(sex);
        switch (se){
            case MALE:
                return context.getString(R.string.sex_male);
            case FEMALE:
                return context.getString(R.string.sex_female);
        }
        return context.getString(R.string.sex_unspecified);
    }
}
