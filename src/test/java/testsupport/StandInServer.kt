package testsupport

import java.io.File
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket

/**
 * Lets tests reach the stand-in server, stubs/server.py, on localhost:5210.
 *
 * [baseUrl] starts `python3 stubs/server.py` from the project root when nothing listens on the port,
 * waits until it accepts connections and stops it when the JVM exits. A server that is already
 * running is used as it is. The links the started server prints (e-mail verification, password
 * reset) go to target/stand-in-server.out and are read back by [token]; its request log goes to
 * target/stand-in-server.log.
 *
 * The state lives in system properties and files, not in this object, because Robolectric loads
 * test classes once per sandbox class loader.
 */
object StandInServer {
    const val PORT = 5210
    private const val STARTED = "xopoz.standin.started"
    private val output = File("target/stand-in-server.out")

    /** "http://localhost:5210", once the stand-in server there accepts connections. */
    @JvmStatic
    fun baseUrl(): String {
        synchronized(System.getProperties()) {
            if (!answers()) start()
        }
        return "http://localhost:$PORT"
    }

    /**
     * The token of the last link that the server printed for [login]: [kind] "verify" for
     * https://links.example/xopoz/activate/<token>, "reset" for
     * https://deeplink.example/xopoz/reset-password/<token>. Only for a server that this JVM started.
     */
    @JvmStatic
    fun token(kind: String, login: String): String {
        check(System.getProperty(STARTED) != null) {
            "stubs/server.py was not started by these tests (something else listens on $PORT), so its printed links can't be read"
        }
        val line = output.readLines().lastOrNull { it.startsWith("$kind $login: ") }
            ?: throw AssertionError("the stand-in server printed no $kind link for $login")
        return line.substringAfterLast('/')
    }

    private fun answers(): Boolean = try {
        Socket().use { it.connect(InetSocketAddress("127.0.0.1", PORT), 500) }
        true
    } catch (e: IOException) {
        false
    }

    private fun start() {
        output.parentFile.mkdirs()
        val process = ProcessBuilder("python3", "stubs/server.py", "--port", "$PORT")
            .redirectOutput(output)
            .redirectError(File("target/stand-in-server.log"))
            .start()
        System.setProperty(STARTED, "true")
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        val deadline = System.currentTimeMillis() + 15_000
        while (!answers()) {
            check(process.isAlive) { "stubs/server.py exited with ${process.exitValue()}, see target/stand-in-server.log" }
            check(System.currentTimeMillis() < deadline) { "stubs/server.py does not accept connections on $PORT" }
            Thread.sleep(50)
        }
    }
}
