/*
 * Named license group owning a mutable list of Library entries. The list starts empty and is
 * filled through the list that getLibraries returns, as LibraryManager does.
 */
package com.elrotor.pisscall_nightnox.android.license;

import java.util.ArrayList;
import java.util.List;

/**
 * ライセンスの形態ごとにLibrary群の情報を保持するUnit。
 */
public class LicenseType {
    // ライセンス種類名
    private String licenseName;
    // このライセンスに該当するLibrary群
    private List<Library> libraries;

    LicenseType(String licenseName){
        this.licenseName = licenseName;
        this.libraries = new ArrayList<Library>();
    }

    public String getLicenseName() {
        return licenseName;
    }

    public List<Library> getLibraries() {
        return libraries;
    }
}
