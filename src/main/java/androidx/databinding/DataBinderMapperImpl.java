/*
 * Registers the app's own mapper once, in the constructor, so every lookup made through this
 * merged mapper reaches it.
 */
package androidx.databinding;

/**
 * The entry mapper the data binding compiler would generate: DataBindingUtil loads it by name and
 * it hands each lookup on to the app's mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.ixrotix.coinnow.DataBinderMapperImpl());
    }
}
