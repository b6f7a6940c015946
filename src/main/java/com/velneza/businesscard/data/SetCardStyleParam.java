/*
 * Pairs a card id with a background style string. Both start null and are stored exactly as set,
 * with no check against known styles.
 */
package com.velneza.businesscard.data;

public class SetCardStyleParam {
    private String MingPianId;
    private String BackgroundStyle;

    public String getMingPianId() {
        return MingPianId;
    }

    public void setMingPianId(String mingPianId) {
        MingPianId = mingPianId;
    }

    public String getBackgroundStyle() {
        return BackgroundStyle;
    }

    public void setBackgroundStyle(String backgroundStyle) {
        BackgroundStyle = backgroundStyle;
    }
}
