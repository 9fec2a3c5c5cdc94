/*
 * Stateless helpers: both methods decode the Base64 key anew on each call, process the UTF-8 bytes
 * of the data and wrap any failure in SDKError.
 */
package cn.uc.paysdk.lib.crypto;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import cn.uc.paysdk.face.commons.SDKError;
import cn.uc.paysdk.lib.text.Base64Util;

/**
 * SHA1withRSA signatures in Base64, with Base64 keys (PKCS#8 private, X.509 public).
 */
public class RsaUtil {
	private static final String ALGORITHM = "SHA1WithRSA";

	public static String sign(String data, String privateKey) throws SDKError {
		try {
			Signature signature = Signature.getInstance(ALGORITHM);
			signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(
					new PKCS8EncodedKeySpec(Base64Util.decode(privateKey))));
			signature.update(data.getBytes(StandardCharsets.UTF_8));
			return Base64Util.encode(signature.sign());
		} catch (Exception e) {
			// Bad Base64, a key of the wrong format or a missing algorithm all end here, so
			// callers see SDKError rather than the underlying exception.
			throw new SDKError("sign failed: " + e.getMessage());
		}
	}

	/**
	 * @return whether sign is data's signature under publicKey
	 */
	public static boolean verify(String data, String sign, String publicKey) throws SDKError {
		try {
			Signature signature = Signature.getInstance(ALGORITHM);
			signature.initVerify(KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64Util.decode(publicKey))));
			signature.update(data.getBytes(StandardCharsets.UTF_8));
			// A well-formed but wrong signature returns false; signature bytes that cannot be
			// parsed throw instead and become SDKError.
			return signature.verify(Base64Util.decode(sign));
		} catch (Exception e) {
			throw new SDKError("verify failed: " + e.getMessage());
		}
	}
}
