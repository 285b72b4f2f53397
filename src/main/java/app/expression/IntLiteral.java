/*
 * Holds a constant int that can be read as a boolean, int, double or text. An optional mode
 * changes the reported type code from 1 to 4 and supplies the arity.
 */
package app.expression;

class IntLiteral extends ExpressionNode {
    /**
     * -1 marks "no mode". Any other value is returned by getArity, makes getType report 4 and lets
     * acceptsType admit 4.
     */
    private final int mode;
    private final int value;

    @Override
    public int getArity() {
        int i = this.mode;
        return i == -1 ? super.getArity() : i;
    }

    IntLiteral(int value) {
        this.value = value;
        this.mode = -1;
    }

    IntLiteral(int value, int mode) {
        this.value = value;
        this.mode = mode;
    }

    @Override
    public boolean acceptsType(int type) {
        // Code 4 is admitted only when a mode is set: IntLiteral(7, 2) accepts 4, but
        // IntLiteral(7) does not.
        if (this.mode != -1 && type == 4) {
            return true;
        }
        if (type == 0 || type == 1 || type == 2 || type == 3) {
            return true;
        }
        return false;
    }

    @Override
    public int getType() {
        return this.mode != -1 ? 4 : 1;
    }

    @Override
    public boolean asBoolean(Interpreter.Context2 context, String str) {
        return this.value != 0;
    }

    @Override
    public int asInt(Interpreter.Context2 context, String str) {
        return this.value;
    }

    @Override
    public double asDouble(Interpreter.Context2 context, String str) {
        return (double) this.value;
    }

    @Override
    public CharSequence asText(Interpreter.Context2 context, String str) {
        return Integer.toString(this.value);
    }
}
