package android.jiang.com.library;

/**
 * Stand-in for the outside library's ws_ret, which cannot be had: the result of a failed or empty
 * request, with the message that the screens show.
 */
public class ws_ret {
    private final String msg;

    public ws_ret(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
