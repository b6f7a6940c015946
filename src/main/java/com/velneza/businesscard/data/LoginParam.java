package com.velneza.businesscard.data;

/**
 * RegisterParam plus the device's IMEI.
 */
public class LoginParam extends RegisterParam {

    private String Imei;

    public void setImei(String imei) {
        Imei = imei;
    }
}
