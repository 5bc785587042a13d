// Replacement for the maker's common library (not served by any registry): one volume (or storage
// pool) a service can be installed on.
package com.lanmetro.common.library.datastruct;

public class QCL_VolumeInfo {

    private final boolean storagePool;
    private String volumeLabel = "";
    private String volumeNumber = "";

    public QCL_VolumeInfo() {
        this(false);
    }

    public QCL_VolumeInfo(boolean storagePool) {
        this.storagePool = storagePool;
    }

    public void setVolumeLabel(String label) {
        this.volumeLabel = label != null ? label : "";
    }

    public void setVolumeNumber(String number) {
        this.volumeNumber = number != null ? number : "";
    }

    public String getVolumeLabel() {
        return volumeLabel;
    }

    public String getVolumeNumber() {
        return volumeNumber;
    }
}
