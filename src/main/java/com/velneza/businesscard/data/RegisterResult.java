/*
 * Extends Result with a BAUserId string, null until set, and a MingPians list that starts empty.
 * The accessors spell the list's element type with its full package name, which is the same type
 * imported above.
 */
package com.velneza.businesscard.data;

import com.velneza.businesscard.db.data.MingPians;

import java.util.ArrayList;
import java.util.List;

public class RegisterResult extends  Result {

    private String BAUserId;

    public String getBAUserId() {
        return BAUserId;
    }

    public void setBAUserId(String BAUserId) {
        this.BAUserId = BAUserId;
    }

    private List<MingPians> MingPians=new ArrayList<MingPians>();

    public List<com.velneza.businesscard.db.data.MingPians> getMingPians() {
        return MingPians;
    }

    public void setMingPians(List<com.velneza.businesscard.db.data.MingPians> mingPians) {
        MingPians = mingPians;
    }
}
