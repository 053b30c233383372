package app.authentication.injection;

import dagger.internal.Preconditions;

import inject.Provider;

public final class SharedViewModelProvider implements Provider {

    public static String getViewModelName() {
        // Passes the class name from SharedViewModelNames through Preconditions.c before returning
        // it.
        return Preconditions.c(SharedViewModelNames.getViewModelClassName());
    }
}
