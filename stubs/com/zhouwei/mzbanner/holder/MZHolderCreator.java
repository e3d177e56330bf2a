// Stand-in for MZHolderCreator (MZBannerView, com.zhouwei.mzbanner.holder): makes a fresh holder
// for each banner page.
package com.zhouwei.mzbanner.holder;

public interface MZHolderCreator<VH extends MZViewHolder> {
    VH createViewHolder();
}
