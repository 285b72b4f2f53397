/*
 * Negates a child's asBoolean result. The child must accept code 0, and this node itself reports
 * code 0.
 */
package app.expression;

class NotNode extends ExpressionNode {
    private final ExpressionNode operand;

    NotNode(ExpressionNode operand) {
        if (operand.acceptsType(0)) {
            this.operand = operand;
            return;
        }
        throw new IllegalStateException("Cannot coerce child node to boolean");
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public boolean asBoolean(Interpreter.Context2 condition, String module) {
        // XOR with true flips the operand's result.
        return true ^ this.operand.asBoolean(condition, module);
    }
}
