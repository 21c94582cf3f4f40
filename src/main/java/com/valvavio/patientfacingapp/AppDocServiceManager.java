/*
 * Plain value holder for strings about a service entry, filled by one of two constructors that set
 * disjoint field sets. Fields a constructor does not set stay null, so the getters for the other
 * set return null. toString reports only docId and serviceName.
 */
package com.valvavio.patientfacingapp;

public class AppDocServiceManager {
    private String productId,serviceId,internalSaasId,serviceName,serviceAddress,servicePrice,docId,interfaceId,menuItem;

    /**
     * Sets the seven service fields and leaves interfaceId and menuItem null.
     */
    public AppDocServiceManager(String productId, String serviceId,
                                String internalSaasId, String serviceName,
                                String serviceAddress, String servicePrice, String docId ) {
        this.productId = productId;
        this.serviceId = serviceId;
        this.internalSaasId = internalSaasId;
        this.serviceName = serviceName;
        this.serviceAddress = serviceAddress;
        this.servicePrice = servicePrice;
        this.docId = docId;
    }

    /**
     * Sets only interfaceId and menuItem, so getDocId, getServiceName and the other service
     * getters return null for objects built here.
     */
    public AppDocServiceManager(String interfaceId, String menuItem) {
    this.interfaceId = interfaceId;
    this.menuItem = menuItem;
    }

    public String getProductId() {
        return productId;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getInternalSaasId() {
        return internalSaasId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getServiceAddress() {
        return serviceAddress;
    }

    public String getServicePrice() {
        return servicePrice;
    }

    public String getDocId() {
        return docId;
    }

    @Override
    public String toString() {
        // For an object from the two-argument constructor this prints "Service Detail: null, null,
        // ".
        return "Service Detail: "+docId+", "+serviceName +", ";
    }

    public String getMenuItem() {
        return menuItem;
    }

    public String getInterfaceId() {
        return interfaceId;
    }
}
