/*
 * Keeps a fixed list of named key bindings in shared preferences and mirrors them in a map sorted
 * by name. The constructor loads each name once, first writing its default from getDefaultBinding
 * when no stored value exists. After that, lookups read the map, while setBinding writes through
 * to preferences. The store requires no extra modifiers, and isValidBinding accepts only combos
 * holding ctrl or alt on a real, non-modifier key.
 */
package app.hotkeys;

import android.content.Context;
import android.view.KeyEvent;

import java.util.Map;
import java.util.TreeMap;

import tts.R;

public class DefaultBindingStore implements BindingStore {

	private final Context context;
	private final PrefixedPrefs prefs;
	/**
	 * Sorted by name, so HotkeyManager walks bindings in name order, and getBindingName returns
	 * the first name in that order when two shortcuts share a combo.
	 */
	private final Map<String, Long> bindings = new TreeMap<String, Long>();

	@Override
	public String getTitle() {
		return context.getString(R.string.default_preset_title);
	}

	@Override
	public String getDescription() {
		return null;
	}

	/**
	 * Bindings are loaded by the constructor, so calling this changes nothing.
	 */
	@Override
	public void load() {
	}

	@Override
	public int getModifierMask() {
		return 0;
	}

	@Override
	public long getDefaultBinding(String name) {
		// Each default packs modifiers 3 with a key code, so previous item becomes (3 << 32) +
		// KEYCODE_DPAD_RIGHT. Null and any name without a case here get 0, which means unbound.
		if (name == null)
			return 0;
		if (name.equals(context.getString(R.string.br_previous_item)))
			return HotkeyManager.combine(3, KeyEvent.KEYCODE_DPAD_RIGHT);
		if (name.equals(context.getString(R.string.br_previous_line)))
			return HotkeyManager.combine(3, KeyEvent.KEYCODE_DPAD_LEFT);
		if (name.equals(context.getString(R.string.br_next_item)))
			return HotkeyManager.combine(3, KeyEvent.KEYCODE_DPAD_UP);
		if (name.equals(context.getString(R.string.br_next_line)))
			return HotkeyManager.combine(3, KeyEvent.KEYCODE_DPAD_DOWN);
		if (name.equals(context.getString(R.string.br_first_item)))
			return HotkeyManager.combine(3, KeyEvent.KEYCODE_ENTER);
		if (name.equals(context.getString(R.string.br_last_item)))
			return HotkeyManager.combine(3, KeyEvent.KEYCODE_DEL);
		if (name.equals(context.getString(R.string.br_previous_character)))
			return HotkeyManager.combine(3, KeyEvent.KEYCODE_H);
		if (name.equals(context.getString(R.string.br_next_character)))
			return HotkeyManager.combine(3, KeyEvent.KEYCODE_R);
		if (name.equals(context.getString(R.string.br_previous_word)))
			return HotkeyManager.combine(3, KeyEvent.KEYCODE_N);
		if (name.equals(context.getString(R.string.br_next_word)))
			return HotkeyManager.combine(3, KeyEvent.KEYCODE_SLASH);
		if (name.equals(context.getString(R.string.br_hot_key)))
			return HotkeyManager.combine(3, KeyEvent.KEYCODE_Z);
		if (name.equals(context.getString(R.string.br_first_undoc_char)))
			return HotkeyManager.combine(3, KeyEvent.KEYCODE_EQUALS);
		if (name.equals(context.getString(R.string.br_last_undoc_char)))
			return HotkeyManager.combine(3, KeyEvent.KEYCODE_MINUS);
		if (name.equals(context.getString(R.string.br_dpad_right)))
			return HotkeyManager.combine(3, KeyEvent.KEYCODE_L);
		if (name.equals(context.getString(R.string.br_dpad_down)))
			return HotkeyManager.combine(3, KeyEvent.KEYCODE_G);
		return 0;
	}

	private void loadBinding(String name) {
		// Writing the default only when the key is absent keeps a stored choice across restarts,
		// including a cleared 0; names without a default are stored as 0.
		if (!prefs.hasKey(name))
			prefs.writeLong(name, getDefaultBinding(name));
		long binding = prefs.readLong(name);
		bindings.put(name, binding);
	}

	@Override
	public String getBindingName(long binding) {
		// 0 marks an unbound shortcut, so it must never resolve to a name.
		if (binding == 0)
			return null;
		for (Map.Entry<String, Long> entry : bindings.entrySet()) {
			if (entry.getValue() == binding)
				return entry.getKey();
		}
		return null;
	}

	@Override
	public boolean isValidBinding(long binding) {
		// 0 is accepted so that clearing a binding always passes.
		if (binding == 0)
			return true;
		int modifiers = HotkeyManager.modifiersOf(binding);
		// Requires ctrl or alt, and the remaining modifier bits must fit the fixed value compared
		// here; a shift-only or unmodified combo returns false.
		if ((modifiers & (KeyEvent.META_CTRL_ON | KeyEvent.META_ALT_ON)) != 0 && ( modifiers | KeyEvent.META_CTRL_ON | KeyEvent.META_ALT_ON | KeyEvent.META_SHIFT_ON ) == 4099) {
			int code = HotkeyManager.keyCodeOf(binding);
			// a missing key or a lone modifier key is not a valid binding
			return !(code == 0 || code == KeyEvent.KEYCODE_SHIFT_LEFT || code == KeyEvent.KEYCODE_SHIFT_RIGHT || code == KeyEvent.KEYCODE_ALT_LEFT || code == KeyEvent.KEYCODE_ALT_RIGHT || code == KeyEvent.KEYCODE_CTRL_LEFT || code == KeyEvent.KEYCODE_CTRL_RIGHT);
		}
		return false;
	}

	@Override
	public void setBinding(String name, long binding) {
		prefs.writeLong(name, binding);
		// Only names loaded at construction enter the map; any other name is still written to
		// preferences but stays out of getBindings.
		if (bindings.containsKey(name))
			bindings.put(name, binding);
	}

	@Override
	public void clearBinding(String name) {
		setBinding(name, 0);
	}

	@Override
	public Map<String, Long> getBindings() {
		// Returns the live map, so changes made by a caller alter the store.
		return bindings;
	}

	@Override
	public long getBinding(String name) {
		// An unknown name and an unbound one both give 0.
		if ((name == null) || !bindings.containsKey(name))
			return 0;
		return bindings.get(name);
	}

	public DefaultBindingStore(Context context) {
		this.context = context;
		// With a null prefix, the preference keys are the binding names themselves.
		this.prefs = new PrefixedPrefs(context, null);
		// Runs last because loadBinding needs both context and prefs.
		loadDefaults();
	}

	private void loadDefaults() {
		// Call order does not affect the map's iteration, which is sorted by name; dpad center,
		// dpad left, backspace and delete have no default and start at 0 on first run.
		loadBinding(context.getString(R.string.br_previous_item));
		loadBinding(context.getString(R.string.br_previous_line));
		loadBinding(context.getString(R.string.br_next_item));
		loadBinding(context.getString(R.string.br_next_line));
		loadBinding(context.getString(R.string.br_first_item));
		loadBinding(context.getString(R.string.br_last_item));
		loadBinding(context.getString(R.string.br_previous_character));
		loadBinding(context.getString(R.string.br_next_character));
		loadBinding(context.getString(R.string.br_previous_word));
		loadBinding(context.getString(R.string.br_hot_key));
		loadBinding(context.getString(R.string.br_first_undoc_char));
		loadBinding(context.getString(R.string.br_last_undoc_char));
		loadBinding(context.getString(R.string.br_dpad_center));
		loadBinding(context.getString(R.string.br_dpad_left));
		loadBinding(context.getString(R.string.br_next_word));
		loadBinding(context.getString(R.string.br_dpad_right));
		loadBinding(context.getString(R.string.br_dpad_down));
		loadBinding(context.getString(R.string.br_key_backspace));
		loadBinding(context.getString(R.string.br_key_delete));
	}
}
