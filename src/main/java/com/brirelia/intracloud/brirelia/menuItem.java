/*
 * Simple pair of an icon resource id and a title, set through the two-argument constructor or
 * directly.
 */
package com.brirelia.intracloud.brirelia;

class menuItem {
    public String title;
    public int icon;

    public menuItem() {
    }

    public menuItem(int icon, String title) {
        this.icon = icon;
        this.title = title;
    }
}
