/*
 * Concatenates the text items of a list-valued child into one spannable string. It can insert a
 * separator between kept items and can drop empty items.
 */
package app.expression;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import java.util.List;

import tts.Text2;

class JoinNode extends ExpressionNode {
    private final ExpressionNode source;
    private final CharSequence separator;
    private final boolean skipEmpty;

    JoinNode(ExpressionNode source, CharSequence separator, boolean skipEmpty) {
        // The child must accept code 6 because asText reads it only through asList.
        if (source.acceptsType(6)) {
            this.source = source;
            this.separator = separator;
            this.skipEmpty = skipEmpty;
            return;
        }
        throw new IllegalStateException("Only arrays can be children of joins.");
    }

    @Override
    public CharSequence asText(Interpreter.Context2 context, String name) {
        List<CharSequence> values = this.source.asList(context, name);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        boolean first = true;
        for (CharSequence value : values) {
            // TextUtils.isEmpty treats null as empty, so skipEmpty also drops null items.
            if (!this.skipEmpty || !TextUtils.isEmpty(value)) {
                if (this.separator != null) {
                    // Only a kept item clears first, so separators fall only between kept items.
                    // With ["a", "", "b"] and ",", the result is "a,b" when skipping and "a,,b"
                    // otherwise. A null separator joins the items with nothing between them.
                    if (first) {
                        first = false;
                    } else {
                        builder.append(Text2.format(this.separator));
                    }
                }
                builder.append(value);
            }
        }
        return builder;
    }

    @Override
    public int getType() {
        return 3;
    }
}
