/*
 * Holds one tab's label and the two drawable resource ids that BottomLayout swaps on selection.
 */
package com.lanlelia.widget;

/**
 * 底部导航的一项：文字、选中图标、未选中图标
 */
public class TabBean {
    public String text;
    public int selectedIcon;
    public int unselectedIcon;

    public TabBean(String text, int selectedIcon, int unselectedIcon) {
        this.text = text;
        this.selectedIcon = selectedIcon;
        this.unselectedIcon = unselectedIcon;
    }
}
