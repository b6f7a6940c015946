/*
 * Extends Result with a MingPians list that starts empty. The list is typed as ArrayList rather
 * than List, so the setter accepts only ArrayList instances.
 */
package com.velneza.businesscard.data;

import com.velneza.businesscard.db.data.MingPians;

import java.util.ArrayList;

public class QRResult extends Result {
    private ArrayList<MingPians> MingPians = new ArrayList<MingPians>();

    public ArrayList<MingPians> getMingPians() {
        return MingPians;
    }

    public void setMingPians(ArrayList<MingPians> mingPians) {
        MingPians = mingPians;
    }
}
