package com.velneza.businesscard.data;

/**
 * The details of one product shown by AmProductDetailActivity. img is a file name under the
 * server's proImg/.
 */
public class AmProductResult extends Result {

    private double price;
    private String img;
    private String number;
    private String content;
    private String size;
    private String comp;
    private String function;
    private String notes;

    public double getPrice() {
        return price;
    }

    public String getImg() {
        return img;
    }

    public String getNumber() {
        return number;
    }

    public String getContent() {
        return content;
    }

    public String getSize() {
        return size;
    }

    public String getComp() {
        return comp;
    }

    public String getFunction() {
        return function;
    }

    public String getNotes() {
        return notes;
    }
}
