// Replacement for the maker's base UI library (not served by any registry): what a host activity
// tells the about, feedback and help screens about the box it is connected to.
package com.lanmetro.base.ui.activity.userfeedback;

public interface QBU_INASDetailInfo {
    String getFirmwareVersion();

    String getNASModel();

    String getNASDisplay();

    String getStationName();

    String getStationVersion();
}
