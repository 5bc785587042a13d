// Replacement for the maker's device-icon library (not served by any registry): the listener type
// through which a screen hears that the device-icon data has changed.
package com.zendavel.deviceicon.imp;

public interface IDeviceIcon {

    interface DataChangeCallback {
        void onDeviceIconDataChanged();
    }
}
