// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), which is not served here: the
// mark drawn over the row of titles, told where the titles are and how the pager moves.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.widget.LinearLayout;

public interface IPagerIndicator {
    /**
     * The library passes a list of title positions instead of the row.
     */
    void onTitlesProvided(LinearLayout titleContainer);

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);
}
