package prinetia;

import dagger.internal.Preconditions;

import dagger.internal.Factory;

public final class PrineTiaViewModelKeyProvider implements Factory<String> {
  public static String getViewModelKey() {
    // The key is this class name, passed through Preconditions.checkNotNullFromProvides.
    return Preconditions.checkNotNullFromProvides(PrineTiaViewModelClassName.getViewModelClassName());
  }

  @Override
  public String get() {
    return getViewModelKey();
  }
}
