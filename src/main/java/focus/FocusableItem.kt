package focus

/** A view of a page's item that takes the focus when the page opens on a TV. */
interface FocusableItem
