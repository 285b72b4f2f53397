package com.wellelor.screenreader.beans;

import java.io.Serializable;

/**
 * 用于快捷方式字符选择列表的数据显示
 */

public class ShortcutKeyListBean implements Serializable{
    /**
     * shortcutKey is the stored value, while shortcutKeyName is the text shown. With no
     * serialVersionUID, changing the fields alters the serialized form.
     */
    private String shortcutKey;
    private String shortcutKeyName;   //实际显示的key
    private String description;  //说明
    /**
     * @return the description
     */
    public String getDescription() {
        return description;
    }
    /**
     * @return the shortcutKey
     */
    public String getShortcutKey() {
        return shortcutKey;
    }
    /**
     * @return the shortcutKeyName
     */
    public String getShortcutKeyName() {
        return shortcutKeyName;
    }
    /**
     * @param description the description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }
    /**
     * @param shortcutKey the shortcutKey to set
     */
    public void setShortcutKey(String shortcutKey) {
        this.shortcutKey = shortcutKey;
    }
    /**
     * @param shortcutKeyName the shortcutKeyName to set
     */
    public void setShortcutKeyName(String shortcutKeyName) {
        this.shortcutKeyName = shortcutKeyName;
    }

}
