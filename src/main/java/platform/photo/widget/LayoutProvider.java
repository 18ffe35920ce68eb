/*
 * Supplies the layout resource id that a view inflates.
 */
package platform.photo.widget;

public interface LayoutProvider {
    int getLayoutId();
}
