/*
 * Checks Avamate's RSA public-key helpers against a key pair from the test resources. A
 * certificate loaded from a file encrypts data that the private key can decrypt, and verifies what
 * the private key signed. A missing key leaves each helper on its failure value.
 */
package jp.ne.obbelor.avamate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CryptoRSATest {

    // Test data: a 1024-bit key pair, its certificate (X.509, DER) and private key (PKCS#8, DER).
    private static File testData(String name) {
        // getFile turns the classpath URL into a file path, which works while the resources are
        // plain files rather than entries inside a jar.
        return new File(CryptoRSATest.class.getResource("/rsa/" + name).getFile());
    }

    /**
     * Raw RSA with PKCS#1 v1.5 padding under the private key: DECRYPT_MODE reads what encrypt
     * produced, and ENCRYPT_MODE makes a raw signature for verify to check.
     */
    private static byte[] withPrivateKey(int mode, byte[] data) throws Exception {
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Files.readAllBytes(testData("key.der").toPath())));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(mode, key);
        return cipher.doFinal(data);
    }

    @Test
    public void publicKeyFromAFileEncryptsAndVerifies() throws Exception {
        Device.launch();
        assertTrue(Avamate.loadPublicKey(testData("cert.der").getPath()));
        // 128 bytes is the modulus size of the 1024-bit key.
        assertEquals(128, Avamate.getPublicKeyBlockSize());

        byte[] secret = "session-key-0123".getBytes();
        assertArrayEquals(secret, withPrivateKey(Cipher.DECRYPT_MODE, Avamate.encrypt(secret)));

        byte[] signature = withPrivateKey(Cipher.ENCRYPT_MODE, "receipt-1".getBytes());
        assertTrue(Avamate.verify("receipt-1".getBytes(), signature));
        // The same signature must fail against different data.
        assertFalse(Avamate.verify("receipt-2".getBytes(), signature));
    }

    @Test
    public void missingKeyGivesFalseMinusOneAndNull() {
        Device.launch();
        assertFalse(Avamate.loadPublicKey(new File(testData("cert.der").getParent(), "none.der").getPath()));
        // A relative path fails to load just as an absent file does.
        assertFalse(Avamate.loadPublicKey("assets/server.der"));
        assertEquals(-1, Avamate.getPublicKeyBlockSize());
        assertNull(Avamate.encrypt("data".getBytes()));
        assertFalse(Avamate.verify("data".getBytes(), new byte[128]));
    }
}
