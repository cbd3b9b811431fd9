/*
 * Holds one RSA public key, read from an X.509 certificate in assets or on disk, and uses it for
 * PKCS#1 encryption and signature checks. loadPublicKey must succeed before encrypt, verify or
 * getPublicKeyBlockSize give useful results. Each of them catches every exception and returns
 * null, false or -1 instead.
 */
package jp.ne.obbelor.avamate;

import android.content.Context;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.interfaces.RSAKey;
import java.util.Arrays;

import javax.crypto.Cipher;

public class CryptoRSA {

	private PublicKey _publicKey;
	private Context _context;

	public CryptoRSA(Context context) {
		_context = context;
	}

	public boolean loadPublicKey(String fullPath) {
		boolean result = false;
		try {
			InputStream ins;
			if(fullPath.startsWith("assets")){
				// A path starting with "assets" has its first seven characters dropped, i.e.
				// "assets/", e.g. "assets/key.der" opens "key.der" from the APK assets.
				ins = _context.getAssets().open(fullPath.substring(7));
			}else{
				ins = new FileInputStream(fullPath);
			}
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			Certificate cert;
			try {
				cert = cf.generateCertificate(ins);
			} finally {
				// The stream is closed even when certificate parsing throws; the outer catch then
				// returns false and keeps any previously loaded key.
				ins.close();
			}
			_publicKey = cert.getPublicKey();
			result = true;
		} catch (Exception e) {
		}
		return result;
	}

	public byte[] encrypt(byte[] data) {
		byte[] returnBytes = null;
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, _publicKey);
			returnBytes = cipher.doFinal(data);
		} catch (Exception e) {
		}
		return returnBytes;
	}

	public boolean verify(byte[] data, byte[] sigBytes) {
		boolean returnBool = false;
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, _publicKey);
			// Checks the signature by decrypting it with the public key and comparing the result
			// byte for byte with the expected data; any cipher error gives false.
			byte[] returnBytes = cipher.doFinal(sigBytes);
			returnBool = Arrays.equals(data, returnBytes);
		} catch (Exception e) {
		}
		return returnBool;
	}

	public int getPublicKeyBlockSize() {
		int blockSize = -1;
		if (_publicKey instanceof RSAKey) {
			RSAKey rsakey = (RSAKey) _publicKey;
			int keySize = rsakey.getModulus().bitLength();
			// Block size in bytes is the modulus bit length divided by 8, e.g. 2048 bits → 256.
			// With PKCS#1 padding, a single encrypt can take at most 11 bytes less than this.
			blockSize = keySize / 8;
		}
		return blockSize;
	}
}
