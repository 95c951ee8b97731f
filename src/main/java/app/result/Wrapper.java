/*
 * Immutable holder for a single value of any type, possibly null.
 */
package app.result;

public final class Wrapper<T> {

    private final T value;

    public Wrapper(T value) {
        this.value = value;
    }

    final public T getValue() {
        return value;
    }
}
