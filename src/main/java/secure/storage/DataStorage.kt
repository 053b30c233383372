/*
 * Declares suspending storage by key with KType-based serialization, plus KClass overloads that
 * convert the class to a type.
 */
package secure.storage

import kotlin.reflect.KClass
import kotlin.reflect.KType
import kotlin.reflect.full.createType

interface DataStorage {

    suspend fun save(key: String, serializable: Any?, type: KType)

    suspend fun contains(key: String): Boolean

    suspend fun<T> load(key: String, type: KType): T?

    class StorageException(message: String, reason: Throwable) : Exception(message, reason)

}

/**
 * createType() gives a non-nullable type with no type arguments.
 */
suspend fun DataStorage.save(key: String, serializable: Any?, type: KClass<*>) = save(key, serializable, type.createType())

suspend fun <T : Any> DataStorage.load(key: String, type: KClass<T>): T? = load(key, type.createType())
