/*
 * Immutable pair of a library's display name and the raw resource id of its license text, grouped
 * under a LicenseType.
 */
package com.elrotor.pisscall_nightnox.android.license;

/**
 * 使用したライブラリに関する詳細を保持するUnit, LicenseTypeのサブ項目にあたる。
 */
public class Library {
    // ライブラリ名
    private String name;
    // ライセンスファイルのId
    private int licenseFileId;

    Library(String name, int licenseFileId){
        this.name = name;
        this.licenseFileId = licenseFileId;
    }

    public String getName() {
        return name;
    }

    public int getLicenseFileId() {
        return licenseFileId;
    }
}
