/*
 * Holds constant text, reports type code 3, and can be read as text or as a boolean.
 */
package app.expression;

class StringLiteral extends ExpressionNode {
    private final CharSequence text;

    StringLiteral(CharSequence text) {
        this.text = text;
    }

    @Override
    public boolean acceptsType(int type) {
        return type == 0 || type == 3;
    }

    @Override
    public int getType() {
        return 3;
    }

    @Override
    public boolean asBoolean(Interpreter.Context2 context, String str) {
        // Any non-empty text is true, even "0" or "false"; only zero length gives false.
        return this.text.length() != 0;
    }

    @Override
    public CharSequence asText(Interpreter.Context2 context, String str) {
        return this.text;
    }
}
