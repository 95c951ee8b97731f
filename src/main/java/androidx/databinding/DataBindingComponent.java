package androidx.databinding;

/**
 * The component interface the data binding compiler would generate; the app's layouts use no
 * binding adapters, so it is empty.
 */
public interface DataBindingComponent {
}
