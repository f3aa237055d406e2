// A stand-in for the native core's process state: configuration, settings, user session, documents
// and the handle table, shared by all shadows of this package.
package nativecore;

import android.graphics.Color;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The one place the core keeps its state. The provider drops it after each test; within a run it
 * lives as long as the process, across activity restarts.
 */
public final class CoreState {

    static final String CONFIG_FILE = "app-config.json";

    /**
     * Configuration values a test puts in place of app-config.json's (e.g. a variant switch), by
     * key; applied on every read of the configuration, cleared on reset.
     */
    public static final Map<String, Object> CONFIG_OVERRIDES = new ConcurrentHashMap<>();

    private static CoreState sInstance;

    static synchronized CoreState get() {
        if (sInstance == null) {
            sInstance = new CoreState();
        }
        return sInstance;
    }

    /**
     * The state if one exists, without making one (finalizers run between tests too).
     */
    static synchronized CoreState current() {
        return sInstance;
    }

    static synchronized void reset() {
        sInstance = null;
        CONFIG_OVERRIDES.clear();
    }

    final HandleTable handles = new HandleTable();

    // Set up by the manager
    String basePath = "";
    String language = "";
    boolean initialized;
    boolean migrationRunning;
    String applicationId = "";
    String appVersion = "";
    String caFilePath;
    String statusTextFilePath;
    String fieldsConfigFilePath;
    String fieldsLanguageTextFilePath;
    String temporaryDirectoryPath;
    JSONObject statusTexts;
    JSONObject fieldsConfig;
    JSONObject fieldsTexts;
    boolean encryptionEnabled;
    Object colorProvider;
    String pushToken;

    // Server endpoint
    String protocol;
    String host;
    int port;
    String contextPath;
    String client;
    String sharedSecret;
    boolean serverConfigured;
    boolean serverCommunicationEnabled;

    // Settings
    boolean cellularDataUsageEnabled;
    boolean automaticCaptureEnabled;
    boolean lockScreenActivationByUserEnabled;
    boolean inBackground;
    /** SystemClock.elapsedRealtime() when the app last went to the background. */
    long backgroundSince;

    // Uploads and the file import cache
    final Set<Integer> uploadQueue = new LinkedHashSet<>();
    boolean uploadInProgress;
    /** Documents sent in this run; the app asks for a rating after the configured number. */
    int documentsSent;
    final List<byte[]> importCache = new ArrayList<>();

    // Documents (documents, pages and ids are also used from worker threads)
    final Map<Integer, DocumentRecord> documents = new ConcurrentHashMap<>();
    int currentDocumentId;
    /** The current document once deleted: it stays current until another one is chosen. */
    DocumentRecord deletedCurrentDocument;
    /** The document createDocument made until it is saved; 0 for none. */
    int documentInCreationId;
    /** The page createPage made last. */
    volatile int currentPageId;
    /** Ids are not reused within a run, not even after resetData. */
    final AtomicInteger lastDocumentId = new AtomicInteger();
    final AtomicInteger lastPageId = new AtomicInteger();
    /** The size thumbnails are made for; 0 until the documents list sets it. */
    float thumbnailWidth;
    float thumbnailHeight;
    /** What the field configuration objects stand for (they have no handle): a FieldRef each. */
    final Map<Object, FieldRef> fieldRefs = Collections.synchronizedMap(new WeakHashMap<>());

    // Contracts, in their display order
    final List<ContractRecord> contracts = new ArrayList<>();
    long lastContractId;
    ContractRecord.Fetch contractFetch = ContractRecord.Fetch.NONE;
    /** The session whose contracts were fetched. */
    String contractsFetchedForToken;

    // Inbox
    final List<InboxRecord> inbox = new ArrayList<>();
    int selectedInboxIdent;

    // User session
    boolean loggedIn;
    boolean registered;
    String latestUserName = "";
    String latestPassword = "";
    String token;
    String lastLoginError;
    /** The app version the server named as the newest at the last login. */
    String serverAppVersion = "";
    String termsAcceptedForAppVersion = "";
    String accountIban = "";
    String accountDepositor = "";
    final Map<String, Integer> unauthorizedOfflineLogins = new HashMap<>();
    /** Per user name, seconds since the epoch. */
    final Map<String, Long> nextLoginAttempt = new HashMap<>();

    private JSONObject mConfig;

    private CoreState() {
        try {
            JSONObject server = config().getJSONObject("server");
            protocol = server.getString("protocol");
            host = server.getString("host");
            port = server.getInt("port");
            contextPath = server.getString("contextPath");
            client = server.getString("client");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        serverCommunicationEnabled = flag("isServerCommunicationEnabled");
        cellularDataUsageEnabled = flag("cellularDataUsageEnabled");
        automaticCaptureEnabled = flag("automaticCaptureEnabled");
        lockScreenActivationByUserEnabled = flag("lockScreenActivationByUserEnabled");
    }

    /**
     * The configuration: the copy under the SDK path once initializeWithPath ran, the packaged
     * asset before that (the same file).
     */
    JSONObject config() {
        if (mConfig == null) {
            try {
                mConfig = new JSONObject(initialized
                        ? readFile(basePath + "/valvono-sdk/assets/config/" + CONFIG_FILE)
                        : readAsset("valvono/config/" + CONFIG_FILE));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        try {
            for (Map.Entry<String, Object> entry : CONFIG_OVERRIDES.entrySet()) {
                mConfig.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return mConfig;
    }

    /**
     * Makes the next read take the configuration from the copy under the SDK path.
     */
    void reloadConfig() {
        mConfig = null;
    }

    boolean flag(String key) {
        try {
            return config().getBoolean(key);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    int number(String key) {
        try {
            return config().getInt(key);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    float decimal(String key) {
        try {
            return (float) config().getDouble(key);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    String text(String key) {
        try {
            return config().getString(key);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Colours are "#AARRGGBB"; 0 (transparent black) means "not configured".
     */
    int color(String key) {
        return Color.parseColor(text(key));
    }

    /**
     * The server counts as reachable when networking is on and the backend stand-in is online.
     */
    boolean serverReachable() {
        return serverCommunicationEnabled && Backend.get().isOnline();
    }

    String serverUrl() {
        return protocol + "://" + host + ":" + port + "/" + contextPath;
    }

    DocumentRecord currentDocument() {
        DocumentRecord document = documents.get(currentDocumentId);
        if (document == null && deletedCurrentDocument != null && deletedCurrentDocument.id == currentDocumentId) {
            return deletedCurrentDocument;
        }
        return document;
    }

    /**
     * A successful login: the session and the credentials that restore it later.
     */
    void startSession(String userName, String password, String sessionToken) {
        loggedIn = true;
        registered = true;
        latestUserName = userName;
        latestPassword = password;
        token = sessionToken;
        lastLoginError = null;
        serverAppVersion = Backend.get().getLatestAppVersion();
        unauthorizedOfflineLogins.remove(userName);
        nextLoginAttempt.remove(userName);
    }

    /**
     * A logout: the session ends and the password is forgotten; the user name stays for the
     * login screen.
     */
    void endSession() {
        loggedIn = false;
        registered = false;
        latestPassword = "";
        token = null;
    }

    /**
     * Everything that belongs to the user; device settings and the server configuration stay.
     */
    void wipeUserData() {
        endSession();
        latestUserName = "";
        lastLoginError = null;
        serverAppVersion = "";
        termsAcceptedForAppVersion = "";
        accountIban = "";
        accountDepositor = "";
        unauthorizedOfflineLogins.clear();
        nextLoginAttempt.clear();
        documents.clear();
        currentDocumentId = 0;
        uploadQueue.clear();
        importCache.clear();
        pushToken = null;
        documentInCreationId = 0;
        currentPageId = 0;
        contracts.clear();
        contractFetch = ContractRecord.Fetch.NONE;
        contractsFetchedForToken = null;
        inbox.clear();
        selectedInboxIdent = 0;
    }

    static JSONObject readJson(String path) {
        try {
            return new JSONObject(readFile(path));
        } catch (JSONException e) {
            throw new IllegalStateException(path, e);
        }
    }

    private static String readFile(String path) {
        try (InputStream in = new FileInputStream(path)) {
            return readAll(in);
        } catch (IOException e) {
            throw new IllegalStateException(path, e);
        }
    }

    private static String readAsset(String name) {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name)) {
            return readAll(in);
        } catch (IOException e) {
            throw new IllegalStateException(name, e);
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
