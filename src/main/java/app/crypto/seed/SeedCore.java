/*
 * Encrypts or decrypts one slice of a byte array with SEED in CBC mode and PKCS#7 padding. Both
 * public methods only pick the direction and share run, which builds a new cipher on each call, so
 * no state is kept between calls. Key and IV arrays must hold at least 16 bytes.
 */
package app.crypto.seed;

import java.util.Arrays;

import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * SEED in CBC mode with PKCS#7 padding. The 16-byte key and IV are the first 16 bytes of the given
 * arrays.
 */
public final class SeedCore {
    private SeedCore() {
    }

    public static byte[] encryptCbc(byte[] key, byte[] iv, byte[] data, int offset, int length) throws Exception {
        return run(true, key, iv, data, offset, length);
    }

    public static byte[] decryptCbc(byte[] key, byte[] iv, byte[] data, int offset, int length) throws Exception {
        return run(false, key, iv, data, offset, length);
    }

    private static byte[] run(boolean encrypt, byte[] key, byte[] iv, byte[] data, int offset, int length) throws Exception {
        // A new padded cipher per call: no cipher object is shared, so each call starts from a
        // fresh IV.
        PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new SEEDEngine()), new PKCS7Padding());
        cipher.init(encrypt, new ParametersWithIV(new KeyParameter(key, 0, 16), iv, 0, 16));
        // getOutputSize is an upper bound. Encrypting 20 bytes gives 32, and 16 bytes also gives
        // 32, because PKCS#7 always adds padding.
        byte[] out = new byte[cipher.getOutputSize(length)];
        int n = cipher.processBytes(data, offset, length, out, 0);
        n += cipher.doFinal(out, n);
        // n counts the bytes actually written, so the copy drops the unused tail, which on
        // decryption is where the removed padding was.
        return Arrays.copyOf(out, n);
    }
}
