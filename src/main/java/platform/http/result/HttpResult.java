/*
 * Envelope code and message; HttpCallback.onFailed toasts msg.
 */
package platform.http.result;

public class HttpResult {
    public int code;
    public String msg;

    public HttpResult(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
