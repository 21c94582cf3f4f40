package com.valvavio.patientfacingapp;

/**
 * One language the interface offers: its id, display name and locale code. toString gives the
 * name, which is what an ArrayAdapter shows.
 */
public class LanguageDataModel {
    private int id;
    private String name;
    private String code;

    public LanguageDataModel(int id, String name, String code) {
        this.id = id;
        this.name = name;
        this.code = code;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        return name;
    }
}
