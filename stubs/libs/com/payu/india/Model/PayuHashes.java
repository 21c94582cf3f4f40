// Stand-in for the PayU payment SDK's hash holder: no registry serves it. It carries the hashes
// that the app computes to the payment screen stand-in (PayUBaseActivity).
package com.payu.india.Model;

import java.io.Serializable;

public class PayuHashes implements Serializable {

    private String paymentHash, paymentRelatedDetailsForMobileSdkHash, vasForMobileSdkHash,
            merchantIbiboCodesHash, storedCardsHash, saveCardHash, deleteCardHash, editCardHash,
            checkOfferStatusHash;

    public void setPaymentHash(String hash) { paymentHash = hash; }
    public void setPaymentRelatedDetailsForMobileSdkHash(String hash) { paymentRelatedDetailsForMobileSdkHash = hash; }
    public void setVasForMobileSdkHash(String hash) { vasForMobileSdkHash = hash; }
    public void setMerchantIbiboCodesHash(String hash) { merchantIbiboCodesHash = hash; }
    public void setStoredCardsHash(String hash) { storedCardsHash = hash; }
    public void setSaveCardHash(String hash) { saveCardHash = hash; }
    public void setDeleteCardHash(String hash) { deleteCardHash = hash; }
    public void setEditCardHash(String hash) { editCardHash = hash; }
    public void setCheckOfferStatusHash(String hash) { checkOfferStatusHash = hash; }
}
