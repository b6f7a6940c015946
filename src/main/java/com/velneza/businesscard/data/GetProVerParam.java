package com.velneza.businesscard.data;

/**
 * Asks for the newest app version; s names the platform ("AndroidV").
 */
public class GetProVerParam {

    private String s;

    public void setS(String s) {
        this.s = s;
    }
}
