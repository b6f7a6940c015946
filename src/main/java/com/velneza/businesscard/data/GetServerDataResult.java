/*
 * Extends Result with a list of ServerData records that starts empty. Its accessors keep the
 * MingPians name that the other result types use.
 */
package com.velneza.businesscard.data;

import com.velneza.businesscard.db.data.ServerData;

import java.util.ArrayList;
import java.util.List;

public class GetServerDataResult extends Result {

    private List<ServerData> MingPians = new ArrayList<ServerData>();

    public List<ServerData> getMingPians() {
        return MingPians;
    }

    public void setMingPians(List<ServerData> mingPians) {
        MingPians = mingPians;
    }
}
