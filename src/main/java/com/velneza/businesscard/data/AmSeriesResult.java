/*
 * Groups products into series. Each Orders entry holds a series id, a series name and the
 * AmProductData list for that series. Both lists start empty, so an instance whose lists were
 * never set iterates as zero entries.
 */
package com.velneza.businesscard.data;

import com.velneza.businesscard.data.amway.AmProductData;

import java.util.ArrayList;

public class AmSeriesResult extends Result {

    private ArrayList<Orders> Orders=new ArrayList<Orders>();

    public ArrayList<AmSeriesResult.Orders> getOrders() {
        return Orders;
    }

    public void setOrders(ArrayList<AmSeriesResult.Orders> orders) {
        Orders = orders;
    }

    /**
     * A non-static inner class, so each Orders instance is tied to an enclosing AmSeriesResult and
     * cannot be created without one.
     */
    public class  Orders{

        private  int sId;
        private String sName;
        private ArrayList<AmProductData> arr=new ArrayList<AmProductData>();

        public ArrayList<AmProductData> getArr() {
            return arr;
        }

        public void setArr(ArrayList<AmProductData> arr) {
            this.arr = arr;
        }

        public String getsName() {
            return sName;
        }

        public void setsName(String sName) {
            this.sName = sName;
        }

        public int getsId() {
            return sId;
        }

        public void setsId(int sId) {
            this.sId = sId;
        }

    }

}
