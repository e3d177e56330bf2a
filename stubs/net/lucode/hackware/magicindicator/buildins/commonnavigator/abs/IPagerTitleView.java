// Stand-in for IPagerTitleView (MagicIndicator): a tab title of a CommonNavigator, told how far its
// page is selected.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerTitleView {
    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);

    /** The page of this title is leaving the selection; leavePercent goes from 0 to 1. */
    void onLeave(int index, int totalCount, float leavePercent);

    /** The page of this title is coming into the selection; enterPercent goes from 0 to 1. */
    void onEnter(int index, int totalCount, float enterPercent);
}
