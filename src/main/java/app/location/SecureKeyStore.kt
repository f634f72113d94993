package app.location

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.hardware.Sensor
import android.location.LocationManager
import android.net.NetworkCapabilities
import android.os.BatteryManager
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import app.errors.KeyNotFoundException
import app.logging.AppLogger
import com.calvivan.xopoz.dto.LocalDeviceDto
import com.calvivan.xopoz.dto.XopozDatabase
import com.calvivan.xopoz.model.Krypto
import java.io.File
import java.security.KeyStore
import java.security.SecureRandom
import java.util.Base64
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

class SecureKeyStore(
    override val context: Context
) : DeviceStore {

    // ========================================================================
    // APPLICATION CONTEXT - Lightweight helper methods
    // ========================================================================

    /**
     * Get the current Android ID of this device
     */
    override fun getAndroidId(): String {
        return try {
            // A null ID and any failure both give "unknown", so callers can get the same value
            // from different devices.
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
                ?: "unknown"
        } catch (e: Exception) {
            AppLogger.logger.logError("Error getting Android ID", e)
            "unknown"
        }
    }

    /**
     * Get the battery level of this device
     */
    override fun getBatteryLevel(): Byte {
        return try {
            val bm = systemServices.batteryManager
            bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY).toByte()
        } catch (e: Exception) {
            AppLogger.logger.logError("Error getting battery level", e)
            // A battery read that throws is reported as full (100).
            100.toByte() // Default to 100% on error
        }
    }

    /**
     * Check if network (internet) is available (READ ONLY!!)
     * This checks for internet connectivity, not just GPS
     */
    override fun isNetworkAvailable(): Boolean {
        return try {
            val cm = systemServices.connectivityManager
            val network = cm.activeNetwork
            // With no active network, activeNetwork is null, capabilities come back null, and the
            // result is false.
            val capabilities = cm.getNetworkCapabilities(network) ?: return false

            // Check if network has internet capability and is validated
            capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
            capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) &&
            (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
             capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
             capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
        } catch (e: Exception) {
            AppLogger.logger.error("Error checking network availability: ${e.message}")
            false
        }
    }

    /**
     * Check if network location provider is available (READ ONLY)
     * This checks if the system's network location provider is enabled
     */
    override fun isNetworkProviderEnabled(): Boolean {
        return try {
            val lm = systemServices.locationManager
            lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        } catch (e: Exception) {
            AppLogger.logger.logError("Error checking network provider", e)
            false
        }
    }

    /**
     * Check if GPS provider is enabled on this device (READ ONLY)
     */
    override fun isGpsProviderEnabled(): Boolean {
        return try {
            val lm = systemServices.locationManager
            lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
        } catch (e: Exception) {
            AppLogger.logger.logError("Error checking GPS provider", e)
            false
        }
    }

    /**
     * Check if Significant Motion Detector is available on this device (READ ONLY)
     * Without it, the device may have doze mode issues during travel
     */
    override fun isSignificantMotionAvailable(): Boolean {
        return try {
            val sm = systemServices.sensorManager
            val sensor = sm.getDefaultSensor(Sensor.TYPE_SIGNIFICANT_MOTION)
            val available = sensor != null
            if (available) {
                // Logs on every call, not just the first.
                AppLogger.logger.info("Significant Motion Detector available - sensor: ${sensor?.name}")
            } else {
                AppLogger.logger.warn("Significant Motion Detector NOT available - device may have doze mode issues during travel")
            }
            available
        } catch (e: Exception) {
            AppLogger.logger.logError("Error checking Significant Motion Detector availability", e)
            false
        }
    }

    /**
     * Check if notification permission is granted on this device (READ ONLY)
     * Required on Android 13+ (API 33) for posting notifications
     */
    override fun hasNotificationPermission(): Boolean {
        return try {
            // Below API 33, posting notifications needs no runtime permission, so true is
            // returned.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.POST_NOTIFICATIONS
                ) == PackageManager.PERMISSION_GRANTED
            } else {
                true
            }
        } catch (ex: Exception) {
            false
        }
    }

    /**
     * Check if app can draw overlays over other apps (READ ONLY)
     */
    /** The name the support screen uses for [canDrawOverlays]. */
    fun hasOverlayPermission(): Boolean = canDrawOverlays()

    override fun canDrawOverlays(): Boolean {
        return try {
            Settings.canDrawOverlays(context)
        } catch (e: Exception) {
            AppLogger.logger.logError("Error checking overlay permission", e)
            false
        }
    }

    /**
     * Check if app is whitelisted from battery optimizations (READ ONLY)
     */
    override fun isIgnoringBatteryOptimizations(): Boolean {
        return try {
            // If the service cannot be obtained or cast, the catch returns false.
            val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
            powerManager.isIgnoringBatteryOptimizations(context.packageName)
        } catch (e: Exception) {
            AppLogger.logger.logError("Error checking battery optimization state", e)
            false
        }
    }

    /**
     * Check if app has fine or coarse location permission (at least one required)
     */
    override fun hasLocationPermission(): Boolean {
        val fineLocation = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
        
        val coarseLocation = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
        
        // Coarse permission alone is enough for true.
        return fineLocation || coarseLocation
    }

    // ========================================================================
    // LOCAL DEVICE KEY - Device-specific encryption key
    // ========================================================================

    // Cache for the device key to avoid repeated Android KeyStore access
    private var localDeviceKeyCache: ByteArray? = null
    private var localDeviceKeyCacheId: String? = null

    /**
     * Get the device-specific encryption key for this device.
     * 
     * - If key doesn't exist: generates new random 16-byte key and stores it encrypted with master key
     * - If key exists: retrieves encrypted key and decrypts with master key
     * 
     * The device-specific key storage:
     * - SharedPreferences ("xopoz_crypto_keys" file)
     * - Key name: "key_local_device_{DevSecId}"
     * - Encrypted with Android KeyStore master key
     * 
     * REQUIRES: activeDevSecId must be set before calling this method
     * 
     * @return The 16-byte device encryption key (decrypted)
     * @throws IllegalStateException If activeDevSecId is not available
     * @throws Exception If key cannot be generated, encrypted, or retrieved
     */
    override fun getLocalDeviceKey(): ByteArray {
        // Check cache first
        localDeviceKeyCache?.takeIf { localDeviceKeyCacheId == getActiveDevSecId() }?.let {
            AppLogger.logger.info("Retrieved local device crypto key from cache")
            return it
        }
        
        // Get the activeDevSecId from database
        val devSecId = getActiveDevSecId() ?: throw IllegalStateException(
            "devSecId not available - cannot access device crypto key"
        )
        
        // Build the device key identifier
        val deviceKeyName = "key_local_device_${devSecId}"
        
        // The same preference file holds both team keys ("key_team_<id>") and device keys
        // ("key_local_device_<id>").
        val prefs = context.getSharedPreferences("xopoz_crypto_keys", Context.MODE_PRIVATE)
        var encryptedKeyData: ByteArray
        val storedData = prefs.getString(deviceKeyName, null)
        
        // The cache remembers which devSecId its key came from, so activating another device
        // loads that device's key instead of returning the previous one.
        if (storedData != null) {
            // Key exists - decrypt it
            encryptedKeyData = Base64.getDecoder().decode(storedData)
            val decryptedKey = decryptWithMasterKey(encryptedKeyData)
            
            // Cache the decrypted key for future calls
            localDeviceKeyCache = decryptedKey
            localDeviceKeyCacheId = devSecId
            
            AppLogger.logger.info("Decrypted and cached local device crypto key for '$deviceKeyName'")
            return decryptedKey
        } else {
            // Key doesn't exist - generate new one
            val newKey = ByteArray(16) // 16-byte key for 128-bit encryption
            // 16 random bytes give a 128-bit key for this device id.
            SecureRandom().nextBytes(newKey)
            
            // Encrypt with master key
            val encryptedData = encryptWithMasterKey(newKey)
            
            // Store encrypted data
            val encodedKey = Base64.getEncoder().encodeToString(encryptedData)
            // Only the master-key-encrypted form is persisted. The plaintext key lives only in
            // localDeviceKeyCache.
            prefs.edit { putString(deviceKeyName, encodedKey) }
            
            // Cache the new key for future calls
            localDeviceKeyCache = newKey
            localDeviceKeyCacheId = devSecId
            
            AppLogger.logger.info("Generated and stored new encrypted device key for '$deviceKeyName'")
            AppLogger.logger.info("Decrypted and cached local device crypto key for '$deviceKeyName'")
            return newKey
        }
    }

    /**
     * Create a team challenge for TEAM_CHALLENGE packet
     * 
     * Convenience method that handles getting the team key and creating the challenge.
     * 
     * @return The team challenge created from the team key
     * @throws Exception If team challenge creation fails
     */
    override fun createTeamChallenge(teamId: String): String {
        try {
            // Get team key
            val teamKey = getTeamKey(teamId)
            
            // Use Krypto's public createTeamChallenge method
            return Krypto.createTeamChallenge(teamKey)
        } catch (e: Exception) {
            AppLogger.logger.logError("Failed to create team challenge for team: $teamId", e)
            // Callers always get a plain Exception. The original, such as KeyNotFoundException
            // from getTeamKey, is kept as the cause.
            throw Exception("Failed to create team challenge for team: $teamId", e)
        }
    }

    // ========================================================================
    // ACTIVE DEV SEC ID - Current active device identifier
    // ========================================================================
    
    /**
     * Get the deviceSecId of the active local device, loading it from the database on first use
     */
    /** The map's name for [getActiveDevSecId]: this device, the user's main device. */
    fun mainDeviceSecId(): String? = getActiveDevSecId()

    override fun getActiveDevSecId(): String? {
        // Check cached value first (set by activateDevice/deleteDevice)
        if (hasActiveDevice) {
            // activeDevSecId and hasActiveDevice live in the companion object, so every instance
            // sees what activateDevice or deleteDevice last set.
            return activeDevSecId
        }
        
        // Load from database on first call (before any activateDevice call)
        var loadedDeviceSecId: String? = null
        try {
            // Blocks the calling thread until the database query on Dispatchers.IO finishes. A
            // failure is only logged and returns null.
            loadedDeviceSecId = runBlocking(Dispatchers.IO) {
                val localDeviceDao = database.value.localDeviceDao()
                localDeviceDao.getActiveDeviceSecId()
            }
        } catch (e: Exception) {
            AppLogger.logger.logError("[AUTH] Error loading active deviceSecId from local_devices", e)
        }
        
        // Cache the loaded value (only when non-null)
        if (loadedDeviceSecId != null) {
            activeDevSecId = loadedDeviceSecId
            hasActiveDevice = true
        }

        return loadedDeviceSecId
    }

    companion object {

        /**
         * Decrypt data using the Android Keystore master key
         * @param encryptedData The data to decrypt (IV + ciphertext)
         * @return The decrypted data
         */
        fun decryptWithMasterKey(encryptedData: ByteArray): ByteArray {
            try {
                // Get the master key
                val keyStore = KeyStore.getInstance("AndroidKeyStore")
                keyStore.load(null)
                // This path never calls createMasterKey. If the alias is absent, getKey returns
                // null and the cast throws, so decryption only works after something has been
                // encrypted.
                val masterKey = keyStore.getKey("xopoz_master_key", null) as SecretKey
                
                val cipher = javax.crypto.Cipher.getInstance("AES/GCM/NoPadding")
                // Extract IV (first 12 bytes for GCM)
                val iv = encryptedData.sliceArray(0 until 12)
                val ciphertext = encryptedData.sliceArray(12 until encryptedData.size)
                // The 128-bit tag length must match the encrypt side. Altered data or a different
                // master key makes doFinal throw instead of returning wrong bytes.
                cipher.init(javax.crypto.Cipher.DECRYPT_MODE, masterKey, javax.crypto.spec.GCMParameterSpec(128, iv))
                return cipher.doFinal(ciphertext)
            } catch (e: Exception) {
                AppLogger.logger.logError("Failed to decrypt with master key", e)
                throw e
            }
        }

        fun getModel(): String {
            return try {
                Build.MODEL ?: "Unknown"
            } catch (e: Exception) {
                AppLogger.logger.logError("Error getting device model", e)
                "Unknown"
            }
        }

        /**
         * Get the manufacturer of this device
         */
        fun getManufacturer(): String {
            return try {
                Build.MANUFACTURER ?: "Unknown"
            } catch (e: Exception) {
                AppLogger.logger.logError("Error getting device manufacturer", e)
                "Unknown"
            }
        }

        // Cached active deviceSecId for synchronous reads, shared by all instances
        @Volatile var activeDevSecId: String? = null
        /**
         * Marks whether activeDevSecId holds a loaded value. It is false while nothing has been
         * loaded yet.
         */
        @Volatile var hasActiveDevice: Boolean = false

        fun statusColor(status: ColorRole): Int {
            return try {
                when (status) {
                    // If parseColor throws, the catch falls back to Color.GRAY.
                    ColorRole.GREEN -> Color.parseColor("#28a745")
                    ColorRole.RED -> Color.parseColor("#dc3545")
                    ColorRole.BLUE -> Color.parseColor("#ff8c00")
                }
            } catch (e: Exception) {
                AppLogger.logger.logError("Error getting status color", e)
                Color.GRAY
            }
        }

        // SharedPreferences entry name under which a team's encrypted key is stored
        private fun getTeamKeyIdentifier(teamId: String): String
                = "key_team_$teamId"
    }


    /** The other names the team screens use: a device holding a team's key is the team's owner here. */
    fun isTeamOwner(teamSecId: String): Boolean = hasTeamKey(teamSecId)
    fun getDeviceSecId(): String? = getActiveDevSecId()
    fun generateChallenge(teamId: String): String = createTeamChallenge(teamId)
    fun saveTeamKey(teamId: String, key: ByteArray) = storeTeamKey(teamId, key)
    fun deleteTeamKey(teamId: String): Boolean = removeTeamKey(teamId)

    /** The main screen's names: preference reads and writes, the device's secId, its data directory. */
    fun getString(key: String, defaultValue: String): String = getString2(key, defaultValue)
    fun readString(key: String, defaultValue: String): String = getString2(key, defaultValue)
    fun putString(key: String, value: String) = saveString(key, value)
    fun getBoolean(key: String, defaultValue: Boolean): Boolean = getBoolean2(key, defaultValue)
    fun getSecId(): String? = getActiveDevSecId()
    fun getDataDir(): File = getKeyDirectory()

    /** The settings screen's names: the hardware id, the maker, the battery exemption, the status colours. */
    fun getDeviceId(): String = getAndroidId()
    fun getManufacturer(): String = Companion.getManufacturer()
    fun getModel(): String = Companion.getModel()
    fun isIgnoringBatteryOptimizations2(): Boolean = isIgnoringBatteryOptimizations()
    fun statusColor(status: ColorRole): Int = Companion.statusColor(status)

    /** The event viewer's name of [getTeamKey]. */
    fun teamKey(teamId: String): ByteArray = getTeamKey(teamId)

    /**
     * Check if a team key exists for the given team
     * @param teamSecId The team identifier
     * @return true if team key exists, false otherwise
     */
    fun hasTeamKey(teamSecId: String): Boolean {
        // A key still in the per-instance cache counts as present even without a stored entry.
        if (teamKeyCache.containsKey(teamSecId)) {
            return true
        }
        val prefs = context.getSharedPreferences("xopoz_crypto_keys", Context.MODE_PRIVATE)
        return prefs.contains(getTeamKeyIdentifier(teamSecId))
    }

    /**
     * Save a String value to SharedPreferences (synchronous)
     * @param key The preference key
     * @param value The string value to save
     */
    override fun saveString(key: String, value: String) {
        getPrefs().edit { putString(key, value) }
    }

    /**
     * Save an Integer value to SharedPreferences (synchronous)
     * @param key The preference key
     * @param value The integer value to save
     */
    fun saveInt(value: Int, key: String) {
        // The value comes before the key here and in getInt2, unlike the String and Boolean
        // helpers.
        getPrefs().edit { putInt(key, value) }
    }

    /**
     * Save a Boolean value to SharedPreferences (synchronous)
     * @param key The preference key
     * @param value The boolean value to save
     */
    fun saveBoolean(key: String, value: Boolean) {
        getPrefs().edit { putBoolean(key, value) }
    }

    /**
     * Save a Float value to SharedPreferences (synchronous)
     * @param key The preference key
     * @param value The float value to save
     */
    fun saveFloat(key: String, value: Float) {
        getPrefs().edit { putFloat(key, value) }
    }

    /**
     * Read an asset file from the assets folder
     * @param assetPath The path of the asset
     * @return The file contents as a byte array, or null if the file cannot be read
     */
    override fun readAsset(assetPath: String): ByteArray? {
        return try {
            context.assets.open(assetPath).use { inputStream ->
                inputStream.readBytes()
            }
        } catch (e: Exception) {
            // Any open or read error, including a missing asset, returns null instead of throwing.
            AppLogger.logger.errorWith(e, "Failed to read asset file: $assetPath")
            null
        }
    }

    /**
     * Remove a team key from SharedPreferences and cache
     * @param teamId The team identifier
     * @return true if key was removed, false if it didn't exist
     */
    fun removeTeamKey(teamId: String): Boolean {
        return try {
            val prefs = context.getSharedPreferences("xopoz_crypto_keys", Context.MODE_PRIVATE)
            val keyIdentifier = getTeamKeyIdentifier(teamId)

            // The cache entry is removed in both branches, so a key cached without a stored entry
            // is dropped too.
            if (prefs.contains(keyIdentifier)) {
                prefs.edit().remove(keyIdentifier).apply()

                teamKeyCache.remove(teamId)

                AppLogger.logger.info("Successfully removed team key from storage and cache for team: $teamId")
                true
            } else {
                teamKeyCache.remove(teamId)
                AppLogger.logger.warn("Team key not found for removal: $teamId")
                false
            }
        } catch (e: Exception) {
            AppLogger.logger.logError("Failed to remove team key for team: $teamId", e)
            false
        }
    }

    /**
     * Store a team key in SharedPreferences, encrypted with the Android Keystore master key
     * @param teamId The team ID to associate with this key
     * @param key The encryption key to store
     */
    fun storeTeamKey(teamId: String, key: ByteArray) {
        try {
            // Keys of any other length are only logged and dropped without an exception.
            // generateTeamKey always passes exactly 16 bytes.
            if (key.size != 16) {
                AppLogger.logger.error("Invalid team key size: ${key.size} bytes, expected 16 bytes")
                return
            }

            val prefs = context.getSharedPreferences("xopoz_crypto_keys", Context.MODE_PRIVATE)

            // Encrypt the key with master key
            val encryptedData = encryptWithMasterKey(key)
            val encrypted = Base64.getEncoder().encodeToString(encryptedData)

            // Overwrites any earlier key stored for this teamId.
            prefs.edit().putString(getTeamKeyIdentifier(teamId), encrypted).apply()

            // The cache is filled after the preference write is queued, so getTeamKey returns this
            // key at once.
            teamKeyCache[teamId] = key

            AppLogger.logger.info("Successfully stored and cached encrypted team key for team: $teamId")
        } catch (e: Exception) {
            AppLogger.logger.logError("Failed to store team key for team: $teamId", e)
            throw e
        }
    }

    /**
     * Get a String from SharedPreferences (synchronous)
     * @param key The preference key
     * @param defaultValue The default value if key doesn't exist
     * @return The stored string value or defaultValue
     */
    override fun getString2(key: String, defaultValue: String): String {
        return getPrefs().getString(key, defaultValue) ?: defaultValue
    }

    /**
     * Get an Integer from SharedPreferences (synchronous)
     * @param key The preference key
     * @param defaultValue The default value if key doesn't exist
     * @return The stored integer value or defaultValue
     */
    fun getInt2(defaultValue: Int, key: String): Int {
        return getPrefs().getInt(key, defaultValue)
    }

    /**
     * Get a Boolean from SharedPreferences (synchronous)
     * @param key The preference key
     * @param defaultValue The default value if key doesn't exist
     * @return The stored boolean value or defaultValue
     */
    fun getBoolean2(key: String, defaultValue: Boolean): Boolean {
        return getPrefs().getBoolean(key, defaultValue)
    }

    // Directory for key files, created on first access
    override fun getKeyDirectory(): File {
        // Created under the app's private files directory the first time this is called.
        val keyDir = File(context.filesDir, "_K-a-s-h_")
        if (!keyDir.exists()) {
            keyDir.mkdirs()
        }
        return keyDir
    }

    /**
     * Create a new master key in Android Keystore for data encryption, if it doesn't exist yet
     */
    fun createMasterKey() {
        try {
            val keyStore = KeyStore.getInstance("AndroidKeyStore")
            keyStore.load(null)
            
            // Check if master key already exists
            if (!keyStore.containsAlias("xopoz_master_key")) {
                val keyGenerator = KeyGenerator.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES,
                    "AndroidKeyStore"
                )
                
                // Modern security settings
                val keySpec = KeyGenParameterSpec.Builder(
                    "xopoz_master_key",
                    KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
                )
                    .setKeySize(256) // 256-bit AES
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .setRandomizedEncryptionRequired(true) // Forces IV usage
                
                // Use StrongBox (hardware security module) if available on API 28+
                var strongBoxInfo = "no strong box used"
                // setIsStrongBoxBacked exists only from API 28 (P), and it is set only when the
                // device reports the StrongBox feature.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                    // Check if device supports StrongBox
                    val packageManager = context.packageManager
                    if (packageManager.hasSystemFeature(android.content.pm.PackageManager.FEATURE_STRONGBOX_KEYSTORE)) {
                        keySpec.setIsStrongBoxBacked(true)
                        strongBoxInfo = "strong box used"
                    }
                }
                
                // A 256-bit AES/GCM key is created under "xopoz_master_key" with PURPOSE_ENCRYPT
                // and PURPOSE_DECRYPT. It is made only once and reused after that.
                keyGenerator.init(keySpec.build())
                keyGenerator.generateKey()
                AppLogger.logger.info("Created new master key in Android Keystore ($strongBoxInfo)")
            }
        } catch (e: Exception) {
            AppLogger.logger.logError("Failed to create master key", e)
            throw e
        }
    }

    // Cache for team keys to avoid repeated Android KeyStore access
    private val teamKeyCache = mutableMapOf<String, ByteArray>()

    /**
     * Retrieve the team key from the keystore, checking cache first
     * @param teamId The team identifier
     * @return The team key as a ByteArray
     * @throws Exception If the team key cannot be retrieved or doesn't exist
     */
    override fun getTeamKey(teamId: String): ByteArray {
        try {
            // Check cache first to avoid repeated Android KeyStore access
            val cachedKey = teamKeyCache[teamId]
            if (cachedKey != null) {
                return cachedKey
            }

            // Not in cache, retrieve from secure storage
            // Team key is stored encrypted in SharedPreferences
            val prefs = context.getSharedPreferences("xopoz_crypto_keys", Context.MODE_PRIVATE)
            // A missing entry raises KeyNotFoundException, which is logged and rethrown by the
            // catch below.
            val encryptedKeyData = prefs.getString(getTeamKeyIdentifier(teamId), null)
                ?: throw KeyNotFoundException("Team encryption key not found for team: $teamId")
            
            // Decode base64 and decrypt the team key
            val encryptedData = Base64.getDecoder().decode(encryptedKeyData)
            val teamKey = decryptWithMasterKey(encryptedData)

            if (teamKey == null) {
                throw Exception("Failed to decrypt team key for team: $teamId")
            }

            // Cache the decrypted key for future calls
            teamKeyCache[teamId] = teamKey
            AppLogger.logger.info("Decrypted and cached team crypto key for team: $teamId")
            return teamKey
        } catch (e: Exception) {
            AppLogger.logger.logError("Failed to retrieve team key for team: $teamId", e)
            throw e
        }
    }

    fun getPrefs(): SharedPreferences
            = prefsLazy.value


    /**
     * Generate a new 16-byte team key and store it securely
     * @param teamId The team ID to associate with this key
     * @throws Exception If key generation or storage fails
     */
    override fun generateTeamKey(teamId: String) {
        try {
            // 16 random bytes give a 128-bit key. Calling this again for the same team replaces
            // the stored key.
            val random = SecureRandom()
            val teamKey = ByteArray(16) // 16-byte key for 128-bit encryption
            random.nextBytes(teamKey)

            // Store the key encrypted in SharedPreferences
            storeTeamKey(teamId, teamKey)

            AppLogger.logger.info("Generated and stored new team key for team: $teamId")

        } catch (e: Exception) {
            AppLogger.logger.logError("Failed to generate team key for team: $teamId", e)
            throw Exception("Failed to generate team key for team: $teamId", e)
        }
    }

    /**
     * Activate the device with the given deviceSecId as the active local device.
     *
     * On login:
     * - If no row with deviceSecId exists in `local_devices`: deactivates all rows,
     *   inserts a new row with active=1.
     * - If row exists: sets its active flag to 1.
     *
     * Caches the activated deviceSecId for synchronous `getActiveDevSecId()` reads.
     *
     * @param deviceSecId The SecId of the device to activate
     */
    suspend fun activateDevice(deviceSecId: String) {
        try {
            val localDeviceDao = database.value.localDeviceDao()

            val existing = localDeviceDao.findByDeviceSecId(deviceSecId)
            // With no row for this id, all rows are deactivated before the insert. The new row is
            // then the only active one.
            if (existing == null) {
                // First login: deactivate all rows, then register the
                // newly-logged-in user as the local active device.
                localDeviceDao.deactivateAll()
                localDeviceDao.insert(
                    LocalDeviceDto(
                        deviceSecId = deviceSecId,
                        isActive = true,
                    )
                )
                AppLogger.logger.debug("[AUTH] Registered new local device row (deviceSecId=$deviceSecId, isActive=true)")
            } else {
                // Re-activation path — only flips the active flag
                localDeviceDao.setActive(deviceSecId)
                AppLogger.logger.debug("[AUTH] Re-activated existing local device row (deviceSecId=$deviceSecId)")
            }

            // The cache is updated only after the database calls succeed. On failure the exception
            // is logged, not rethrown, and the old cached id stays.
            activeDevSecId = deviceSecId
            hasActiveDevice = true
        } catch (e: Exception) {
            AppLogger.logger.logError("[AUTH] Error activating deviceSecId on login", e)
        }
    }

    /**
     * Delete the `local_devices` row (and the cascading `main_user_pozsec` via FK)
     * for the given deviceSecId, and reset the synchronous activeDevSecId cache.
     *
     * @param deviceSecId The SecId of the device whose row should be removed
     */
    suspend fun deleteDevice(deviceSecId: String) {
        try {
            val localDeviceDao = database.value.localDeviceDao()

            localDeviceDao.deleteByDeviceSecId(deviceSecId)

            // Only reset the cache if the deleted row is the currently active device
            if (deviceSecId == activeDevSecId) {
                activeDevSecId = null
                hasActiveDevice = false
            }

            AppLogger.logger.debug("[AUTH] Deleted local_devices row for deviceSecId=$deviceSecId (cascades to main_user_pozsec)")
        } catch (e: Exception) {
            AppLogger.logger.logError("[AUTH] Error deleting local device row", e)
        }
    }

    /**
     * Clear the device-specific encryption key from SharedPreferences and the cache
     */
    override fun clearLocalDeviceKey() {
        try {
            // Clear cache
            localDeviceKeyCache = null

            // Get the deviceSecId from the local_devices table (may be null for guest/no login)
            val devSecId = getActiveDevSecId() ?: throw IllegalStateException(
                "devSecId not available - cannot access device crypto key"
            )

            val deviceKeyName = "key_local_device_${devSecId}"

            // stored in SharedPreferences, not Android Keystore
            val prefs = context.getSharedPreferences("xopoz_crypto_keys", Context.MODE_PRIVATE)

            if (prefs.contains(deviceKeyName)) {
                prefs.edit().remove(deviceKeyName).apply()
                AppLogger.logger.debug("Cleared local device crypto key '$deviceKeyName' from SharedPreferences and cache")
            } else {
                AppLogger.logger.info("Local device crypto key '$deviceKeyName' already absent")
            }
        } catch (e: Exception) {
            AppLogger.logger.logError("Error clearing local device crypto key", e)
        }
    }


    @SuppressLint("InlinedApi")
    private fun encryptWithMasterKey(plaintext: ByteArray): ByteArray {
        try {
            // Makes sure the alias exists before the first encryption. Once the key exists, the
            // call only checks containsAlias.
            createMasterKey()
            
            // Get the key from keystore directly
            val keyStore = KeyStore.getInstance("AndroidKeyStore")
            keyStore.load(null)
            val masterKey = keyStore.getKey("xopoz_master_key", null) as SecretKey
            
            // Create cipher and encrypt
            val cipher = javax.crypto.Cipher.getInstance("AES/GCM/NoPadding")
            // No IV is passed. Because the key requires randomized encryption, the keystore picks
            // a fresh IV on every call, and it is read back from cipher.iv below.
            cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, masterKey)
            val ciphertext = cipher.doFinal(plaintext)
            
            // Prepend IV to ciphertext (GCM IV is 12 bytes)
            val iv = cipher.iv
            // The IV is prepended so decryptWithMasterKey can split it off again. Changing this
            // order or size breaks every stored key.
            val result = ByteArray(iv.size + ciphertext.size)
            System.arraycopy(iv, 0, result, 0, iv.size)
            System.arraycopy(ciphertext, 0, result, iv.size, ciphertext.size)
            
            return result
        } catch (e: Exception) {
                AppLogger.logger.logError("Failed to encrypt with master key", e)
                throw e
        }
    }

    private val systemServices = SystemServiceProvider(context)
    private val database: Lazy<XopozDatabase> = lazy { XopozDatabase.getDatabase(context, getKeyDirectory()) }
    private val prefsLazy: Lazy<SharedPreferences> = lazy {
        // General settings use their own file, separate from "xopoz_crypto_keys". The saveX and
        // getX2 helpers read and write only this file.
        context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
    }


}
