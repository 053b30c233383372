package personalisation;

import dagger.internal.Factory;

public final class PersonalisationViewModelKeyProvider implements Factory<String> {
  public static String getViewModelKey() {
    // Key is the class name above, passed through Preconditions.checkNotNullFromProvides.
    return dagger.internal.Preconditions.checkNotNullFromProvides(PersonalisationViewModelClassName.getViewModelClassName());
  }

  @Override
  public String get() {
    return getViewModelKey();
  }
}
