/*
 * Parses the envelope's data field as the subclass's type argument and hands it to onSuccess;
 * deliver is final, so subclasses override onSuccess.
 */
package platform.http.callback;

import com.alibaba.fastjson.JSONObject;

public abstract class JsonCallback<T> extends HttpCallback<T> {
    public abstract void onSuccess(T data);

    @Override
    public T parse(JSONObject envelope) {
        return envelope.getObject("data", typeArgument());
    }

    @Override
    public final void deliver(T data) {
        onSuccess(data);
    }
}
