/*
 * Plain data holder for one mode row: an image resource id, a name, info text and the two flags
 * kai and selected. Only the flags have setters. ModeAdapter reads img, name, info and selected
 * when it binds a row.
 */
package com.fenvara.homepluslight.tools;

public class ModeBean {

    private boolean kai;


    private int img;


    private String name;

    private String info;

    private boolean selected;


    public void setKai(boolean kai) {
        this.kai = kai;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isKai() {
        return kai;
    }

    public boolean isSelected() {
        return selected;
    }



    public int getImg() {
        return img;
    }

    public String getName() {
        return name;
    }



    public String getInfo() {
        return info;
    }



    public ModeBean(boolean kai, int img, String name, String info, boolean selected) {
        this.kai = kai;
        this.img = img;
        this.name = name;
        this.info = info;
        this.selected = selected;

    }


}
