package androidx.databinding;

/**
 * What the data-binding processor generates for a module without binding adapters.
 */
public interface DataBindingComponent {
}
