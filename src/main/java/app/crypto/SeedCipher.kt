/*
 * Wraps SeedCore's CBC routines so that callers work only with strings. Encryption turns the plain
 * text's bytes into a hex string, and decryption turns a hex string back into text. Both return
 * null for null or empty input, and also when any exception is thrown, after printing its stack
 * trace.
 */
package app.crypto

import app.crypto.seed.SeedCore
import app.result.bytesToHex
import app.result.createLogger
import app.result.hexToBytes

object SeedCipher {
    fun decrypt(userKey: String, cipherText: String?): String? {
        try {
            if (cipherText != null && cipherText.isNotEmpty()) {
                // The whole decoded buffer is passed, from offset 0 through its full length.
                val dec = SeedCore.decryptCbc(userKey.toByteArray(), userKey.toByteArray(), cipherText.hexToBytes(), 0, cipherText.hexToBytes().size)
                val result = String(dec)
                createLogger().debug("SEED_CBC_decrypt [dec length : ${result.length}]")
                return result
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    fun encrypt(userKey: String, plainText: String?): String? {
        try {
            if (plainText != null && plainText.isNotEmpty()) {
                val enc =
                    SeedCore.encryptCbc(userKey.toByteArray(), userKey.toByteArray(), plainText.toByteArray(), 0, plainText.toByteArray().size)
                val result = enc.bytesToHex()
                createLogger().debug("SEED_CBC_encrypt [cipher : $result]")
                return result
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }
}
