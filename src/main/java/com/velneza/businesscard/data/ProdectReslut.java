/*
 * Reply that lists a business's product groups. Orders holds one entry per group, with its busId,
 * group name and product list arr.
 */
package com.velneza.businesscard.data;

import java.util.ArrayList;

/**
 * Series (Orders) of one business, each with its products (Arr).
 */
public class ProdectReslut extends Result {

    /**
     * The field has the same name as the nested class, so Orders means the field in expressions
     * and the class in type positions. getOrders therefore spells the type as
     * ProdectReslut.Orders. The list starts empty, so a reply without this key leaves an empty
     * list.
     */
    private ArrayList<Orders> Orders = new ArrayList<Orders>();

    public ArrayList<ProdectReslut.Orders> getOrders() {
        return Orders;
    }

    /**
     * Orders and Arr are inner (non-static) classes, so each instance is tied to an enclosing
     * instance.
     */
    public class Orders {

        private int busId;
        private String groupName;
        private ArrayList<Arr> arr = new ArrayList<Arr>();

        public int getBusId() {
            return busId;
        }

        public String getGroupName() {
            return groupName;
        }

        public ArrayList<Arr> getArr() {
            return arr;
        }

        /**
         * One product. img is a path under the server root.
         */
        public class Arr {

            private String id;
            private String name;
            private String info;
            private String img;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getInfo() {
                return info;
            }

            public String getImg() {
                return img;
            }
        }
    }
}
