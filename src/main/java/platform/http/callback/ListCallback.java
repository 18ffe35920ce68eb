/*
 * Parses the envelope's data field as an ArrayList of the subclass's type argument and passes it
 * to onSuccess.
 */
package platform.http.callback;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.ParameterizedTypeImpl;

import java.lang.reflect.Type;
import java.util.ArrayList;

public abstract class ListCallback<T> extends HttpCallback<ArrayList<T>> {
    public abstract void onSuccess(ArrayList<T> list);

    @Override
    public ArrayList<T> parse(JSONObject envelope) {
        ArrayList<T> list = envelope.getObject("data", new ParameterizedTypeImpl(new Type[]{typeArgument()}, null, ArrayList.class));
        // A missing or null data field becomes an empty list, so parse never yields null.
        return list == null ? new ArrayList<T>() : list;
    }

    @Override
    public final void deliver(ArrayList<T> data) {
        onSuccess(data);
    }
}
