/*
 * Wraps streams for AES/CBC/PKCS5Padding encryption or decryption, using a key derived by PBKDF2
 * from a password and a salt. The password-based functions derive the key and pass it to the
 * key-based factories. Those factories check for a 16-byte IV, initialise the cipher and wrap the
 * given stream. Failures are logged and returned as null, so callers must handle null. Both sides
 * must use the same password, salt and IV.
 */
package secure.storage

import java.io.InputStream
import java.io.OutputStream
import java.security.InvalidKeyException
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.CipherInputStream
import javax.crypto.CipherOutputStream
import javax.crypto.SecretKey
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec
import logging.AppLogger

object AesCipher {

    fun decryptStream(password: String, salt: String, iv: ByteArray, inStream: InputStream): CipherInputStream? {
        val sk = deriveKey(password, salt)
        return newDecryptStream(sk, iv, inStream)
    }

    fun newDecryptStream(sk: SecretKey?, iv: ByteArray, inStream: InputStream): CipherInputStream? {
        try {
            // A wrong IV length, such as 12 bytes, is caught below and yields null.
            if(iv.size != 16) throw InvalidKeyException("Invalid IV length. IV should be exactly 16 bytes long.")
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            cipher.init(Cipher.DECRYPT_MODE, sk, IvParameterSpec(iv))
            return CipherInputStream(inStream, cipher)
        } catch (e: Exception) {
            AppLogger.error(e)
        }
        return null
    }

    fun encryptStream(password: String, salt: String, iv: ByteArray, outStream: OutputStream): CipherOutputStream? {
        val sk = deriveKey(password,salt)
        return newEncryptStream(sk, iv, outStream)
    }

    fun newEncryptStream(sk: SecretKey?, iv: ByteArray, outStream: OutputStream): CipherOutputStream? {
        try {
            if(iv.size != 16) throw InvalidKeyException("Invalid IV length. IV should be exactly 16 bytes long.")
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            cipher.init(Cipher.ENCRYPT_MODE, sk, IvParameterSpec(iv))
            // Output is padded to whole 16-byte blocks, and the last block is written only on
            // close: 20 plaintext bytes give 32, and exactly 16 also give 32.
            return CipherOutputStream(outStream, cipher)
        } catch (e: Exception) {
            AppLogger.error(e)
        }
        return null
    }

    fun generateIv(): ByteArray {
        val secureRandom = SecureRandom()
        val iv = ByteArray(16)
        secureRandom.nextBytes(iv)
        return iv
    }

    fun deriveKey(password: String, salt: String): SecretKey? {
        try {
            val saltBytes = salt.toByteArray()
            val factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
            // 1024 HMAC-SHA1 iterations produce a 256-bit key, and the salt string is converted to
            // UTF-8 bytes.
            val spec = PBEKeySpec(password.toCharArray(), saltBytes, 1024, 256)
            val secretKey = factory.generateSecret(spec)
            return SecretKeySpec(secretKey.encoded, "AES")
        } catch (e: Exception) {
            AppLogger.error(e)
        }
        return null
    }

}
