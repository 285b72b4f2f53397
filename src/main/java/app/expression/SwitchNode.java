/*
 * Chooses among child expressions at evaluation time. The selector is read as an int and looked up
 * in a map of cases, and a default node is used when no key matches. Every accessor repeats this
 * lookup and passes the same context and name to the chosen child, so the selector is evaluated
 * again on each read. The reported type and arity come from one of the cases, never from the
 * default.
 */
package app.expression;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class SwitchNode extends ExpressionNode {
    private final Map<Integer, ExpressionNode> cases = new HashMap<>();
    private final ExpressionNode fallback;
    private final ExpressionNode selector;

    SwitchNode(ExpressionNode selector, Map<Integer, ExpressionNode> cases, ExpressionNode fallback) {
        // An empty case map is rejected. This also ensures getType and getArity always find an
        // entry when they call next().
        if (!cases.isEmpty()) {
            this.selector = selector;
            // Entries are copied into this node's own map, so later changes to the caller's map do
            // not change the cases.
            this.cases.putAll(cases);
            // The default is stored wrapped in GestureTutorialPageView with a message and a false
            // flag, and every miss goes through that wrapper.
            this.fallback = new GestureTutorialPageView(fallback, "switch: Falling back to default value", false);
            return;
        }
        throw new IllegalStateException("'switch' requires at least one output condition");
    }

    @Override
    public List<CharSequence> asList(Interpreter.Context2 condition, String module) {
        int index = this.selector.asInt(condition, module);
        // Example: with cases {0: a, 1: b}, a selector value of 1 returns b's list, and 5 falls
        // through to the default.
        if (this.cases.containsKey(Integer.valueOf(index))) {
            return this.cases.get(Integer.valueOf(index)).asList(condition, module);
        }
        return this.fallback.asList(condition, module);
    }

    @Override
    public boolean asBoolean(Interpreter.Context2 condition, String module) {
        int index = this.selector.asInt(condition, module);
        if (this.cases.containsKey(Integer.valueOf(index))) {
            return this.cases.get(Integer.valueOf(index)).asBoolean(condition, module);
        }
        return this.fallback.asBoolean(condition, module);
    }

    @Override
    public int asInt(Interpreter.Context2 condition, String module) {
        int index = this.selector.asInt(condition, module);
        if (this.cases.containsKey(Integer.valueOf(index))) {
            return this.cases.get(Integer.valueOf(index)).asInt(condition, module);
        }
        return this.fallback.asInt(condition, module);
    }

    @Override
    public double asDouble(Interpreter.Context2 condition, String module) {
        int index = this.selector.asInt(condition, module);
        if (this.cases.containsKey(Integer.valueOf(index))) {
            return this.cases.get(Integer.valueOf(index)).asDouble(condition, module);
        }
        return this.fallback.asDouble(condition, module);
    }

    @Override
    public Interpreter.Context2 asObject(Interpreter.Context2 condition, String module) {
        int index = this.selector.asInt(condition, module);
        if (this.cases.containsKey(Integer.valueOf(index))) {
            return this.cases.get(Integer.valueOf(index)).asObject(condition, module);
        }
        return this.fallback.asObject(condition, module);
    }

    @Override
    public CharSequence asText(Interpreter.Context2 condition, String module) {
        int index = this.selector.asInt(condition, module);
        if (this.cases.containsKey(Integer.valueOf(index))) {
            return this.cases.get(Integer.valueOf(index)).asText(condition, module);
        }
        return this.fallback.asText(condition, module);
    }

    @Override
    public int getArity() {
        // Uses the first entry the HashMap iterator yields. Which case that is depends on the
        // map's hashing, not on insertion order.
        return this.cases.entrySet().iterator().next().getValue().getArity();
    }

    @Override
    public int getType() {
        return this.cases.entrySet().iterator().next().getValue().getType();
    }
}
