// Stands in for the app's web service (NutritionSerices.asmx, SynService.asmx, ManageFood.asmx under
// App.BaseURL), which can't be had: a small HTTP server answering the calls the app makes from its own
// in-memory state and the catalogue in stubs/webservice/catalogue.txt.
package webservice;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import com.pelsalor.utils.SyncStatus;

/**
 * Run on its own: {@code java -cp <classes> webservice.NutritionWebService [port]} (default 8089) from
 * the repository root; the system property {@code webservice.catalogue} names another catalogue file.
 */
public class NutritionWebService {

	/** Path of a call as the app sends it, one or two slashes before the method name. */
	private static final Pattern CALL = Pattern
			.compile(".*/(NutritionSerices|SynService|ManageFood)\\.asmx//?(\\w+)");

	static final class Category {
		final int id;
		final String name;
		final List<String> items = new ArrayList<String>();

		Category(int id, String name) {
			this.id = id;
			this.name = name;
		}
	}

	static final class User {
		final int id;
		final String userName, authType, authId;
		String password, device, token, meals;
		final Map<String, String> info = new HashMap<String, String>();
		final Map<String, Map<String, String>> diaries = new HashMap<String, Map<String, String>>();
		final List<LocalDate> activityDates = new ArrayList<LocalDate>();

		User(int id, String userName, String authType, String authId) {
			this.id = id;
			this.userName = userName;
			this.authType = authType;
			this.authId = authId;
		}
	}

	private final List<Category> foods = new ArrayList<Category>();
	private final List<Category> supplements = new ArrayList<Category>();
	private final List<User> users = new ArrayList<User>();
	private final Map<String, User> byToken = new HashMap<String, User>();
	private HttpServer server;

	public NutritionWebService() throws IOException {
		List<Category> section = null;
		for (String raw : Files.readAllLines(Paths.get(System.getProperty("webservice.catalogue",
				"stubs/webservice/catalogue.txt")), StandardCharsets.UTF_8)) {
			String line = raw.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			if (line.startsWith("[")) {
				section = line.equals("[food]") ? foods : supplements;
				continue;
			}
			int colon = line.indexOf(':');
			Category category = new Category(section.size() + 1, line.substring(0, colon).trim());
			for (String item : line.substring(colon + 1).split(",")) {
				if (!item.trim().isEmpty()) {
					category.items.add(item.trim());
				}
			}
			section.add(category);
		}
	}

	public static void main(String[] args) throws IOException {
		NutritionWebService service = new NutritionWebService();
		service.start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("Web service replacement at " + service.baseUrl());
	}

	/** Listens on 127.0.0.1 at the port (0 picks a free one) and returns the bound port. */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
		return port();
	}

	public void stop() {
		server.stop(0);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** What App.BaseURL is pointed at: {@code http://127.0.0.1:<port>/webservices/}. */
	public String baseUrl() {
		return "http://127.0.0.1:" + port() + "/webservices/";
	}

	private void handle(HttpExchange exchange) throws IOException {
		Matcher m = CALL.matcher(exchange.getRequestURI().getPath());
		String reply = m.matches() ? answer(m.group(1), m.group(2), readForm(exchange.getRequestBody()))
				: null;
		byte[] body = (reply == null ? "Unknown call" : reply).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type",
				reply == null ? "text/plain; charset=utf-8" : "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** A form body's fields; a bare name with no '=' has the value null. */
	private static Map<String, String> readForm(InputStream in) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			if (eq < 0) {
				form.put(URLDecoder.decode(pair, StandardCharsets.UTF_8), null);
			} else {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	/**
	 * The XML reply to a call of a service ("NutritionSerices", "SynService", "ManageFood") with the
	 * form's fields, or null for a call the service does not have.
	 */
	public synchronized String answer(String service, String call, Map<String, String> form) {
		String name = service + "/" + call;
		if (name.equals("NutritionSerices/Register")) {
			return register(form);
		}
		if (name.equals("NutritionSerices/ValidateUserDevice")) {
			for (User u : users) {
				if (equal(u.userName, form.get("UserName")) && equal(u.device, form.get("deviceid"))) {
					return result(SyncStatus.ValidDeviceId.getValue(), "Valid device");
				}
			}
			return result(SyncStatus.InvalidDeviceId.getValue(),
					"This account is in use on another device");
		}
		User u = byToken.get(form.containsKey("Token") ? form.get("Token") : form.get("deviceid"));
		switch (name) {
		case "SynService/UpdateFoodDiary":
			return u == null ? invalid() : sync(u, "Food", form, SyncStatus.FoodDiarySynced);
		case "SynService/UpdateSleepDiary":
			return u == null ? invalid() : sync(u, "Sleep", form, SyncStatus.SleepDiarySynced);
		case "SynService/UpdateGymDiary":
			return u == null ? invalid() : sync(u, "Gym", form, SyncStatus.GymDiarySynced);
		case "SynService/UpdateSupplementDiary":
			return u == null ? invalid() : sync(u, "Supplement", form, SyncStatus.SupplementDiarySynced);
		case "SynService/UpdatePrescription":
			return u == null ? invalid() : sync(u, "Prescription", form, SyncStatus.PrescriptionDiarySynced);
		case "NutritionSerices/UpdateUserInfo":
			if (u == null) {
				return invalid();
			}
			keepInfo(u, form);
			return result(SyncStatus.ProfileUpdateSuccess.getValue(), "Profile updated");
		case "NutritionSerices/UpdatePassword":
			if (u == null) {
				return invalid();
			}
			u.password = form.get("Password");
			return result(SyncStatus.ProfileUpdateSuccess.getValue(), "Password updated");
		case "NutritionSerices/UpdateActivityDate":
			if (u == null) {
				return invalid();
			}
			u.activityDates.add(LocalDate.now());
			return result(1, "Activity date recorded");
		case "ManageFood/UpdateMeals":
			if (u == null) {
				return invalid();
			}
			u.meals = form.get("meals");
			return result(SyncStatus.MealUpdatedSuccess.getValue(), "Meals updated");
		case "ManageFood/GetHashValues":
			if (u == null) {
				return invalid();
			}
			String[] tables = { "tblFoodCategory", "tblFood", "tblSupplementCategory_No_Need",
					"tblSupplement_No_Need" };
			List<List<String[]>> data = List.of(categoryRows(foods), itemRows(foods),
					categoryRows(supplements), itemRows(supplements));
			StringBuilder sb = new StringBuilder("<ArrayOfTblHashTable>");
			for (int i = 0; i < tables.length; i++) {
				// The value follows the table's rows, so it changes when the catalogue does
				int hash = 0;
				for (String[] row : data.get(i)) {
					hash = 31 * hash + String.join(":", row).hashCode();
				}
				sb.append("<tblHashTable>");
				element(sb, "tblName", tables[i]);
				element(sb, "HashValue", String.valueOf(hash));
				sb.append("</tblHashTable>");
			}
			return sb.append("</ArrayOfTblHashTable>").toString();
		case "ManageFood/GetFoodCategories":
			return u == null ? invalid() : list("FoodCategory", categoryRows(foods), "pkCategoryId", "Name");
		case "ManageFood/GetFoodList":
			return u == null ? invalid() : list("FoodModel", itemRows(foods), "fkCategoryId", "FoodName");
		case "ManageFood/GetSupplementCategories":
			return u == null ? invalid() : list("SupplementCategory", categoryRows(supplements),
					"pkSupplementCategoyId", "SupplementCategoryName");
		case "ManageFood/GetSupplementItems":
			return u == null ? invalid() : list("SupplementModel", itemRows(supplements),
					"fkSupplementCategoryId", "SupplementName");
		default:
			return null;
		}
	}

	private String register(Map<String, String> form) {
		String type = form.get("AuthType"), authId = form.get("AuthId"), userName = form.get("UserName");
		boolean social = ("2".equals(type) || "3".equals(type)) && authId != null && !authId.isEmpty();
		User user = null;
		for (User u : users) {
			if (social && type.equals(u.authType) && authId.equals(u.authId)) {
				user = u;
			} else if (!social && userName != null && userName.equals(u.userName)) {
				return result(0, "The user name " + userName + " is already taken");
			}
		}
		if (user == null) {
			user = new User(users.size() + 1, userName, type, authId);
			users.add(user);
		} else {
			// The account signs in on this device: the earlier device and token stop working.
			byToken.remove(user.token);
		}
		user.token = UUID.randomUUID().toString();
		byToken.put(user.token, user);
		user.device = form.get("deviceid");
		user.password = form.get("Password");
		user.meals = form.get("Meals");
		keepInfo(user, form);
		return result(1, "Registered", "token", user.token, "UserId", String.valueOf(user.id));
	}

	private static void keepInfo(User user, Map<String, String> form) {
		for (Map.Entry<String, String> field : form.entrySet()) {
			if (!field.getKey().equals("deviceid") && !field.getKey().equals("Password")
					&& !field.getKey().equals("UserId")) {
				user.info.put(field.getKey(), field.getValue());
			}
		}
	}

	/** Keeps the Data per type and CreatedDate; gym and sleep are one document per user. */
	private static String sync(User user, String type, Map<String, String> form, SyncStatus status) {
		user.diaries.computeIfAbsent(type, t -> new HashMap<String, String>())
				.put(dateKey(type, form.get("CreatedDate")), form.get("Data"));
		return result(status.getValue(), type + " diary saved");
	}

	private static String dateKey(String type, String createdDate) {
		return type.equals("Gym") || type.equals("Sleep") || createdDate == null ? "" : createdDate;
	}

	private static List<String[]> categoryRows(List<Category> categories) {
		List<String[]> rows = new ArrayList<String[]>();
		for (Category c : categories) {
			rows.add(new String[] { String.valueOf(c.id), c.name });
		}
		return rows;
	}

	private static List<String[]> itemRows(List<Category> categories) {
		List<String[]> rows = new ArrayList<String[]>();
		for (Category c : categories) {
			for (String item : c.items) {
				rows.add(new String[] { String.valueOf(c.id), item });
			}
		}
		return rows;
	}

	private static String list(String item, List<String[]> rows, String idName, String textName) {
		StringBuilder sb = new StringBuilder("<ArrayOf" + item + ">");
		for (String[] row : rows) {
			sb.append('<').append(item).append('>');
			element(sb, idName, row[0]);
			element(sb, textName, row[1]);
			sb.append("</").append(item).append('>');
		}
		return sb.append("</ArrayOf").append(item).append('>').toString();
	}

	private static String invalid() {
		return result(SyncStatus.InvalidDeviceId.getValue(), "Unknown or expired token");
	}

	private static String result(int status, String message, String... more) {
		StringBuilder sb = new StringBuilder("<ResultClass>");
		element(sb, "ResultStatus", String.valueOf(status));
		element(sb, "ResultMessage", message);
		for (int i = 0; i < more.length; i += 2) {
			element(sb, more[i], more[i + 1]);
		}
		return sb.append("</ResultClass>").toString();
	}

	private static void element(StringBuilder sb, String name, String text) {
		sb.append('<').append(name).append('>')
				.append(text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
				.append("</").append(name).append('>');
	}

	private static boolean equal(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	// Read accessors for tests

	private User user(int userId) {
		return users.get(userId - 1);
	}

	/** The UserId of the (first) user with that UserName, or -1. */
	public synchronized int userId(String userName) {
		for (User u : users) {
			if (equal(u.userName, userName)) {
				return u.id;
			}
		}
		return -1;
	}

	/** The UserId that the token currently signs in, or -1 when the token is not accepted. */
	public synchronized int userIdByToken(String token) {
		User u = byToken.get(token);
		return u == null ? -1 : u.id;
	}

	public synchronized String token(int userId) {
		return user(userId).token;
	}

	public synchronized String device(int userId) {
		return user(userId).device;
	}

	public synchronized String password(int userId) {
		return user(userId).password;
	}

	public synchronized String meals(int userId) {
		return user(userId).meals;
	}

	/** The profile fields last sent by Register or UpdateUserInfo (FName, Height, Weight, ...). */
	public synchronized Map<String, String> info(int userId) {
		return new HashMap<String, String>(user(userId).info);
	}

	/**
	 * The Data last synced of a type ("Food", "Sleep", "Gym", "Supplement", "Prescription") for a
	 * CreatedDate as sent (ignored for gym and sleep), or null.
	 */
	public synchronized String diary(int userId, String type, String createdDate) {
		Map<String, String> byDate = user(userId).diaries.get(type);
		return byDate == null ? null : byDate.get(dateKey(type, createdDate));
	}

	public synchronized List<LocalDate> activityDates(int userId) {
		return new ArrayList<LocalDate>(user(userId).activityDates);
	}
}
