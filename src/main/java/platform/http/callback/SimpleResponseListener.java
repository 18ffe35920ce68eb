/*
 * For calls whose data is unused: delivery just calls the argument-less onSuccess.
 */
package platform.http.callback;

public abstract class SimpleResponseListener extends HttpCallback<Object> {
    public abstract void onSuccess();

    @Override
    public final void deliver(Object data) {
        onSuccess();
    }
}
