package com.velneza.businesscard.data.amway;

/**
 * One product of a series in AmSeriesResult. img is a file name under the server's proImg/.
 */
public class AmProductData {

    private int pId;
    private String pName;
    private double price;
    private String img;

    public int getpId() {
        return pId;
    }

    public String getpName() {
        return pName;
    }

    public double getPrice() {
        return price;
    }

    public String getImg() {
        return img;
    }
}
