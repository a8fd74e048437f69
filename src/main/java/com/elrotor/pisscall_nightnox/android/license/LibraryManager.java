/*
 * Builds a fixed catalogue of license types and their libraries in its constructor, reading
 * display names from string resources through PNApplication's context. One Apache license group is
 * created, and three libraries with their raw license files are appended to it in order.
 * getLicenseTypes returns the field itself, so callers share and can change the same list and
 * objects.
 */
package com.elrotor.pisscall_nightnox.android.license;

import com.elrotor.pisscall_nightnox.android.PNApplication;
import com.elrotor.pisscall_nightnox.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * LibraryやLicenseType等のアプリ中で使用しているライブラリに関するデータの管理を行う。
 */
public class LibraryManager{
    private List<LicenseType> licenseTypes;

    public LibraryManager(){
        this.licenseTypes = new ArrayList<LicenseType>();

        // String lookups here need PNApplication.getContext to be ready when the manager is
        // constructed.
        LicenseType apacheTypes = new LicenseType(PNApplication.getContext().getString(R.string.license_apache_name));

        Library sortableTable = new Library(
                PNApplication.getContext().getString(R.string.library_name_sortable_table),
                R.raw.license_sortabletableview);
        apacheTypes.getLibraries().add(sortableTable);

        Library mpAndroidCharts = new Library(
                PNApplication.getContext().getString(R.string.library_name_MPAndroidChart),
                R.raw.license_mpandroidchart);
        apacheTypes.getLibraries().add(mpAndroidCharts);

        Library fastCsv = new Library(
                PNApplication.getContext().getString(R.string.library_name_FastCSV),
                R.raw.license_fastcsv);
        apacheTypes.getLibraries().add(fastCsv);

        // 登録終了
        licenseTypes.add(apacheTypes);
    }

    public List<LicenseType> getLicenseTypes() {
        return licenseTypes;
    }
}
