// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), which is not served here: a title
// in the navigator's row; `enterPercent` runs from 0 to 1 as its page scrolls in (leaving: 1 to 0).
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerTitleView {
    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);

    /**
     * The library has onEnter and onLeave with index, count and direction instead.
     */
    void onScrollFraction(float enterPercent);
}
