/*
 * A mutable record for one torrent file in the upload list. Every text field starts as an empty
 * string rather than null, so display code can read it before anything is set. Size and time are
 * stored as text that is already formatted, not as numbers.
 */
package com.zendavel.com.qgetpro.btfiles;

/**
 * A local .torrent file offered for upload: where it is, its size and time as text, its category,
 * and the result of its upload (0 not yet, 1 success, 2 failed, 3 duplicate). The error message
 * stays empty unless a failure brought its own text.
 */
public class FileInfo {
    private String name = "";
    private String path = "";
    private String size = "";
    private String time = "";
    private String category = "";
    /**
     * Starts at 0, meaning not yet uploaded. The setter accepts any int, so callers must keep to
     * the codes 0 to 3.
     */
    private int uploadStatus = 0;
    private String errorMessage = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
