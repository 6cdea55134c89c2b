// Stand-in for the app's back-end JSON web service (aamsservice.svc), not the real service: a small
// replacement for tests and local runs. It answers POST <base>/<Method> in the shapes the app's
// handlers parse, computed from data.json and from what earlier calls stored in memory (users,
// tokens, vehicles, bookings, sale offers, read notifications), and serves one-colour PNG
// placeholders under /img/<name>.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import org.json.JSONArray;
import org.json.JSONObject;

public class StubServer {
	static final String SESSION = "Session has ended. Please login again.";
	static final int PAGE = 3;

	static class U {
		JSONObject info;
		String token;
		List<JSONObject> veh = new ArrayList<>(), book = new ArrayList<>(), sell = new ArrayList<>();
	}

	interface F {
		Object f(JSONObject x) throws Exception;
	}

	final JSONObject data;
	final HttpServer http;
	final ExecutorService pool;
	final String host;
	final Map<String, U> users = new HashMap<>(), tokens = new HashMap<>();
	final Map<String, Integer> read = new HashMap<>();
	final Map<String, byte[]> images = new HashMap<>();
	final List<JSONObject> callRequests = new ArrayList<>();
	int seq = 1000;

	public static StubServer start(int port) throws Exception {
		return new StubServer(port);
	}

	StubServer(int port) throws Exception {
		Path p = Paths.get(System.getProperty("awo.stub.data", "stubs/server/data.json"));
		data = new JSONObject(new String(Files.readAllBytes(Files.exists(p) ? p : Paths.get("data.json")), StandardCharsets.UTF_8));
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r);
			t.setDaemon(true);
			return t;
		}));
		http.start();
		host = "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public String baseUrl() {
		return host + "/svc/";
	}

	public void stop() {
		http.stop(0);
		pool.shutdown();
	}

	public static void main(String[] args) throws Exception {
		System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8765).baseUrl());
	}

	void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath(), type = "application/json; charset=utf-8";
		byte[] out;
		int code = 200;
		try {
			if (path.startsWith("/img/")) {
				out = png(path.substring(5));
				type = "image/png";
			} else {
				String[] seg = path.split("/+");
				String m = seg.length > 2 && seg[1].equals("svc") ? seg[seg.length - 1] : "";
				String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
				Object r;
				synchronized (this) {
					r = answer(m, body.isEmpty() ? new JSONObject() : new JSONObject(body));
				}
				if (r == null) {
					code = 404;
					r = fail("Unknown method " + m);
				}
				out = r.toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			code = 500;
			out = ("{\"message\":\"Failed\",\"errorMessage\":" + JSONObject.quote(String.valueOf(e)) + ",\"d\":null}").getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	Object answer(String m, JSONObject q) throws Exception {
		U u = tokens.get(q.optString("tokenLogin"));
		if (m.endsWith("AuthToken") && !m.startsWith("LogOff") && u == null) {
			JSONObject f = fail(SESSION);
			if (m.startsWith("Validate")) f.put("loginInfoAWO", new JSONObject());
			if (m.startsWith("GetVehicle")) f.put("vehicleInfoAWO", new JSONArray());
			return f;
		}
		String since = q.optString("lastSynchronizeDate", q.optString("lastSynchDate"));
		since = since.matches("\\d{4}-\\d\\d-\\d\\d.*") ? since.replace('T', ' ') : "";
		JSONArray[] s;
		JSONObject x, r;
		switch (m) {
		// catalogue, news and contact data
		case "GetBrandList":
		case "GetBrandListAWO":
		case "GetBrandListAll":
			boolean a2k = q.optString("isAUTO2000", q.optString("isAuto2000")).equalsIgnoreCase("true");
			s = sync("brands", since, a2k ? "a2k" : null, "True", b -> o("brandId", b.get("id"), "brandName", b.get("name"),
					"imageUrl", img("brand_" + b.get("id")), "isServiceAvailable", b.get("svc"), "isShowInCatalogue", b.get("cat"),
					"isShowInContact", b.get("con"), "isShowInNews", b.get("news"), "serviceDescription", b.get("desc"),
					"imageContactUrl", img("brand_" + b.get("id") + "_contact"), "imageServiceUrl", img("brand_" + b.get("id") + "_service")));
			return m.equals("GetBrandListAll") ? wcf("synchronizeBrandAWO", o("brandList", s[0], "deletedBrandId", s[1])) : ok().put("d", s[0]);
		case "GetIndonesianCityListNew":
			s = sync("cities", since, null, null, c -> o("IndonesianCityId", c.get("id"), "IndonesianCityName", c.get("name")));
			return wcf("city", o("indonesianCityList", s[0], "deletedIndonesianCityid", s[1]));
		case "GetModelListWithCoverFlow":
			s = sync("models", since, "brand", q.optString("brandId"), this::model);
			return wcf("modelCollection", o("models", s[0], "deletedModelId", s[1])).put("models", s[0]).put("deletedModelId", s[1]);
		case "GetModelInActionImage":
			if ((x = find("models", q.optString("modelId"))) == null) return fail("Model not found");
			JSONArray pics = new JSONArray();
			for (int i = 1; mod(x).compareTo(since) > 0 && i <= x.getInt("mia"); i++)
				pics.put(o("ModelInActionImageId", x.get("id") + "-" + i, "ModelInActionThumbnailImg", img("action_" + x.get("id") + "_" + i + "_t"),
						"ModelInActionImg", img("action_" + x.get("id") + "_" + i)));
			return wcf("modelInActionPicture", o("ImageCollection", pics, "deletedInActionId", new JSONArray(), "ModelInActionDeletedId", new JSONArray()));
		case "GetModelSynchronize":
			x = find("models", q.optString("modelId"));
			for (JSONObject mo : all("models"))
				if (x == null && mo.getString("name").equalsIgnoreCase(q.optString("modelName").trim())) x = mo;
			if (x == null) return fail("Model not found");
			JSONArray colors = new JSONArray(), vars = new JSONArray(), cl = x.getJSONArray("colors"), va = x.getJSONArray("variants");
			for (int i = 0; i < cl.length(); i++) {
				String id = x.get("id") + "" + (i + 1);
				colors.put(o("colorId", id, "colorImageName", cl.get(i), "colorImageUrl", img("color_" + id), "colorImageThumbnail", img("color_" + id + "_t"),
						"colorRotationImageUrl", host + "/img/rotation_" + id + "_01.jpg", "totalColorRotationImage", "4"));
			}
			for (int i = 0; i < va.length(); i++)
				vars.put(o("variantId", va.getJSONArray(i).get(0), "type", va.getJSONArray(i).get(1), "specification", va.getJSONArray(i).get(2),
						"indicatorPrice", va.getJSONArray(i).get(3).toString()));
			return wcf("modelsAWOSynchronize", o("modelId", x.get("id"), "name", x.get("name"), "mainImageUrl", img("model_" + x.get("id")),
					"colorImage", colors, "variants", vars));
		case "GetVariantDetails":
			JSONArray v = variant(q.optString("variantId"));
			if (v == null) return fail("Variant not found");
			x = find("models", v.getString(4));
			JSONArray specs = new JSONArray().put(o("variantSpecCategory", "Variant", "variantSpecDetail",
					new JSONArray().put("Type#" + v.get(1)).put("Specification#" + v.get(2)).put("Indicator Price#Rp " + v.get(3))));
			for (String k : keys(x.getJSONObject("specs")))
				specs.put(o("variantSpecCategory", k, "variantSpecDetail", x.getJSONObject("specs").get(k)));
			return wcf("variantDetails", o("variantId", v.get(0), "variantSpecifications", specs,
					"variantPrices", ((JSONObject) answer("GetPriceOTRList", o("keyVariantId", v.get(0)))).get("d")));
		case "GetModelAccessories":
			if ((x = find("models", q.optString("modelId"))) == null) return fail("Model not found");
			r = o("modelId", x.get("id"), "urlExterior", img("model_" + x.get("id") + "_exterior"), "urlInterior", img("model_" + x.get("id") + "_interior"));
			for (String k : new String[] { "ext", "int" }) {
				JSONArray acc = new JSONArray(), names = x.getJSONArray(k);
				for (int i = 0; i < names.length(); i++) {
					String id = x.get("id") + k.substring(0, 1).toUpperCase() + (i + 1);
					acc.put(o("accessoriesId", id, "name", names.get(i), "imageUrl", img("acc_" + id), "imageThumbnailUrl", img("acc_" + id + "_t"), "partNumber", "PZ-" + id));
				}
				r.put(k.equals("ext") ? "exteriorAccessories" : "interiorAccessories", acc);
			}
			return wcf("modelAccessories", r);
		case "GetPriceOTRList":
			JSONArray prices = new JSONArray();
			if ((v = variant(q.optString("keyVariantId"))) != null)
				for (JSONObject c : all("cities"))
					if (q.optString("keyAreaId").isEmpty() || q.optString("keyAreaId").equals(c.getString("id")))
						prices.put(o("variantId", v.get(0), "areaId", c.get("id"), "areaName", c.get("name"), "priceOTR", String.valueOf(v.getLong(3) + c.getLong("otr"))));
			return ok().put("d", prices);
		case "SendLetUsCallYou":
			if (find("models", q.optString("modelId")) == null || q.optString("name").trim().isEmpty() || q.optString("phone").trim().isEmpty())
				return fail("Model, name and phone are required").put("d", "Model, name and phone are required");
			callRequests.add(q.put("requestDate", now()));
			return ok().put("d", "true");
		case "GetNewsAllbyBrandId":
		case "GetNewsAllHeadline":
			boolean head = m.equals("GetNewsAllHeadline");
			s = sync("news", since, head ? "head" : "brand", head ? "True" : q.optString("brandId"), n -> o("newsId", n.get("id"), "brandId", n.get("brand"),
					"city", n.get("city"), "title", n.get("title"), "newsSnip", n.get("snip"), "publishedDate", n.get("pub"), "expiredDate", n.get("exp"),
					"isHeadline", n.get("head"), "newsImageUrl", img("news_" + n.get("id")), "urlFrontImg", img("news_" + n.get("id") + "_front"),
					"shareLink", host + "/news/" + n.get("id")));
			return wcf("newsInfo", o("NewsList", s[0], "deletedNewsId", s[1]));
		case "GetNewsContent":
			if ((x = find("news", q.optString("newsId"))) == null) return fail("News not found");
			return wcf("newsContent", o("newsId", x.get("id"), "content", x.get("content")));
		case "GetBranchListAWO":
			String brandId = "-";
			for (JSONObject b : all("brands"))
				if (b.getString("name").equalsIgnoreCase(q.optString("brandName").trim())) brandId = b.getString("id");
			s = sync("branches", since, "brand", brandId, this::branch);
			return wcf("branchesInfoAWO", o("branchInformation", s[0], "deletedBranchId", s[1]));
		case "GetSubMasterPointOfInterestByLastSynchDate":
			s = sync("poiCategories", since, null, null, c -> o("subMasterPOIId", c.get("id"), "subMasterPOIName", c.get("name"),
					"subMasterPOIImageIconUrl", img("poi_category_" + c.get("id"))));
			return wcf("masterPOIInfo", o("masterPOIInfo", s[0], "deletedMasterPOIId", s[1]));
		case "GetAllPOI":
			s = sync("pois", since, null, null, p -> o("poiId", p.get("id"), "subMasterPOIId", p.get("cat"), "poiName", p.get("name"), "poiBuilding", p.get("bld"),
					"poiFloor", p.get("floor"), "indonesianCityId", p.get("city"), "poiAddress", p.get("addr"), "poiAddressNo", p.get("no"), "poiZipCode", p.get("zip"),
					"poiPhone", p.get("phone"), "poiLongitude", p.get("lon"), "poiLatitude", p.get("lat"), "distanceInKM", "0"));
			return wcf("poiCollection", o("poiCollection", s[0], "deletedPOIId", s[1]));
		case "RefreshAllDataCredit":
			JSONArray areaPrices = new JSONArray();
			for (JSONObject mo : all("models"))
				for (int i = 0; mod(mo).compareTo(since) > 0 && i < mo.getJSONArray("variants").length(); i++)
					for (JSONObject c : all("cities")) {
						JSONArray vv = mo.getJSONArray("variants").getJSONArray(i);
						areaPrices.put(o("id", vv.get(0) + "" + c.get("id"), "areaCreditId", c.get("id"), "variantId", vv.get(0), "price", String.valueOf(vv.getLong(3) + c.getLong("otr"))));
					}
			JSONArray[] areas = sync("cities", since, null, null, c -> o("areaCreditId", c.get("id"), "areaCreditName", c.get("name")));
			s = sync("creditPrograms", since, null, null, c -> {
				JSONArray ms = new JSONArray(), dep = c.getJSONArray("dep");
				for (int i = 0; i < c.getJSONArray("models").length(); i++) {
					JSONObject mo = find("models", c.getJSONArray("models").getString(i));
					ms.put(o("creditProgramId", c.get("id"), "brandId", mo.get("brand"), "modelId", mo.get("id")));
				}
				return o("id", c.get("id"), "creditProgramName", c.get("name"), "acpRate", c.get("acp"), "publishRate", c.get("rate"), "insuranceRate", c.get("ins"),
						"depreciationRateI", dep.get(0), "depreciationRateII", dep.get(1), "depreciationRateIII", dep.get(2), "depreciationRateIV", dep.get(3),
						"administrationFee", c.get("adm"), "insuranceFee", c.get("insFee"), "tjhIIIFee", c.get("tjh"), "startPeriod", c.get("start"),
						"endPeriod", c.get("end"), "creditProgramModel", ms);
			});
			return ok().put("lastSynchronizeDate", now()).put("areaCreditInfo", o("areaCredit", areas[0], "deletedAreaCreditId", areas[1]))
					.put("areaPriceInfo", o("areaPriceVariant", areaPrices, "deletedAreaPriceVariantId", new JSONArray()))
					.put("creditProgram", o("creditProgram", s[0], "deletedCreditProgramId", s[1]));
		// accounts
		case "RegisterAccountNew":
			String email = q.optString("email").trim();
			if (email.isEmpty() || q.optString("password").isEmpty()) return fail("Email and password are required");
			if (users.containsKey(email.toLowerCase())) return fail("Email " + email + " is already registered");
			u = new U();
			u.info = o("email", email, "password", q.optString("password"), "firstname", q.optString("firstname"), "lastname", q.optString("lastname"),
					"dateOfBirth", q.optString("dateOfBirth"), "address", q.optString("address"), "city", q.optString("city"), "phone", q.optString("phone1"),
					"phone2", q.optString("phone2"));
			users.put(email.toLowerCase(), u);
			return ok();
		case "Authenticate":
			u = users.get(q.optString("email").trim().toLowerCase());
			if (u == null || !samePassword(u, q.optString("password"))) return fail("Invalid email or password").put("tokenLogin", "");
			return ok().put("tokenLogin", login(u));
		case "ValidateLoginAuthToken":
			u.info.put("tokenPushDevice", q.optString("tokenPushDevice"));
			return wcf("loginInfoAWO", new JSONObject(u.info, new String[] { "email", "password", "firstname", "lastname", "dateOfBirth", "address", "city", "phone", "phone2" }))
					.put("tokenLogin", u.token);
		case "LogOffAuthToken":
			if ((u = users.get(q.optString("emailUser").trim().toLowerCase())) == null) return fail("Email is not registered");
			tokens.remove(u.token);
			return ok();
		case "ResetPasswordNew":
			if ((u = users.get(q.optString("email").trim().toLowerCase())) == null) return fail("Email is not registered");
			String pwd = UUID.randomUUID().toString().substring(0, 8);
			u.info.put("password", String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(pwd.getBytes(StandardCharsets.UTF_8)))));
			System.out.println("StubServer mail to " + u.info.get("email") + ": your new password is " + pwd);
			return ok().put("tokenLogin", login(u));
		case "ChangePasswordAuthToken":
			if (!samePassword(u, q.optString("oldPassword"))) return fail("Old password is wrong");
			u.info.put("password", q.optString("newPassword"));
			return ok().put("tokenLogin", u.token);
		case "UpdateAccountAuthToken":
			email = q.optString("email").trim();
			if (email.isEmpty()) return fail("Email is required");
			if (users.containsKey(email.toLowerCase()) && users.get(email.toLowerCase()) != u) return fail("Email " + email + " is already registered");
			users.remove(u.info.getString("email").toLowerCase());
			users.put(email.toLowerCase(), u);
			for (String k : new String[] { "email", "firstname", "lastname", "dateOfBirth", "address", "city", "phone1", "phone2" })
				u.info.put(k.equals("phone1") ? "phone" : k, q.optString(k));
			return ok().put("tokenLogin", u.token);
		// vehicles and services
		case "InsertVehicleAuthToken":
			if (q.optString("stnkNo").trim().isEmpty()) return fail("STNK number is required");
			x = vehicle(u, q.optString("stnkNo"));
			if (x == null) u.veh.add(x = o("vehicleId", String.valueOf(++seq)));
			for (String k : new String[] { "stnkNo", "stnkDate", "vin", "brand", "year", "description", "ownerEmail", "ownerFirstName", "ownerLastName",
					"ownerAddress", "ownerCity", "ownerPhone2", "awoMemberId" })
				x.put(k, q.optString(k));
			x.put("variant", q.optString("model", q.optString("variant"))).put("ownerPhone", q.optString("ownerPhone1", q.optString("ownerphone1")));
			return ok().put("tokenLogin", u.token).put("insertVehicleResult", o("vehicleId", x.get("vehicleId")));
		case "DeleteVehicleUserAuthToken":
			if (!u.veh.remove(vehicle(u, q.optString("stnkNo")))) return fail("Vehicle not found");
			return ok().put("tokenLogin", u.token);
		case "GetVehicleUserListAuthToken":
			JSONArray list = new JSONArray();
			for (JSONObject ve : u.veh) {
				String last = "";
				for (JSONObject b : u.book)
					if (b.get("stnkNo").equals(ve.get("stnkNo")) && b.get("bookingStatus").equals("Active") && b.getString("bookingDate").compareTo(last) > 0) last = b.getString("bookingDate");
				int[] n = notif(ve.getString("vin"));
				list.put(new JSONObject(ve.toString()).put("lastBookingDate", last).put("totalNotification", String.valueOf(n[0] + n[1])));
			}
			return ok().put("vehicleInfoAWO", list).put("tokenLogin", u.token);
		case "RequestVehicleSell":
			U owner = users.get(q.optString("accountEmail").trim().toLowerCase());
			x = owner == null ? null : vehicle(owner, q.optString("stnkNo"));
			if (x == null) return fail("Vehicle is not registered to this account").put("d", o("message", "Failed", "errorMessage", "Vehicle is not registered to this account", "vehicleSellId", ""));
			owner.sell.remove(sold(owner, x.getString("stnkNo")));
			r = o("vehiclesellId", String.valueOf(++seq), "description", x.get("description"), "totalViewer", "0", "vehicleSellImgUrl", new JSONArray().put(img("sell_" + seq)));
			for (String k : new String[] { "stnkNo", "stnkDate", "vin", "kilometer", "year", "brand", "variant", "price", "notes", "ownerFirstName", "ownerLastName",
					"ownerEmail", "ownerAddress", "ownerCity", "ownerPhone1", "ownerPhone2", "awoMemberId", "showHistory", "publishFor", "sellTo", "transmission", "color" })
				r.put(k, q.optString(k));
			owner.sell.add(r);
			return ok().put("d", o("message", "Success", "errorMessage", "", "vehicleSellId", r.get("vehiclesellId")));
		case "GetVehicleSellUserAWO":
			if ((u = users.get(q.optString("emailuser").trim().toLowerCase())) == null) return fail("Email is not registered");
			return ok().put("d", new JSONArray(u.sell));
		case "SendBookingRequestAuthToken":
			if ((x = vehicle(u, q.optString("stnkNo"))) == null) return fail("Vehicle is not registered to this account");
			JSONObject br = find("branches", q.optString("branchId"));
			String date = q.optString("bookingDate");
			if (br == null || !date.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d")) return fail("Branch and booking date are required");
			for (JSONObject b : u.book)
				if (b.get("stnkNo").equals(x.get("stnkNo")) && b.get("bookingStatus").equals("Active") && b.getString("bookingDate").startsWith(date.substring(0, 10)))
					return fail("There is already a booking for " + x.get("stnkNo") + " on " + date.substring(0, 10));
			r = o("referenceServiceNo", "BK" + (++seq), "stnkNo", x.get("stnkNo"), "branchCode", br.get("id"), "branchName", br.get("name"),
					"branchCity", find("cities", br.getString("city")).get("name"), "branchAddress", br.get("addr"), "notes", q.optString("description"),
					"bookingStatus", "Active", "bookingDate", date, "serviceType", q.optString("serviceType"));
			u.book.add(r);
			return ok().put("tokenLogin", u.token).put("bookServiceTransaction", o("referenceServiceNo", r.get("referenceServiceNo"), "lastBookingDate", date));
		case "CancelBookingRequestAuthToken":
			for (JSONObject b : u.book)
				if (b.get("referenceServiceNo").equals(q.optString("referenceServiceNo")))
					return ok().put("tokenLogin", u.token).put("bookingStatus", b.put("bookingStatus", "Canceled").get("bookingStatus"));
			return fail("Booking not found");
		case "RefreshAllDataServiceAuthToken":
			String vin = q.optString("vin");
			x = vin.isEmpty() || vehicle(u, vin) == null ? null : data.getJSONObject("services").optJSONObject(vin);
			JSONArray rem = new JSONArray();
			for (int i = 0; x != null && i < x.getJSONArray("reminders").length(); i++)
				rem.put(o("reminderId", vin + "-R" + (i + 1), "messageAlert", x.getJSONArray("reminders").get(i)));
			int[] n = x == null ? new int[2] : notif(vin);
			return ok().put("tokenLogin", u.token).put("bookingService", new JSONArray(u.book)).put("serviceReminder", rem)
					.put("serviceHistory", history(x, vin, 0)).put("totalPageHistory", String.valueOf(pages(x)))
					.put("serviceStatus", x == null || x.optJSONObject("status") == null ? JSONObject.NULL : service(x.getJSONObject("status"), vin, x))
					.put("totalNotifReminder", String.valueOf(n[0])).put("totalNotifStatus", String.valueOf(n[1]));
		case "ViewServiceHistoryAuthToken":
			vin = q.optString("vin");
			x = vin.isEmpty() || vehicle(u, vin) == null ? null : data.getJSONObject("services").optJSONObject(vin);
			return ok().put("tokenLogin", u.token).put("service", history(x, vin, q.optInt("pageIndex")))
					.put("totalPage", String.valueOf(pages(x)));
		case "ViewDetailService":
			for (String k : keys(data.getJSONObject("services"))) {
				JSONObject sv = data.getJSONObject("services").getJSONObject(k);
				JSONArray h = sv.getJSONArray("history");
				for (int i = 0; i <= h.length(); i++) {
					JSONObject e = i < h.length() ? h.getJSONObject(i) : sv.optJSONObject("status");
					if (e != null && e.getString("pkb").equals(q.optString("pkbId"))) return ok().put("d", service(e, k, sv));
				}
			}
			return fail("Service not found");
		case "DeleteNotificationAuthToken":
			vin = q.optString("vin");
			String type = q.optString("typeNotification");
			if (vehicle(u, vin) == null || !(type.equals("Reminder") || type.equals("Status"))) return fail("Vehicle or notification type not found");
			read.put(vin + "/" + type, read.getOrDefault(vin + "/" + type, 0) + Math.max(0, q.optInt("totalDeleted")));
			return ok().put("tokenLogin", u.token);
		}
		return null;
	}

	String login(U u) {
		tokens.remove(u.token);
		tokens.put(u.token = UUID.randomUUID().toString().replace("-", ""), u);
		return u.token;
	}

	/** md5 hex as stored at registration or reset; case and leading zeros are not significant. */
	static boolean samePassword(U u, String md5) throws Exception {
		return u.info.getString("password").replaceFirst("^0+", "").equalsIgnoreCase(md5.replaceFirst("^0+", ""));
	}

	JSONObject vehicle(U u, String key) throws Exception {
		for (JSONObject v : u.veh)
			if (v.getString("stnkNo").equals(key) || v.getString("vin").equals(key)) return v;
		return null;
	}

	JSONObject sold(U u, String stnkNo) throws Exception {
		for (JSONObject s : u.sell)
			if (s.getString("stnkNo").equals(stnkNo)) return s;
		return null;
	}

	/** Unread reminders and unread status of a VIN: the data's counts less what was deleted. */
	int[] notif(String vin) throws Exception {
		JSONObject s = data.getJSONObject("services").optJSONObject(vin);
		if (s == null) return new int[] { 0, 0 };
		return new int[] { Math.max(0, s.getJSONArray("reminders").length() - read.getOrDefault(vin + "/Reminder", 0)),
				Math.max(0, (s.optJSONObject("status") == null ? 0 : 1) - read.getOrDefault(vin + "/Status", 0)) };
	}

	int pages(JSONObject s) throws Exception {
		return s == null ? 0 : (s.getJSONArray("history").length() + PAGE - 1) / PAGE;
	}

	JSONArray history(JSONObject s, String vin, int page) throws Exception {
		JSONArray r = new JSONArray();
		for (int i = page * PAGE; s != null && i >= 0 && i < Math.min(page * PAGE + PAGE, s.getJSONArray("history").length()); i++)
			r.put(service(s.getJSONArray("history").getJSONObject(i), vin, s));
		return r;
	}

	JSONObject service(JSONObject h, String vin, JSONObject s) throws Exception {
		String pkb = h.getString("pkb"), st = h.optString("st", "Finished");
		long total = 0;
		JSONArray ops = new JSONArray(), mats = new JSONArray();
		for (int i = 0; i < h.getJSONArray("ops").length(); i++) {
			JSONArray a = h.getJSONArray("ops").getJSONArray(i);
			total += a.getLong(1);
			ops.put(o("pkbId", pkb, "pkbOperationId", pkb + "-O" + (i + 1), "operationDesc", a.get(0), "operationAmount", a.get(1)));
		}
		for (int i = 0; i < h.getJSONArray("mats").length(); i++) {
			JSONArray a = h.getJSONArray("mats").getJSONArray(i);
			total += a.getLong(1);
			mats.put(o("pkbMaterialId", pkb + "-M" + (i + 1), "materialDesc", a.get(0), "materialAmount", a.get(1)));
		}
		return o("pkbId", pkb, "serviceNo", h.get("no"), "serviceDate", h.get("date"), "serviceDeliveryTime", h.get("end"), "lastModifiedDate", h.get("end"),
				"lastUpdateStatusInfo", h.get("end"), "branchName", find("branches", h.getString("branch")).get("name"), "kilometer", h.get("km"),
				"serviceAdvisorName", h.get("adv"), "serviceStatus", st, "colorSign", st.equals("Finished") ? "Green" : "Red", "notes", h.get("notes"),
				"totalAmount", String.valueOf(total), "vin", vin, "brand", find("brands", s.getString("brand")).get("name"),
				"detailServiceOperation", ops, "detailServiceMaterial", mats);
	}

	JSONObject model(JSONObject m) throws Exception {
		return o("modelId", m.get("id"), "brandId", m.get("brand"), "modelName", m.get("name"), "displayOrder", m.get("order"),
				"imageIconUrl", img("model_" + m.get("id") + "_icon"), "mainImageUrl", img("model_" + m.get("id")), "imageCoverFlowUrl", img("model_" + m.get("id") + "_cover"));
	}

	JSONObject branch(JSONObject b) throws Exception {
		JSONObject type = new JSONObject();
		String[] t = { "showroom", "services", "parts", "bodyPaint" };
		for (int i = 0; i < 4; i++) {
			boolean y = b.getString("ops").charAt(i) == 'Y';
			type.put(t[i], o("isOperate", y ? "Yes" : "No", "workdaysTime", y ? b.getJSONArray("hours").get(0) : "-", "saturdayTime", y ? b.getJSONArray("hours").get(1) : "-"));
		}
		return o("branchId", b.get("id"), "branchName", b.get("name"), "AreaId", b.get("city"), "AreaName", find("cities", b.getString("city")).get("name"),
				"address", b.get("addr"), "latitude", b.get("lat"), "longitude", b.get("lon"), "imageUrl", img("branch_" + b.get("id")),
				"telephoneArea", b.getJSONArray("tel").getString(0).split("-")[0], "telephones", b.get("tel"), "type", type, "branchSIAGA", b.get("siaga"));
	}

	/** Variant tuple [id, type, specification, price, modelId]. */
	JSONArray variant(String id) throws Exception {
		for (JSONObject m : all("models"))
			for (int i = 0; i < m.getJSONArray("variants").length(); i++)
				if (m.getJSONArray("variants").getJSONArray(i).getString(0).equals(id)) return new JSONArray(m.getJSONArray("variants").getJSONArray(i).toString()).put(m.get("id"));
		return null;
	}

	/** Items of data[key] matching field=val (any when field is null) changed after since, split into kept (mapped) and deleted ids. */
	JSONArray[] sync(String key, String since, String field, String val, F map) throws Exception {
		JSONArray items = new JSONArray(), del = new JSONArray();
		for (JSONObject x : all(key))
			if ((field == null || x.getString(field).equalsIgnoreCase(val.trim())) && mod(x).compareTo(since) > 0) {
				if (x.optBoolean("del")) del.put(x.get("id"));
				else items.put(map.f(x));
			}
		return new JSONArray[] { items, del };
	}

	String mod(JSONObject x) throws Exception {
		return x.optString("mod", data.getString("modified"));
	}

	List<JSONObject> all(String key) throws Exception {
		List<JSONObject> r = new ArrayList<>();
		for (int i = 0; i < data.getJSONArray(key).length(); i++) r.add(data.getJSONArray(key).getJSONObject(i));
		return r;
	}

	JSONObject find(String key, String id) throws Exception {
		for (JSONObject x : all(key))
			if (x.getString("id").equals(id)) return x;
		return null;
	}

	static List<String> keys(JSONObject o) {
		List<String> r = new ArrayList<>();
		o.keys().forEachRemaining(r::add);
		return r;
	}

	static JSONObject o(Object... kv) throws Exception {
		JSONObject r = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
		return r;
	}

	static JSONObject ok() throws Exception {
		return o("message", "Success", "errorMessage", "");
	}

	static JSONObject fail(String error) throws Exception {
		return o("message", "Failed", "errorMessage", error, "d", JSONObject.NULL);
	}

	/** A WCF-style answer: the collection under its name, and also under "d" for the callers that unwrap "d". */
	static JSONObject wcf(String name, Object value) throws Exception {
		return ok().put(name, value).put("d", value);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	String img(String name) {
		return host + "/img/" + name + ".png";
	}

	/** A 64x48 PNG in one colour taken from the name's hash, written by hand (no AWT). */
	synchronized byte[] png(String name) throws IOException {
		byte[] cached = images.get(name);
		if (cached != null) return cached;
		int w = 64, h = 48, rgb = name.hashCode() & 0xFFFFFF;
		byte[] raw = new byte[h * (1 + w * 3)];
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) {
				int i = y * (1 + w * 3) + 1 + x * 3;
				raw[i] = (byte) (rgb >> 16);
				raw[i + 1] = (byte) (rgb >> 8);
				raw[i + 2] = (byte) rgb;
			}
		ByteArrayOutputStream z = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
		try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
			d.write(raw);
		}
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		images.put(name, out.toByteArray());
		return out.toByteArray();
	}

	static void chunk(ByteArrayOutputStream out, String type, byte[] body) {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.US_ASCII));
		crc.update(body);
		out.writeBytes(ByteBuffer.allocate(4).putInt(body.length).array());
		out.writeBytes(type.getBytes(StandardCharsets.US_ASCII));
		out.writeBytes(body);
		out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
