// Stand-in for the SpaceNavigationView library (not served here): one item of the bottom bar.
package com.luseen.spacenavigation;

public class SpaceItem {
    final String itemName;
    final int itemIcon;

    public SpaceItem(String itemName, int itemIcon) {
        this.itemName = itemName;
        this.itemIcon = itemIcon;
    }
}
