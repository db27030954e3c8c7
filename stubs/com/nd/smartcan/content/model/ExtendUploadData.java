// Stands in for the maker's content-service library (com.nd.smartcan.content.model.ExtendUploadData): options of an
// upload (days the file is kept, 0: for ever; the full path it is stored under).
package com.nd.smartcan.content.model;

public class ExtendUploadData {

    private int expireDays;
    private String filePath;

    public int getExpireDays() {
        return expireDays;
    }

    public void setExpireDays(int expireDays) {
        this.expireDays = expireDays;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
