// Stand-in for the data binding library's android.databinding.ObservableField: a value that
// tells its callbacks (field id 0) when set() changes it.
package android.databinding;

public class ObservableField<T> extends BaseObservable {

    private T mValue;

    public ObservableField() {
    }

    public T get() {
        return mValue;
    }

    public void set(T value) {
        if (value != mValue) {
            mValue = value;
            notifyChange();
        }
    }
}
