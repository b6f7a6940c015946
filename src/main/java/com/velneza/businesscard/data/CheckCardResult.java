/*
 * Extends Result with a list of MingPians records. The list starts empty, so callers can iterate
 * it without a null check until a setter replaces it.
 */
package com.velneza.businesscard.data;

import com.velneza.businesscard.db.data.MingPians;

import java.util.ArrayList;
import java.util.List;

public  class CheckCardResult extends Result {

    private List<MingPians> MingPians=new ArrayList<MingPians>();

    public List<MingPians> getMingPians() {
        return MingPians;
    }

    public void setMingPians(List<MingPians> mingPians) {
        MingPians = mingPians;
    }
}
