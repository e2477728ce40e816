package androidx.databinding;

/**
 * The merged mapper that DataBindingUtil loads by name, as the data-binding processor would have
 * generated it.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        // Adds the app package's own mapper; lookups for its layouts are answered there.
        addMapper(new ua.net.tordavik.indus.DataBinderMapperImpl());
    }
}
