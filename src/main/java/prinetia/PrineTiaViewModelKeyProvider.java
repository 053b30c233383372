package prinetia;

import dagger.internal.Preconditions;

import inject.Factory;

public final class PrineTiaViewModelKeyProvider implements Factory {
  public static String getViewModelKey() {
    // The key is this class name, passed through Preconditions.c.
    return Preconditions.c(PrineTiaViewModelClassName.getViewModelClassName());
  }
}
