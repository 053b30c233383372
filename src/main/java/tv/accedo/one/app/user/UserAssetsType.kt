package tv.accedo.one.app.user

/** The user's own lists; the name is the key of the list's page in the config's pages. */
enum class UserAssetsType { FAVORITES, WATCH_HISTORY }
