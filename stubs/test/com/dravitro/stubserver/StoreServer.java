/*
 * Stand-in for the retailer's shopping server and media server, which can't be had here. A small
 * working replacement, written from what the library's request classes send and parse: it keeps
 * sessions, trips, carts and coupons in memory and computes every answer from that state and its
 * store data file (store-data.json). The checkout lane is not rebuilt: a plain stand-in inside the
 * server takes a checked-out trip one step further at each trip-status poll (10, 20, 30).
 */
package com.dravitro.stubserver;

import com.dravitro.mobile.enums.CredentialType;
import com.dravitro.mobile.enums.ResponseStatus;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.oned.Code128Writer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.IntFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StoreServer {

    private static final String RES = "/CCWebMobile/resources/";
    private static final String MTS = "/mts/res/customer/([^/]+)/opco/([^/]+)/";
    private static final String RELS = "http://mts.modivmedia.net/rels/";
    private static final int CHECKED_OUT = 5;
    private static final int COMPLETE = 30;

    private final HttpServer http;
    private final JSONObject data;
    /** deviceId header -> customer credential, opened by login. */
    private final Map<String, String> sessions = new HashMap<String, String>();
    /** customer credential -> that customer's latest trip. */
    private final Map<String, Trip> trips = new HashMap<String, Trip>();
    /** customer credential -> the ids of the reward offers that customer has clipped. */
    private final Map<String, Set<String>> clipped = new HashMap<String, Set<String>>();
    private int lastTripId = 0;

    private static final class Line {
        final JSONObject item;
        final BigDecimal amount;

        Line(JSONObject item, BigDecimal amount) {
            this.item = item;
            this.amount = amount;
        }
    }

    private static final class Trip {
        int id;
        /** 0 shopping, 5 checked out, then 10, 20 and 30 (complete) at the lane. */
        int status;
        boolean auditRequired;
        final List<Line> lines = new ArrayList<Line>();
        final List<JSONObject> coupons = new ArrayList<JSONObject>();

        boolean unfinished() {
            return status != COMPLETE && (status > 0 || !lines.isEmpty());
        }
    }

    /** Starts a server on a free loopback port. */
    public StoreServer() throws Exception {
        try (InputStream in = StoreServer.class.getResourceAsStream("/store-data.json")) {
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public String address() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Stops answering: every later request is refused, as when the server goes down. */
    public void stop() {
        http.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) {
        String body;
        try {
            body = route(exchange);
        } catch (Exception e) {
            e.printStackTrace();
            body = "{\"success\":false,\"status\":" + ResponseStatus.SERVER_EXCEPTION.code() + ",\"message\":"
                    + JSONObject.quote(String.valueOf(e)) + "}";
        }
        try {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String route(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getRawPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String device = exchange.getRequestHeaders().getFirst("deviceId");
        String customer = sessions.get(device);
        Matcher m;

        if (path.equals("/CCWebMobile/ServerStatus")) {
            return "OK";
        }
        if (path.equals("/CCWebMobile/proxy/shopper/android_scanner.json")) {
            return data.getJSONObject("scannerExclusions").toString();
        }
        if ((m = match(path, RES + "login/locale/en_US/credential/([^/]+)/v1")) != null) {
            if (findCustomer(m.group(1)) == null) {
                return reply(false, ResponseStatus.INVALID_CREDENTIAL).toString();
            }
            sessions.put(device, m.group(1));
            return reply(true, ResponseStatus.SUCCESS).toString();
        }
        if ((m = match(path, RES + "failoverLogin/locale/en_US/credential/([^/]+)/v1")) != null) {
            return failoverLogin(device, m.group(1), exchange.getRequestHeaders().getFirst("backup")).toString();
        }
        if ((m = match(path, MTS + "media/")) != null) {
            return offers(m.group(1), m.group(2), query).toString();
        }
        if ((m = match(path, MTS + "rewards/?")) != null) {
            return rewards(m.group(1), m.group(2), query).toString();
        }
        if ((m = match(path, MTS + "rewards/([^/]+)/clip")) != null) {
            return clip(m.group(1), m.group(3)).toString();
        }
        if (customer == null) {
            return reply(false, ResponseStatus.CUSTOMER_NOT_LOGGED_IN).toString();
        }
        if (path.equals(RES + "settings")) {
            return reply(true, ResponseStatus.SUCCESS).toString();
        }
        if (path.equals(RES + "startTrip")) {
            return startTrip(customer, exchange.getRequestHeaders().getFirst("pin"),
                    "true".equals(query.get("bypassResumeTrip"))).toString();
        }
        Trip trip = trips.get(customer);
        if ((m = match(path, RES + "resumeTrip/resume/(true|false)")) != null) {
            if (trip == null || !trip.unfinished()) {
                return reply(false, ResponseStatus.TRIP_NOT_FOUND).toString();
            }
            if (m.group(1).equals("false")) {
                trip = newTrip(customer);
            }
            return reply(true, ResponseStatus.SUCCESS).put("backupVO", backup(customer, trip)).toString();
        }
        if ((m = match(path, RES + "scanItem/barcode/[^/]+/symbology/[^/]+/scanAction/(add|remove)/v2")) != null) {
            return scanItem(customer, trip, m.group(1).equals("add"), query).toString();
        }
        if (path.equals(RES + "cartDetails/v1")) {
            return cart(trip).toString();
        }
        if ((m = match(path, RES + "addCoupon/credential/[^/]+/couponNumber/([^/]+)")) != null) {
            return addCoupon(trip, m.group(1)).toString();
        }
        if (path.equals(RES + "checkout")) {
            return checkout(trip).toString();
        }
        if (path.equals(RES + "tripStatus")) {
            if (trip == null) {
                return reply(false, ResponseStatus.TRIP_NOT_FOUND).put("tripStatusNumber", 0)
                        .put("auditRequired", false).toString();
            }
            if (trip.status >= CHECKED_OUT && trip.status < COMPLETE) {
                trip.status = trip.status < 10 ? 10 : trip.status + 10;
            }
            return reply(true, ResponseStatus.SUCCESS).put("tripStatusNumber", trip.status)
                    .put("auditRequired", trip.auditRequired).toString();
        }
        if (path.equals(RES + "tripSummary")) {
            return tripSummary(trip).toString();
        }
        if ((m = match(path, RES + "browseMedia/startIndex/(\\d+)/count/(-?\\d+)(/recordImpressions/true)*")) != null) {
            return browseMedia(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))).toString();
        }
        if ((m = match(path, RES + "fetch(Initial|Item|Idle)Media")) != null) {
            JSONObject media = data.getJSONObject("actionMedia");
            return actionMedia(m.group(1).equals("Item")
                    ? find(media.getJSONArray("items"), "upc", query.get("lastUPCScanned"))
                    : media.getJSONObject(m.group(1).toLowerCase())).toString();
        }
        return reply(false, ResponseStatus.INVALID_WEBSERVICE_IMPLEMENTATION).toString();
    }

    // ---------------------------------------------------------------- shopping

    private JSONObject startTrip(String customer, String pin, boolean bypass) throws JSONException {
        JSONObject reply;
        String wanted = findCustomer(customer).optString("pin", null);
        Trip trip = trips.get(customer);
        if (wanted != null && !wanted.equals(pin)) {
            reply = reply(false, ResponseStatus.PIN_AUTHENTICATION_FAILED);
        } else if (trip != null && trip.unfinished() && trip.status == 0) {
            reply = reply(false, ResponseStatus.TRIP_NOT_AUTO_RESUMED);
        } else if (trip != null && trip.unfinished() && trip.auditRequired && trip.status < 20) {
            reply = barcodes(reply(true, ResponseStatus.AUDIT_RESUMED), trip);
        } else if (trip != null && trip.unfinished() && !bypass) {
            reply = barcodes(reply(true, ResponseStatus.CHECKOUT_BARCODE_REQUIRED), trip);
        } else {
            trip = newTrip(customer);
            reply = reply(true, ResponseStatus.SUCCESS);
        }
        reply.put("StoreId", data.getInt("storeId"));
        if (trip != null) {
            reply.put("backupVO", backup(customer, trip));
        }
        return reply;
    }

    private Trip newTrip(String customer) {
        Trip trip = new Trip();
        trip.id = ++lastTripId;
        trips.put(customer, trip);
        return trip;
    }

    private JSONObject scanItem(String customer, Trip trip, boolean add, Map<String, String> query)
            throws JSONException {
        String code = query.containsKey("barcode") ? query.get("barcode") : query.get("plu");
        JSONObject item = find(data.getJSONArray("items"), "upc", code);
        ResponseStatus error = null;
        Line line = null;
        if (trip == null || trip.status != 0) {
            error = ResponseStatus.TRIP_NOT_FOUND;
        } else if (item == null) {
            error = ResponseStatus.SCAN_ITEM_NOT_FOUND;
        } else if (add) {
            String soldBy = item.getString("soldBy");
            String amount = soldBy.equals("weight") ? query.get("weight")
                    : soldBy.equals("quantity") ? query.get("quantity") : "1";
            if (amount == null) {
                error = soldBy.equals("weight") ? ResponseStatus.SCAN_ITEM_WEIGHT_REQUIRED
                        : ResponseStatus.SCAN_QUANTITY_REQUIRED;
            } else if (!amount.matches("\\d+(\\.\\d+)?") || new BigDecimal(amount).signum() == 0) {
                error = ResponseStatus.INVALID_ARGUMENT_VALUE;
            } else {
                line = new Line(item, new BigDecimal(amount));
                trip.lines.add(line);
            }
        } else {
            for (int i = trip.lines.size() - 1; i >= 0 && line == null; i--) {
                if (trip.lines.get(i).item == item) {
                    line = trip.lines.remove(i);
                }
            }
            if (line == null) {
                error = ResponseStatus.SCAN_ITEM_NOT_IN_CART;
            }
        }
        if (error != null) {
            return reply(false, error).put("repeatScan", false);
        }
        int same = sameUpc(trip, item);
        return reply(true, ResponseStatus.SUCCESS).put("repeatScan", add && same > 1)
                .put("itemVo", itemVo(trip, line, same)).put("backupVO", backup(customer, trip));
    }

    private JSONObject cart(Trip trip) throws JSONException {
        if (trip == null) {
            return reply(false, ResponseStatus.TRIP_NOT_FOUND);
        }
        JSONArray items = new JSONArray();
        for (Line line : trip.lines) {
            items.put(itemVo(trip, line, sameUpc(trip, line.item)));
        }
        JSONObject totals = new JSONObject().put("netTotal", money(net(trip)))
                .put("netTotalWithTax", money(net(trip).add(tax(trip))))
                .put("totalSavings", money(savings(trip))).put("targtedCouponSavings", money(savings(trip)))
                .put("isTaxSupported", true).put("tax", money(tax(trip)))
                .put("taxDisclaimer", data.getString("taxDisclaimer"));
        return reply(true, ResponseStatus.SUCCESS).put("cartTotals", totals).put("cartItems", items);
    }

    private JSONObject addCoupon(Trip trip, String number) throws JSONException {
        JSONObject coupon = find(data.getJSONArray("coupons"), "number", number);
        if (trip == null || trip.status != 0 || coupon == null || trip.coupons.contains(coupon)) {
            return reply(false, ResponseStatus.INVALID_ARGUMENT_VALUE);
        }
        trip.coupons.add(coupon);
        return reply(true, ResponseStatus.SUCCESS);
    }

    private JSONObject checkout(Trip trip) throws Exception {
        JSONObject reply;
        if (trip == null || trip.status != 0 || trip.lines.isEmpty()) {
            reply = reply(false, ResponseStatus.TRIP_IS_INVALID_FOR_CHECKOUT).put("tripStatusNumber", 1);
        } else {
            trip.status = CHECKED_OUT;
            for (Line line : trip.lines) {
                trip.auditRequired |= line.item.optBoolean("ageRestricted");
            }
            reply = barcodes(reply(true, ResponseStatus.SUCCESS), trip).put("tripStatusNumber", trip.status);
        }
        boolean audit = trip != null && trip.auditRequired;
        return reply.put("auditRequired", audit).put("auditCompleted", false)
                .put("auditMessage", audit ? "An attendant will check your ID." : "")
                .put("auditSubMessage", audit ? "Age-restricted items are in your cart." : "")
                .put("auditPartial", false);
    }

    private JSONObject tripSummary(Trip trip) throws JSONException {
        if (trip == null) {
            return reply(false, ResponseStatus.TRIP_NOT_FOUND);
        }
        BigDecimal gross = net(trip).add(savings(trip));
        BigDecimal total = net(trip).add(tax(trip));
        JSONObject displays = new JSONObject().put("display1", display("Subtotal", money(gross), "#000000"))
                .put("display2", display("You saved", money(savings(trip)), "#007A33"))
                .put("display3", display("Total", money(total), "#000000"));
        return reply(true, ResponseStatus.SUCCESS).put("tripStatusNumber", trip.status)
                .put("grossTotalFormatted", money(gross)).put("netTotalFormatted", money(net(trip)))
                .put("numberItemsInCart", trip.lines.size())
                .put("taxDisclaimer", data.getString("taxDisclaimer"))
                .put("targetedCouponSavingsFormatted", money(savings(trip)))
                .put("nonTargetedCouponSavingsFormatted", money(BigDecimal.ZERO))
                .put("totalSavingsFormatted", money(savings(trip))).put("taxFormatted", money(tax(trip)))
                .put("netTotalWithTaxFormatted", money(total)).put("pricingDisplays", displays);
    }

    // ---------------------------------------------------------------- failover

    private JSONObject backup(String customer, Trip trip) throws JSONException {
        JSONArray lines = new JSONArray();
        for (Line line : trip.lines) {
            lines.put(new JSONObject().put("upc", line.item.getString("upc"))
                    .put("amount", line.amount.toPlainString()));
        }
        JSONArray coupons = new JSONArray();
        for (JSONObject coupon : trip.coupons) {
            coupons.put(coupon.getString("number"));
        }
        return new JSONObject().put("credential", customer).put("tripId", trip.id)
                .put("status", trip.status).put("auditRequired", trip.auditRequired)
                .put("lines", lines).put("coupons", coupons);
    }

    private JSONObject failoverLogin(String device, String customer, String backup) throws JSONException {
        if (findCustomer(customer) == null) {
            return reply(false, ResponseStatus.INVALID_CREDENTIAL);
        }
        Trip trip = new Trip();
        try {
            JSONObject snapshot = new JSONObject(backup);
            if (!customer.equals(snapshot.getString("credential"))) {
                return reply(false, ResponseStatus.FAILOVER_LOGIN_FAILURE);
            }
            trip.id = snapshot.getInt("tripId");
            trip.status = snapshot.getInt("status");
            trip.auditRequired = snapshot.getBoolean("auditRequired");
            JSONArray lines = snapshot.getJSONArray("lines");
            for (int i = 0; i < lines.length(); i++) {
                JSONObject line = lines.getJSONObject(i);
                trip.lines.add(new Line(find(data.getJSONArray("items"), "upc", line.getString("upc")),
                        new BigDecimal(line.getString("amount"))));
            }
            JSONArray coupons = snapshot.getJSONArray("coupons");
            for (int i = 0; i < coupons.length(); i++) {
                trip.coupons.add(find(data.getJSONArray("coupons"), "number", coupons.getString(i)));
            }
        } catch (JSONException | NullPointerException e) {
            return reply(false, ResponseStatus.FAILOVER_LOGIN_FAILURE);
        }
        lastTripId = Math.max(lastTripId, trip.id);
        trips.put(customer, trip);
        sessions.put(device, customer);
        return reply(true, ResponseStatus.SUCCESS);
    }

    // ---------------------------------------------------------------- money and items

    private JSONObject itemVo(Trip trip, Line line, int sameUpc) throws JSONException {
        JSONObject item = line.item;
        String soldBy = item.getString("soldBy");
        BigDecimal price = new BigDecimal(item.getString("price"));
        String priceDescription = soldBy.equals("weight") ? line.amount + " lb @ " + money(price) + "/lb"
                : soldBy.equals("quantity") ? line.amount + " @ " + money(price) : money(price);
        boolean hasDeposit = item.has("deposit");
        boolean ageRestricted = item.optBoolean("ageRestricted");
        JSONObject displays = new JSONObject().put("display1", display("Price", money(lineNet(line)), "#000000"))
                .put("display2", display("Regular", money(price), "#555555"))
                .put("display3", display("Tax", money(lineTax(line)), "#555555"))
                .put("display4", display("Deposit", money(deposit(line)), "#555555"));
        return new JSONObject()
                .put("itemBucket", soldBy.equals("weight") ? "WEIGHT" : soldBy.equals("quantity") ? "QUANTITY" : "OK")
                .put("itemId", trip.id + "-" + item.getString("upc") + "-" + sameUpc)
                .put("rawUpc", item.getString("upc")).put("displayUpc", item.getString("upc"))
                .put("description", item.getString("description")).put("priceDescription", priceDescription)
                .put("finalPrice", money(lineNet(line))).put("netPrice", money(lineNet(line)))
                .put("regularPrice", money(price)).put("taxable", item.getBoolean("taxable"))
                .put("tax", money(lineTax(line))).put("ageRestricted", ageRestricted)
                .put("targtedCouponSavings", money(BigDecimal.ZERO)).put("linkedItemSavings", money(BigDecimal.ZERO))
                .put("totalSavings", money(BigDecimal.ZERO)).put("aggregateSavings", money(BigDecimal.ZERO))
                .put("hasBottleDeposit", hasDeposit).put("bottleDeposit", money(deposit(line)))
                .put("bottleDepositText", hasDeposit ? "Bottle deposit " + money(deposit(line)) : "")
                .put("numItemsWithSameUpc", sameUpc).put("playMessageSound", ageRestricted)
                .put("itemMessage", ageRestricted ? "An ID check is needed at checkout." : JSONObject.NULL)
                .put("pricingDisplays", displays);
    }

    private static int sameUpc(Trip trip, JSONObject item) {
        int count = 0;
        for (Line line : trip.lines) {
            count += line.item == item ? 1 : 0;
        }
        return count;
    }

    private static BigDecimal lineNet(Line line) throws JSONException {
        return cents(new BigDecimal(line.item.getString("price")).multiply(line.amount));
    }

    private BigDecimal lineTax(Line line) throws JSONException {
        return line.item.getBoolean("taxable")
                ? cents(lineNet(line).multiply(new BigDecimal(data.getString("taxRate")))) : BigDecimal.ZERO;
    }

    private static BigDecimal deposit(Line line) throws JSONException {
        BigDecimal count = line.item.getString("soldBy").equals("quantity") ? line.amount : BigDecimal.ONE;
        return cents(new BigDecimal(line.item.optString("deposit", "0")).multiply(count));
    }

    private static BigDecimal savings(Trip trip) throws JSONException {
        BigDecimal sum = BigDecimal.ZERO;
        for (JSONObject coupon : trip.coupons) {
            sum = sum.add(new BigDecimal(coupon.getString("saving")));
        }
        return cents(sum);
    }

    /** Lines with their deposits, less the coupons. */
    private static BigDecimal net(Trip trip) throws JSONException {
        BigDecimal sum = BigDecimal.ZERO;
        for (Line line : trip.lines) {
            sum = sum.add(lineNet(line)).add(deposit(line));
        }
        return sum.subtract(savings(trip));
    }

    private BigDecimal tax(Trip trip) throws JSONException {
        BigDecimal sum = BigDecimal.ZERO;
        for (Line line : trip.lines) {
            sum = sum.add(lineTax(line));
        }
        return sum;
    }

    private static BigDecimal cents(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP);
    }

    private static String money(BigDecimal value) {
        return (value.signum() < 0 ? "-$" : "$") + cents(value).abs().toPlainString();
    }

    private static JSONObject display(String name, String value, String color) throws JSONException {
        return new JSONObject().put("name", name).put("value", value).put("color", color);
    }

    /** The checkout and audit barcodes of a trip, each with its image drawn as a PNG. */
    private static JSONObject barcodes(JSONObject reply, Trip trip) throws JSONException {
        String checkout = String.format("91%010d", trip.id);
        String audit = String.format("92%010d", trip.id);
        return reply.put("checkoutBarcode", checkout).put("auditBarcode", audit)
                .put("checkoutBarcodeImage", png(checkout)).put("auditBarcodeImage", png(audit))
                .put("barcodeImageFormat", "PNG");
    }

    private static String png(String code) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            MatrixToImageWriter.writeToStream(new Code128Writer().encode(code, BarcodeFormat.CODE_128, 240, 80),
                    "PNG", out);
            return Base64.getEncoder().encodeToString(out.toByteArray());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- media

    /**
     * The media server's offers, in its wrapped format; 404 for an unknown customer, which is one
     * not found by its credential and a known credentialType.
     */
    private JSONObject offers(String customer, String opco, Map<String, String> query) throws JSONException {
        JSONObject known = isCredentialType(query.get("credentialType")) ? findCustomer(customer) : null;
        JSONObject body = new JSONObject().put("weekending", data.getString("weekending"))
                .put("customer", new JSONObject().put("id", known == null ? customer : known.get("customerId")))
                .put("status", new JSONObject().put("httpcode", known == null ? 404 : 200));
        JSONArray media = new JSONArray();
        JSONArray links = new JSONArray();
        if (known != null) {
            String base = address() + "/mts/res/customer/" + customer + "/opco/" + opco + "/media/?app="
                    + query.get("app") + "&store=" + query.get("store") + "&credentialType=" + query.get("credentialType");
            int count = number(query.get("count"), 0);
            for (JSONObject offer : page(data.getJSONArray("offers"), number(query.get("startIndex"), 1), count,
                    links, RELS, "href", start -> base + "&startIndex=" + start + "&count=" + count)) {
                media.put(new JSONObject().put("id", offer.getString("id")).put("img", address() + offer.getString("img")));
            }
        }
        return new JSONObject().put("customermedia", body.put("media", media).put("links", links));
    }

    /** The shopping server's offers, in its flat format. */
    private JSONObject browseMedia(int startIndex, int count) throws JSONException {
        JSONArray media = new JSONArray();
        JSONArray links = new JSONArray();
        for (JSONObject offer : page(data.getJSONArray("offers"), startIndex, count, links, "", "hRef",
                start -> address() + RES + "browseMedia/startIndex/" + start + "/count/" + count)) {
            media.put(new JSONObject().put("id", offer.getString("id")).put("img", address() + offer.getString("img"))
                    .put("description", offer.getString("description")));
        }
        return reply(true, ResponseStatus.SUCCESS).put("media", media).put("links", links);
    }

    private JSONObject rewards(String customer, String opco, Map<String, String> query) throws JSONException {
        JSONObject known = findCustomer(customer);
        if (known == null) {
            return new JSONObject().put("customermedia", new JSONObject().put("status",
                    new JSONObject().put("httpcode", 404).put("message", "Customer not found")));
        }
        Set<String> clips = clipped.computeIfAbsent(customer, c -> new HashSet<String>());
        String base = address() + "/mts/res/customer/" + customer + "/opco/" + opco;
        int count = number(query.get("count"), 0);
        JSONArray media = new JSONArray();
        JSONArray links = new JSONArray();
        for (JSONObject reward : page(data.getJSONArray("rewards"), number(query.get("startIndex"), 1), count,
                links, "", "href", start -> base + "/rewards?app=" + query.get("app") + "&count=" + count
                        + "&startIndex=" + start)) {
            String id = reward.getString("id");
            JSONArray rewardLinks = new JSONArray().put(new JSONObject().put("rel", "img")
                    .put("href", address() + reward.getString("img")));
            if (!clips.contains(id)) {
                rewardLinks.put(new JSONObject().put("rel", "clip").put("href", base + "/rewards/" + id + "/clip"));
            }
            JSONObject entry = new JSONObject(reward, new String[] {"activeDate", "brand", "category", "copyright",
                "description", "expirationDate", "id", "specialheading"});
            media.put(entry.put("offerState", clips.contains(id) ? "CLIPPED" : "AVAILABLE").put("links", rewardLinks));
        }
        return new JSONObject().put("customermedia", new JSONObject().put("customer",
                new JSONObject().put("id", known.getLong("customerId"))).put("media", media).put("links", links)
                .put("status", new JSONObject().put("httpcode", 200)));
    }

    private JSONObject clip(String customer, String id) throws JSONException {
        int code;
        String message;
        if (findCustomer(customer) == null || find(data.getJSONArray("rewards"), "id", id) == null) {
            code = 404;
            message = "Offer not found";
        } else if (!clipped.computeIfAbsent(customer, c -> new HashSet<String>()).add(id)) {
            code = 409;
            message = "Offer already clipped";
        } else {
            code = 200;
            message = "Offer clipped";
        }
        return new JSONObject().put("status", new JSONObject().put("httpcode", code).put("message", message));
    }

    private JSONObject actionMedia(JSONObject entry) throws JSONException {
        if (entry == null) {
            return reply(false, ResponseStatus.MEDIA_IS_NOT_AVAILABLE);
        }
        JSONObject reply = reply(true, ResponseStatus.SUCCESS).put("mediaRequestId", entry.getLong("mediaRequestId"))
                .put("imageUrlAbsolute", address() + entry.getString("imageUrlAbsolute"))
                .put("playAudio", entry.getBoolean("playAudio"))
                .put("soundURLAbsolute", entry.getString("soundURLAbsolute").isEmpty() ? ""
                        : address() + entry.getString("soundURLAbsolute"))
                .putOpt("description", entry.optString("description", null));
        JSONArray videos = entry.optJSONArray("videoMediaOptions");
        JSONArray options = new JSONArray();
        for (int i = 0; videos != null && i < videos.length(); i++) {
            JSONObject video = videos.getJSONObject(i);
            options.put(new JSONObject().put("type", video.getString("type")).put("url", address() + video.getString("url")));
        }
        return options.length() == 0 ? reply : reply.put("videoMediaOptions", options);
    }

    /**
     * The entries of one page, from startIndex (1-based), count of them (below 1: all), adding the
     * page's nextSet and previousSet links made by link from a start index.
     */
    private static List<JSONObject> page(JSONArray all, int startIndex, int count, JSONArray links, String rels,
            String key, IntFunction<String> link) throws JSONException {
        int from = Math.max(startIndex, 1) - 1;
        int size = count < 1 ? all.length() : count;
        int to = Math.min(all.length(), from + size);
        List<JSONObject> page = new ArrayList<JSONObject>();
        for (int i = from; i < to; i++) {
            page.add(all.getJSONObject(i));
        }
        if (to < all.length()) {
            links.put(new JSONObject().put("rel", rels + "nextSet").put(key, link.apply(to + 1)));
        }
        if (from > 0) {
            links.put(new JSONObject().put("rel", rels + "previousSet").put(key, link.apply(Math.max(1, from + 1 - size))));
        }
        return page;
    }

    /** A number given as a query value. */
    private static int number(String value, int absent) {
        return value == null ? absent : Integer.parseInt(value);
    }

    private static boolean isCredentialType(String name) {
        for (CredentialType type : CredentialType.values()) {
            if (type.name().equals(name)) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- plumbing

    private JSONObject findCustomer(String credential) throws JSONException {
        return find(data.getJSONArray("customers"), "credential", credential);
    }

    private static JSONObject find(JSONArray array, String key, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).getString(key).equals(value)) {
                return array.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject reply(boolean success, ResponseStatus status) throws JSONException {
        return new JSONObject().put("success", success).put("status", status.code()).put("message", status.msg());
    }

    private static Matcher match(String path, String regex) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    private static Map<String, String> query(String raw) throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return map;
    }
}
