/*
 * Persists values as encrypted files, one file per key, under a folder in the app's files
 * directory. Each file holds a 16-byte random IV followed by AES ciphertext of an object stream
 * that carries the value's JSON. The JSON is written and read with a serializer looked up from the
 * KType. save and load run on the IO dispatcher under one mutex, so their calls on this instance
 * never interleave. A failure in either deletes the key's file, and load then throws
 * StorageException.
 */
package secure.storage

import android.content.Context
import app.ext.base64Encode
import app.ext.md5
import components.json.JsonSupport
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.decodeFromStream
import kotlinx.serialization.json.encodeToStream
import kotlinx.serialization.serializer
import logging.AppLogger
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import javax.crypto.CipherInputStream
import javax.crypto.CipherOutputStream
import kotlin.reflect.KType

class SecureFileStorage(context: Context, folder: String = "localCache"):
    DataStorage {

    private val folder: String = String.format("%s/%s", context.filesDir.absolutePath, folder)
    /**
     * Password and salt are recomputed from the package name, so any instance in the same app can
     * read files written by another.
     */
    private val password = "S${context.packageName}".md5()
    private val salt = context.packageName.md5()
    private val mutex = Mutex()

    override suspend fun save(key: String, serializable: Any?, type: KType) {
        mutex.withLock {
            withContext(Dispatchers.IO) {
                val fileName = toFileName(key)
                var encode: ObjectOutputStream? = null
                var cipher: CipherOutputStream? = null
                var fos: FileOutputStream? = null
                try {
                    AppLogger.debug("WRITE '$type' to file '$folder/$fileName'")
                    val file = File(folder)
                    if(!file.exists()) file.mkdir()
                    // The random IV is stored unencrypted in the first 16 bytes of the file.
                    val iv = AesCipher.generateIv()
                    fos = FileOutputStream(File(folder, fileName))
                    fos.write(iv, 0, 16)
                    cipher = AesCipher.encryptStream(password, salt, iv, fos)
                    // ObjectOutputStream writes a stream header when constructed, so load must
                    // wrap with ObjectInputStream to consume it before the JSON.
                    encode = ObjectOutputStream(cipher)
                    JsonSupport.json().encodeToStream(serializer(type), serializable, encode)
                    // Closing the chain makes the cipher emit its final padded block and closes
                    // the file; this must happen before the sync below.
                    encode.close()
                    // Reopening in append mode leaves the contents intact and forces them to
                    // storage.
                    FileOutputStream(File(folder, fileName), true).use { it.fd.sync() }
                } catch (e: Exception) {
                    AppLogger.warn(e, "Unable to WRITE '${type}' to file '$folder/$fileName'. Deleting key.")
                    // Removes any partial file so that a later load does not find a half-written
                    // value.
                    delete(key)
                } finally {
                    encode.closeQuietly()
                    cipher.closeQuietly()
                    fos.closeQuietly()
                }
            }
        }
    }

    override suspend fun contains(key: String): Boolean {
        val file = File(folder, toFileName(key))
        return file.exists()
    }

    override suspend fun <T> load(key: String, type: KType):  T?{
        mutex.withLock {
            return withContext(Dispatchers.IO) {
                val fileName = toFileName(key)
                var encoded: ObjectInputStream? = null
                var cipher: CipherInputStream? = null
                var fis: FileInputStream? = null
                try {
                    AppLogger.debug("READ '$type' from file '$folder/$fileName'")
                    // The first 16 bytes of the file hold the IV.
                    val iv = ByteArray(16)
                    fis = FileInputStream(String.format("%s/%s", folder, fileName))
                    // Reads the IV that save wrote, so decryption starts at byte 16.
                    fis.read(iv, 0, 16)
                    cipher = AesCipher.decryptStream(password, salt, iv, fis)
                    encoded = ObjectInputStream(cipher)
                    JsonSupport.json().decodeFromStream(serializer(type), encoded) as T
                } catch (e: Exception) {
                    AppLogger.warn("Unable to READ '$type' from file '$folder/$fileName'. Deleting key.")
                    delete(key)
                    // Callers get this exception both when the file is missing and when it cannot
                    // be decoded; by then the file has already been deleted.
                    throw DataStorage.StorageException("Saved object of type '$type' for key '$key' not found.", e)
                } finally {
                    encoded.closeQuietly()
                    cipher.closeQuietly()
                    fis.closeQuietly()
                }
            }
        }
    }

    private fun Closeable?.closeQuietly() {
        try {
            this?.close()
        } catch (e: Exception) {
            AppLogger.logThrowable(e)
        }
    }

    fun delete(key: String) {
        val file = File(folder, toFileName(key))
        if(file.exists()) file.delete()
    }

    /**
     * save, load, contains and delete all map a key to the same file name through this function.
     */
    fun toFileName(key: String): String = String.format("_%s", key.base64Encode(10))
}
