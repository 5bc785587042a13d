// Replacement for the maker's common library (not served by any registry): identity values read
// from a box (cuid, firmware, model names).
package com.lanmetro.common.library.login;

public class QCL_NASRelatedInfo {

    private String cuid = "";
    private String fwVersion = "";
    private String modelname = "";
    private String displayModelname = "";

    public String getCuid() {
        return cuid;
    }

    public void setCuid(String cuid) {
        this.cuid = cuid != null ? cuid : "";
    }

    public String getFwVersion() {
        return fwVersion;
    }

    public void setFwVersion(String fwVersion) {
        this.fwVersion = fwVersion != null ? fwVersion : "";
    }

    public String getModelname() {
        return modelname;
    }

    public void setModelname(String modelname) {
        this.modelname = modelname != null ? modelname : "";
    }

    public String getDisplayModelname() {
        return displayModelname;
    }

    public void setDisplayModelname(String displayModelname) {
        this.displayModelname = displayModelname != null ? displayModelname : "";
    }
}
