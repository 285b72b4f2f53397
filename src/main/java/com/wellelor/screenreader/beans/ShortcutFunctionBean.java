package com.wellelor.screenreader.beans;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable, so the shortcutAction list and each ShortcutKeyActionBean in it are written too.
 * Those items must be serializable or writing fails.
 */
public class ShortcutFunctionBean implements Serializable{
    private String packageName;
    private String shortcutClass;
    /**
     * The list is stored and returned by reference, so callers share it.
     */
    private ArrayList<ShortcutKeyActionBean> shortcutAction;
    /**
     * @return the packageName
     */
    public String getPackageName() {
        return packageName;
    }
    /**
     * @return the shortcutAction
     */
    public ArrayList<ShortcutKeyActionBean> getShortcutAction() {
        return shortcutAction;
    }
    /**
     * @return the shortcutClass
     */
    public String getShortcutClass() {
        return shortcutClass;
    }
    /**
     * @param packageName the packageName to set
     */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
    /**
     * @param shortcutAction the shortcutAction to set
     */
    public void setShortcutAction(ArrayList<ShortcutKeyActionBean> shortcutAction) {
        this.shortcutAction = shortcutAction;
    }
    /**
     * @param shortcutClass the shortcutClass to set
     */
    public void setShortcutClass(String shortcutClass) {
        this.shortcutClass = shortcutClass;
    }


}
