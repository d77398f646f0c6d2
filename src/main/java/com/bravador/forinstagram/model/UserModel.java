/*
 * Serializable record of one device's purchase state: device id, purchased flag, order id, token
 * and time, all held as Strings in public fields marked @Keep so code shrinking leaves them in
 * place.
 */
package com.bravador.forinstagram.model;

import androidx.annotation.Keep;

import java.io.Serializable;

public class UserModel implements Serializable {

    @Keep
    public String userDeviceId;

    @Keep
    public String isPurchased;

    @Keep
    public String purchaseOrderId;

    @Keep
    public String purchaseToken;

    @Keep
    public String purchaseTime;

    /**
     * Leaves every field null, for code that fills the fields one at a time.
     */
    public UserModel() {
    }

    public UserModel(String userDeviceId, String isPurchased, String purchaseOrderId, String purchaseToken, String purchaseTime) {
        this.userDeviceId = userDeviceId;
        this.isPurchased = isPurchased;
        this.purchaseOrderId = purchaseOrderId;
        this.purchaseToken = purchaseToken;
        this.purchaseTime = purchaseTime;
    }
}
