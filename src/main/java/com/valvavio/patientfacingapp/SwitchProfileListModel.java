/*
 * A plain mutable holder for one row of the profile switch list. Each setter stores its value
 * unchanged and each getter returns it, with no checks. userType can therefore hold any int, not
 * only the 0 and 1 that the class comment names.
 */
package com.valvavio.patientfacingapp;

/**
 * One profile in the switch list. userType 0 is the guardian's own profile, 1 a family member's.
 */
public class SwitchProfileListModel {
    private int userId;
    private int userType;
    private String profileUserName;
    private String relation;

    public int getUserId() {
        return userId;
    }

    public int getUserType() {
        return userType;
    }

    public String getProfileUserName() {
        return profileUserName;
    }

    public String getRelation() {
        return relation;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public void setProfileUserName(String profileUserName) {
        this.profileUserName = profileUserName;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }
}
