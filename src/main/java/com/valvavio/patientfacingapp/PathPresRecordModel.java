/*
 * Holds one prescription record: who prescribed it, when, the record's URL, the order id and the
 * prescribing doctor's details, plus a selection flag. Every value is a plain string set through
 * the constructor and read or replaced through getters and setters, with no checks or conversion.
 */
package com.valvavio.patientfacingapp;

public class PathPresRecordModel {

    private String prescribedBy;
    private String createdOn;
    private String recordUrl;

    /**
     * The class keeps doctorType, intDocId and all extDoc fields together and does not check them
     * against one another.
     */
    private String orderID,doctorType,extDocEmail,extDocMobile,extDocName,intDocId,extDocRegNo;

    /**
     * Selection state is kept apart from the record data; it starts false for each new instance
     * and changes only through setSelected.
     */
    private boolean isSelected;

    /**
     * The argument order differs from the field order: recordUrl comes second and createdOn third.
     * Values are stored as given, including null.
     */
    public PathPresRecordModel(String prescribedBy, String recordUrl,String createdOn,String orderID,String doctorType,
                               String extDocEmail,String extDocMobile,String extDocName, String intDocId, String extDocRegNo ) {

        this.isSelected = false;
        this.prescribedBy = prescribedBy;
        this.recordUrl = recordUrl;
        this.createdOn = createdOn;

        this.orderID = orderID;
        this.doctorType = doctorType;
        this.extDocEmail = extDocEmail;
        this.extDocMobile = extDocMobile;
        this.extDocName = extDocName;
        this.intDocId = intDocId;
        this.extDocRegNo = extDocRegNo;
    }

    public String getExtDocRegNo() {
        return extDocRegNo;
    }

    public void setExtDocRegNo(String extDocRegNo) {
        this.extDocRegNo = extDocRegNo;
    }

    public String getIntDocId() {
        return intDocId;
    }

    public void setIntDocId(String intDocId) {
        this.intDocId = intDocId;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getDoctorType() {
        return doctorType;
    }

    public void setDoctorType(String doctorType) {
        this.doctorType = doctorType;
    }

    public String getExtDocEmail() {
        return extDocEmail;
    }

    public void setExtDocEmail(String extDocEmail) {
        this.extDocEmail = extDocEmail;
    }

    public String getExtDocMobile() {
        return extDocMobile;
    }

    public void setExtDocMobile(String extDocMobile) {
        this.extDocMobile = extDocMobile;
    }

    public String getExtDocName() {
        return extDocName;
    }

    public void setExtDocName(String extDocName) {
        this.extDocName = extDocName;
    }

    public String getPrescribedBy() {
        return prescribedBy;
    }

    public void setPrescribedBy(String prescribedBy) {
        this.prescribedBy = prescribedBy;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public String getRecordUrl() {
        return recordUrl;
    }

    public void setRecordUrl(String recordUrl) {
        this.recordUrl = recordUrl;
    }



    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isSelected() {
        return isSelected;
    }
}
