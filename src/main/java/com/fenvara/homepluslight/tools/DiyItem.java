/*
 * Plain holder for one DIY preset: a name, a diyMode int, a seep value that starts at 50 and a
 * list of color ints.
 */
package com.fenvara.homepluslight.tools;

import java.util.ArrayList;
import java.util.List;

public class DiyItem{

    private String diyName = "";
    private int diyMode = 0;
    private int seep =50;
    /**
     * Public and returned as is by getColors; setColors keeps the caller's list, so later changes
     * to that list show here.
     */
    public List<Integer> colors = new ArrayList<>();

    public void setDiyName(String diyName) {
        this.diyName = diyName;
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    public void setDiyMode(int diyMode) {
        this.diyMode = diyMode;
    }

    public void setSeep(int seep) {
        this.seep = seep;
    }

    public String getDiyName() {
        return diyName;
    }

    public List<Integer> getColors() {
        return colors;
    }

    public int getDiyMode() {
        return diyMode;
    }

    public int getSeep() {
        return seep;
    }

}
