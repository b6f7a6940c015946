package com.velneza.businesscard.data.amway;

/**
 * One series shown as a group in AmSeriesActivity; open follows the group's expanded state.
 */
public class AmSeriesData {

    private int id;
    private String name;
    private boolean open;

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }
}
