// Stand-in for TabAdapter (VerticalTabLayout, q.rorbin.verticaltablayout.adapter): supplies the
// count, title, badge, icon and background of each tab.
package q.rorbin.verticaltablayout.adapter;

import q.rorbin.verticaltablayout.widget.ITabView;

public interface TabAdapter {
    int getCount();

    ITabView.TabBadge getBadge(int position);

    ITabView.TabIcon getIcon(int position);

    ITabView.TabTitle getTitle(int position);

    int getBackground(int position);
}
