/*
 * Checks an RSA SHA-256 signature over content against a Base64 X.509 public key. Any exception
 * from decoding, key building or verifying gives false instead of propagating. instance is one
 * shared object.
 */
package security

import android.util.Base64
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

/**
 * 配置文件签名校验：SHA256withRSA，公钥为 Base64 的 X.509 编码
 */
class SignatureHelper {
    fun verify(content: ByteArray, sign: ByteArray, publicKey: String): Boolean = try {
        val key = KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)))
        Signature.getInstance("SHA256withRSA").run {
            initVerify(key)
            update(content)
            verify(sign)
        }
    } catch (e: Exception) {
        false
    }

    companion object {
        val instance = SignatureHelper()
    }
}
