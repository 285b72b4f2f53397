package app.hotkeys;

import java.util.Map;

/**
 * Bindings are combos packed by HotkeyManager.combine, and 0 means unbound. HotkeyManager walks
 * getBindings on every key down and adds getModifierMask to each binding's modifiers when
 * matching.
 */
public interface BindingStore {
	/**
	 * Retrieve the title of this key binding store.
	 */
	String getTitle();

	/**
	 * Retrieve the human-readable description of this key binding store, or <code>null</code> if none exists.
	 */
	String getDescription();

	/**
	 * Load the key bindings.
	 */
	void load();

	/**
	 * Retrieve the modifiers which must be held for any key binding of this
	 * store to match.
	 */
	int getModifierMask();

	/**
	 * Retrieve the default key binding for the given shortcut, or indicate that
	 * no default exists.
	 */
	long getDefaultBinding(String name);

	/**
	 * Retrieve the name of the shortcut bound to the given key binding, or
	 * <code>null</code> if none.
	 */
	String getBindingName(long binding);
	
	/**
	 * Return <code>true</code> if the given key binding may be assigned,
	 * <code>false</code> otherwise.
	 */
	boolean isValidBinding(long binding);

	/**
	 * Retrieve the key binding for a shortcut, or <code>0</code> if no such key
	 * binding exists.
	 */
	long getBinding(String name);

	/**
	 * Update the key binding for a shortcut.
	 */
	void setBinding(String name, long binding);

	/**
	 * Clear the key binding for a shortcut.
	 */
	void clearBinding(String name);

	/**
	 * Retrieve a list of shortcuts and their key bindings.
	 */
	Map<String, Long> getBindings();
}
