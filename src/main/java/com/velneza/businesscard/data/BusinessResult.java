/*
 * Extends Result with a list of Business records and a BAUserId string. The list starts empty,
 * while BAUserId stays null until set.
 */
package com.velneza.businesscard.data;

import com.velneza.businesscard.db.data.Business;

import java.util.ArrayList;
import java.util.List;

public class BusinessResult extends Result {
    private List<Business> MingPians = new ArrayList<Business>();

    public List<Business> getMingPians() {
        return MingPians;
    }

    public void setMingPians(List<Business> mingPians) {
        MingPians = mingPians;
    }

    private String BAUserId ;

    public String getBAUserId() {
        return BAUserId;
    }

    public void setBAUserId(String BAUserId) {
        this.BAUserId = BAUserId;
    }
}
