/*
 * Data holder used in two ways: the calculation list reads calType, and the age picker reads age.
 * name and desp are never read by the adapters shown.
 */
package com.valvavio.patientfacingapp;

public class HealthCalculatorModel {

    /**
     * Boxed, so it stays null until set; the list adapter unboxes it when comparing.
     */
    private Integer calType;
    private String name;
    private String desp;
    private int age;

    public String getName() {
        return name;
    }

    public String getDesp() {
        return desp;
    }

    public int getAge() {
        return age;
    }

    public Integer getCalType() {
        return calType;
    }

    public void setCalType(Integer calType) {
        this.calType = calType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDesp(String desp) {
        this.desp = desp;
    }

    public void setAge(int age) {
        this.age = age;
    }
}
