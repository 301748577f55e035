// Stand-in for the data binding library: the per-app generated DataBindingComponent. This app
// declares no binding adapters that need a component, so it has no members.
package android.databinding;

public interface DataBindingComponent {
}
