package grid

/** Views of a paged grid. */
interface GridContract {
    /** A view that loads more of the feed once it comes into view (see OnePageView). */
    interface Loadable {
        fun populate()
    }
}

/** The grid's colours by their names in the theme. */
object GridColors {
    const val PROGRESS_BAR = "progressTint"
}
