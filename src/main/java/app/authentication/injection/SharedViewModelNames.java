package app.authentication.injection;

public final class SharedViewModelNames {
    /**
    * Returns the fully qualified name of tv.accedo.one.app.authentication.SharedViewModel.
    */
    public static String getViewModelClassName() {
        // This is a plain literal, so renaming the view model class does not update it.
        return "tv.accedo.one.app.authentication.SharedViewModel";
    }
}
