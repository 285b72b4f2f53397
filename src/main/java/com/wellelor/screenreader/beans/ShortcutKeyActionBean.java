package com.wellelor.screenreader.beans;

import java.io.Serializable;

/**
 * One action of a shortcut function in the shortcut catalog (raw/shortcut.json): the intent
 * action, the name of its description string, and how it is started ("service", ...).
 */
public class ShortcutKeyActionBean implements Serializable {
    private String action;
    private String description;
    private String type;

    public String getAction() {
        return action;
    }

    public String getDescription() {
        return description;
    }

    public String getType() {
        return type;
    }
}
