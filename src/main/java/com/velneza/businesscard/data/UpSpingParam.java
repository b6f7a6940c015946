/*
 * Carries a single UserId string, which is null until set.
 */
package com.velneza.businesscard.data;

public class UpSpingParam {


    private  String  UserId;

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }
}
