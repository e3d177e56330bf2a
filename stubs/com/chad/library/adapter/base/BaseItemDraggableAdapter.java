// Stand-in for BaseRecyclerViewAdapterHelper 2.9 (com.chad.library): the draggable adapter. The app
// never turns dragging or swiping on, so it is the quick adapter under this name.
package com.chad.library.adapter.base;

import java.util.List;

public abstract class BaseItemDraggableAdapter<T, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {

    public BaseItemDraggableAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }
}
