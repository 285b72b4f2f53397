package eventprocessor;

import android.text.TextUtils;
import android.util.SparseArray;
import android.view.accessibility.AccessibilityEvent;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.wellelor.screenreader_huawei.R;
import com.wellelor.screenreader_huawei.ScreenReaderService;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import tts.EventHandler;
import tts.NodeUtils;

/**
 * Rewrites emoji codes in focused text from two chat packages into readable labels, then plays a
 * sound and announces the result. All tables are loaded once, here in the constructor, from raw
 * resources.
 */
public class EmojiMessageProcessor extends BaseEventProcessor {
    private SparseArray<SparseArray<String>> emojiMap = new SparseArray<>();

    private ArrayList<String> wechatKeys = new ArrayList<>();
    private ArrayList<String> wechatLabels = new ArrayList<>();
    private ArrayList<String> wechatAltKeys = new ArrayList<>();
    private ArrayList<String> wechatAltLabels = new ArrayList<>();

    public EmojiMessageProcessor(ScreenReaderService accessibility_service) {
        super(accessibility_service);

        // Each table is keyed by the lead character that precedes a code. 0xd83c and 0xd83d are
        // UTF-16 high surrogates, so their inner key is the following low surrogate. A table that
        // fails to load is left out of emojiMap.
        SparseArray<String> tempMap = loadEmojiMap(R.raw.d83c);
        if(tempMap != null)
            emojiMap.put(0xd83c, tempMap);
        tempMap = loadEmojiMap(R.raw.d83d);
        if(tempMap != null)
            emojiMap.put(0xd83d, tempMap);
        tempMap = loadEmojiMap(R.raw.qq_std);
        if(tempMap != null)
            emojiMap.put(0x14, tempMap);

        // Keys and labels share indexes. List order sets match priority, because the first key
        // found in the buffer wins.
        loadPairs(R.raw.wechat_1, wechatKeys, wechatLabels);
        loadPairs(R.raw.wechat_2, wechatAltKeys, wechatAltLabels);
    }

    @Override
    public boolean processEvent(AccessibilityEvent accessibilityEvent, String accessibilityServiceClassName, EventHandler.Callback callback) {
        if (accessibilityEvent.getEventType() != AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
            return false;
        }
        String pack_name = null;
        String class_name = null;
        if (accessibilityEvent.getPackageName() != null) {
            pack_name = accessibilityEvent.getPackageName().toString();
        }
        if (accessibilityEvent.getClassName() != null) {
            class_name = accessibilityEvent.getClassName().toString();
        }
        // The package checks make the two handlers mutually exclusive.
        if (handleWeChatEvent(accessibilityEvent, pack_name, class_name)) {
            return true;
        }
        if (handleQqEvent(accessibilityEvent, pack_name, class_name)) {
            return true;
        }
        return false;
    }

    private boolean handleQqEvent(AccessibilityEvent accessibilityEvent, String pack_name, String class_name) {
        if (pack_name == null || !pack_name.equals("com.tencent.mobileqq")) {
            return false;
        }
        if (class_name == null) {
            return false;
        }
        // Every text item is rewritten, but speech happens only if at least one code matched.
        // Otherwise the event is declined.
        if (class_name.equals("android.widget.TextView") || class_name.equals("android.widget.EditText") || class_name.equals("android.widget.LinearLayout")) {
            StringBuilder sb = new StringBuilder();
            boolean has_emoji = false;
            for (CharSequence cs : accessibilityEvent.getText()) {
                if (cs == null) {
                    continue;
                }
                String emoji_desc = replaceEmojiCodes(cs.toString());
                if (emoji_desc != null) {
                    has_emoji = true;
                    sb.append(emoji_desc);
                } else {
                    sb.append(cs);
                }
            }
            if (has_emoji) {
                service.playSound(R.raw.view_hover_enter_actionable);
                service.announce(sb.toString(), 0, 0);
                return true;
            }
        }
        return false;
    }

    private boolean handleWeChatEvent(AccessibilityEvent accessibilityEvent, String pack_name, String class_name) {
        if (pack_name == null || !pack_name.equals("com.tencent.mm")) {
            return false;
        }
        if (class_name == null) {
            return false;
        }
        if (class_name.equals("android.widget.TextView") 
                || class_name.equals("android.widget.EditText") 
                || class_name.equals("android.widget.LinearLayout") 
                || class_name.equals("android.view.View")) {
            StringBuilder sb = new StringBuilder();
            CharSequence desc = null;
            // Only the first text item is scanned. The content description, then the focused node,
            // are fallbacks when that item is empty.
            if (accessibilityEvent.getText() != null && accessibilityEvent.getText().size() > 0) {
                desc = accessibilityEvent.getText().get(0);
            } else {
                desc = accessibilityEvent.getContentDescription();
            }
            if (TextUtils.isEmpty(desc)) {
                // 尝试获取当前焦点的文字
                AccessibilityNodeInfoCompat node = service.getCursorController().getCurrentNode();
                if (node != null) {
                    if (!TextUtils.isEmpty(node.E()))
                        desc = node.E();
                    else
                        desc = node.s();
                    // The node is recycled here, so it must not be touched after this point.
                    NodeUtils.recycle(node);
                }
            }
            if (desc == null) {
                return false;
            }
            String obj = desc.toString();
            int serach_start_from = 0;
            int pos = 0;
            boolean emoji_ok = false;
            int last_emoji_pos = 0;
            // Walks each "/:" marker. last_emoji_pos is how far obj has been copied into sb, and
            // serach_start_from is where the next search begins.
            while (pos != -1 && serach_start_from < obj.length()) {
                pos = obj.indexOf("/:", serach_start_from);

                if (pos != -1) {
                    if (pos - last_emoji_pos > 0) {
                        sb.append(obj.substring(last_emoji_pos, pos));
                        last_emoji_pos = pos;
                    }
                    String buffer = null; // 当前从/:开始记录最多前10个字符
                    // The candidate is at most 10 characters from the marker and is cut at the
                    // next marker. For example, "/:abc/:de" gives the buffer "/:abc".
                    if (pos + 10 <= obj.length()) {
                        buffer = obj.substring(pos, pos + 10);
                    } else {
                        buffer = obj.substring(pos, pos + (obj.length() - pos));
                    }

                    int pos2 = buffer.indexOf("/:", 1);
                    if (pos2 != -1) {
                        buffer = buffer.substring(0, pos2);
                    }

                    boolean if_find = false;

                    // charAt(2) is the character right after the marker, so this branch handles
                    // codes starting with "/::".
                    if (buffer.length() > 3 && buffer.charAt(2) == ':') {
                        // 第三个字符为':'时用wechat_1
                        for (int i = 0; i < wechatKeys.size(); i++) {
                            // A match may sit past the marker inside the buffer. Text before it is
                            // copied, and pos shifts the buffer offset back into obj; with pos=5,
                            // pos3=0 and a 4-character key, the next search starts at 9.
                            int pos3 = buffer.indexOf(wechatKeys.get(i));
                            if (pos3 >= 0) {
                                if (pos3 > 0) {
                                    sb.append(buffer.substring(0, pos3));
                                }
                                if_find = true;
                                emoji_ok = true;

                                int key_end_pos = pos + pos3 + wechatKeys.get(i).length();
                                last_emoji_pos = key_end_pos;
                                serach_start_from = key_end_pos;

                                sb.append(wechatLabels.get(i));
                                // Labels from the first table get a pause mark appended; labels
                                // from the second table do not.
                                sb.append("、");
                                break;
                            }
                        }
                    } else {
                        // 用wechat_2
                        for (int i = 0; i < wechatAltKeys.size(); i++) {
                            int pos3 = buffer.indexOf(wechatAltKeys.get(i));
                            if (pos3 >= 0) {
                                if (pos3 > 0) {
                                    sb.append(buffer.substring(0, pos3));
                                }
                                if_find = true;
                                emoji_ok = true;

                                int key_end_pos = pos + pos3 + wechatAltKeys.get(i).length();
                                last_emoji_pos = key_end_pos;
                                serach_start_from = key_end_pos;

                                sb.append(wechatAltLabels.get(i));
                                break;
                            }
                        }
                    }

                    // An unmatched marker advances the search by its two characters, and those two
                    // characters are dropped from the spoken text.
                    if (!if_find) {
                        // 未匹配时跳过"/:"继续查找
                        serach_start_from = pos + 2;
                        last_emoji_pos = serach_start_from;
                    }
                }
            }
            // The tail after the last processed position is appended only when something matched.
            // Otherwise the event is declined and nothing is spoken.
            if (emoji_ok) {
                if (last_emoji_pos < obj.length()) {
                    sb.append(obj.substring(last_emoji_pos));
                }
                service.playSound(R.raw.view_hover_enter_actionable);
                service.announce(sb.toString(), 0, 0);
                return true;
            }
        }
        return false;
    }

    /**
     * Each line is "hexcode,label"; for example, "41,x" stores 0x41 -> "x". Lines without a comma
     * are skipped. Any read or parse error discards the whole table and returns null.
     */
    private SparseArray<String> loadEmojiMap(int resId) {
        try {
            SparseArray<String> map = new SparseArray<>();
            InputStream is = service.getResources().openRawResource(resId);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"));
            String line = null;
            while ((line = reader.readLine()) != null) {
                String[] row = line.split(",");
                if (row.length > 1) {
                    map.put(Integer.parseInt(row[0], 16), row[1]);
                }
            }
            is.close();
            return map;
        } catch (Exception e) {
            
        }
        return null;
    }

    /**
     * Lines are "key<TAB>label". The lists are cleared first, so loading replaces any earlier
     * content. On error, the lists keep whatever was read before the failure.
     */
    private void loadPairs(int resId, ArrayList<String> keys, ArrayList<String> labels) {
        try {
            keys.clear();
            labels.clear();
            InputStream is = service.getResources().openRawResource(resId);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"));
            String line = null;
            while ((line = reader.readLine()) != null) {
                String[] row = line.split("\t");
                if (row.length > 1) {
                    keys.add(row[0]);
                    labels.add(row[1]);
                }
            }
            is.close();
        } catch (Exception e) {
            
        }
    }

    /**
     * Returns null rather than the input when no code matched, so callers can tell whether
     * anything was replaced. Each matched two-character code becomes its label plus a pause mark.
     * A lead character with no match, or at the end of the input, is dropped.
     */
    public String replaceEmojiCodes(String input) {
        StringBuilder sb = new StringBuilder();
        boolean has_emoji_code = false;
        for (int i = 0; i < input.length(); i++) {
            char ch = input.charAt(i);
            if (ch != 0x14 && ch != 0xd83c && ch != 0xd83d) {
                sb.append(ch);
            } else if (input.length() > i + 1) {
                // 匹配emoji表情，未匹配的前导字符不输出
                SparseArray<String> code_map = emojiMap.get(ch);
                if (code_map != null) {
                    // The character after the lead is the inner key. On a match, i++ consumes it;
                    // otherwise it is emitted as ordinary text on the next pass.
                    int code = input.charAt(i + 1);
                    String emoji = code_map.get(code);
                    if (emoji != null) {
                        i++;
                        has_emoji_code = true;
                        sb.append(emoji);
                        sb.append("、");
                    }
                }
            }
        }
        if (has_emoji_code) {
            return sb.toString();
        } else {
            return null;
        }
    }
}
