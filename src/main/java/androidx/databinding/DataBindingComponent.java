package androidx.databinding;

/**
 * The app's binding-adapter component, which the data binding compiler generates for each app. The app declares
 * no binding adapters, so it has no members; the data-binding classes in the tree name it.
 */
public interface DataBindingComponent {
}
