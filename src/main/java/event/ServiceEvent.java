package event;

/**
 * A request to the service, posted on the event bus. Types: 1001 show the floating menu, 1002 it
 * was hidden, 1003 tap at (x, y) below the status bar, 1004 play the notification earcon, 1005/1006
 * force/free character granularity, 1007 tap at (x, y), 1008 quick swipe from (x, y) to
 * (endX, endY). Coordinates not given are -1.
 */
public class ServiceEvent {
    private final int type;
    private final int x;
    private final int y;
    private final int endX;
    private final int endY;

    public ServiceEvent(int type) {
        this(type, -1, -1, -1, -1);
    }

    public ServiceEvent(int type, int x, int y) {
        this(type, x, y, -1, -1);
    }

    public ServiceEvent(int type, int x, int y, int endX, int endY) {
        this.type = type;
        this.x = x;
        this.y = y;
        this.endX = endX;
        this.endY = endY;
    }

    public int getType() {
        return type;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getEndX() {
        return endX;
    }

    public int getEndY() {
        return endY;
    }
}
