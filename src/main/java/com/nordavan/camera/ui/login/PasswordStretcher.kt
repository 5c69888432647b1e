/*
 * Derives the password proof sent at login from the server's hash parameters. The password is
 * salted and MD5-hashed repeatedly under two salts, giving two hex digests plus the second
 * parameter, joined by commas.
 */
package com.nordavan.camera.ui.login

import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import timber.log.Timber

class PasswordStretcher {

    fun computeStretchedHash(hashParams: String, password: String): String {
        var returnValue = ""
        val hashes = hashParams.split("[,]".toRegex())

        // Fewer than three parts leave the result empty, and parts beyond the third are ignored. A
        // part too short to trim throws.
        if(hashes.size > 2){
            // Splitting ["a","b","c"] on commas gives ["a" then "b" then "c"]. The substrings
            // strip the quotes and brackets, leaving a, b and c.
            val step1a = hashes[0].substring(2, hashes[0].length - 1)
            val step1b = hashes[1].substring(1, hashes[1].length - 1)
            val step2 = hashes[2].substring(1, hashes[2].length - 2)

            val s1 = md5Hex(iterateHash(password, step1a, 128) + step1b)
            val s2 = iterateHash(password, step2, 128)

            // The second parameter is sent back alongside the two digests.
            returnValue = "$s1,$s2,$step1b"
        }
        Timber.d("stretched hash computed")
        return returnValue
    }

   private fun md5Hex (message: String) : String {
        var digest = ""
        try {
            val md = MessageDigest.getInstance("MD5")
            md.reset()
            md.update(message.toByteArray(Charsets.UTF_8))

            // BigInteger drops leading zeros, hence the padding to 32 digits. If MD5 is
            // unavailable, the empty string is returned after reporting.
            digest = BigInteger(1, md.digest()).toString(16)
            // left-pad to 32 hex digits
            while (digest.length < 32) {
                digest = "0$digest"
            }

        } catch (e: NoSuchAlgorithmException) {
            FirebaseCrashlytics.getInstance().recordException(e)
            e.printStackTrace()
        }
        return digest
    }

    private fun iterateHash(phrase: String, salt: String, rounds: Int) : String {
        var toRet = md5Hex(salt + phrase)
        // The salted first hash plus 128 loop rounds make 129 MD5 calls. Each round appends the
        // phrase to the previous hex digest.
        for (i in 0..(rounds - 1)){
            toRet = md5Hex(toRet + phrase)
        }
        return toRet
    }
}
