// Stand-in for the IoT cloud SDK: the in-memory cloud behind the stand-in API (accounts, sessions, datums, devices, set-up).
package com.aylanetworks.aylasdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.volley.Response;
import com.aylanetworks.aylasdk.auth.AylaAuthProvider;
import com.aylanetworks.aylasdk.auth.AylaAuthorization;
import com.aylanetworks.aylasdk.auth.CachedAuthProvider;
import com.aylanetworks.aylasdk.auth.UsernameAuthProvider;
import com.aylanetworks.aylasdk.change.Change;
import com.aylanetworks.aylasdk.change.ListChange;
import com.aylanetworks.aylasdk.error.AuthError;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.error.ErrorListener;
import com.aylanetworks.aylasdk.error.NetworkError;
import com.aylanetworks.aylasdk.error.PreconditionError;
import com.aylanetworks.aylasdk.error.ServerError;
import com.aylanetworks.aylasdk.util.ObjectUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * The cloud the stand-in SDK talks to, held in memory for the life of the process. Every request
 * runs on the main looper after the call that made it has returned, so the state needs no locks.
 * <p>
 * Test-facing members: {@link #reset()}, {@link #outbox()}, {@link #registerDevice},
 * {@link #reportValue}, {@link #setOffline}, {@link #setOtaJobStatus} and {@link #expireSessions}.
 * The stand-in devices (in access-point mode, unregistered) come from the class-path resource
 * "/setup-devices.json".
 */
public final class InMemoryCloud {

    private static final String TAG = "InMemoryCloud";
    /** The link in the password-reset mail; the token follows it. */
    public static final String RESET_LINK = "https://wiser.vendor.example/reset-password?token=";
    static final int SCHEDULE_SLOTS = 20;
    private static final int HISTORY_LIMIT = 1000;

    // ------------------------------------------------------------------ records

    /** A mail the cloud sent. */
    public static final class Mail {
        public final String to, subject, body, token, templateId;

        Mail(String to, String subject, String body, String token, String templateId) {
            this.to = to;
            this.subject = subject;
            this.body = body;
            this.token = token;
            this.templateId = templateId;
        }

        @Override
        public String toString() {
            return "Mail{to:" + to + ", subject:" + subject + ", token:" + token + "}";
        }
    }

    static final class User {
        final String email;
        String password, signupToken, resetToken;
        boolean confirmed;
        final AylaUser profile;
        final Map<String, AylaDatum> datums = new LinkedHashMap<>();

        User(AylaUser given) {
            email = given.getEmail();
            password = given.getPassword();
            profile = given.profileCopy();
        }
    }

    /** A Wi-Fi network a stand-in device can see. */
    public static final class Network {
        public final String ssid, security, password;
        public final int chan;

        Network(JSONObject o) {
            ssid = o.optString("ssid");
            security = o.optString("security", "NONE");
            password = o.optString("password", "");
            chan = o.optInt("chan", 6);
        }
    }

    static final class Property {
        final String baseType;
        Object value;
        Date updatedAt = new Date();
        final ArrayDeque<AylaDatapoint<Object>> history = new ArrayDeque<>();

        Property(String baseType) {
            this.baseType = baseType;
            value = "string".equals(baseType) ? "" : "decimal".equals(baseType) ? (Object) 0.0 : (Object) 0;
        }
    }

    /** A stand-in device: what the cloud knows of it and what the device itself holds. */
    public static final class Device {
        public final String dsn, oemModel, mac, apSsid, lanIp, swVersion;
        public final List<Network> networks = new ArrayList<>();
        String productName;
        String owner;
        String ssid = "";
        boolean online;
        boolean apMode = true;
        String setupToken;
        final Map<String, Property> properties = new LinkedHashMap<>();
        final Map<String, AylaDatum> datums = new LinkedHashMap<>();
        final List<AylaSchedule> schedules = new ArrayList<>();

        Device(JSONObject o) {
            dsn = o.optString("dsn");
            oemModel = o.optString("oemModel");
            mac = o.optString("mac");
            apSsid = o.optString("apSsid");
            lanIp = o.optString("lanIp");
            swVersion = o.optString("swVersion");
            productName = o.optString("productName", dsn);
            JSONArray nets = o.optJSONArray("networks");
            for (int i = 0; nets != null && i < nets.length(); i++) {
                networks.add(new Network(nets.optJSONObject(i)));
            }
            JSONObject props = o.optJSONObject("properties");
            if (props != null) {
                for (Iterator<String> it = props.keys(); it.hasNext(); ) {
                    String name = it.next();
                    properties.put(name, new Property(props.optString(name, "integer")));
                }
            }
            resetSchedules();
        }

        public boolean isApMode() {
            return apMode;
        }

        void resetSchedules() {
            schedules.clear();
            for (int i = 1; i <= SCHEDULE_SLOTS; i++) {
                schedules.add(AylaSchedule.slot(String.format(Locale.US, "schedule_%02d", i)));
            }
        }
    }

    // ------------------------------------------------------------------ state

    private static final Map<String, User> users = new HashMap<>();
    private static final Map<String, String> tokens = new HashMap<>();
    private static final Map<String, AylaSessionManager> sessions = new HashMap<>();
    private static final Map<String, Device> devices = new LinkedHashMap<>();
    private static final Map<String, Map<String, String>> caches = new HashMap<>();
    private static final Map<String, String> otaJobs = new HashMap<>();
    /**
     * No mail is ever delivered: send only appends it here and writes it to the log, so tests read
     * confirmation and reset tokens from this list where a real service would e-mail the user.
     */
    private static final List<Mail> outbox = new ArrayList<>();
    private static boolean offline;

    static {
        loadDevices();
    }

    private InMemoryCloud() {
    }

    // ------------------------------------------------------------------ test-facing surface

    /** Empties the cloud: no users, sessions, mail or caches; the stand-in devices as in the data file. */
    public static void reset() {
        for (AylaSessionManager s : sessions.values()) {
            s.end();
        }
        users.clear();
        tokens.clear();
        sessions.clear();
        caches.clear();
        otaJobs.clear();
        outbox.clear();
        offline = false;
        loadDevices();
    }

    /** The mail sent so far, oldest first. */
    public static List<Mail> outbox() {
        return Collections.unmodifiableList(new ArrayList<>(outbox));
    }

    /** While offline every cloud request fails as it does without internet. */
    public static void setOffline(boolean isOffline) {
        offline = isOffline;
    }

    /**
     * Registers a stand-in device to a user as if it had been set up earlier: it leaves AP mode and
     * is online on the first network it sees.
     */
    public static void registerDevice(String email, String dsn) {
        Device d = devices.get(dsn);
        if (d == null || users.get(key(email)) == null) {
            throw new IllegalArgumentException("No such device or user: " + dsn + ", " + email);
        }
        d.apMode = false;
        d.online = true;
        d.ssid = d.networks.isEmpty() ? "" : d.networks.get(0).ssid;
        assignOwner(d, key(email));
    }

    /** The device drops off its network (as when it loses power) or comes back onto it. */
    public static void setDeviceOnline(String dsn, boolean online) {
        Device d = devices.get(dsn);
        if (d == null) {
            throw new IllegalArgumentException("No such device: " + dsn);
        }
        setOnline(d, online);
    }

    /** The device reports a new property value, as when its button is pressed. */
    public static void reportValue(String dsn, String property, Object value) {
        Device d = devices.get(dsn);
        Property p = d == null ? null : d.properties.get(property);
        if (p == null) {
            throw new IllegalArgumentException("No property " + property + " on " + dsn);
        }
        try {
            setValue(d, property, coerce(p.baseType, value));
        } catch (AylaError e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    /** Every access token expires: requests of the open sessions fail with 401 until the user signs in again. */
    public static void expireSessions() {
        for (AylaSessionManager s : sessions.values()) {
            s.end();
        }
        tokens.clear();
    }

    /** Sets the status of the OTA job of a device ("PENDING", ...); null removes the job. */
    public static void setOtaJobStatus(String dsn, String status) {
        if (status == null) {
            otaJobs.remove(dsn);
        } else {
            otaJobs.put(dsn, status);
        }
    }

    // ------------------------------------------------------------------ requests

    /** The work of one request. */
    public interface Op<T> {
        T run() throws AylaError;
    }

    /** Runs the work later on the main looper and hands the result or the error to a listener. */
    public static <T> AylaAPIRequest<T> call(Op<T> op, Response.Listener<? super T> ok, ErrorListener err) {
        AylaAPIRequest<T> request = new AylaAPIRequest<>();
        // No HTTP request is made: the work runs against the static in-memory state in a task
        // posted to the main looper, whereas the SDK sends its requests through Volley; cancelling
        // only has effect if it happens before that task starts.
        post(() -> {
            if (request.isCanceled()) {
                return;
            }
            T result;
            try {
                result = op.run();
            } catch (AylaError e) {
                if (err != null) {
                    err.onErrorResponse(e);
                }
                return;
            }
            if (ok != null) {
                ok.onResponse(result);
            }
        });
        return request;
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Fails as a request does when the phone has no internet. */
    public static void requireOnline() throws NetworkError {
        if (offline) {
            // Network access is never attempted; this failure comes only from the flag set through
            // setOffline, not from the phone's real connectivity.
            throw new NetworkError("Unable to resolve host \"cloud\": No address associated with hostname");
        }
    }

    /** Fails unless the cloud is reachable and the session is signed in. */
    public static void requireSession(AylaSessionManager session) throws AylaError {
        requireOnline();
        if (session == null) {
            throw new PreconditionError("Sign in first");
        }
        session.requireActive();
    }

    public static boolean isOffline() {
        return offline;
    }

    static AuthError sessionExpired() {
        return new AuthError("Invalid or expired access token",
                "{\"error\":{\"code\":\"401\",\"message\":\"Invalid or expired access token\"}}");
    }

    static ServerError notFound(String what) {
        return new ServerError(404, "{\"error\":\"" + what + " not found\"}", what + " not found");
    }

    static ServerError invalid(String field, String problem) {
        return new ServerError(422, "{\"errors\":{\"" + field + "\":[\"" + problem + "\"]}}", field + " " + problem);
    }

    static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    private static String key(String email) {
        return email == null ? "" : email.trim().toLowerCase(Locale.US);
    }

    // ------------------------------------------------------------------ accounts and sessions

    static AylaUser signUp(AylaUser given, AylaEmailTemplate template) throws AylaError {
        requireOnline();
        if (given == null || given.getEmail() == null || given.getEmail().trim().isEmpty()) {
            throw invalid("email", "can't be blank");
        }
        if (given.getPassword() == null || given.getPassword().isEmpty()) {
            throw invalid("password", "can't be blank");
        }
        if (users.containsKey(key(given.getEmail()))) {
            throw invalid("email", "has already been taken");
        }
        User u = new User(given);
        users.put(key(u.email), u);
        sendConfirmation(u, template);
        return u.profile.profileCopy();
    }

    private static void sendConfirmation(User u, AylaEmailTemplate template) {
        String token;
        do {
            token = ObjectUtils.randomString("0123456789", 8);
        } while (userWithSignupToken(token) != null);
        u.signupToken = token;
        send(u.email, template, "Confirm your account",
                "Welcome! Your confirmation code is " + token + ".", token);
    }

    private static User userWithSignupToken(String token) {
        for (User u : users.values()) {
            if (!u.confirmed && token != null && token.equals(u.signupToken)) {
                return u;
            }
        }
        return null;
    }

    static void confirmSignUp(String token) throws AylaError {
        requireOnline();
        User u = userWithSignupToken(token);
        if (u == null) {
            throw invalid("confirmation_token", "is invalid");
        }
        u.confirmed = true;
        u.signupToken = null;
    }

    static void resendConfirmation(String email, AylaEmailTemplate template) throws AylaError {
        requireOnline();
        User u = users.get(key(email));
        if (u == null) {
            throw notFound("Email");
        }
        if (u.confirmed) {
            throw invalid("email", "was already confirmed, please try signing in");
        }
        sendConfirmation(u, template);
    }

    static void requestPasswordReset(String email, AylaEmailTemplate template) throws AylaError {
        requireOnline();
        User u = users.get(key(email));
        if (u == null) {
            throw notFound("Email");
        }
        if (!u.confirmed) {
            throw unconfirmed();
        }
        u.resetToken = ObjectUtils.generateRandomToken(20);
        send(u.email, template, "Reset your password",
                "Open this link to choose a new password: " + RESET_LINK + u.resetToken, u.resetToken);
    }

    static void resetPassword(String password, String token) throws AylaError {
        requireOnline();
        User found = null;
        for (User u : users.values()) {
            if (token != null && token.equals(u.resetToken)) {
                found = u;
            }
        }
        if (found == null) {
            throw invalid("reset_password_token", "is invalid");
        }
        if (password == null || password.isEmpty()) {
            throw invalid("password", "can't be blank");
        }
        found.password = password;
        found.resetToken = null;
    }

    private static AuthError unconfirmed() {
        String text = "You have to confirm your account before continuing.";
        return new AuthError(text, "{\"error\":\"" + text + "\"}");
    }

    private static void send(String to, AylaEmailTemplate template, String subject, String text, String token) {
        String templateId = template == null ? null : template.getEmailTemplateId();
        if (template != null && template.getEmailSubject() != null) {
            subject = template.getEmailSubject();
        }
        String body = template != null && template.getEmailBodyHtml() != null
                ? template.getEmailBodyHtml() + "\n" + text : text;
        outbox.add(new Mail(to, subject, body, token, templateId));
        Log.i(TAG, "Mail to " + to + " [" + subject + "]: " + body);
    }

    /** Checks the credentials or the cached authorization and starts a session under the name. */
    static AylaSessionManager signIn(AylaAuthProvider provider, String sessionName) throws AylaError {
        requireOnline();
        String email;
        AylaAuthorization auth;
        if (provider instanceof UsernameAuthProvider) {
            UsernameAuthProvider p = (UsernameAuthProvider) provider;
            User u = users.get(key(p.getEmail()));
            if (u == null || p.getPassword() == null || !p.getPassword().equals(u.password)) {
                String text = "Invalid email or password.";
                throw new AuthError(text, "{\"error\":\"" + text + "\"}");
            }
            if (!u.confirmed) {
                throw unconfirmed();
            }
            email = key(u.email);
            auth = new AylaAuthorization(ObjectUtils.generateRandomToken(32));
            tokens.put(auth.getAccessToken(), email);
        } else if (provider instanceof CachedAuthProvider) {
            auth = ((CachedAuthProvider) provider).getAuthorization();
            email = auth == null ? null : tokens.get(auth.getAccessToken());
            if (email == null) {
                throw sessionExpired();
            }
        } else {
            throw new AylaError(AylaError.ErrorType.InvalidArgument, "Unsupported auth provider");
        }
        AylaSessionManager old = sessions.get(sessionName);
        if (old != null) {
            old.end();
        }
        AylaSessionManager session = new AylaSessionManager(sessionName, email, auth);
        sessions.put(sessionName, session);
        return session;
    }

    static AylaSessionManager session(String name) {
        return sessions.get(name);
    }

    /** Ends the session of that name and invalidates its authorization. */
    static void signOut(String sessionName) throws AylaError {
        AylaSessionManager session = sessions.remove(sessionName);
        if (session == null) {
            throw new PreconditionError("No session named " + sessionName);
        }
        session.end();
        tokens.remove(session.getAuthorization().getAccessToken());
    }

    static User user(String email) {
        return users.get(email);
    }

    static Map<String, String> cache(String email) {
        return caches.computeIfAbsent(key(email), k -> new HashMap<>());
    }

    public static String otaJobStatus(String dsn) {
        return otaJobs.get(dsn);
    }

    // ------------------------------------------------------------------ devices

    public static Device device(String dsn) {
        return dsn == null ? null : devices.get(dsn);
    }

    static List<Device> devicesOf(String email) {
        List<Device> list = new ArrayList<>();
        for (Device d : devices.values()) {
            if (email.equals(d.owner)) {
                list.add(d);
            }
        }
        return list;
    }

    /** The stand-in devices whose set-up access point is on. */
    public static List<Device> devicesInApMode() {
        List<Device> list = new ArrayList<>();
        for (Device d : devices.values()) {
            if (d.apMode) {
                list.add(d);
            }
        }
        return list;
    }

    /** The device tries to join one of the networks it sees, and reports to the cloud with the token. */
    public static void joinNetwork(Device d, String ssid, String password, String setupToken) throws AylaError {
        Network net = null;
        // No Wi-Fi traffic takes place: joining only matches the SSID against the networks listed
        // for the device, and a network whose security is not NONE needs exactly the listed
        // password.
        for (Network n : d.networks) {
            if (n.ssid.equals(ssid)) {
                net = n;
            }
        }
        if (net == null) {
            throw new AylaError(AylaError.ErrorType.Timeout, "Network " + ssid + " not found");
        }
        if (!"NONE".equalsIgnoreCase(net.security) && !net.password.equals(password)) {
            throw new AylaError(AylaError.ErrorType.InvalidArgument, "invalid key");
        }
        d.ssid = ssid;
        d.setupToken = setupToken;
        setOnline(d, true);
    }

    /** The device turns its set-up access point off. */
    public static void leaveApMode(Device d) {
        d.apMode = false;
    }

    /** The device if it has reported to the cloud with this setup token. */
    public static Device confirmConnected(String dsn, String setupToken) throws AylaError {
        requireOnline();
        Device d = device(dsn);
        if (d == null || !d.online || setupToken == null || !setupToken.equals(d.setupToken)) {
            throw new AylaError(AylaError.ErrorType.Timeout, "Timed out waiting for the device to connect to the service");
        }
        return d;
    }

    /** Registers a device that has reported with this setup token to the session's user. */
    public static AylaDevice register(AylaSessionManager session, String dsn, String setupToken) throws AylaError {
        requireSession(session);
        Device d = device(dsn);
        if (d == null) {
            throw notFound("Device");
        }
        if (d.owner != null && !d.owner.equals(session.getEmail())) {
            throw invalid("dsn", "is registered to another user");
        }
        if (d.owner == null) {
            if (setupToken == null || !setupToken.equals(d.setupToken)) {
                throw invalid("setup_token", "is invalid");
            }
            assignOwner(d, session.getEmail());
        }
        return session.getDeviceManager().deviceWithDSN(dsn);
    }

    private static void assignOwner(Device d, String email) {
        d.owner = email;
        notifyListChanged(email, Collections.singleton(d.dsn), Collections.emptySet());
    }

    static void unregister(Device d) {
        String owner = d.owner;
        d.owner = null;
        d.setupToken = null;
        d.datums.clear();
        d.resetSchedules();
        notifyListChanged(owner, Collections.emptySet(), Collections.singleton(d.dsn));
    }

    static void factoryReset(Device d) {
        d.ssid = "";
        d.setupToken = null;
        d.apMode = true;
        setOnline(d, false);
    }

    private static void setOnline(Device d, boolean online) {
        if (d.online != online) {
            d.online = online;
            notifyDeviceChanged(d, new Change("connectionStatus", online ? "Online" : "Offline"));
        }
    }

    /** Stores a property value (already of the property's type) and tells the listeners. */
    static AylaDatapoint<Object> setValue(Device d, String name, Object value) {
        Property p = d.properties.get(name);
        AylaDatapoint<Object> dp = new AylaDatapoint<>(value, new Date());
        p.value = value;
        p.updatedAt = dp.getCreatedAt();
        p.history.addLast(dp);
        if (p.history.size() > HISTORY_LIMIT) {
            p.history.removeFirst();
        }
        notifyDeviceChanged(d, new Change(name, value));
        return dp;
    }

    /** Converts a written value to the property's base type: 1, "1" and true all give 1. */
    static Object coerce(String baseType, Object v) throws AylaError {
        if ("string".equals(baseType)) {
            return String.valueOf(v);
        }
        double n;
        if (v instanceof Number) {
            n = ((Number) v).doubleValue();
        } else if (v instanceof Boolean) {
            n = (Boolean) v ? 1 : 0;
        } else {
            try {
                n = Double.parseDouble(String.valueOf(v).trim());
            } catch (NumberFormatException e) {
                throw new AylaError(AylaError.ErrorType.InvalidArgument, "Invalid value " + v);
            }
        }
        if ("decimal".equals(baseType)) {
            return n;
        }
        if ("boolean".equals(baseType)) {
            return n != 0 ? 1 : 0;
        }
        return (int) n;
    }

    // ------------------------------------------------------------------ notifications

    private static void notifyDeviceChanged(Device d, Change change) {
        for (AylaSessionManager s : sessions.values()) {
            if (s.getEmail().equals(d.owner)) {
                s.getDeviceManager().deviceChanged(d.dsn, change);
            }
        }
    }

    private static void notifyListChanged(String email, Set<String> added, Set<String> removed) {
        for (AylaSessionManager s : sessions.values()) {
            if (s.getEmail().equals(email)) {
                s.getDeviceManager().listChanged(new ListChange(added, removed));
            }
        }
    }

    // ------------------------------------------------------------------ data file

    private static void loadDevices() {
        devices.clear();
        try (InputStream in = InMemoryCloud.class.getResourceAsStream("/setup-devices.json")) {
            if (in == null) {
                Log.w(TAG, "/setup-devices.json is not on the class path: no stand-in devices");
                return;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            JSONArray list = new JSONObject(out.toString(StandardCharsets.UTF_8.name())).getJSONArray("devices");
            for (int i = 0; i < list.length(); i++) {
                Device d = new Device(list.getJSONObject(i));
                devices.put(d.dsn, d);
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read /setup-devices.json", e);
        }
    }
}
