/*
 * A list row base holding an int type: Article sets 1, AdItem -1, and Weather leaves 0.
 */
package com.zenvenix.mob.news.model2;

public class ListItem {
    private int type;

    public ListItem(){}

    public ListItem(int type){
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
