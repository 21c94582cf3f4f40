package com.valvavio.patientfacingapp;

/**
 * One lab test in the local cart. testCollectPlace is the comma-separated list of places the test
 * can be collected at; testCollectPlaceMode is the chosen mode (0 none yet, 1 home
 * collection, 2 at the centre).
 */
public class AppCartManager {
    private int testId, testCenterId, testCollectPlaceMode;
    private String testName, testPrice, testDesp, testCollectPlace, testCenterName;

    public AppCartManager(int testId, String testName, String testPrice, String testDesp,
                          String testCollectPlace, int testCenterId, String testCenterName,
                          int testCollectPlaceMode) {
        this.testId = testId;
        this.testName = testName;
        this.testPrice = testPrice;
        this.testDesp = testDesp;
        this.testCollectPlace = testCollectPlace;
        this.testCenterId = testCenterId;
        this.testCenterName = testCenterName;
        this.testCollectPlaceMode = testCollectPlaceMode;
    }

    public int getTestId() {
        return testId;
    }

    public String getTestName() {
        return testName;
    }

    public String getTestPrice() {
        return testPrice;
    }

    public String getTestDesp() {
        return testDesp;
    }

    public String getTestCollectPlace() {
        return testCollectPlace;
    }

    public int getTestCenterId() {
        return testCenterId;
    }

    public String getTestCenterName() {
        return testCenterName;
    }

    public int getTestCollectPlaceMode() {
        return testCollectPlaceMode;
    }
}
