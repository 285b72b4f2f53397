package app.hotkeys;

import android.content.Context;
import android.view.KeyEvent;

import java.util.Map;
import java.util.TreeMap;

import tts.R;

/**
 * The classic keymap, the default preset: every shortcut is the trigger key Alt (the modifier
 * mask) held with a key, plus Shift or Ctrl if the user binds them. Bindings are stored under the
 * preference keys "classic|name"; a name never stored gets its default on load.
 */
public class ClassicKeymap implements BindingStore {
	/** Binding names (as string resources) and their default keys; 0 leaves a name unbound. */
	private static final int[][] DEFAULTS = {
			{R.string.br_previous_item, KeyEvent.KEYCODE_DPAD_RIGHT},
			{R.string.br_previous_line, KeyEvent.KEYCODE_DPAD_LEFT},
			{R.string.br_next_item, KeyEvent.KEYCODE_DPAD_UP},
			{R.string.br_next_line, KeyEvent.KEYCODE_DPAD_DOWN},
			{R.string.br_first_item, KeyEvent.KEYCODE_ENTER},
			{R.string.br_last_item, KeyEvent.KEYCODE_DEL},
			{R.string.br_previous_character, KeyEvent.KEYCODE_H},
			{R.string.br_next_character, KeyEvent.KEYCODE_R},
			{R.string.br_previous_word, KeyEvent.KEYCODE_N},
			{R.string.br_hot_key, KeyEvent.KEYCODE_Z},
			{R.string.br_first_undoc_char, KeyEvent.KEYCODE_EQUALS},
			{R.string.br_last_undoc_char, KeyEvent.KEYCODE_MINUS},
			{R.string.br_dpad_center, 0},
			{R.string.br_dpad_left, 0},
			{R.string.br_next_word, KeyEvent.KEYCODE_SLASH},
			{R.string.br_dpad_down, KeyEvent.KEYCODE_G},
			{R.string.br_shortcut_65, 0},
			{R.string.br_shortcut_66, 0},
			{R.string.br_shortcut_68, 0},
			{R.string.br_shortcut_69, 0}};

	private final Context context;
	private final PrefixedPrefs prefs;
	private final Map<String, Long> bindings = new TreeMap<String, Long>();

	public ClassicKeymap(Context context) {
		this.context = context;
		this.prefs = new PrefixedPrefs(context, "classic");
		load();
	}

	@Override
	public String getTitle() {
		return context.getString(R.string.value_classic_keymap);
	}

	@Override
	public String getDescription() {
		return null;
	}

	@Override
	public void load() {
		bindings.clear();
		for (int[] entry : DEFAULTS) {
			String name = context.getString(entry[0]);
			if (!prefs.hasKey(name))
				prefs.writeLong(name, getDefaultBinding(name));
			bindings.put(name, prefs.readLong(name));
		}
	}

	@Override
	public int getModifierMask() {
		return KeyEvent.META_ALT_ON;
	}

	@Override
	public long getDefaultBinding(String name) {
		for (int[] entry : DEFAULTS) {
			if (entry[1] != 0 && context.getString(entry[0]).equals(name))
				return HotkeyManager.combine(0, entry[1]);
		}
		return 0;
	}

	@Override
	public String getBindingName(long binding) {
		if (binding == 0)
			return null;
		for (Map.Entry<String, Long> entry : bindings.entrySet()) {
			if (entry.getValue() == binding)
				return entry.getKey();
		}
		return null;
	}

	/** 0 clears a binding; otherwise a key that is no modifier, with at most Alt, Shift and Ctrl. */
	@Override
	public boolean isValidBinding(long binding) {
		if (binding == 0)
			return true;
		int code = HotkeyManager.keyCodeOf(binding);
		int others = HotkeyManager.modifiersOf(binding)
				& ~(KeyEvent.META_ALT_ON | KeyEvent.META_SHIFT_ON | KeyEvent.META_CTRL_ON);
		return code > 0 && !KeyEvent.isModifierKey(code) && others == 0;
	}

	@Override
	public long getBinding(String name) {
		Long binding = bindings.get(name);
		return binding == null ? 0 : binding;
	}

	/** Persists the binding; only the keymap's own names take part in matching. */
	@Override
	public void setBinding(String name, long binding) {
		prefs.writeLong(name, binding);
		if (bindings.containsKey(name))
			bindings.put(name, binding);
	}

	@Override
	public void clearBinding(String name) {
		setBinding(name, 0);
	}

	@Override
	public Map<String, Long> getBindings() {
		return bindings;
	}
}
