/*
 * Extends Result with a MingPians list that starts empty and a BAUserId string that stays null
 * until set. This is the same pair of values that RegisterResult carries.
 */
package com.velneza.businesscard.data;

import com.velneza.businesscard.db.data.MingPians;

import java.util.ArrayList;
import java.util.List;

public class UpSpringResult  extends Result{

    private List<MingPians> MingPians=new ArrayList<MingPians>();

    private  String BAUserId;

    public List<MingPians> getMingPians() {
        return MingPians;
    }

    public void setMingPians(List<MingPians> mingPians) {
        MingPians = mingPians;
    }

    public String getBAUserId() {
        return BAUserId;
    }

    public void setBAUserId(String BAUserId) {
        this.BAUserId = BAUserId;
    }
}
