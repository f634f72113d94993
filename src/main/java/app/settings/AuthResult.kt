package app.settings

import com.calvivan.xopoz.model.MapServerAuth

/**
 * What the server dialog's auth row reads (AuthInputProvider): the key to use, or none when the
 * row is switched off.
 */
class AuthResult(@JvmField val auth: MapServerAuth?) {
    /** The create-server listener's name of [auth]. */
    @JvmField val value: MapServerAuth? = auth
}
