package androidx.databinding;

/**
 * Stand-in for androidx.databinding.ObservableField, which no registry here serves: it holds a
 * value with get and set; nothing here observes it.
 */
public class ObservableField<T> {

    private T value;

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
    }
}
