// A stand-in for the server the native core talks to: in-process, no network. It keeps the
// registered users and their sessions, their contracts, the documents they sent with their
// processing states, and their inbox messages, and answers the core's calls from them.
package backend;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The server side of the core's jobs. Runs and tests reach it through get(): they may switch it
 * offline or add data to it. The core's shadow provider drops it after each test.
 */
public final class Backend {

    /**
     * The outcome of a call that changes server data.
     */
    public enum Result {
        OK, WRONG_PASSWORD, USER_EXISTS, INVALID_SESSION, CONFLICT, BLOCKED, TOO_LARGE
    }

    /**
     * A login answer: the session token, or the error key the app shows as "error_" + key.
     */
    public static final class Login {
        public final String token;
        public final String errorKey;

        Login(String token, String errorKey) {
            this.token = token;
            this.errorKey = errorKey;
        }
    }

    /**
     * A contract as the server lists it for its user.
     */
    public static final class Contract {
        public final String name;
        public final String ipnr;
        public final String type;
        public final String subtitle;

        Contract(String name, String ipnr, String type, String subtitle) {
            this.name = name;
            this.ipnr = ipnr;
            this.type = type;
            this.subtitle = subtitle;
        }
    }

    /**
     * What the app sends about a document before its pages; size is the bytes of all pages.
     */
    public static final class Submission {
        public final String contractIpnr;
        public final String remark;
        public final String iban;
        public final String depositor;
        public final Map<String, String> fields;
        public final int pageCount;
        public final long size;

        public Submission(String contractIpnr, String remark, String iban, String depositor, Map<String, String> fields, int pageCount, long size) {
            this.contractIpnr = contractIpnr;
            this.remark = remark;
            this.iban = iban;
            this.depositor = depositor;
            this.fields = fields;
            this.pageCount = pageCount;
            this.size = size;
        }
    }

    /**
     * The answer to a new document: the server's id for it, or why it was refused.
     */
    public static final class Upload {
        public final Result result;
        public final String globalId;

        Upload(Result result, String globalId) {
            this.result = result;
            this.globalId = globalId;
        }
    }

    /**
     * A processing state the server reached for a document, at a time in seconds.
     */
    public static final class StatusStep {
        public final int status;
        public final long time;

        StatusStep(int status, long time) {
            this.status = status;
            this.time = time;
        }
    }

    /**
     * A document as the server received it.
     */
    public static final class ReceivedDocument {
        public final String globalId;
        public final int clientId;
        public final Submission submission;
        /** Page contents by their index. */
        public final List<byte[]> pages = new ArrayList<>();
        public final List<String> pageTypes = new ArrayList<>();
        final String owner;
        boolean submitted;
        final List<StatusStep> steps = new ArrayList<>();

        ReceivedDocument(String globalId, String owner, int clientId, Submission submission) {
            this.globalId = globalId;
            this.owner = owner;
            this.clientId = clientId;
            this.submission = submission;
        }
    }

    /**
     * An inbox message; referenceId is the server id of the document it is about, or null. PDF
     * messages keep their file apart from the listing.
     */
    public static final class Message {
        public final int ident;
        public final String subject;
        public final String infoText;
        public final String category;
        public final String type;
        public final String content;
        public final long date;
        public final String referenceId;
        public boolean read;
        final String owner;
        final byte[] pdf;

        Message(int ident, String owner, String referenceId, String category, String subject, String infoText, String type, String content, byte[] pdf) {
            this.ident = ident;
            this.owner = owner;
            this.referenceId = referenceId;
            this.category = category;
            this.subject = subject;
            this.infoText = infoText;
            this.type = type;
            this.content = content;
            this.pdf = pdf;
            this.date = System.currentTimeMillis() / 1000L;
        }
    }

    /**
     * The states a received document goes through after it was submitted, in their order; the
     * codes are those of the app's document status.
     */
    private static final int[] PROCESSING_STATES = {10000, 10001, 10002, 10500};

    private static final long DEFAULT_MAX_DOCUMENT_BYTES = 20L * 1024 * 1024;

    private static final class User {
        String password;
        String email;
        String language;
        String pushToken;
        String deviceId;
        boolean uploadBlocked;
        final List<Contract> contracts = new ArrayList<>();

        User(String password, String email, String language) {
            this.password = password;
            this.email = email;
            this.language = language;
        }
    }

    private static Backend sInstance;

    public static synchronized Backend get() {
        if (sInstance == null) {
            sInstance = new Backend();
        }
        return sInstance;
    }

    public static synchronized void reset() {
        sInstance = null;
    }

    private final Map<String, User> mUsers = new HashMap<>();
    /** Session token to user name. */
    private final Map<String, String> mSessions = new HashMap<>();
    private final Map<String, ReceivedDocument> mDocuments = new LinkedHashMap<>();
    private final List<Message> mMessages = new ArrayList<>();
    private boolean mOnline = true;
    private String mLatestAppVersion = "";
    private String mMinimumAppVersion = "";
    private int mApiVersion = 1;
    private long mMaxDocumentBytes = DEFAULT_MAX_DOCUMENT_BYTES;

    private Backend() {
    }

    /**
     * Offline, the server cannot be reached: the core reports its offline errors.
     */
    public synchronized void setOnline(boolean online) {
        mOnline = online;
    }

    public synchronized boolean isOnline() {
        return mOnline;
    }

    /**
     * The newest app version the server names at login; newer than the app's own version, the app
     * shows its update page.
     */
    public synchronized void setLatestAppVersion(String version) {
        mLatestAppVersion = version;
    }

    public synchronized String getLatestAppVersion() {
        return mLatestAppVersion;
    }

    /**
     * The oldest app version the server still serves; an older app is told to upgrade (HTTP 426).
     */
    public synchronized void setMinimumAppVersion(String version) {
        mMinimumAppVersion = version;
    }

    public synchronized String getMinimumAppVersion() {
        return mMinimumAppVersion;
    }

    /**
     * The version of the server's interface; the core speaks version 1.
     */
    public synchronized void setApiVersion(int version) {
        mApiVersion = version;
    }

    public synchronized int getApiVersion() {
        return mApiVersion;
    }

    /**
     * Adds an account as if it had been registered from another device.
     */
    public synchronized void addUser(String name, String password) {
        mUsers.put(name, new User(password, "", ""));
    }

    /**
     * The server configuration the app may enter: http or https, a host and a port number.
     */
    public synchronized boolean acceptsServer(String protocol, String host, String port, String contextPath, String client) {
        if (!"https".equals(protocol) && !"http".equals(protocol)) {
            return false;
        }
        if (host == null || host.trim().isEmpty() || !port.matches("[0-9]{1,5}")) {
            return false;
        }
        int number = Integer.parseInt(port);
        return number > 0 && number <= 65535;
    }

    public synchronized Result register(String name, String password, String email, String language) {
        if (mUsers.containsKey(name)) {
            return Result.USER_EXISTS;
        }
        mUsers.put(name, new User(password, email, language));
        return Result.OK;
    }

    public synchronized Login login(String name, String password) {
        User user = mUsers.get(name);
        if (user == null) {
            return new Login(null, "LOGIN_ERROR_USER_NOT_FOUND");
        }
        if (!user.password.equals(password)) {
            return new Login(null, "LOGIN_ERROR_WRONG_CREDENTIALS_NOT_LOGGED_IN");
        }
        String token = UUID.randomUUID().toString();
        mSessions.put(token, name);
        return new Login(token, null);
    }

    public synchronized Result logout(String token) {
        return mSessions.remove(token) != null ? Result.OK : Result.INVALID_SESSION;
    }

    public synchronized Result changePassword(String token, String currentPassword, String newPassword) {
        User user = userForSession(token);
        if (user == null) {
            return Result.INVALID_SESSION;
        }
        if (!user.password.equals(currentPassword)) {
            return Result.WRONG_PASSWORD;
        }
        user.password = newPassword;
        return Result.OK;
    }

    /**
     * Stores the device's push token for the session's user.
     */
    public synchronized Result setPushToken(String token, String pushToken, String deviceId) {
        User user = userForSession(token);
        if (user == null) {
            return Result.INVALID_SESSION;
        }
        user.pushToken = pushToken;
        user.deviceId = deviceId;
        return Result.OK;
    }

    /**
     * The device token the server pushes the user's messages to; null before the app sent one.
     */
    public synchronized String pushTokenOf(String userName) {
        return mUsers.get(userName).pushToken;
    }

    // Contracts

    /**
     * Adds a contract to a user's list.
     */
    public synchronized void addContract(String userName, String name, String ipnr, String type, String subtitle) {
        mUsers.get(userName).contracts.add(new Contract(name, ipnr, type, subtitle));
    }

    /**
     * The session user's contracts; null for an invalid session.
     */
    public synchronized List<Contract> contracts(String token) {
        User user = userForSession(token);
        return user == null ? null : new ArrayList<>(user.contracts);
    }

    // Documents

    /**
     * A blocked user's documents are refused.
     */
    public synchronized void setUploadBlocked(String userName, boolean blocked) {
        mUsers.get(userName).uploadBlocked = blocked;
    }

    /**
     * Documents with more bytes of pages are refused as too large.
     */
    public synchronized void setMaxDocumentBytes(long maxBytes) {
        mMaxDocumentBytes = maxBytes;
    }

    /**
     * Opens a document for its pages. The client id is the app's own id of the document: a
     * document already submitted under it is a conflict, one whose upload broke off starts anew.
     */
    public synchronized Upload createDocument(String token, int clientId, Submission submission) {
        String owner = token == null ? null : mSessions.get(token);
        if (owner == null) {
            return new Upload(Result.INVALID_SESSION, null);
        }
        if (mUsers.get(owner).uploadBlocked) {
            return new Upload(Result.BLOCKED, null);
        }
        if (submission.size > mMaxDocumentBytes) {
            return new Upload(Result.TOO_LARGE, null);
        }
        ReceivedDocument existing = findDocument(owner, clientId);
        if (existing != null && existing.submitted) {
            return new Upload(Result.CONFLICT, existing.globalId);
        }
        if (existing != null) {
            mDocuments.remove(existing.globalId);
        }
        ReceivedDocument document = new ReceivedDocument(UUID.randomUUID().toString(), owner, clientId, submission);
        mDocuments.put(document.globalId, document);
        return new Upload(Result.OK, document.globalId);
    }

    public synchronized Result putPage(String token, String globalId, int index, byte[] content, String mimeType) {
        ReceivedDocument document = documentForSession(token, globalId);
        if (document == null) {
            return Result.INVALID_SESSION;
        }
        if (document.submitted) {
            return Result.CONFLICT;
        }
        document.pages.add(index, content);
        document.pageTypes.add(index, mimeType);
        return Result.OK;
    }

    /**
     * Takes the document with all its pages into processing.
     */
    public synchronized Result submit(String token, String globalId) {
        ReceivedDocument document = documentForSession(token, globalId);
        if (document == null) {
            return Result.INVALID_SESSION;
        }
        if (document.submitted) {
            return Result.CONFLICT;
        }
        document.submitted = true;
        return Result.OK;
    }

    /**
     * The processing states each of the session user's documents reached, by server id; null for
     * an invalid session. Unknown ids are left out.
     */
    public synchronized Map<String, List<StatusStep>> statusList(String token, Collection<String> globalIds) {
        String owner = token == null ? null : mSessions.get(token);
        if (owner == null) {
            return null;
        }
        Map<String, List<StatusStep>> result = new LinkedHashMap<>();
        for (String globalId : globalIds) {
            ReceivedDocument document = mDocuments.get(globalId);
            if (document != null && document.owner.equals(owner)) {
                result.put(globalId, new ArrayList<>(document.steps));
            }
        }
        return result;
    }

    /**
     * Moves the submitted document the app knows by this id on to its next processing state and
     * returns that state.
     */
    public synchronized int advance(int documentId) {
        ReceivedDocument document = null;
        for (ReceivedDocument candidate : mDocuments.values()) {
            if (candidate.clientId == documentId && candidate.submitted) {
                document = candidate;
            }
        }
        if (document == null || document.steps.size() == PROCESSING_STATES.length) {
            throw new IllegalStateException("no further processing state for document " + documentId);
        }
        int status = PROCESSING_STATES[document.steps.size()];
        document.steps.add(new StatusStep(status, System.currentTimeMillis() / 1000L));
        return status;
    }

    /**
     * The submitted document the app knows by this id, null if none was received.
     */
    public synchronized ReceivedDocument receivedDocument(int documentId) {
        for (ReceivedDocument document : mDocuments.values()) {
            if (document.clientId == documentId && document.submitted) {
                return document;
            }
        }
        return null;
    }

    private ReceivedDocument findDocument(String owner, int clientId) {
        for (ReceivedDocument document : mDocuments.values()) {
            if (document.owner.equals(owner) && document.clientId == clientId) {
                return document;
            }
        }
        return null;
    }

    private ReceivedDocument documentForSession(String token, String globalId) {
        String owner = token == null ? null : mSessions.get(token);
        ReceivedDocument document = mDocuments.get(globalId);
        return owner != null && document != null && document.owner.equals(owner) ? document : null;
    }

    // Inbox

    /**
     * Adds an HTML message for a user; documentId is the app's id of a document the user sent,
     * or 0 for none. Returns the message's ident.
     */
    public synchronized int addMessage(String userName, int documentId, String category, String subject, String infoText, String html) {
        return addMessage(userName, documentId, category, subject, infoText, "text/html", html, null);
    }

    /**
     * Adds a message whose content is a PDF file; the app downloads the file when it is opened.
     */
    public synchronized int addPdfMessage(String userName, int documentId, String category, String subject, String infoText, byte[] pdf) {
        return addMessage(userName, documentId, category, subject, infoText, "application/pdf", "", pdf);
    }

    private int addMessage(String userName, int documentId, String category, String subject, String infoText, String type, String content, byte[] pdf) {
        String referenceId = null;
        if (documentId != 0) {
            ReceivedDocument document = findDocument(userName, documentId);
            if (document == null) {
                throw new IllegalArgumentException("user " + userName + " sent no document " + documentId);
            }
            referenceId = document.globalId;
        }
        Message message = new Message(mMessages.size() + 1, userName, referenceId, category, subject, infoText, type, content, pdf);
        mMessages.add(message);
        return message.ident;
    }

    /**
     * The session user's messages; null for an invalid session.
     */
    public synchronized List<Message> inbox(String token) {
        String owner = token == null ? null : mSessions.get(token);
        if (owner == null) {
            return null;
        }
        List<Message> result = new ArrayList<>();
        for (Message message : mMessages) {
            if (message.owner.equals(owner)) {
                result.add(message);
            }
        }
        return result;
    }

    public synchronized Result markRead(String token, int ident) {
        Message message = messageForSession(token, ident);
        if (message == null) {
            return Result.INVALID_SESSION;
        }
        message.read = true;
        return Result.OK;
    }

    /**
     * The PDF file of a message; null for an invalid session or a message without one.
     */
    public synchronized byte[] messagePdf(String token, int ident) {
        Message message = messageForSession(token, ident);
        return message == null ? null : message.pdf;
    }

    private Message messageForSession(String token, int ident) {
        String owner = token == null ? null : mSessions.get(token);
        for (Message message : mMessages) {
            if (message.ident == ident && message.owner.equals(owner)) {
                return message;
            }
        }
        return null;
    }

    private User userForSession(String token) {
        String name = token == null ? null : mSessions.get(token);
        return name == null ? null : mUsers.get(name);
    }
}
