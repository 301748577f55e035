// Stand-in for the data binding library's android.databinding.DataBindingUtil: inflates a bound
// layout and makes its binding. In place of the per-app generated mapper, the binding class is
// found from the root's "layout/<name>_0" tag: com.pelnenix.bearing.databinding.<Name>Binding.
package android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class DataBindingUtil {

    /** No app-wide component is set in this app. */
    public static DataBindingComponent getDefaultComponent() {
        return null;
    }

    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent,
            boolean attachToParent, DataBindingComponent bindingComponent) {
        int startChildren = parent != null && attachToParent ? parent.getChildCount() : 0;
        View view = inflater.inflate(layoutId, parent, attachToParent);
        if (parent != null && attachToParent) {
            // inflate returned the parent; the binding belongs to the child just added.
            view = parent.getChildAt(startChildren);
        }
        return bind(bindingComponent, view);
    }

    @SuppressWarnings("unchecked")
    private static <T extends ViewDataBinding> T bind(DataBindingComponent bindingComponent, View root) {
        // A root without a layout tag fails here; the library looks the binding up by layout id.
        String tag = (String) root.getTag();
        StringBuilder name = new StringBuilder("com.pelnenix.bearing.databinding.");
        for (String word : tag.substring("layout/".length(), tag.lastIndexOf('_')).split("_")) {
            name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        try {
            return (T) Class.forName(name.append("Binding").toString())
                    .getMethod("bind", View.class, DataBindingComponent.class)
                    .invoke(null, root, bindingComponent);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No binding for layout tag " + tag, e);
        }
    }
}
