// Stands in for the interface the data binding compiler generates in each app (empty: no instance binding adapters).
package androidx.databinding;

public interface DataBindingComponent {
}
