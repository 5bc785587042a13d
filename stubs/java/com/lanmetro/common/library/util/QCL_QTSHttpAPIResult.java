// Replacement for the maker's common library (not served by any registry): holds the data object
// a request to the box returned.
package com.lanmetro.common.library.util;

public class QCL_QTSHttpAPIResult {

    private Object resultData = null;

    public void setResultData(Object data) {
        this.resultData = data;
    }
}
