package app.zenleria;

/**
 * 快捷菜单项
 */
public class ZenleRiaItem {
    // 菜单项文字
    public String text;
    // 菜单功能说明
    public String description;
    // 菜单项状态 是否启用
    public boolean enabled;
}
