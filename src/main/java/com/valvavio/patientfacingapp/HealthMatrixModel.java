/*
 * A plain data holder for one health-matrix category: its display name, its count kept as a
 * ready-to-show string, and the integer id used to open details and to track selections.
 */
package com.valvavio.patientfacingapp;

public class HealthMatrixModel {

    private String matirxName;
    private String matrixCount;
    private int id;

    public String getMatirxName() {
        return matirxName;
    }

    public String getMatrixCount() {
        return matrixCount;
    }

    public int getId() { return id; }

    public void setId(int id) {
        this.id = id;
    }

    public void setMatirxName(String matirxName) {
        this.matirxName = matirxName;
    }

    public void setMatrixCount(String matrixCount) {
        this.matrixCount = matrixCount;
    }
}
