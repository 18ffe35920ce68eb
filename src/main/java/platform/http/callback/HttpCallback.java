package platform.http.callback;

import com.alibaba.fastjson.JSONObject;
import com.paiba.app000005.common.utils.ToastUtil;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import platform.http.error.HttpError;
import platform.http.result.HttpResult;

/** What HttpPostRequest calls on the main thread: deliver(parse(envelope)) on code 0, else onFailed or onError; onFinish last. */
public abstract class HttpCallback<T> {
    /** Reads the envelope's data; runs off the main thread and may throw on bad JSON. */
    public T parse(JSONObject envelope) {
        // The default reads nothing, so deliver gets null unless a subclass overrides this.
        return null;
    }

    public abstract void deliver(T data);

    public void onFailed(HttpResult result) {
        // By default the server's message is shown as a toast.
        ToastUtil.show(result.msg);
    }

    public void onError(HttpError error) {
        ToastUtil.show("网络连接失败");
    }

    public void onFinish() {
    }

    /** The type argument the subclass gives its callback class, e.g. Bean in JsonCallback<Bean>. */
    protected Type typeArgument() {
        // Walks up from the runtime class to the first parameterized superclass. An anonymous
        // JsonCallback<Bean> yields Bean; an intermediate generic class would yield its type
        // variable.
        Class<?> c = getClass();
        while (!(c.getGenericSuperclass() instanceof ParameterizedType)) {
            c = c.getSuperclass();
        }
        return ((ParameterizedType) c.getGenericSuperclass()).getActualTypeArguments()[0];
    }
}
