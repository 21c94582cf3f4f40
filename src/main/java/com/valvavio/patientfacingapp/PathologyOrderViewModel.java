/*
 * Holds the display values for one pathology order. Identifiers, counters, cancel state, order
 * type and payment status are ints, while the date, amounts, address, status text, report count
 * and colour code are kept as strings. The constructor sets most fields in one call, and getters
 * and setters read or replace them afterwards. The order view report URL is set only through its
 * setter. File URLs come in as a list rather than through the single fileUrl field.
 */
package com.valvavio.patientfacingapp;

import java.util.ArrayList;

public class PathologyOrderViewModel {
    private int orderId;
    private String OrderDate;
    /**
     * The amount is kept as text, so no parsing, arithmetic or rounding happens here; callers get
     * back exactly the string they stored.
     */
    private String total;
    private String PaymentAmount;
    private String fileUrl;
    private String remeningPayment;
    /**
     * This is an int code whose meaning is not defined in this class; it is stored and returned
     * unchanged.
     */
    private int PaymentStatus;
    private String CollectionAddress;
    private int cancelState;
    private String OrderStatus;
    private int orderType;
    private int totalOrder;
    private String reportCount;
    private String colorCode;
    /**
     * This is not a constructor parameter, so it stays null until setOrderViewReportUrl is called.
     */
    private String orderViewReportUrl;

    public int getTotalOrder() {
        return totalOrder;
    }

    public void setTotalOrder(int totalOrder) {
        this.totalOrder = totalOrder;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getPaymentAmount() {
        return PaymentAmount;
    }

    public void setPaymentAmount(String paymentAmount) {
        PaymentAmount = paymentAmount;
    }

    public String getRemeningPayment() {
        return remeningPayment;
    }

    public void setRemeningPayment(String remeningPayment) {
        this.remeningPayment = remeningPayment;
    }

    public int getPaymentStatus() {
        return PaymentStatus;
    }

    public void setPaymentStatus(int paymentStatus) {
        PaymentStatus = paymentStatus;
    }

    public String getColorCode() {
        return colorCode;
    }

    public void setColorCode(String colorCode) {
        this.colorCode = colorCode;
    }

    public String getReportCount() {
        return reportCount;
    }

    public void setReportCount(String reportCount) {
        this.reportCount = reportCount;
    }

    /**
     * This returns the stored list itself, not a copy, so a caller that adds or removes entries
     * changes this model's list.
     */
    public ArrayList<String> getFileUrlArrList() {
        return fileUrlArrList;
    }

    public void setFileUrlArrList(ArrayList<String> fileUrlArrList) {
        this.fileUrlArrList = fileUrlArrList;
    }

    /**
     * The field initializer runs before the constructor body, and the constructor then replaces
     * this empty list with its argument, so passing null leaves the field null.
     */
    ArrayList<String> fileUrlArrList = new ArrayList<>();

    /**
     * The parameter order differs from the field order: cancelState comes after orderStatus, and
     * fileUrlArrList comes before totalOrder. Callers passing arguments by position must follow
     * this signature, since neighbouring ints or strings of the same type would be swapped without
     * any compile error.
     */
    public PathologyOrderViewModel(int orderId, String orderDate, String total, String paymentAmount, int paymentStatus, String collectionAddress, String orderStatus, int cancelState, int orderType, ArrayList<String> fileUrlArrList, int totalOrder, String remeningPayment, String reportCount, String colorCode) {
        this.orderId = orderId;
        this.OrderDate = orderDate;
        this.total = total;
        this.PaymentAmount = paymentAmount;
        this.PaymentStatus = paymentStatus;
        this.CollectionAddress = collectionAddress;
        this.OrderStatus = orderStatus;
        this.orderId = orderId;
        this.cancelState = cancelState;
        this.orderType = orderType;
        this.fileUrlArrList = fileUrlArrList;
        this.totalOrder = totalOrder;
        this.remeningPayment = remeningPayment;
        this.reportCount = reportCount;
        this.colorCode = colorCode;
    }

    public String getOrderViewReportUrl() {
        return orderViewReportUrl;
    }

    public void setOrderViewReportUrl(String orderViewReportUrl) {
        this.orderViewReportUrl = orderViewReportUrl;
    }

    public int getCancelState() {
        return cancelState;
    }

    public void setCancelState(int cancelState) {
        this.cancelState = cancelState;
    }

    public String getOrderStatus() {
        return OrderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        OrderStatus = orderStatus;
    }

    public String getCollectionAddress() {
        return CollectionAddress;
    }

    public void setCollectionAddress(String collectionAddress) {
        CollectionAddress = collectionAddress;
    }

    public String getOrderDate() {
        return OrderDate;
    }

    public void setOrderDate(String orderDate) {
        OrderDate = orderDate;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    /**
     * The constructor does not take fileUrl, and no setter for it is declared here.
     */
    public String getFileUrl() {
        return fileUrl;
    }

}
