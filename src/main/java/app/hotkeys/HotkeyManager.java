/*
 * Matches incoming key events against the active binding store and turns a full match into a
 * shortcut id offered to the registered listeners. onKeyEvent first gives the event to a delegate
 * handler. It then routes key-down to handleKeyDown, which compares the packed combo with the
 * bindings through matchBinding, and key-up to handleKeyUp, which ends the chain once no key is
 * held. pressedKeys, suppressedKeys, currentCombo, partialMatch and consumed are shared by both
 * paths across one chain, from the first press to the last release. Combos are longs with
 * modifiers in the upper 32 bits and the key code in the lower 32.
 */
package app.hotkeys;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import tts.DefaultPrefsProvider;
import tts.EventHandler;
import tts.EventHandler.Callback;
import tts.FocusStateChecker;
import util.KeyHandler;
import util.ServiceStateListener;
import tts.R;

public class HotkeyManager implements KeyHandler, ServiceStateListener {

	/**
	 * Written as the first-run preset by initDefaultPreset and returned by getPreset when none is
	 * stored.
	 */
	private static final int defaultPreset = R.string.classic_preset;

	public interface ShortcutListener {
		public boolean onShortcut(int shortcutId, Callback callback);
	}

	private Context context;
	private final boolean remapKeys;

	private BindingStore store;
	private KeyHandler delegate;

	/**
	 * Raw key codes held right now. Keys in suppressedKeys had their down event passed on, so
	 * handleKeyUp passes their up event on too.
	 */
	private Set<Integer> pressedKeys = new HashSet<Integer>();
	private Set<Integer> suppressedKeys = new HashSet<Integer>();
	/**
	 * lastCombo and lastDownTime keep the previous chain for the repeat check in handleKeyDown.
	 */
	private long currentCombo = 0, downTime = 0, lastCombo = 0, lastDownTime = 0;

	private final List<ShortcutListener> listeners = new LinkedList<ShortcutListener>();
	private boolean enabled = true;
	/**
	 * Set by onServiceStateChanged; only 1 lets handleKeyDown try bindings other than the global
	 * one.
	 */
	private int state = 0;

	// did the current key event chain match a key binding?
	private boolean partialMatch, consumed;

	public static long toCombo(KeyEvent key) {
		// A null event gives 0, the unbound value.
		if (key == null)
			return 0;
		// Uses the same modifier mask as matchBinding, so stored combos and live events compare
		// the same bits.
		return combine(key.getModifiers() & 69635, normalizeKeyCode(key));
	}

	private void appendFlag(int modifiers, int flag, String name, StringBuilder b) {
		if ((modifiers & flag) != 0) {
			appendSeparator(b);
			b.append(name);
		}
	}

	private void appendModifiers(int modifiers, StringBuilder b) {
		appendFlag(modifiers, KeyEvent.META_ALT_ON, context.getString(R.string.key_alt), b);
		appendFlag(modifiers, KeyEvent.META_SHIFT_ON, context.getString(R.string.key_shift), b);
		appendFlag(modifiers, KeyEvent.META_CTRL_ON, context.getString(R.string.key_control), b);
		appendFlag(modifiers, KeyEvent.META_META_ON, context.getString(R.string.key_extra), b);
	}

	private void appendSeparator(StringBuilder b) {
		if (b.length() > 0)
			b.append(" + ");
	}

	/**
	 * Only HOME and BACK gain the meta flag, so normalizeKeyCode reads them as ENTER and DEL. The
	 * key code itself is unchanged, so pressedKeys still records HOME or BACK.
	 */
	private KeyEvent addMetaFlag(KeyEvent e) {
		int code = e.getKeyCode();
		if (code != KeyEvent.KEYCODE_HOME && code != KeyEvent.KEYCODE_BACK)
			return e;
		return new KeyEvent(e.getDownTime(), e.getEventTime(), e.getAction(), e.getKeyCode(), e.getRepeatCount(), e.getMetaState() | KeyEvent.META_META_ON);
	}

	/**
	 * Maps a binding name to the shortcut id handed to EventHandler and the listeners, or -1 for
	 * an unknown name. Names are compared with the current resource strings, so they must equal
	 * the keys the stores use. Ids do not follow resource order: backspace is 67 and delete is 70.
	 */
	private int getCodeForName(String name) {
		if (name.equals(context.getString(R.string.br_previous_item)))
			return 1;
		if (name.equals(context.getString(R.string.br_previous_line)))
			return 2;
		if (name.equals(context.getString(R.string.br_shortcut_68)))
			return 68;
		if (name.equals(context.getString(R.string.br_shortcut_69)))
			return 69;
		if (name.equals(context.getString(R.string.br_next_item)))
			return 3;
		if (name.equals(context.getString(R.string.br_next_line)))
			return 4;
		if (name.equals(context.getString(R.string.br_first_item)))
			return 5;
		if (name.equals(context.getString(R.string.br_last_item)))
			return 6;
		if (name.equals(context.getString(R.string.br_previous_character)))
			return 7;
		if (name.equals(context.getString(R.string.br_next_character)))
			return 8;
		if (name.equals(context.getString(R.string.br_previous_word)))
			return 9;
		if (name.equals(context.getString(R.string.br_hot_key)))
			return 10;
		if (name.equals(context.getString(R.string.br_first_undoc_char)))
			return 11;
		if (name.equals(context.getString(R.string.br_last_undoc_char)))
			return 12;
		if (name.equals(context.getString(R.string.br_dpad_center)))
			return 13;
		if (name.equals(context.getString(R.string.br_dpad_left)))
			return 14;
		if (name.equals(context.getString(R.string.br_next_word)))
			return 15;
		if (name.equals(context.getString(R.string.br_dpad_right)))
			return 16;
		if (name.equals(context.getString(R.string.br_dpad_down)))
			return 17;
		if (name.equals(context.getString(R.string.br_key_backspace)))
			return 67;
		if (name.equals(context.getString(R.string.br_key_delete)))
			return 70;
		if (name.equals(context.getString(R.string.br_key_escape)))
			return 18;
		if (name.equals(context.getString(R.string.br_key_tab)))
			return 19;
		if (name.equals(context.getString(R.string.br_key_up)))
			return 20;
		if (name.equals(context.getString(R.string.br_key_down)))
			return 21;
		if (name.equals(context.getString(R.string.br_key_left)))
			return 22;
		if (name.equals(context.getString(R.string.br_key_right)))
			return 23;
		if (name.equals(context.getString(R.string.br_key_pause)))
			return 24;
		if (name.equals(context.getString(R.string.br_key_page_up)))
			return 25;
		if (name.equals(context.getString(R.string.br_key_page_down)))
			return 26;
		if (name.equals(context.getString(R.string.br_key_home)))
			return 27;
		if (name.equals(context.getString(R.string.br_key_end)))
			return 28;
		if (name.equals(context.getString(R.string.br_last_cursor_position)))
			return 29;
		if (name.equals(context.getString(R.string.br_last_node)))
			return 30;
		if (name.equals(context.getString(R.string.br_first_node)))
			return 31;
		if (name.equals(context.getString(R.string.br_shortcut_32)))
			return 32;
		if (name.equals(context.getString(R.string.br_shortcut_33)))
			return 33;
		if (name.equals(context.getString(R.string.br_displaypet)))
			return 34;
		if (name.equals(context.getString(R.string.br_shortcut_35)))
			return 35;
		if (name.equals(context.getString(R.string.br_shortcut_36)))
			return 36;
		if (name.equals(context.getString(R.string.br_shortcut_37)))
			return 37;
		if (name.equals(context.getString(R.string.br_shortcut_38)))
			return 38;
		if (name.equals(context.getString(R.string.br_shortcut_39)))
			return 39;
		if (name.equals(context.getString(R.string.br_shortcut_40)))
			return 40;
		if (name.equals(context.getString(R.string.br_shortcut_41)))
			return 41;
		if (name.equals(context.getString(R.string.br_shortcut_42)))
			return 42;
		if (name.equals(context.getString(R.string.br_shortcut_43)))
			return 43;
		if (name.equals(context.getString(R.string.br_shortcut_44)))
			return 44;
		if (name.equals(context.getString(R.string.br_shortcut_45)))
			return 45;
		if (name.equals(context.getString(R.string.br_shortcut_46)))
			return 46;
		if (name.equals(context.getString(R.string.br_shortcut_47)))
			return 47;
		if (name.equals(context.getString(R.string.br_shortcut_48)))
			return 48;
		if (name.equals(context.getString(R.string.br_shortcut_49)))
			return 49;
		if (name.equals(context.getString(R.string.br_shortcut_50)))
			return 50;
		if (name.equals(context.getString(R.string.br_shortcut_51)))
			return 51;
		if (name.equals(context.getString(R.string.br_shortcut_52)))
			return 52;
		if (name.equals(context.getString(R.string.br_shortcut_53)))
			return 53;
		if (name.equals(context.getString(R.string.br_shortcut_54)))
			return 54;
		if (name.equals(context.getString(R.string.br_shortcut_55)))
			return 55;
		if (name.equals(context.getString(R.string.br_shortcut_56)))
			return 56;
		if (name.equals(context.getString(R.string.br_shortcut_57)))
			return 57;
		if (name.equals(context.getString(R.string.br_shortcut_58)))
			return 58;
		if (name.equals(context.getString(R.string.br_shortcut_59)))
			return 59;
		if (name.equals(context.getString(R.string.br_shortcut_60)))
			return 60;
		if (name.equals(context.getString(R.string.br_shortcut_61)))
			return 61;
		if (name.equals(context.getString(R.string.br_shortcut_62)))
			return 62;
		if (name.equals(context.getString(R.string.br_shortcut_63)))
			return 63;
		if (name.equals(context.getString(R.string.br_shortcut_64)))
			return 64;
		if (name.equals(context.getString(R.string.br_shortcut_65)))
			return 65;
		if (name.equals(context.getString(R.string.br_shortcut_66)))
			return 66;
		return -1;
	}

	// with the meta flag set, HOME and BACK stand for ENTER and DEL
	static int normalizeKeyCode(KeyEvent key) {
		if ((key.getModifiers() & KeyEvent.META_META_ON) == 0)
			return key.getKeyCode();
		if (key.getKeyCode() == KeyEvent.KEYCODE_HOME)
			return KeyEvent.KEYCODE_ENTER;
		if (key.getKeyCode() == KeyEvent.KEYCODE_BACK)
			return KeyEvent.KEYCODE_DEL;
		return key.getKeyCode();
	}

	private void initDefaultPreset() {
		SharedPreferences prefs = DefaultPrefsProvider.getPreferences(context);
		int presetKey = R.string.cfg_key_br_binding_preset;
		// The default is written only when no preset is stored, so a chosen preset is kept.
		if (prefs.contains(context.getString(presetKey)))
			return;
		prefs.edit().putString(context.getString(presetKey), context.getString(defaultPreset)).apply();
	}
	
	// check if the current key event chain matches a keybinding
	private int matchBinding(KeyEvent event, int mask, long binding) {
		// Returns 2 when the masked modifiers and the normalized key equal the binding exactly.
		// Returns 1 when a modifier key is pressed that shares a modifier with the binding, so the
		// chain may still complete. Returns -1 otherwise, including any unmodified press against a
		// binding that needs modifiers.
		int keyCode = normalizeKeyCode(event);
		int modifiers = event.getModifiers() & 69635;
		int bindingKey = keyCodeOf(binding);
		// The store's required mask is added to every binding, so a mask of meta makes each
		// binding need meta as well.
		int bindingMods = modifiersOf(binding) | mask;
		if (modifiers == bindingMods && keyCode == bindingKey)
			return 2;
		if (bindingMods != 0 && modifiers == 0)
			return -1;
		if (KeyEvent.isModifierKey(keyCode) && bindingMods != 0 && (bindingMods & modifiers) != 0)
			return 1;
		return -1;
	}

	private boolean handleKeyDown(KeyEvent event) {
		if (remapKeys)
			event = addMetaFlag(event);
		// Records the raw code, which handleKeyUp later removes; the combo below uses the
		// normalized code.
		pressedKeys.add(event.getKeyCode());
		currentCombo = toCombo(event);
		downTime = event.getDownTime();
		int mask = store.getModifierMask();
		boolean useDpad = mask != 0;
		// When the store requires modifiers and they are not all held, the whole chain is passed
		// on, and its keys' up events pass too.
		if (useDpad && (event.getModifiers() & mask) != mask) {
			suppressedKeys.addAll(pressedKeys);
			return false;
		}
		boolean isTTS = state == 1;
		partialMatch = false;
		for (Map.Entry<String, Long> entry : store.getBindings().entrySet()) {
			// Outside state 1, only the global hot key binding is tried.
			if (!isTTS && !isGlobalBinding(entry.getKey()))
				continue;
			int result = matchBinding(event, mask, entry.getValue());
			if (result == 2) {
				int shortcut = getCodeForName(entry.getKey());
				Callback callback = EventHandler.getInstance().getCallback(shortcut);
				// Listeners are asked in registration order, and the first to return true consumes
				// the event; if none does, the loop goes on to later bindings.
				for (ShortcutListener listener : listeners) {
					if (listener.onShortcut(shortcut, callback)) {
						consumed = true;
						return true;
					}
				}
			}
			if (result == 1)
				partialMatch = true;
		}
		// Runs only when no listener consumed the press, only when the store's mask is exactly the
		// meta flag, and only for the same combo matching one of the two listed codes.
		if (useDpad && mask == KeyEvent.META_META_ON && this.lastCombo == this.currentCombo && downTime - lastDownTime < 1000
				&& (currentCombo == combine(KeyEvent.META_META_ON, 118) || currentCombo == combine(KeyEvent.META_META_ON, 117))) {
			// ignore the same meta key combo pressed again within one second
			this.currentCombo = 0;
			suppressedKeys.addAll(pressedKeys);
			return false;
		}
		// With no partial match the chain is handed on, and every held key's up event will be
		// passed on.
		if (!partialMatch)
			suppressedKeys.addAll(pressedKeys);
		return partialMatch;
	}

	private boolean handleKeyUp(KeyEvent event) {
		if (remapKeys)
			event = addMetaFlag(event);
		pressedKeys.remove(event.getKeyCode());
		// remove reports whether the key was in the set, which decides the result below.
		boolean suppress = suppressedKeys.remove(event.getKeyCode());
		// The chain resets only when the last key is released; this combo then becomes lastCombo
		// for the next repeat check.
		if (pressedKeys.isEmpty()) {
			consumed = false;
			partialMatch = false;
			lastCombo = currentCombo;
			lastDownTime = downTime;
			currentCombo = 0;
			downTime = 0;
			suppressedKeys.clear();
		}
		// key up events can be passed on, unless the down event has been
		// consumed earlier on
		return !suppress;
	}

	@Override
	public boolean onKeyEvent(KeyEvent event, Callback callback) {
		if (delegate != null) {
			if (delegate.onKeyEvent(event, callback))
				return true;
		}
		// A chain already in progress keeps being tracked even when disabled or without listeners,
		// so its key-up events still reach handleKeyUp.
		if (!partialMatch && !consumed && (!enabled || listeners.isEmpty()))
			return false;
		switch (event.getAction()) {
		case KeyEvent.ACTION_DOWN:
			return handleKeyDown(event);
		case KeyEvent.ACTION_UP:
			return handleKeyUp(event);
		case KeyEvent.ACTION_MULTIPLE:
			// Repeated-key events are claimed only while a partial match is open.
			return partialMatch;
		default:
			return false;
		}
	}

	@Override
	public void onServiceStateChanged(int mode) {
		this.setEnabled(enabled);
		// Stored for handleKeyDown, which treats mode 1 as allowing every binding.
		this.state = mode;
	}

	public BindingStore createStore(String name) {
		if (name.equals(context.getString(R.string.default_preset))) {
			return new DefaultBindingStore(context);
		} else if (name.equals(context.getString(R.string.classic_preset))) {
			return new ClassicKeymap(context);
		}
		// Any name other than the two presets gives null.
		return null;
	}

	public String formatCombo(long combo) {
		if (combo == 0) {
			return context.getString(R.string.summary_noshortcut);
		}
		int mask = store.getModifierMask();
		int modifiers = modifiersOf(combo);
		// Mask modifiers print first, but only when the combo holds one of them; the rest follow
		// in alt, shift, control, extra order.
		int key = modifiers & ~mask;
		int code = keyCodeOf(combo);
		StringBuilder b = new StringBuilder();
		if ((modifiers & mask) != 0)
			appendModifiers(mask, b);
		appendModifiers(key, b);
		// A combo with no key, or with only a modifier key, prints just the modifier labels.
		if (code <= 0 || KeyEvent.isModifierKey(code))
			return b.toString();
		appendSeparator(b);
		switch (code) {
		case KeyEvent.KEYCODE_DPAD_UP:
			b.append(context.getString(R.string.key_joystick_up));
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			b.append(context.getString(R.string.key_joystick_down));
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			b.append(context.getString(R.string.key_joystick_left));
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			b.append(context.getString(R.string.key_joystick_right));
			break;
		default:
			String name = KeyEvent.keyCodeToString(code);
			if (name != null) {
				// Other keys use the platform name without its KEYCODE_ prefix and with
				// underscores turned to spaces, so KEYCODE_PAGE_UP prints as PAGE UP.
				if (name.startsWith("KEYCODE_"))
					name = name.substring(8);
				b.append(name.replace('_', ' '));
			}
		}
		return b.toString();
	}

	public String getPreset() {
		return DefaultPrefsProvider.getPreferences(context).getString(context.getString(R.string.cfg_key_br_binding_preset), context.getString(defaultPreset));
	}

	/**
	 * Only the hot key binding works in every service state.
	 */
	private boolean isGlobalBinding(String name) {
		return name.equals(context.getString(R.string.br_hot_key));
	}

	public static HotkeyManager create(Context context) {
		return new HotkeyManager(context);
	}

	private HotkeyManager(Context context) {
		this.context = context;
		remapKeys = FocusStateChecker.getInstance(context).shouldRemapKeys();
		// Reads the preset before initDefaultPreset stores one, relying on getPreset falling back
		// to the same default.
		store = createStore(getPreset());
		initDefaultPreset();
	}

	public static int keyCodeOf(long combo) {
		return (int) combo;
	}

	/**
	 * Example: combine(3, KEYCODE_DPAD_RIGHT), key code 22, gives (3 << 32) + 22 = 12884901910,
	 * and modifiersOf and keyCodeOf return 3 and 22. The halves split back cleanly only while
	 * keyCode is non-negative, since it is added rather than masked in.
	 */
	public static long combine(int modifiers, int keyCode) {
		long l = (long) modifiers << 32;
		l += keyCode;
		return l;
	}

	public static int modifiersOf(long combo) {
		// Arithmetic shift, so a modifier word with its top bit set comes back unchanged as a
		// negative int.
		return (int) (combo >> 32);
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void addListener(ShortcutListener listener) {
		listeners.add(listener);
	}

	@Override
	public boolean processWhenServiceSuspended() {
		return true;
	}

	public BindingStore getStore() {
		return store;
	}

	public void setStore(BindingStore store) {
		this.store = store;
	}

	/**
	 * A delegate that returns true takes the event before any binding is checked.
	 */
	public void setDelegate(KeyHandler delegate) {
		this.delegate = delegate;
	}
}
