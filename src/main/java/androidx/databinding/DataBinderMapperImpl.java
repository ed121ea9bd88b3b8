package androidx.databinding;

/**
 * The app-wide mapper that DataBindingUtil loads by name; it merges the app module's mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.selrofen.enterprise.DataBinderMapperImpl());
  }
}
