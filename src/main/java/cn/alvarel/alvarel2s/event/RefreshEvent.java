package cn.alvarel.alvarel2s.event;

/** Tells the open screens on EventBus that something changed; the code says what. */
public class RefreshEvent {
    private final int code;

    public RefreshEvent(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
