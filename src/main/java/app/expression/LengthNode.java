/*
 * Turns a child expression into a length offered as an int, double or boolean. For a child
 * reporting code 3, the length is the character count of its text. For any other child, it is the
 * count the child returns from arrayLength.
 */
package app.expression;

class LengthNode extends ExpressionNode {
    private final ExpressionNode child;

    LengthNode(ExpressionNode child) {
        int type = child.getType();
        // The check uses the child's own reported type, not acceptsType, so only nodes that
        // declare code 3, 6 or 7 are taken.
        if (type == 3 || type == 6 || type == 7) {
            this.child = child;
            return;
        }
        throw new IllegalStateException("length() only takes strings, arrays, and child arrays as a parameter.");
    }

    @Override
    public boolean acceptsType(int type) {
        return type == 0 || type == 1 || type == 2;
    }

    @Override
    public int getType() {
        return 1;
    }

    private int lengthOf(Interpreter.Context2 condition, String module) {
        if (this.child.getType() == 3) {
            CharSequence value = this.child.asText(condition, module);
            // A null text counts as length 0 instead of failing.
            return value == null ? 0 : value.length();
        }
        return this.child.arrayLength(condition, module);
    }

    @Override
    public boolean asBoolean(Interpreter.Context2 condition, String module) {
        return lengthOf(condition, module) != 0;
    }

    @Override
    public int asInt(Interpreter.Context2 condition, String module) {
        return lengthOf(condition, module);
    }

    @Override
    public double asDouble(Interpreter.Context2 condition, String module) {
        return (double) lengthOf(condition, module);
    }
}
