/*
 * Pairs a draft config item with display state: name, enabled, locked and a three-state selected.
 * key is the item's cover config first valid path, or null without a cover config. The item
 * constructor sets key and enables the entry; setItem leaves key stale until refreshKey runs,
 * which needs a non-null item.
 */
package app.draft2;

public class DraftEntry<T extends ItemConfig> {
    // 配置信息
    public T item;
    public String key;
    // 是否使能
    public boolean enabled = false;
    // 是否锁定
    public boolean locked = false;
    // 显示的名字
    public String name;
    // 状态
    public Boolean selected = null;

    public DraftEntry(String name) {
        this.name = name;
    }

    public DraftEntry(T item, String name) {
        this.name = name;
        this.item = item;
        this.key = computeKey();
        this.enabled = true;
    }

    private String computeKey() {
        return item.coverConfig != null ? item.coverConfig.firstValidPath() : null;
    }

    public void refreshKey() {
        this.key = computeKey();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setItem(T item) {
        this.item = item;
    }
}
