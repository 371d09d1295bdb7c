/*
 * Holds a group title resource and an ordered list of settings items that the adapter reads by
 * position. Items keep the order in which they were added, and getItem throws for an index outside
 * 0 to getItemCount minus one.
 */
package app.advsettings;

import java.util.ArrayList;
import java.util.List;

/**
 * 表示一组设置项及其组标题
 */
public class SettingsGroup {

    Integer          title;
    List<SettingsItem> items;

    public SettingsGroup(Integer id, Integer icon, Integer title) {
        this.title = title;
        this.items = new ArrayList<SettingsItem>();
    }

    /**
     * 添加项
     */
    public void addItem(SettingsItem item) {
        items.add(item);
    }

    /**
     * 获取组标题
     */
    public Integer getTitle() {
        return title;
    }

    /**
     * 获取项
     */
    public SettingsItem getItem(int index) {
        return items.get(index);
    }

    /**
     * 获取项数
     */
    public int getItemCount() {
        return items.size();
    }

}
