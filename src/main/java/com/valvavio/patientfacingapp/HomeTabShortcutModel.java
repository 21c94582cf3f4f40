package com.valvavio.patientfacingapp;

/**
 * One record-category shortcut on the home tab: the category's id and name.
 */
public class HomeTabShortcutModel {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
