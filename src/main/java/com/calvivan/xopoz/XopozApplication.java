package com.calvivan.xopoz;

import kotlinx.coroutines.Dispatchers;

import app.logging.AppLogger;
import timber.log.Timber;
import kotlinx.coroutines.CoroutineScopeKt;

import app.auth.LicenseInitJob;
import app.auth.PurgeCacheJob;

import kotlinx.coroutines.CoroutineStart;

import kotlinx.coroutines.SupervisorKt;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import androidx.lifecycle.ProcessLifecycleOwner;

import app.log.file.FileLoggingTree;

import app.location.DeviceStore;
import app.location.SecureKeyStore;
import app.location.ServiceLifecycleTracker;

import com.calvivan.xopoz.dto.XopozDatabase;
import com.calvivan.xopoz.model.AuthData;
import com.calvivan.xopoz.model.MainUser;
import com.calvivan.xopoz.util.ForegroundTracker;

import app.storage.StorageHub;
import app.storage.StorageHubProvider;

import kotlin.io.FilesKt;
import kotlin.coroutines.EmptyCoroutineContext;

import java.io.File;
import java.io.InputStream;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.Properties;

import app.core.AppConfig;
import app.core.Environment;
import app.core.MemoryLogger;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.BuildersKt;

/**
 * Application class - First line of defense for memory tracking.
 */
public final class XopozApplication extends Application {

	public DeviceStore _envData;
	private ServiceLifecycleTracker _killDetector;
	private Thread.UncaughtExceptionHandler _previousCrashHandler;
	/**
	 * Scope on which the license job is launched.
	 */
	private final CoroutineScope applicationScope = CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null).plus(Dispatchers.getMain()));

	@Override
	public void onCreate() {
		super.onCreate();

		// Read build-time app_config.properties and activate the compiled-in
		// environment (DEV/PROD/TEST).
		configureExecutionEnvironment();

		// Initialize environment data store
		_envData = new SecureKeyStore(this);

		// The database lives under the key store's directory, so the store must exist first. Here
		// and below, _envData is cast to SecureKeyStore; assigning any other DeviceStore to this
		// public field would throw ClassCastException.
		XopozDatabase db = XopozDatabase.Companion.getDatabase(this, ((SecureKeyStore) _envData).getKeyDirectory());

		// Initialize StorageHub singleton — fail-early, no database fallback
		// A second initialisation fails hard rather than replacing the instance that earlier
		// callers already hold.
		if (StorageHub.instance != null) {
			throw new IllegalStateException("StorageHub already initialized - use getInstance() instead");
		}
		StorageHub.getInstance(_envData, db);

			AppLogger log = AppLogger.INSTANCE;
			log.info("StorageHub singleton initialized");

			// Restore session into MainUser if a valid session exists (survives process death).
			AuthData authCache = StorageHubProvider.getInstance().sessionStore.loadAuthData();
			if (authCache != null) {
				MainUser.INSTANCE.setAuthenticatedUser(authCache.getUser(), authCache.getAccess_token());
				log.debug("[AUTH] MainUser restored from cache on startup: " + authCache.getUser().getDisplayName());
			} else {
				log.debug("[AUTH] No cached session on cold start");
			}

		// Initialize service lifecycle tracker
		_killDetector = new ServiceLifecycleTracker(_envData);

		// Plant logging tree if enabled (checks prefs)
		SharedPreferences prefs = ((SecureKeyStore) _envData).getPrefs();
		// Defaults to true, so file logging stays on unless the preference is explicitly false.
		boolean loggingEnabled = prefs.getBoolean("logging_enabled", true);
		if (loggingEnabled) {
			log.plant(new FileLoggingTree(_envData));
		}

		// Initialize MemoryLogger
		MemoryLogger.context = getApplicationContext();

		// Install crash handler as last line of defense
		installCrashHandler();

		// Start session-long foreground activity tracking
		ProcessLifecycleOwner.get().getLifecycle().addObserver(new ForegroundTracker());

		// First startup event for the session
		log.debug("##################################################");
		log.debug("##           XOPOZ STARTED                      ##");
		log.debug("##                                              ##");

		// Log compiled environment
		log.debug("Environment: " + AppConfig.environment.name());
		log.debug("---- XopozApplication.onCreate()");

		// Log device characteristics for debugging
		log.debug("=== DEVICE CHARACTERISTICS ===");
		log.debug("Manufctr   : " + Build.MANUFACTURER);
		log.debug("Brand      : " + Build.BRAND);
		log.debug("Model      : " + Build.MODEL);
		log.debug("Product    : " + Build.PRODUCT);
		log.debug("Hardware   : " + Build.HARDWARE);
		log.debug("Android V  : " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")");
		log.debug("Build ID   : " + Build.ID);
		log.debug("Build Type : " + Build.TYPE);
		log.debug("Build Tags : " + Build.TAGS);
		log.debug("Build Time : " + Build.TIME);
		log.debug("Fingerprint: " + Build.FINGERPRINT);
		log.debug("Board      : " + Build.BOARD);
		log.debug("Bootloader : " + Build.BOOTLOADER);

		ZoneId zoneId = ZoneId.systemDefault();
		// This is the offset in force at this moment, so the same zone can print different offsets
		// across a daylight-saving change.
		ZoneOffset zoneOffset = ZonedDateTime.now().getOffset();
		log.debug("Timezone   : " + zoneId + " (" + zoneOffset + ")");
		String[] abis = Build.SUPPORTED_ABIS;
		log.debug("Supported ABIs: " + String.join(", ", abis));

		DisplayMetrics dm = getResources().getDisplayMetrics();
		log.debug("Density    : " + dm.density + " (densityDpi=" + dm.densityDpi
				+ ", " + dm.widthPixels + "x" + dm.heightPixels + " px, scaledDensity=" + dm.scaledDensity + ")");
		log.debug("=== END DEVICE CHARACTERISTICS ===");

		String fingerprint = getAppSigningFingerprint(this);
		log.debug("App signing SHA-256 fingerprint = " + fingerprint);
		
		// Log startup timestamp to history file for proof
		try {
			File keyDir = ((SecureKeyStore) _killDetector.env).getKeyDirectory();
			File historyFile = new File(keyDir, "xopoz-start-history.txt");

			// LocalDateTime has no zone, so history entries are in device local time with no
			// offset recorded.
			LocalDateTime now = LocalDateTime.now();
			String formattedTimestamp = now.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME);

			FilesKt.appendText(historyFile, formattedTimestamp + "\n", kotlin.text.Charsets.UTF_8);
			log.debug("Startup logged to history: " + formattedTimestamp);
		} catch (Exception e) {
			// A failed history write is only logged; startup continues.
			log.error("Error logging startup history", new Object[0], e);
		}

		// Provision the license if needed
		initializeLicenseIfNeeded();

		// Ensure default TestUser exists (MVP: auto-login)
		initializeDefaultUser();
	}

	@Override
	public void onTerminate() {
		// Android calls onTerminate only in emulated process environments, never on production
		// devices.
		AppLogger.INSTANCE.debug("---- XopozApplication.onTerminate()---- -");
		super.onTerminate();
	}

	/**
	 * Override Application-level onTrimMemory
	 */
	@Override
	public void onTrimMemory(int level) {
		String levelName = switch (level) {
			case TRIM_MEMORY_RUNNING_MODERATE -> "RUNNING_MODERATE";
			case TRIM_MEMORY_RUNNING_LOW      -> "RUNNING_LOW";
			case TRIM_MEMORY_RUNNING_CRITICAL -> "RUNNING_CRITICAL";
			case TRIM_MEMORY_UI_HIDDEN        -> "UI_HIDDEN";
			case TRIM_MEMORY_BACKGROUND       -> "BACKGROUND";
			case TRIM_MEMORY_MODERATE         -> "MODERATE";
			case TRIM_MEMORY_COMPLETE         -> "COMPLETE";
			// Levels not listed fall through, so an unexpected level of 42 is logged as
			// "UNKNOWN(42)" instead of throwing.
			default                           -> "UNKNOWN(" + level + ")";
		};
		AppLogger.INSTANCE.warn("⚠️ XopozApplication.onTrimMemory(" + levelName + ")");
		MemoryLogger.logMemory("onTrimMemory." + levelName, "");
		super.onTrimMemory(level);
	}


	/**
	 * Override Application-level onLowMemory
	 * This is the most severe memory warning - system is running out of memory
	 */
	@Override
	public void onLowMemory() {
		AppLogger.INSTANCE.warn("⚠️ XopozApplication.onLowMemory() - system-wide memory pressure");
		MemoryLogger.logMemory("onLowMemory", "");
		super.onLowMemory();
	}

	/**
	 * Configure app execution environment based on build-time configuration
	 */
	private void configureExecutionEnvironment() {
		AppLogger log = AppLogger.INSTANCE;

		log.debug("---- configureExecutionEnvironment");

		Properties properties = loadAppConfig();
		String environment = properties.getProperty("execution.environment");
		if (environment == null) {
			throw new IllegalStateException("execution.environment is not defined in app_config.properties");
		}

		// Set execution environment
		Environment env = switch (environment.toUpperCase(Locale.ROOT)) {
			case "DEV"  -> Environment.DEV;
			case "PROD" -> Environment.PROD;
			case "TEST" -> Environment.TEST;
			default -> throw new IllegalStateException("Unknown execution.environment: '" + environment + "'. Must be DEV, PROD, or TEST");
		};
		AppConfig.environment = env;

		log.info("=== EXECUTION ENVIRONMENT ===");
		log.info("Config Source: app_config.properties");
		log.info("Environment: " + env.name());
		// "not-set" only affects this log line; nothing else reads the property here.
		log.info("API Base URL: " + properties.getProperty("api.base.url", "not-set"));
		log.info("=== END ENVIRONMENT CONFIG ===");
	}


	/**
	 * Load configuration from assets/app_config.properties
	 * 
	 * @return Properties object with configuration values
	 * Rethrows the original exception if app_config.properties not found or cannot be read
	 */
	private Properties loadAppConfig() {
		AppLogger log = AppLogger.INSTANCE;

		try {
			Properties props = new Properties();
			// try-with-resources closes the asset stream even when load throws.
			try (InputStream inputStream = getAssets().open("app_config.properties")) {
				props.load(inputStream);
			}
			log.info("Loaded " + props.size() + " configuration properties");
			
			return props;
		} catch (Exception e) {
			log.error("Failed to load app_config.properties", new Object[0], e);
			// The throw keyword only tells the compiler this path never returns; sneakyThrow
			// itself already throws the original exception.
			throw sneakyThrow(e);
		}
	}

	/**
	 * Rethrows the given throwable without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast is unchecked and erased, so a checked exception such as IOException escapes
		// without being declared or wrapped.
		throw (T) thrown;
	}
	
	/**
	 * Get SHA-256 fingerprint of app signing certificate
	 * 
	 * @param context Application context
	 * @return Hex string of SHA-256 fingerprint (colon-separated), "unavailable" when no
	 *         signer is found, or "error: " plus the exception name on error
	 */
	private String getAppSigningFingerprint(Context context) {
		try {
			android.content.pm.Signature[] signatures;

			// Handle API level differences
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				// Use new API (API 28+)
				PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                                                PackageManager.GET_SIGNING_CERTIFICATES);
				if (packageInfo.signingInfo != null) {
					android.content.pm.Signature[] signers = packageInfo.signingInfo.getApkContentsSigners();
					// A null signingInfo or signer list becomes an empty array, so the method
					// returns "unavailable" rather than failing.
					signatures = signers != null ? signers : new android.content.pm.Signature[0];
				} else {
					signatures = new android.content.pm.Signature[0];
				}
			} else {
				// Use deprecated API (API < 28)
				@SuppressWarnings("deprecation")
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
						context.getPackageName(), 
						PackageManager.GET_SIGNATURES);
				android.content.pm.Signature[] sigArray = packageInfo.signatures;
				signatures = sigArray != null ? sigArray : new android.content.pm.Signature[0];
			}

			if (signatures.length == 0) return "unavailable";

			// Only the first signer is hashed; any further signers do not change the fingerprint.
			byte[] certHash = MessageDigest.getInstance("SHA-256").digest(signatures[0].toByteArray());

			// Format as colon-separated hex (AA:BB:CC:DD:EE:FF)
			StringBuilder sb = new StringBuilder();
			// A SHA-256 digest is 32 bytes, giving 32 hex pairs joined by 31 colons, 95 characters
			// in all.
			for (byte b : certHash) {
				if (sb.length() > 0) sb.append(":");
				// A negative byte still prints as two digits because %X formats a Byte by its
				// unsigned value, so -1 gives "FF" and 0x0A gives "0A".
				sb.append(String.format("%02X", b));
			}
			return sb.toString();

		} catch (Exception e) {
			AppLogger.INSTANCE.error("Failed to compute app signing fingerprint", new Object[0], e);
			// The result looks like "error: NameNotFoundException", so the caller always gets a
			// string to log.
			return "error: " + e.getClass().getSimpleName();
		}
	}

	/**
	 * Installs a last-resort uncaught-exception handler. Wraps any existing default
	 * handler so downstream behaviour is preserved.
	 */
	private void installCrashHandler() {
		// Captured before replacing so the new handler can pass the crash on to it afterwards.
		_previousCrashHandler = Thread.getDefaultUncaughtExceptionHandler();
		final XopozApplication app = this;
		Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
			// 1. Log first — best-effort
			try {
				AppLogger log = AppLogger.INSTANCE;
				// Tag the next log line on every planted tree
				Timber.tag("CRASH");
				log.error("FATAL uncaught on thread=" + thread.getName(), new Object[0], throwable);
			} catch (Throwable ignored) {}
			// 2. Write crash evidence
			try {
				app._killDetector.writeCrashMarker(thread.getName(), throwable.getClass().getSimpleName());
			} catch (Throwable ignored) {}
			// 3. Phase-1 purge, run blocking
			try {
				BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, new PurgeCacheJob());
			} catch (Throwable ignored) {}
			Thread.UncaughtExceptionHandler prev = app._previousCrashHandler;
			// With no previous handler the lambda simply returns after the purge.
			if (prev != null) {
				prev.uncaughtException(thread, throwable);
			}
		});
	}

	/**
	 * Launches the license initialization job on the application scope.
	 */
	private void initializeLicenseIfNeeded() {
		AppLogger log = AppLogger.INSTANCE;
		log.debug("---- initializeLicenseIfNeeded");
		BuildersKt.launch(applicationScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new LicenseInitJob(this));
	}

	/**
	 * Initialize default TestUser for MVP (auto-login when SharedPreferences not set)
	 */
	private void initializeDefaultUser() {
		SharedPreferences prefs = getSharedPreferences("xopoz_prefs", Context.MODE_PRIVATE);

		// A missing key counts as first run. The flag is cleared in the same apply as the
		// defaults, so the defaults are written only once.
		if (prefs.getBoolean("is_first_run", true)) {
			// First launch — initialize default TestUser
			prefs.edit()
				.putString("user_id", "TestUser")
				.putString("device_id", "device_001")
				.putString("user_display_name", "TestUser")
				.putString("device_display_name", "Phone1")
				.putString("device_icon", "📱")
				.putBoolean("gps_enabled", true)
				.putBoolean("allow_push_my_position", true)
				.putBoolean("consent_location_sharing", true)
				.putBoolean("save_location_history", true)
				.putInt("data_retention_days", 30)
				.putBoolean("is_first_run", false)
				.apply();

			AppLogger.INSTANCE.debug("Default TestUser initialized for MVP");
		}
	}
}
