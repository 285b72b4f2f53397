package util;

/**
 * What the user last typed or edited, shared by the keyboard echo and the edit menus.
 */
public class InputHistory {
}
