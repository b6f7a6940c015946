/*
 * Extends Result with a card id, a MingPians list and a BAUserId. The list starts empty, and both
 * strings start null. The card id's accessors come before its field, which has no effect on
 * behaviour.
 */
package com.velneza.businesscard.data;

import com.velneza.businesscard.db.data.MingPians;

import java.util.ArrayList;
import java.util.List;

public class LoginResult extends Result {


    public String getMingPianId() {
        return MingPianId;
    }

    public void setMingPianId(String mingPianId) {
        MingPianId = mingPianId;
    }

    private String MingPianId;

    private List<MingPians> MingPians = new ArrayList<MingPians>();

    public List<MingPians> getMingPians() {
        return MingPians;
    }

    public void setMingPians(List<MingPians> mingPians) {
        MingPians = mingPians;
    }

    private String BAUserId;

    public String getBAUserId() {
        return BAUserId;
    }

    public void setBAUserId(String BAUserId) {
        this.BAUserId = BAUserId;
    }
}
