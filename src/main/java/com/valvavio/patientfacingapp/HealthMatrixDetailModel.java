package com.valvavio.patientfacingapp;

/**
 * One bar of a metric's history graph: the saved value, its display date and the record id (0 for
 * the empty placeholder bars).
 */
public class HealthMatrixDetailModel {
    private int id = 0;
    private double value;
    private String date;

    public int getId() {
        return id;
    }

    public double getValue() {
        return value;
    }

    public String getDate() {
        return date;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
