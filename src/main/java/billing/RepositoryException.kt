package billing

/**
 * Common repository exception.
 */
class RepositoryException(reason: Throwable? = null) : Exception(reason)
