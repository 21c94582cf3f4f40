/*
 * Holds one attachment file path behind a getter and setter; the path is null until it is set.
 */
package com.valvavio.patientfacingapp;

public class AttachmentInfo {

    public String getFileAttachmentPath() {
        return fileAttachmentPath;
    }

    public void setFileAttachmentPath(String fileAttachmentPath) {
        this.fileAttachmentPath = fileAttachmentPath;
    }

    String fileAttachmentPath;
}
