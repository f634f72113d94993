package app.storage

import app.location.DeviceStore
import app.location.SecureKeyStore
import com.calvivan.xopoz.model.MapServer
import com.calvivan.xopoz.model.MapServerConfiguration
import app.logging.AppLogger.logger
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.io.File

/**
 * Persistent storage for custom map server configurations
 * Stores custom map servers in JSON format in app storage directory
 */
class MapServerStore(private val envData: DeviceStore)
{
    private val serverFile: File
    val json: Json = Json { ignoreUnknownKeys = true }
    /**
     * Guards every read and write of serverFile. synchronized is reentrant, so loadServers can
     * call loadDefaultServers and saveServers while holding it.
     */
    private val lock = Any()
    
    // Current schema version of map_servers.json. When an older version is
    // found on disk, it is migrated forward.
    private val currentVersion = 2

    init
    {
        // Requires envData to be a SecureKeyStore; any other DeviceStore makes construction throw
        // ClassCastException.
        val secStore = envData as SecureKeyStore
        serverFile = File(secStore.context.filesDir, "map_servers.json")
    }
    
    /**
     * Clear the server list file
     */
    fun clearServerFile() = try {
          // Failures are logged and swallowed; callers get no signal.
          synchronized(lock) {
            if (serverFile.exists())
              {
                serverFile.delete()
                logger.debug("Cleared map server configuration file: ${serverFile.name}")
              }
        }
      }
    catch (e: Exception)
    {
        logger.error("Error clearing map server configuration", throwable = e)
    }

    
    /**
     * Load all default map servers from bundled asset file
     * Also saves them to the cache file for future use
     */
    fun loadDefaultServers(): List<MapServer> = try
      {
        synchronized(lock) {
            val servers = readDefaultServers()
            // Overwrites the cache file, discarding any custom servers stored there.
            saveServers(servers)
            servers
        }
      }
    catch (e: Exception)
    {
        logger.error("Failed to load default servers from assets", throwable = e)
        emptyList()
    }
    
    /**
     * Read bundled default servers without modifying runtime configuration.
     */
    private fun readDefaultServers(): List<MapServer> {
        // A missing asset throws; loadDefaultServers turns that into an empty list.
        val assetData = (envData as SecureKeyStore).readAsset("default_map_servers.json")
            ?: throw Exception("Failed to load default map servers from assets")

        val jsonString = assetData.decodeToString()
        return json.decodeFromString<MapServerConfiguration>(jsonString).servers
    }

    /**
     * Load servers from persistent storage.
     * - If no cache file exists, defaults are written to disk (first-run behavior).
     * - If the cache file's version matches [currentVersion], parsed strictly — the leaf
     *   is expected to be in our format and any decode failure surfaces a real error.
     * - If the cache file's version is older (or missing/unparseable), we walk it as raw
     *   JSON, drop any server whose id collides with a known default (so renamed asset
     *   servers are not duplicated), rewrite custom server URLs into client-side token
     *   templates, fill in any newly-required defaults that are missing, and persist.
     *
     * The bundled asset stays the authoritative source of *which servers ship with the app*;
     * anything else on disk is treated as a user/custom addition and preserved.
     */
    /** The callers' other names of [loadServers] (the drawer spinners, the map's tile source). */
    fun getServers(): List<MapServer> = loadServers()
    fun getMapServers(): List<MapServer> = loadServers()
    fun getAll(): List<MapServer> = loadServers()

    fun loadServers(): List<MapServer> = try
      {
        synchronized(lock) {
            if (serverFile.exists())
              {
                val rawJson = serverFile.readText()
                val storedVersion = try {
                    // The version is read leniently; a missing, non-numeric or unparseable value
                    // counts as 1 and sends the file through migration.
                    val element = Json.parseToJsonElement(rawJson) as? JsonObject
                    element?.get("version")?.jsonPrimitive?.content?.toIntOrNull() ?: 1
                } catch (_: Exception) {
                    1
                }
                // Versions equal to or newer than currentVersion are decoded strictly.
                if (storedVersion < currentVersion) {
                    migrateServers(rawJson)
                } else {
                    json.decodeFromString<MapServerConfiguration>(rawJson).servers
                }
              }
           else
              {
                loadDefaultServers()
              }
        }
      }
    catch (e: Exception)
    {
        logger.error("Failed to load map servers, falling back to defaults", throwable = e)
        // This fallback returns the bundled defaults without rewriting the file.
        try { readDefaultServers() } catch (_: Exception) { emptyList() }
    }

    /**
     * Walk an older-version cache file and bring it forward to [currentVersion].
     *
     * Defaults come from the bundled asset. Custom servers are parsed by hand
     * to avoid strict-deserialization choking on the old schema (e.g. missing
     * required fields like `attribution`).
     *
     * Old custom servers store a base URL plus tile scheme / image suffix;
     * migration converts those fields into token templates and persists the
     * result. A file without a servers list yields the defaults unchanged.
     */
    private fun migrateServers(rawJson: String): List<MapServer> {
        logger.debug("Migrating map_servers.json to v$currentVersion (token URL templates)")
        val defaults = readDefaultServers()
        val defaultIds = defaults.map { it.id }.toSet()

        val customFromOldFormat: List<MapServer> = try {
            val root = Json.parseToJsonElement(rawJson).jsonObject
            // This returns from migrateServers without saving, so a file lacking a servers list
            // stays old-version and is migrated again on every load.
            val serversArr = root["servers"]?.jsonArray ?: return defaults
            val out = mutableListOf<MapServer>()
            serversArr.forEach { srvElement ->
                val srvObj = srvElement.jsonObject
                // Entries without an id are skipped.
                val id = srvObj["id"]?.jsonPrimitive?.content ?: return@forEach
                // Defaults always win on id collision — drop whatever was stored.
                if (id in defaultIds) return@forEach

                // A missing scheme means z/x/y tile order.
                val tileScheme = srvObj["tileScheme"]?.jsonPrimitive?.content ?: "zxy"
                val fileEnding = srvObj["imageFileEnding"]?.jsonPrimitive?.content ?: ""
                val baseUrls = srvObj["baseUrls"]?.jsonArray?.map { it.jsonPrimitive.content } ?: emptyList()
                val templateUrls = baseUrls.map { baseUrl ->
                    normalizeTileUrl(baseUrl, tileScheme, fileEnding)
                }
                val migrated = JsonObject(srvObj.toMutableMap().apply {
                    // attribution is filled with an empty string so strict decoding of the old
                    // entry does not fail on it.
                    if (!containsKey("attribution")) put("attribution", JsonPrimitive(""))
                })
                // Force kotlinx defaults to fill the rest, then override baseUrls with migrated values.
                val full = json.decodeFromString<MapServer>(migrated.toString())
                // Only baseUrls is replaced; every other field comes from the decoded entry.
                out.add(full.copy(baseUrls = templateUrls))
            }
            out
        } catch (e: Exception) {
            // One bad entry drops all custom servers, and the defaults-only result is then saved
            // over the file.
            logger.error("Failed to migrate custom map servers, keeping defaults only", throwable = e)
            emptyList()
        }

        // Defaults come first, followed by custom servers in their stored order.
        val merged = defaults + customFromOldFormat
        saveServers(merged)
        return merged
    }
    
    /**
     * Save servers to persistent storage
     */
    fun saveServers(servers: List<MapServer>): Boolean = try
      {
        synchronized(lock) {
            // Always stamped with currentVersion, so later loads take the strict path.
            val config = MapServerConfiguration(servers = servers, version = currentVersion)
            val jsonString = json.encodeToString(MapServerConfiguration.serializer(), config)
            serverFile.writeText(jsonString)
            true
        }
      }
    catch (e: Exception)
    {
        logger.error("Failed to save map servers", throwable = e)
        false
    }
    
    /**
     * Update a custom server in the list
     */
    fun updateServer(server: MapServer): Boolean = try
      {
        // Returns false when no server has this id; this never adds a server.
        synchronized(lock) {
        val servers = loadServers().toMutableList()
        val index = servers.indexOfFirst { it.id == server.id }
        if (index >= 0)
          {
            servers[index] = server
            saveServers(servers)
          }
        else
          {
            false
          }
        }
      }
    catch (e: Exception)
    {
        logger.error("Failed to update server: ${server.name}", throwable = e)
        false
    }

    companion object {
        /**
         * Turns an old base URL into a token URL template. `${style}` becomes
         * `{style}`; URLs that already contain `{z}` are kept, otherwise the tile
         * tokens for the scheme and the image file ending are appended.
         */
        private fun normalizeTileUrl(baseUrl: String, tileScheme: String, imageFileEnding: String): String {
            // Example: base "tiles/${style}/", scheme "zyx", ending ".png" gives
            // "tiles/{style}/{z}/{y}/{x}.png". Any scheme other than zyx, in any case, gives
            // z/x/y.
            val url = baseUrl.replace("\${style}", "{style}")
            // A URL that is already a template is only given the style rewrite.
            if (url.contains("{z}")) return url
            val tokens = if (tileScheme.equals("zyx", ignoreCase = true)) "{z}/{y}/{x}" else "{z}/{x}/{y}"
            return url.trimEnd('/') + "/" + tokens + imageFileEnding
        }
    }
}
