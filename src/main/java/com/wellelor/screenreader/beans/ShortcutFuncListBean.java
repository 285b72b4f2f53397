package com.wellelor.screenreader.beans;

import java.io.Serializable;

/**
 * 用于快捷方式功能选择列表的数据显示
 */

public class ShortcutFuncListBean implements Serializable{
    /**
     * Default Java serialization with no declared serialVersionUID. Renaming, retyping or adding
     * fields changes the serialized form, so stored or passed instances may stop deserializing.
     */
    private String packageName;   //包名
    private String shortcutClass; //快捷方式
    private String action;        //动作
    private String description;   //描述
    private String shortcutKey;   //快捷方式字符
    private String type;        //类型
    /**
     * @return the action
     */
    public String getAction() {
        return action;
    }
    /**
     * @return the description
     */
    public String getDescription() {
        return description;
    }
    /**
     * @return the packageName
     */
    public String getPackageName() {
        return packageName;
    }
    /**
     * @return the shortcutClass
     */
    public String getShortcutClass() {
        return shortcutClass;
    }
    /**
     * @return the shortcutKey
     */
    public String getShortcutKey() {
        return shortcutKey;
    }
    /**
     * @return the type
     */
    public String getType() {
        return type;
    }
    /**
     * @param action the action to set
     */
    public void setAction(String action) {
        this.action = action;
    }
    /**
     * @param description the description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }
    /**
     * @param packageName the packageName to set
     */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
    /**
     * @param shortcutClass the shortcutClass to set
     */
    public void setShortcutClass(String shortcutClass) {
        this.shortcutClass = shortcutClass;
    }
    /**
     * @param shortcutKey the shortcutKey to set
     */
    public void setShortcutKey(String shortcutKey) {
        this.shortcutKey = shortcutKey;
    }
    /**
     * @param type the type to set
     */
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Every field is listed, and a null field prints as the word null.
        return "ShortcutFuncListBean [packageName=" + packageName
                + ", shortcutClass=" + shortcutClass + ", action=" + action
                + ", description=" + description + ", shortcutKey="
                + shortcutKey + ", type=" + type + "]";
    }

}
