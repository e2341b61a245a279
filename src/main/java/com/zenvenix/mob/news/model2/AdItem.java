/*
 * An ad row with type -1 and no data.
 */
package com.zenvenix.mob.news.model2;

public class AdItem extends ListItem {
    public AdItem() {
        super(-1);
    }
}
