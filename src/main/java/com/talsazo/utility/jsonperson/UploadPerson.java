package com.talsazo.utility.jsonperson;

/**
 * One file to upload to the device: its remote object name, local path, size and MD5. The type
 * ("image", "task", "lvbin" or "video") is kept as its extra.
 */
public class UploadPerson {
    public String extra;
    public String objectName;
    public String localPath;
    public long fileSize;
    public String md5;

    public UploadPerson(String type) {
        this.extra = type;
    }

    public String getExtra() {
        return extra;
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }
}
