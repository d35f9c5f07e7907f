package cn.alvarel.alvarel2s.response;

/**
 * A reply of the school's server: code 0 with the path's model as data, or another code with the
 * server's message.
 */
public class BaseModel<T> {
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
