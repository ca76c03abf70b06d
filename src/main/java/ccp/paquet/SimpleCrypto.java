package ccp.paquet;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the online passwords that old databases stored encrypted: AES over the hex text, with
 * a 128-bit key taken from the SHA-256 of the key string.
 */
public class SimpleCrypto {

	public static String decrypt(String key, String data) throws Exception {
		byte[] clave = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8")), 16);
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(clave, "AES"));
		return new String(cipher.doFinal(hexToBytes(data)), "UTF-8");
	}

	private static byte[] hexToBytes(String hex) {
		byte[] resultado = new byte[hex.length() / 2];
		for (int i = 0; i < resultado.length; i++) {
			resultado[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return resultado;
	}
}
