package billing

import tv.accedo.one.core.model.components.Metadata

/** The backend refused a call and told why: its message and the fields that failed its checks. */
class ServiceException(val data: Metadata) : Exception(data.message)
