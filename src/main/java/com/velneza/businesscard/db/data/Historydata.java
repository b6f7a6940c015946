/*
 * Stores a MingPians card record in its own Historydata table via HistorydataDao, with every
 * inherited column plus one SendCardId string column defaulting to empty.
 */
package com.velneza.businesscard.db.data;

import com.velneza.businesscard.db.dao.HistorydataDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(daoClass = HistorydataDao.class, tableName = "Historydata")
public class Historydata extends MingPians {
    @DatabaseField
    private String SendCardId = ""; // 发送ID

    public String getSendCardId() {
        return SendCardId;
    }

    public void setSendCardId(String sendCardId) {
        SendCardId = sendCardId;
    }
}
