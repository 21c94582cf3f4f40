/*
 * Holds one patient's profile fields and login token as values fixed by the constructor and read
 * back only through getters; nothing in the class changes them afterwards.
 */
package com.valvavio.patientfacingapp;

/**
 * The signed-in patient's row in the local database: profile fields and the login token.
 */
public class AppUserManager {
    private int userId, userGender;
    private String userName, userPHno, userEmail, bloodType, userBday, token;

    /**
     * Arguments go in the order id, name, phone, gender, email, blood type, birthday, token, which
     * is not the order the fields are declared in, so positional callers must follow this list.
     */
    public AppUserManager(int userId, String userName, String userPHno, int userGender,
                          String userEmail, String bloodType, String userBday, String token) {
        this.userId = userId;
        this.userName = userName;
        this.userPHno = userPHno;
        this.userGender = userGender;
        this.userEmail = userEmail;
        this.bloodType = bloodType;
        this.userBday = userBday;
        this.token = token;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPHno() {
        return userPHno;
    }

    public int getUserGender() {
        return userGender;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public String getBloodType() {
        return bloodType;
    }

    public String getUserBday() {
        return userBday;
    }

    public String getToken() {
        return token;
    }
}
