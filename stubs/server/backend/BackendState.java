// Stands in for the taxi company's backend (dispatch server, places service, payment pages): the
// in-memory state behind BackendServer. Tests seed and inspect it through BackendServer.state().
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sylevik.taxameterlibrary.models.TaskState;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class BackendState {

    // Tariff: announced in the params ("taxiorderclient.tariff") and in the taxameter parameters.
    public static final double BASE_FEE = 700, KM_FEE = 400, WAITING_FEE_PER_MIN = 100;
    public static final double CENTER_LAT = 47.4979, CENTER_LON = 19.0402, SERVICE_RADIUS_M = 50_000;
    public static final int MAX_FAILED_LOGINS = 5, MAX_WRONG_PINS = 5;
    static final long PREORDER_LEAD_MS = 15 * 60_000L, LOGIN_BAN_MS = 10 * 60_000L;
    static final double TAXI_SPEED_MPS = 30 / 3.6;

    public static final class Account {
        public int id;
        public String email, password, firstName, lastName, telephone, fcmToken, mailedPassword;
        public boolean newsletters, active = true, banned, echequePartner;
        public byte[] photo;
        public final Map<String, String> registry = new LinkedHashMap<>();
        public final List<Card> cards = new ArrayList<>();
        public final List<Echeque> echeques = new ArrayList<>();
        int failedLogins;
        long lockedUntil;
    }

    public static final class Card {
        public String id, number, password, address, city, country, state, zip;
        public long expiration;
    }

    public static final class Echeque {
        public int id, partnerId = 1, rides;
        public String partnerCode = "PARTNER", code;
        public long validUntil;
        public double sum;
    }

    public static final class Taxi {
        public final int deviceId, year;
        public final String urh, make, model, color, regNumber, driverName, driverPhone, company, taxNumber;
        public double homeLat, homeLon, lat, lon, driverRatingSum = 4.5, vehicleRatingSum = 4.5;
        public int driverRatingCount = 1, vehicleRatingCount = 1;
        public Order order;

        Taxi(int deviceId, String regNumber, String make, String model, String color, int year, String driverName, double lat, double lon) {
            this.deviceId = deviceId;
            this.urh = "URH" + deviceId;
            this.regNumber = regNumber;
            this.make = make;
            this.model = model;
            this.color = color;
            this.year = year;
            this.driverName = driverName;
            this.driverPhone = "+3630" + (1000000 + deviceId);
            this.company = driverName + " e.v.";
            this.taxNumber = (10000000 + deviceId * 7919) + "-1-41";
            this.homeLat = this.lat = lat;
            this.homeLon = this.lon = lon;
        }

        public double driverRating() {
            return Math.round(driverRatingSum / driverRatingCount * 10) / 10.0;
        }

        public double vehicleRating() {
            return Math.round(vehicleRatingSum / vehicleRatingCount * 10) / 10.0;
        }
    }

    public static final class Order {
        public final int id, userId;
        public final JsonObject task;          // the task as the client sent it
        public final long created;
        public Long exposition, activeSince;   // activeSince null = waiting for the deposit
        public boolean revoked, rated, refunded, paid, paymentDeclined, qrRequested, twoStep;
        public String payMethodTag, paymentType, paymentRef, revokedText, textRating;
        public Integer driverRating, vehicleRating;
        public double startLat, startLon, endLat, endLon, fromLat, fromLon, deposit;
        public boolean hasDestination;
        public Double cost, distance;
        public Taxi taxi;
        public final Long[] stateTimes = new Long[6];   // found, departured, arrived, pickedup, gotout (index 1..5)
        public JsonObject precalculation, taxameterResult, passengerLocation;
        public final List<Echeque> usedEcheques = new ArrayList<>();

        Order(int id, int userId, JsonObject task, long created) {
            this.id = id;
            this.userId = userId;
            this.task = task;
            this.created = created;
        }
    }

    /** A payment page: card registration, deposit of a two-step order, or a ride's fare. */
    public static final class PaymentPage {
        public final String id, kind;
        public final int userId;
        public final Order order;
        public final double amount;
        public Card card;
        public String status;

        PaymentPage(String id, String kind, int userId, Order order, double amount) {
            this.id = id;
            this.kind = kind;
            this.userId = userId;
            this.order = order;
            this.amount = amount;
        }
    }

    /** A multi-step registration; its id is the phone number, the PIN is the "SMS". */
    public static final class Registration {
        public final String id;
        public String pin, email;
        public long pinSentAt;
        public int wrongPins;
        public boolean confirmed, done;

        Registration(String id) {
            this.id = id;
        }
    }

    private static final TaskState[] TIMELINE = {TaskState.searching, TaskState.found, TaskState.departured, TaskState.arrived, TaskState.pickedup, TaskState.gotout};
    private static final int[] TIMELINE_STEP = {0, 1, 2, 4, 5, 8};   // state i starts at step TIMELINE_STEP[i]

    final SecureRandom random = new SecureRandom();
    public final Map<Integer, Account> accounts = new LinkedHashMap<>();
    public final Map<String, Integer> sessions = new HashMap<>();
    public final List<Taxi> taxis = new ArrayList<>();
    public final Map<Integer, Order> orders = new LinkedHashMap<>();
    public final Map<String, PaymentPage> paymentPages = new HashMap<>();
    public final Map<String, Registration> registrations = new HashMap<>();
    public final List<JsonObject> taxameterResults = new ArrayList<>();
    /** Every client parameter ParamsDownloader reads (tests may change them); see params(). */
    public final JsonObject params = new JsonObject();
    public boolean maintenance;
    /** The server can't be reached: every connection is dropped without an answer (the app sees a network error). */
    public volatile boolean offline;
    /** A path the server fails with HTTP 500, as a server in trouble does. */
    public String failingPath;
    public int minVersion = 1, latestVersion = 1;
    public boolean newRegisterMode = true;
    public int resendTimeoutSec = 60;
    /** Largest profile photo accepted, in bytes. */
    public int maxPhotoBytes = 2 * 1024 * 1024;
    /** Length of one step of an order's timeline (searching 1, found 1, departured 2, arrived 1, pickedup 3 steps). */
    public long stepMillis = 10_000;
    int nextId = 1000;

    BackendState() {
        reset();
    }

    public synchronized void reset() {
        accounts.clear();
        sessions.clear();
        taxis.clear();
        orders.clear();
        paymentPages.clear();
        registrations.clear();
        taxameterResults.clear();
        maintenance = false;
        offline = false;
        failingPath = null;
        minVersion = latestVersion = 1;
        newRegisterMode = true;
        resendTimeoutSec = 60;
        maxPhotoBytes = 2 * 1024 * 1024;
        stepMillis = 10_000;
        defaultParams();
        taxis.add(new Taxi(11, "RTX-101", "Skoda", "Octavia", "sárga", 2019, "Kovács János", 47.4976, 19.0547));
        taxis.add(new Taxi(12, "RTX-102", "Toyota", "Prius", "fehér", 2020, "Nagy Péter", 47.5103, 19.0563));
        taxis.add(new Taxi(13, "RTX-103", "Toyota", "Corolla", "fekete", 2021, "Szabó Anna", 47.5003, 19.0840));
        taxis.add(new Taxi(14, "RTX-104", "Skoda", "Superb", "szürke", 2018, "Tóth Gábor", 47.4770, 19.0470));
        taxis.add(new Taxi(15, "RTX-105", "Ford", "Mondeo", "kék", 2017, "Horváth Éva", 47.5076, 19.0266));
        taxis.add(new Taxi(16, "RTX-106", "Kia", "Niro", "piros", 2022, "Varga László", 47.5347, 19.0630));
    }

    private void defaultParams() {
        for (String k : new ArrayList<>(params.keySet())) params.remove(k);
        Gson gson = new Gson();
        Object[] kv = {
                "taxiorderclient.autocomplete.type", "PLACES",
                "taxiorderclient.reorderingtimelimit", 60,
                "taxiorderclient.companyphonenumber", "+3612222222",
                "taxiorderclient.paymethod.default", 1,
                "taxiorderclient.apprate.interval.days", 7,
                "taxiorderclient.showtaxies.enabled", true,
                "taxiorderclient.address-handling.enabled", true,
                "taxiorderclient.showtaxies.frequency", 5,
                "taxiorderclient.calldispatchers.enabled", true,
                "taxiorderclient.orderwidthouttaxies.enabled", false,
                "taxiorderclient.placesclientlookupaccuracy", "ULTRA_HIGH",
                "taxiorderclient.preordertimelimit", 2880,
                "taxiorderclient.preorder.minimum.time.minutes", 30,
                "taxiorderclient.onlinePayment.twostep.enabled", false,
                "taxiorderclient.onlinePayment.enabled", true,
                "taxiorderclient.onlinePayment.cardRegister.enabled", true,
                "taxiorderclient.paymethods", gson.fromJson("[{id:1,tag:'cash'},{id:2,tag:'card'},{id:3,tag:'echeque'},{id:4,tag:'online_payment'}]", JsonArray.class),
                "taxiorderclient.acceptable.gpstime", 180000,
                "taxiorderclient.acceptable.accuracy", 50.0,
                "taxiorderclient.precalculation", true,
                "taxiorderclient.precalculationautostart", true,
                "taxiorderclient.taxameter", true,
                "taxiorderclient.loudnotification", false,
                "taxiorderclient.gpsfilter", gson.fromJson("{minimumSpeed:1.39,maximumSpeed:83.3,maximumAccuracy:25,maximumDistance:416.65,maxInvalidCount:10}", JsonObject.class),
                "taxiorderclient.service", gson.fromJson("{refreshRate:5000,distanceCorrection:1.0125}", JsonObject.class),
                "taxiorderclient.revoke_text", "The dispatcher has cancelled your order.",
                "taxiorderclient.settings.profilePicture.enabled", true,
                "taxiorderclient.preorder.list.enabled", true,
                "taxiorderclient.tariff", gson.fromJson("{baseFee:" + BASE_FEE + ",kmFee:" + KM_FEE + ",waitingFeePerMinute:" + WAITING_FEE_PER_MIN + ",currency:'HUF'}", JsonObject.class),
        };
        for (int i = 0; i < kv.length; i += 2) params.add((String) kv[i], gson.toJsonTree(kv[i + 1]));
    }

    /** The params with this server's own addresses (places service, privacy page) unless a test set them. */
    synchronized JsonObject params(String base) {
        JsonObject p = params.deepCopy();
        if (!p.has("taxiorderclient.placesclienturl")) p.addProperty("taxiorderclient.placesclienturl", base + "/places/");
        if (!p.has("taxiorderclient.privacy.statement.link")) p.addProperty("taxiorderclient.privacy.statement.link", base + "/orderclient/privacy");
        return p;
    }

    // ------------------------------------------------------------------ test hooks

    public synchronized Account addAccount(String email, String password, String firstName, String lastName, String telephone) {
        Account a = new Account();
        a.id = nextId++;
        a.email = email.trim().toLowerCase();
        a.password = password;
        a.firstName = firstName;
        a.lastName = lastName;
        a.telephone = telephone;
        accounts.put(a.id, a);
        return a;
    }

    public synchronized Account account(String email) {
        for (Account a : accounts.values()) {
            if (a.email != null && a.email.equalsIgnoreCase(email == null ? "" : email.trim())) {
                return a;
            }
        }
        return null;
    }

    public synchronized Echeque addEcheque(Account a, double sum, int rides, long validUntil) {
        Echeque e = new Echeque();
        e.id = nextId++;
        e.code = "EC" + e.id + "-" + randomDigits(6);
        e.sum = sum;
        e.rides = rides;
        e.validUntil = validUntil;
        a.echeques.add(e);
        a.echequePartner = true;
        return e;
    }

    /** Puts an order at the start of the given state (searching … gotout, pending, revoked, rated). */
    public synchronized void setOrderState(int orderId, TaskState state) {
        Order o = orders.get(orderId);
        switch (state) {
            case revoked: revoke(o, null); return;
            case rated: refresh(o); o.rated = true; return;
            case pending: o.activeSince = null; return;
            default:
                o.revoked = o.rated = false;
                for (int i = 0; i < TIMELINE.length; i++) {
                    if (TIMELINE[i] == state) {
                        o.activeSince = System.currentTimeMillis() - TIMELINE_STEP[i] * stepMillis;
                    }
                }
                refresh(o);
        }
    }

    public synchronized void revokeByDispatcher(int orderId, String text) {
        revoke(orders.get(orderId), text);
    }

    /** The PIN of a multi-step registration (what the SMS would carry). */
    public synchronized String pin(String registrationId) {
        Registration r = registrations.get(registrationId);
        return r == null ? null : r.pin;
    }

    /** The text a taxi's payment QR code carries. */
    public synchronized String qrDataFor(int orderId) {
        Order o = orders.get(orderId);
        refresh(o);
        return o.taxi == null ? null : "TAXIPAY:" + o.taxi.urh + ":" + o.id;
    }

    public synchronized Order lastOrder() {
        Order last = null;
        for (Order o : orders.values()) {
            last = o;
        }
        return last;
    }

    /** Finishes a payment page as its form would (test hook): success with a valid test card, or cancel. */
    public synchronized void completePayment(String pageId, boolean success) {
        completePayment(paymentPages.get(pageId), success, "4111111111111111", String.format("12/%02d", (java.time.Year.now().getValue() + 3) % 100));
    }

    /** What a submitted payment page does: stores the card, starts a deposited order, or marks a ride paid. */
    synchronized void completePayment(PaymentPage p, boolean pay, String number, String expiry) {
        String digits = number == null ? "" : number.replaceAll("\\D", "");
        long expiration = -1;
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d{1,2})\\s*/\\s*(\\d{2})").matcher(expiry == null ? "" : expiry);
        if (m.matches() && Integer.parseInt(m.group(1)) >= 1 && Integer.parseInt(m.group(1)) <= 12) {
            expiration = java.time.YearMonth.of(2000 + Integer.parseInt(m.group(2)), Integer.parseInt(m.group(1))).atEndOfMonth()
                    .atStartOfDay(java.time.ZoneOffset.UTC).toInstant().toEpochMilli();
        }
        long now = System.currentTimeMillis();
        p.status = !pay ? "CANCELLED" : digits.length() < 12 || digits.length() > 19 || expiration < now ? "ERROR" : "SUCCESS";
        boolean ok = p.status.equals("SUCCESS");
        Order o = p.order;
        if (p.kind.equals("card")) {
            if (ok) {
                p.card.id = "CARD-" + nextId++;
                p.card.number = digits;
                p.card.expiration = expiration;
                accounts.get(p.userId).cards.add(p.card);
            }
        } else if (p.kind.equals("deposit")) {
            if (ok) {
                o.deposit = p.amount;
                o.paymentRef = p.id;
                o.activeSince = o.exposition == null ? now : Math.max(now, o.exposition - PREORDER_LEAD_MS);
            } else {
                revoke(o, null);
            }
        } else if (ok) {
            o.paid = true;
            o.paymentType = p.kind.equals("ride-paypal") ? "PAYPAL" : "SIMPLEPAY";
            o.paymentRef = p.id;
        }
    }

    // ------------------------------------------------------------------ order timeline

    public synchronized TaskState stateOf(Order o) {
        refresh(o);
        if (o.revoked) return TaskState.revoked;
        if (o.rated) return TaskState.rated;
        if (o.activeSince == null) return TaskState.pending;
        return TIMELINE[reachedIndex(o)];
    }

    private int reachedIndex(Order o) {
        long step = Math.floorDiv(System.currentTimeMillis() - o.activeSince, stepMillis);
        int i = 0;
        while (i + 1 < TIMELINE.length && step >= TIMELINE_STEP[i + 1]) i++;
        return i;
    }

    /** Applies what happened since the last look: taxi assignment, movement, the ride's end. */
    synchronized void refresh(Order o) {
        if (o.revoked || o.activeSince == null) return;
        int reached = reachedIndex(o);
        for (int i = 1; i <= reached; i++) {
            if (o.stateTimes[i] != null) continue;
            if (i == 1 && !assignTaxi(o)) {
                o.activeSince = System.currentTimeMillis();   // nobody free: keep searching
                return;
            }
            o.stateTimes[i] = o.activeSince + TIMELINE_STEP[i] * stepMillis;
            if (TIMELINE[i] == TaskState.gotout) finishRide(o);
        }
        if (o.taxi != null && !o.rated && o.taxi.order == o) {
            double[] p = taxiPoint(o);
            o.taxi.lat = p[0];
            o.taxi.lon = p[1];
        }
    }

    private double[] taxiPoint(Order o) {
        double step = (System.currentTimeMillis() - o.activeSince) / (double) stepMillis;
        if (step < 2) return new double[]{o.fromLat, o.fromLon};
        if (step < 4) return lerp(o.fromLat, o.fromLon, o.startLat, o.startLon, (step - 2) / 2);
        if (step < 5) return new double[]{o.startLat, o.startLon};
        return lerp(o.startLat, o.startLon, o.endLat, o.endLon, Math.min(1, (step - 5) / 3));
    }

    private static double[] lerp(double lat1, double lon1, double lat2, double lon2, double f) {
        return new double[]{lat1 + (lat2 - lat1) * f, lon1 + (lon2 - lon1) * f};
    }

    private boolean assignTaxi(Order o) {
        Taxi best = null;
        for (Taxi t : freeTaxis()) {
            if (best == null || distance(t.lat, t.lon, o.startLat, o.startLon) < distance(best.lat, best.lon, o.startLat, o.startLon)) best = t;
        }
        if (best == null) return false;
        best.order = o;
        o.taxi = best;
        o.fromLat = best.lat;
        o.fromLon = best.lon;
        return true;
    }

    private void finishRide(Order o) {
        o.distance = distance(o.startLat, o.startLon, o.endLat, o.endLon);
        o.cost = fare(o.distance);
        o.taxi.order = null;
        o.taxi.lat = o.taxi.homeLat = o.endLat;
        o.taxi.lon = o.taxi.homeLon = o.endLon;
        if ("echeque".equals(o.payMethodTag)) {
            Account a = accounts.get(o.userId);
            for (Echeque e : a.echeques) {
                if (e.validUntil > System.currentTimeMillis() && e.sum >= o.cost && e.rides > 0) {
                    e.sum -= o.cost;
                    e.rides--;
                    o.usedEcheques.add(e);
                    o.paid = true;
                    o.paymentType = "ECHEQUE";
                    o.paymentRef = e.code;
                    break;
                }
            }
        } else if (o.twoStep && o.deposit >= o.cost) {
            o.paid = true;
            o.paymentType = "SIMPLEPAY";
        }
    }

    synchronized void revoke(Order o, String text) {
        refresh(o);
        o.revoked = true;
        o.revokedText = text;
        o.refunded = o.deposit > 0;
        if (o.taxi != null && o.taxi.order == o) o.taxi.order = null;
    }

    /** Free taxis, each drifting slowly around its stand. */
    synchronized List<Taxi> freeTaxis() {
        List<Taxi> free = new ArrayList<>();
        double phase = System.currentTimeMillis() / 600_000.0 * 2 * Math.PI;
        for (Taxi t : taxis) {
            if (t.order != null) continue;
            t.lat = t.homeLat + Math.sin(phase + t.deviceId) * 0.002;
            t.lon = t.homeLon + Math.cos(phase + t.deviceId) * 0.003;
            free.add(t);
        }
        return free;
    }

    // ------------------------------------------------------------------ helpers

    public static double fare(double meters) {
        return Math.round((BASE_FEE + KM_FEE * meters / 1000) / 10) * 10.0;
    }

    /** Haversine distance in metres. */
    public static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6_371_000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    String token() {
        byte[] b = new byte[24];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(random.nextInt(10));
        return sb.toString();
    }
}
