/*
 * Holds a constant double in the expression tree and reports type code 2. Boolean, double and text
 * reads all come from the stored value.
 */
package app.expression;

class DoubleLiteral extends ExpressionNode {
    private final double value;

    DoubleLiteral(double value) {
        this.value = value;
    }

    @Override
    public boolean acceptsType(int type) {
        return type == 0 || type == 2 || type == 3;
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public boolean asBoolean(Interpreter.Context2 context, String str) {
        // Negative zero compares equal to 0.0 and gives false, while NaN gives true.
        return this.value != 0.0d;
    }

    @Override
    public double asDouble(Interpreter.Context2 context, String str) {
        return this.value;
    }

    @Override
    public CharSequence asText(Interpreter.Context2 context, String str) {
        return Double.toString(this.value);
    }
}
