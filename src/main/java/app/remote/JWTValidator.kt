package app.remote

import app.location.DeviceStore
import app.logging.AppLogger
import java.security.MessageDigest
import java.util.Base64
import java.util.Properties
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject

/**
 * Checks the access tokens the backend issues: HS256 signature, issuer and audience, all taken from
 * assets/app_config.properties (jwt.secret, jwt.issuer, jwt.audience).
 */
object JWTValidator {

    /** The token's claims as strings, or null when it is malformed or its signature, issuer or audience is wrong. */
    fun decodeJWT(deviceStore: DeviceStore, token: String): Map<String, String>? = try {
        val config = Properties()
        deviceStore.readAsset("app_config.properties")?.let { config.load(it.inputStream()) }
        val parts = token.split('.')
        val header = decodePart(parts[0])
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(config.getProperty("jwt.secret", "").toByteArray(Charsets.UTF_8), "HmacSHA256"))
        val expected = mac.doFinal("${parts[0]}.${parts[1]}".toByteArray(Charsets.UTF_8))
        val claims = decodePart(parts[1])
        when {
            parts.size != 3 || header["alg"] != "HS256" -> null
            !MessageDigest.isEqual(expected, Base64.getUrlDecoder().decode(parts[2])) -> null
            claims["iss"] != config.getProperty("jwt.issuer") || claims["aud"] != config.getProperty("jwt.audience") -> null
            else -> claims
        }
    } catch (e: Exception) {
        AppLogger.warn(e, "JWT could not be decoded")
        null
    }

    /** True once the exp claim (epoch seconds) has passed, or when there is none. */
    fun isExpired(claims: Map<String, String>): Boolean {
        val expiresAt = claims["exp"]?.toLongOrNull() ?: return true
        return expiresAt <= System.currentTimeMillis() / 1000
    }

    private fun decodePart(part: String): Map<String, String> =
        Json.parseToJsonElement(String(Base64.getUrlDecoder().decode(part), Charsets.UTF_8)).jsonObject
            .mapValues { (_, value) -> (value as? JsonPrimitive)?.content ?: value.toString() }
}
