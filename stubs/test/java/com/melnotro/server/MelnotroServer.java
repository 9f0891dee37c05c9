// Stand-in for the Melnotro server: a small HTTP server on 127.0.0.1 answering the URLMapper endpoints.
package com.melnotro.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melnotro.sdk.android.Constants;
import com.melnotro.sdk.android.ResultCodes;
import com.melnotro.sdk.android.model.data.App;
import com.melnotro.sdk.android.model.data.AppAuthResponse;
import com.melnotro.sdk.android.model.data.AvailableUnit;
import com.melnotro.sdk.android.model.data.Balance;
import com.melnotro.sdk.android.model.data.ConsumeEvent;
import com.melnotro.sdk.android.model.data.PayinSku;
import com.melnotro.sdk.android.model.data.Plan;
import com.melnotro.sdk.android.model.data.Product;
import com.melnotro.sdk.android.model.data.ProductPlanLink;
import com.melnotro.sdk.android.model.data.Session;
import com.melnotro.sdk.android.model.data.Transaction;
import com.melnotro.sdk.android.model.data.UsageTransaction;
import com.melnotro.sdk.android.model.data.UserProfile;
import com.melnotro.sdk.android.util.UXUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Answers from the catalogue its caller gives (apps, plans per product, starting balances, payin
 * skus) and its own state: accounts, session keys, subscriptions, units and consume events kept as
 * transactions. Billing answers unpaid: procure and credit top-ups are refused unless payNext()
 * was called for them.
 */
public class MelnotroServer {
	public enum PlanType { FREE, TRIAL, PAID }

	private static final long UNLIMITED = Integer.MAX_VALUE;

	private final Gson gson = new Gson();
	private HttpServer http;

	private final Map<String, App> apps = new LinkedHashMap<>();
	private final Map<String, String> appKeys = new HashMap<>();
	private final Map<String, String> productApp = new LinkedHashMap<>();
	private final Map<String, PlanDef> plans = new LinkedHashMap<>();
	private final List<Balance> startBalances = new ArrayList<>();
	private final List<PayinSku> payinSkus = new ArrayList<>();

	private final Map<String, Account> accounts = new HashMap<>();
	private final Map<String, Account> sessions = new HashMap<>();
	private int payments;
	private boolean withoutResponse;

	private static class PlanDef {
		String id, productId;
		PlanType type;
		long units;
	}

	private static class Account {
		String id, credentials;
		UserProfile profile;
		final Map<String, String> subscriptions = new HashMap<>(); // product -> plan
		final Map<String, Long> used = new HashMap<>(); // plan -> units
		final Map<String, Long> bought = new HashMap<>(); // plan -> units
		final List<ConsumeEvent> transactions = new ArrayList<>();
		final Map<String, Balance> balances = new LinkedHashMap<>();
		long lastUpdate;
	}

	private static class Fault extends RuntimeException {
		final int code;

		Fault(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	public MelnotroServer start() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this::serve);
		http.start();
		return this;
	}

	public void stop() {
		http.stop(0);
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	// ---- catalogue and billing, set by the caller ----

	/** An app of the catalogue; appKeyDigest, when not null, is the only key its app auth takes. */
	public synchronized MelnotroServer addApp(String developerId, String appId, String name, String appKeyDigest) {
		App app = new App();
		app.setAppId(appId);
		app.setDeveloperId(developerId);
		app.setName(name);
		apps.put(appId, app);
		appKeys.put(appId, appKeyDigest);
		return this;
	}

	/** A plan of a product of an app; units are the trial's credit or the paid plan's units per payment. */
	public synchronized MelnotroServer addPlan(String appId, String productId, String planId, PlanType type, long units) {
		PlanDef plan = new PlanDef();
		plan.id = planId;
		plan.productId = productId;
		plan.type = type;
		plan.units = units;
		plans.put(planId, plan);
		productApp.put(productId, appId);
		return this;
	}

	/** A balance every new account starts with. */
	public synchronized MelnotroServer addBalance(Balance balance) {
		startBalances.add(balance);
		return this;
	}

	public synchronized MelnotroServer addPayinSku(PayinSku sku) {
		payinSkus.add(sku);
		return this;
	}

	/** Lets the next billing call (a credit top-up or a procure) be paid. */
	public synchronized void payNext() {
		payments++;
	}

	/** The next success is answered with its status alone, without a response body. */
	public synchronized void answerNextWithoutResponse() {
		withoutResponse = true;
	}

	/** Every session key given so far stops being valid. */
	public synchronized void expireSessions() {
		sessions.clear();
	}

	// ---- HTTP ----

	private void serve(HttpExchange exchange) throws IOException {
		JsonObject out = new JsonObject();
		try {
			String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			JsonObject body = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
			JsonObject response = new JsonObject();
			synchronized (this) {
				answer(exchange.getRequestURI().getPath(), body, response);
				if (withoutResponse) {
					withoutResponse = false;
					response = null;
				}
			}
			out.addProperty("status", 0);
			out.add("response", response);
		} catch (Fault fault) {
			out.addProperty("status", 1);
			out.addProperty("errorCode", fault.code);
			out.addProperty("message", fault.getMessage());
		} catch (RuntimeException e) {
			e.printStackTrace();
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
			return;
		}
		byte[] bytes = gson.toJson(out).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	private void answer(String path, JsonObject body, JsonObject res) {
		JsonObject auth = obj(body, "authentication"), ctx = obj(body, "context"), req = obj(body, "request");
		if (path.equals("/auth/preauth/register")) {
			register(auth, gson.fromJson(req.get("userProfile"), UserProfile.class), res);
			return;
		}
		if (path.equals("/auth/preauth/login")) {
			login(auth, res);
			return;
		}
		Account acc = sessions.get(str(ctx, "sessionKey"));
		if (acc == null) {
			throw new Fault(ResultCodes.Session.INVALID, "Session invalid, sign in again");
		}
		switch (path) {
		case "/api/user/appAuth":
			appAuth(obj(req, "appAuth"), res);
			break;
		case "/api/user/initApp":
			app(str(ctx, "appId"));
			break;
		case "/api/user/apps":
			res.add("userApps", appList(acc, new ArrayList<>(apps.keySet())));
			break;
		case "/api/user/newApps":
			List<String> newest = new ArrayList<>(apps.keySet());
			Collections.reverse(newest);
			res.add("newApps", appList(acc, newest));
			break;
		case "/api/user/trendingApps":
			List<String> trending = new ArrayList<>(apps.keySet());
			trending.sort(Comparator.comparingLong(appId -> -consumed(appId)));
			res.add("trendingApps", appList(acc, trending));
			break;
		case "/api/user/recommendedApps":
			List<String> recommended = new ArrayList<>(apps.keySet());
			recommended.removeIf(appId -> subscribed(acc, appId));
			res.add("recommendedApps", appList(acc, recommended));
			break;
		case "/api/user/appsSync":
			appPlans(acc, ctx, res);
			break;
		case "/api/user/plan":
			registerPlans(acc, obj(req, "registerPlan"));
			break;
		case "/api/user/availableUnits":
			res.add("availableUnits", availableUnits(acc));
			break;
		case "/api/user/consume":
			consume(acc, events(req));
			break;
		case "/api/user/procure":
			procure(acc, ctx, events(req));
			break;
		case "/api/user/credit":
			credit(acc, gson.fromJson(obj(req, "creditTransaction"), Transaction.class));
			break;
		case "/api/user/balance":
			res.add("balances", gson.toJsonTree(acc.balances.values()));
			break;
		case "/api/user/payinSkus":
			String payinId = str(ctx, "payinId");
			res.add("payinSkus", gson.toJsonTree(payinSkus.stream().filter(sku -> payinId == null || payinId.equals(sku.getPayinId())).toArray()));
			break;
		case "/api/user/analytics":
			res.add("analyticsSummary", usage(acc, null, null, null, false));
			break;
		case "/api/user/transactions":
			JsonObject query = obj(req, "transactionQuery");
			JsonObject summary = new JsonObject();
			summary.add("transactions", usage(acc, ctx, str(query, "start"), str(query, "end"),
					query.has("itemized") && query.get("itemized").getAsBoolean()));
			res.add("transactionSummary", summary);
			break;
		default:
			throw new Fault(ResultCodes.General.BAD_REQUEST, "No endpoint " + path);
		}
		res.addProperty("lastUpdate", acc.lastUpdate);
	}

	// ---- accounts ----

	private void register(JsonObject auth, UserProfile profile, JsonObject res) {
		String id = str(auth, "identifier"), mode = str(auth, "mode");
		if (id == null || mode == null) {
			throw new Fault(ResultCodes.General.BAD_ARGUMENT, "identifier and mode are required");
		}
		Account acc = accounts.get(id);
		if (acc != null && !"guest".equals(mode)) {
			throw new Fault(ResultCodes.Account.ALREADY_REGISTERED, id + " is already registered");
		}
		checkCredentials(mode, str(auth, "credentials"), null);
		if (acc == null) {
			acc = new Account();
			acc.id = id;
			acc.credentials = str(auth, "credentials");
			acc.profile = profile;
			for (Balance start : startBalances) {
				acc.balances.put(start.getPayinId(), gson.fromJson(gson.toJson(start), Balance.class));
			}
			accounts.put(id, acc);
		}
		newSession(acc, res);
	}

	private void login(JsonObject auth, JsonObject res) {
		Account acc = accounts.get(str(auth, "identifier"));
		if (acc == null) {
			throw new Fault(ResultCodes.Account.DOESNOT_EXIST, "No account " + str(auth, "identifier"));
		}
		checkCredentials(str(auth, "mode"), str(auth, "credentials"), acc);
		newSession(acc, res);
		if (acc.profile != null) {
			res.add("userProfile", gson.toJsonTree(acc.profile));
		}
	}

	/** A Dorvenia password must match; a Google token cannot be checked here, so any non-empty one is taken. */
	private void checkCredentials(String mode, String credentials, Account acc) {
		if ("google".equals(mode) && (credentials == null || credentials.isEmpty())) {
			throw new Fault(ResultCodes.Security.Google.INVALID_TOKEN, "Google token missing");
		}
		if ("dorvenia".equals(mode) && (credentials == null || acc != null && !credentials.equals(acc.credentials))) {
			throw new Fault(ResultCodes.Login.FAILURE, "Wrong identifier or password");
		}
	}

	private void newSession(Account acc, JsonObject res) {
		String key = UUID.randomUUID().toString();
		sessions.put(key, acc);
		Session session = new Session();
		session.setSessionKey(key);
		session.setAccountId(acc.id);
		res.add("session", gson.toJsonTree(session));
	}

	// ---- apps and plans ----

	private App app(String appId) {
		App app = apps.get(appId);
		if (app == null) {
			throw new Fault(ResultCodes.App.NOT_VALID, "No app " + appId);
		}
		return app;
	}

	private void appAuth(JsonObject request, JsonObject res) {
		String appId = str(request, "packageName"), digest = str(request, "appKeyDigest");
		if (!apps.containsKey(appId)) {
			throw new Fault(ResultCodes.App.PACKAGE_NAME_NOT_FOUND, "No app for package " + appId);
		}
		String key = appKeys.get(appId);
		if (digest == null || key != null && !key.equals(digest)) {
			throw new Fault(ResultCodes.Security.AppAuth.APP_KEY_INVALID, "App key does not match " + appId);
		}
		AppAuthResponse auth = new AppAuthResponse();
		auth.setAppId(appId);
		auth.setDeveloperId(apps.get(appId).getDeveloperId());
		auth.setStoreId(Constants.STORE_DORVENIA_TEST);
		auth.setAppKeyDigest(digest);
		auth.setChallengeSignature(Integer.toHexString((str(request, "challengePayload") + ":" + digest).hashCode()));
		res.add("appAuth", gson.toJsonTree(auth));
	}

	private boolean subscribed(Account acc, String appId) {
		return acc.subscriptions.keySet().stream().anyMatch(product -> appId.equals(productApp.get(product)));
	}

	private long consumed(String appId) {
		long total = 0;
		for (Account acc : accounts.values()) {
			for (ConsumeEvent event : acc.transactions) {
				total += appId.equals(event.getAppId()) ? event.getConsumedUnits() : 0;
			}
		}
		return total;
	}

	private JsonElement appList(Account acc, List<String> appIds) {
		List<App> list = new ArrayList<>();
		for (String appId : appIds) {
			App app = gson.fromJson(gson.toJson(apps.get(appId)), App.class);
			app.setSubscribed(subscribed(acc, appId));
			list.add(app);
		}
		return gson.toJsonTree(list);
	}

	/** The plans of one product (or of all products of the app) and the app's products. */
	private void appPlans(Account acc, JsonObject ctx, JsonObject res) {
		String appId = str(ctx, "appId"), productId = str(ctx, "productId");
		app(appId);
		if (productId != null && !appId.equals(productApp.get(productId))) {
			throw new Fault(ResultCodes.Product.NOT_VALID, "No product " + productId);
		}
		List<Plan> planInfo = new ArrayList<>();
		List<Product> products = new ArrayList<>();
		for (Map.Entry<String, String> entry : productApp.entrySet()) {
			if (!entry.getValue().equals(appId)) {
				continue;
			}
			Product product = new Product();
			product.setId(entry.getKey());
			product.setName(entry.getKey());
			product.setPlans(new ArrayList<>());
			for (PlanDef def : plans.values()) {
				if (def.productId.equals(entry.getKey())) {
					ProductPlanLink link = new ProductPlanLink();
					link.setId(def.id);
					product.getPlans().add(link);
					if (productId == null || productId.equals(def.productId)) {
						planInfo.add(plan(acc, def));
					}
				}
			}
			products.add(product);
		}
		JsonObject appPlans = new JsonObject();
		appPlans.add("planInfo", gson.toJsonTree(planInfo));
		appPlans.add("product", gson.toJsonTree(products));
		res.add("appPlans", appPlans);
	}

	private Plan plan(Account acc, PlanDef def) {
		Plan plan = new Plan();
		plan.setId(def.id);
		plan.setName(def.id);
		plan.setDescription(def.type.name().toLowerCase() + " plan of " + def.productId);
		plan.setPlanType(def.type.name().toLowerCase());
		plan.setEnabledForUser(def.id.equals(acc.subscriptions.get(def.productId)));
		if (plan.isEnabledForUser() && def.type == PlanType.TRIAL) {
			long left = remaining(acc, def);
			// app time is counted in seconds, other products in their own units
			plan.setStatusMessage((def.productId.endsWith(Constants.PRODUCT_APPTIME_SUFFIX) ? UXUtil.getDisplayTime(left) : left) + " left");
		}
		return plan;
	}

	private void registerPlans(Account acc, JsonObject registerPlan) {
		List<PlanDef> subscribe = plans(registerPlan, "subscribePlans"), unsubscribe = plans(registerPlan, "unsubscribePlans");
		for (PlanDef plan : unsubscribe) {
			acc.subscriptions.remove(plan.productId, plan.id);
		}
		for (PlanDef plan : subscribe) {
			acc.subscriptions.put(plan.productId, plan.id);
		}
		touch(acc);
	}

	private List<PlanDef> plans(JsonObject registerPlan, String key) {
		List<PlanDef> list = new ArrayList<>();
		if (registerPlan.has(key) && registerPlan.get(key).isJsonArray()) {
			for (JsonElement id : registerPlan.getAsJsonArray(key)) {
				PlanDef plan = plans.get(id.getAsString());
				if (plan == null) {
					throw new Fault(ResultCodes.Plan.NOT_VALID, "No plan " + id.getAsString());
				}
				list.add(plan);
			}
		}
		return list;
	}

	private void touch(Account acc) {
		acc.lastUpdate = Math.max(System.currentTimeMillis(), acc.lastUpdate + 1);
	}

	// ---- units, consumption and billing ----

	private long remaining(Account acc, PlanDef plan) {
		long used = acc.used.getOrDefault(plan.id, 0L);
		switch (plan.type) {
		case FREE:
			return UNLIMITED;
		case TRIAL:
			return Math.max(0, plan.units - used);
		default:
			return Math.max(0, acc.bought.getOrDefault(plan.id, 0L) - used);
		}
	}

	private JsonElement availableUnits(Account acc) {
		List<AvailableUnit> units = new ArrayList<>();
		for (Map.Entry<String, String> sub : acc.subscriptions.entrySet()) {
			PlanDef plan = plans.get(sub.getValue());
			String appId = productApp.get(sub.getKey());
			AvailableUnit unit = new AvailableUnit();
			unit.setDeveloperId(apps.get(appId).getDeveloperId());
			unit.setAppId(appId);
			unit.setStoreId(Constants.STORE_DORVENIA_TEST);
			unit.setProductId(sub.getKey());
			long left = remaining(acc, plan);
			unit.setCreditUnits(plan.type == PlanType.PAID ? 0 : left);
			unit.setPaidUnits(plan.type == PlanType.PAID ? left : 0);
			unit.setMaxAllowedUnits(plan.type == PlanType.FREE ? UNLIMITED : plan.units);
			unit.setPlanRemainingUnits(left);
			unit.computeAvailUnits();
			units.add(unit);
		}
		return gson.toJsonTree(units);
	}

	private List<ConsumeEvent> events(JsonObject req) {
		List<ConsumeEvent> list = new ArrayList<>();
		JsonObject events = obj(req, "events");
		if (events.has("event")) {
			for (JsonElement event : events.getAsJsonArray("event")) {
				list.add(gson.fromJson(event, ConsumeEvent.class));
			}
		}
		return list;
	}

	private PlanDef subscription(Account acc, String appId, String productId) {
		PlanDef plan = plans.get(acc.subscriptions.getOrDefault(productId, ""));
		if (plan == null || appId != null && !appId.equals(productApp.get(productId))) {
			throw new Fault(ResultCodes.Product.PRODUCT_NOT_SUBSCRIBED, productId + " is not subscribed");
		}
		return plan;
	}

	/** The whole batch is taken or, when one event is refused, none of it. */
	private void consume(Account acc, List<ConsumeEvent> events) {
		Map<PlanDef, Long> wanted = new HashMap<>();
		for (ConsumeEvent event : events) {
			wanted.merge(subscription(acc, event.getAppId(), event.getProductId()), (long) event.getConsumedUnits(), Long::sum);
		}
		for (Map.Entry<PlanDef, Long> entry : wanted.entrySet()) {
			if (entry.getKey().type != PlanType.FREE && remaining(acc, entry.getKey()) < entry.getValue()) {
				throw new Fault(ResultCodes.Consumption.INSUFFICIENT_BALANCE, "Too few units of " + entry.getKey().productId);
			}
		}
		for (Map.Entry<PlanDef, Long> entry : wanted.entrySet()) {
			acc.used.merge(entry.getKey().id, entry.getValue(), Long::sum);
		}
		acc.transactions.addAll(events);
	}

	private boolean pay() {
		if (payments == 0) {
			return false;
		}
		payments--;
		return true;
	}

	private void procure(Account acc, JsonObject ctx, List<ConsumeEvent> events) {
		String productId = str(ctx, "productId");
		long units = 0;
		for (ConsumeEvent event : events) {
			productId = event.getProductId();
			units += event.getConsumedUnits();
		}
		PlanDef plan = subscription(acc, str(ctx, "appId"), productId);
		if (plan.type != PlanType.PAID) {
			throw new Fault(ResultCodes.Consumption.NOT_ALLOWED, "Units of " + productId + " are not sold");
		}
		if (!pay()) {
			throw new Fault(ResultCodes.Consumption.INSUFFICIENT_BALANCE, "Payment refused");
		}
		acc.bought.merge(plan.id, units > 0 ? units : plan.units, Long::sum);
		touch(acc);
	}

	private void credit(Account acc, Transaction transaction) {
		Balance balance = acc.balances.get(transaction.getPayinId());
		if (balance == null || transaction.getAmount() == null) {
			throw new Fault(ResultCodes.Kitty.NOT_VALID, "No wallet " + transaction.getPayinId());
		}
		if (!pay()) {
			throw new Fault(ResultCodes.Kitty.TOPUP_REJECTED, "Top-up refused");
		}
		balance.setBalance(balance.getBalance() + transaction.getAmount());
	}

	/** The account's transactions in the window, itemized or summed per app and product (UsageSummary has the same fields). */
	private JsonElement usage(Account acc, JsonObject ctx, String start, String end, boolean itemized) {
		Map<String, UsageTransaction> rows = new LinkedHashMap<>();
		for (ConsumeEvent event : acc.transactions) {
			String time = event.getEventTime();
			if (ctx != null && !(matches(ctx, "developerId", event.getDeveloperId()) && matches(ctx, "appId", event.getAppId())
					&& matches(ctx, "productId", event.getProductId()))
					|| start != null && time.compareTo(start) < 0 || end != null && time.compareTo(end) > 0) {
				continue;
			}
			String key = itemized ? "#" + rows.size() : event.getAppId() + "/" + event.getProductId();
			UsageTransaction row = rows.get(key);
			if (row == null) {
				row = new UsageTransaction();
				row.setDeveloperId(event.getDeveloperId());
				row.setAppId(event.getAppId());
				row.setProductId(event.getProductId());
				rows.put(key, row);
			}
			row.setConsumedUnits(row.getConsumedUnits() + event.getConsumedUnits());
		}
		return gson.toJsonTree(rows.values());
	}

	private static boolean matches(JsonObject ctx, String key, String value) {
		String wanted = str(ctx, key);
		return wanted == null || wanted.equals(value);
	}

	private static JsonObject obj(JsonObject parent, String key) {
		return parent != null && parent.has(key) && parent.get(key).isJsonObject() ? parent.getAsJsonObject(key) : new JsonObject();
	}

	private static String str(JsonObject parent, String key) {
		return parent != null && parent.has(key) && !parent.get(key).isJsonNull() ? parent.get(key).getAsString() : null;
	}
}
