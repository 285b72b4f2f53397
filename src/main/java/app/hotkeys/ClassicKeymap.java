package app.hotkeys;

import android.content.Context;

import java.util.Map;
import java.util.TreeMap;

import tts.R;

/**
 * The classic keymap, the default preset: its own key bindings, stored under prefixed preference
 * keys.
 */
public class ClassicKeymap implements BindingStore {
	private final Context context;
	private final Map<String, Long> bindings = new TreeMap<String, Long>();

	public ClassicKeymap(Context context) {
		this.context = context;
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
		// PENDING(#12)
	}

	@Override
	public int getModifierMask() {
		return 0; // PENDING(#12)
	}

	@Override
	public long getDefaultBinding(String name) {
		return 0; // PENDING(#12)
	}

	@Override
	public String getBindingName(long binding) {
		return null; // PENDING(#12)
	}

	@Override
	public boolean isValidBinding(long binding) {
		return false; // PENDING(#12)
	}

	@Override
	public long getBinding(String name) {
		Long binding = bindings.get(name);
		return binding == null ? 0 : binding;
	}

	@Override
	public void setBinding(String name, long binding) {
		// PENDING(#12): persist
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
