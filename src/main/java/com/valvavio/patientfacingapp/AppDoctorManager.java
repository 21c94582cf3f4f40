/*
 * Holds one cached doctor row as read from or written to the local database's doctor table, with
 * values set once in the constructor and read back through getters.
 */
package com.valvavio.patientfacingapp;

/**
 * The interface's doctor as cached in the local database. languages is a colon-terminated list,
 * for example "English:Hindi:".
 */
public class AppDoctorManager {
    /**
     * docGender is an int because the doctor table stores gender as INTEGER; docId is likewise the
     * table's integer id.
     */
    private int docId, docGender;
    private String docName, docPhone, docEmail, docExp, docLanguages;

    public AppDoctorManager(int docId, String docName, String docPhone, int docGender,
                            String docEmail, String docExp, String docLanguages) {
        this.docId = docId;
        this.docName = docName;
        this.docPhone = docPhone;
        this.docGender = docGender;
        this.docEmail = docEmail;
        this.docExp = docExp;
        this.docLanguages = docLanguages;
    }

    public int getDocId() {
        return docId;
    }

    public String getDocName() {
        return docName;
    }

    public String getDocPhone() {
        return docPhone;
    }

    public int getDocGender() {
        return docGender;
    }

    public String getDocEmail() {
        return docEmail;
    }

    public String getDocExp() {
        return docExp;
    }

    public String getDocLanguages() {
        return docLanguages;
    }
}
