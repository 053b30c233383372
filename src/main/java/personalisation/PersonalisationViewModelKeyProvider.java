package personalisation;

import inject.Factory;

public final class PersonalisationViewModelKeyProvider implements Factory {
  public static String getViewModelKey() {
    // Key is the class name above, passed through Preconditions.c.
    return dagger.internal.Preconditions.c(PersonalisationViewModelClassName.getViewModelClassName());
  }
}
