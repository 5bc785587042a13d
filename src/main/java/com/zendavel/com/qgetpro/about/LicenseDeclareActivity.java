/*
 * License page that gives the base license activity two lists of license IDs, one for shared
 * modules and one for this app, and is opened from AboutFragment.showLicensePage.
 */
package com.zendavel.com.qgetpro.about;

import com.lanmetro.base.ui.activity.license.QBU_LicenseMain;

public class LicenseDeclareActivity extends QBU_LicenseMain {

    @Override
    protected int[] getCommonModuleList() {
        int[] qbuLicenseIdlist = {
                1002,
                1003,
                1005,
                1006,
                1007,
                1008,
                1009,
                1012,
                1013,
                1016,
                1018,
                1019
        };
        return qbuLicenseIdlist;
    }

    @Override
    protected int[] getAPPLicenseList() {
        int[] licenseIdlist = {
                3032,
                3007,
                3053,
                3012
        };
        return licenseIdlist;
    }
}
