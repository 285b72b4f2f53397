/*
 * Stores an int state, initially 3; isState is true only at 1.
 */
package app.state;

public class StateHolder {
    private int state = 3;

    public void setState(int state) {
        this.state = state;
    }

    public boolean isState() {
        return state == 1;
    }
}
