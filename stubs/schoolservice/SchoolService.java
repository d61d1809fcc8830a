/*
 * Stand-in for the school's ASMX web service, which can't be had here. It answers the methods that
 * StudentAlmanoc and TeacherLib call, from the data in stubs/schoolservice/school.json and the
 * almanacs submitted to it (kept in memory by class and date), at the port of AppConstants.BASE_URL_COM.
 */
package schoolservice;

import com.ixbetec.studease.util.AppConstants;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolService implements HttpHandler {
	private final JSONObject school;
	// "class|dd/MM/yyyy" -> {"almanacs": {subjectID: text}, "notes": text}
	private final Map<String, JSONObject> saved = new HashMap<String, JSONObject>();
	private HttpServer server;

	public SchoolService() throws Exception {
		school = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/schoolservice/school.json")), "UTF-8"));
	}

	public static SchoolService start() throws Exception {
		SchoolService service = new SchoolService();
		service.server = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(AppConstants.BASE_URL_COM).getPort()), 0);
		service.server.createContext("/", service);
		service.server.start();
		return service;
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("School web service stand-in at " + AppConstants.BASE_URL_COM);
	}

	@Override
	public void handle(HttpExchange exchange) {
		try {
			Map<String, String> fields = new HashMap<String, String>();
			for (String pair : new String(exchange.getRequestBody().readAllBytes(), "UTF-8").split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
			String path = exchange.getRequestURI().getPath();
			byte[] answer = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<string xmlns=\"http://tempuri.org/\">"
					+ answer(path.substring(path.lastIndexOf('/') + 1), fields) + "</string>").getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			exchange.sendResponseHeaders(200, answer.length);
			OutputStream out = exchange.getResponseBody();
			out.write(answer);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			exchange.close();
		}
	}

	private String answer(String method, Map<String, String> fields) throws JSONException {
		String today = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date());
		JSONObject user = user(fields.get("username"));
		switch (method) {
			case "GetServerDate":
				return "\"" + new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US).format(new Date()) + "\"";
			case "SubjectsForalmanac":
				return almanac(user, today, false).toString();
			case "WSGetStudentAlamanac":
				return almanac(user, fields.get("date"), true).toString();
			case "DataForalmanac":
				return submit(user, today, fields);
			case "WSGetAlamanacDownloadsClassWise":
				String file = user == null ? "" : school.getJSONObject("almanacFiles").optString(user.getString("class"));
				return new JSONObject().put("FileNameLink", AppConstants.BASE_URL_COM + file).toString();
			case "GetLibraryTransactions":
				JSONObject reader = user(fields.get("userName"));
				if (reader == null || !reader.getString("password").equals(fields.get("password"))) {
					return new JSONObject().put("message", "Invalid user name or password").toString();
				}
				JSONArray books = school.getJSONObject("transactions").optJSONArray(reader.getString("username"));
				return new JSONObject().put("data", books == null ? new JSONArray() : books).toString();
			default:
				return "Unknown method " + method;
		}
	}

	private JSONObject user(String username) throws JSONException {
		JSONArray users = school.getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			if (users.getJSONObject(i).getString("username").equals(username)) {
				return users.getJSONObject(i);
			}
		}
		return null;
	}

	// every subject of the user's class with its almanac of that date, or only those that have one
	private JSONObject almanac(JSONObject user, String date, boolean onlySaved) throws JSONException {
		JSONArray data = new JSONArray();
		JSONObject day = user == null ? null : saved.get(user.getString("class") + "|" + date);
		if (user != null && (day != null || !onlySaved)) {
			JSONObject almanacs = day == null ? new JSONObject() : day.getJSONObject("almanacs");
			JSONArray subjects = school.getJSONObject("subjects").getJSONArray(user.getString("class"));
			for (int i = 0; i < subjects.length(); i++) {
				String text = almanacs.optString(subjects.getJSONObject(i).getString("subjectID"));
				if (!onlySaved || text.length() > 0) {
					data.put(new JSONObject(subjects.getJSONObject(i).toString()).put("Almanac", text));
				}
			}
		}
		return new JSONObject().put("data", data).put("notes", day == null ? "" : day.getString("notes"));
	}

	private String submit(JSONObject user, String today, Map<String, String> fields) {
		try {
			if (user == null || !user.getString("userType").equals("TEACHER")) {
				return "Only a teacher may submit the almanac";
			}
			JSONArray data = new JSONObject(fields.get("JSONString")).getJSONArray("data");
			JSONObject almanacs = new JSONObject();
			for (int i = 0; i < data.length(); i++) {
				almanacs.put(data.getJSONObject(i).getString("subjectID"), data.getJSONObject(i).getString("almanac"));
			}
			String notes = fields.containsKey("Notes") ? fields.get("Notes") : "";
			saved.put(user.getString("class") + "|" + today, new JSONObject().put("almanacs", almanacs).put("notes", notes));
			return "Almanac saved: success";
		} catch (Exception e) {
			return "Almanac not saved: " + e.getMessage();
		}
	}
}
