package secure.storage

import kotlin.reflect.KType

interface DataStorage {

    suspend fun save(key: String, serializable: Any?, type: KType)

    suspend fun contains(key: String): Boolean

    suspend fun<T> load(key: String, type: KType): T?

    class StorageException(message: String, reason: Throwable) : Exception(message, reason)

}
