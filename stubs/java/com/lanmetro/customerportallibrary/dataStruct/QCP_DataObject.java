// Replacement for the maker's customer-portal library (not served by any registry): a key sent to
// the helpdesk with the text shown for it.
package com.lanmetro.customerportallibrary.dataStruct;

public class QCP_DataObject {
    private String mApiKey = "";
    private String mValue = "";

    public void setAPI_KEY(String apiKey) {
        mApiKey = apiKey;
    }

    public String getAPI_KEY() {
        return mApiKey;
    }

    public void setVALUE(String value) {
        mValue = value;
    }

    public String getVALUE() {
        return mValue;
    }

    @Override
    public String toString() {
        return mValue;
    }
}
