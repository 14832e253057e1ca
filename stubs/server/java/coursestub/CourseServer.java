/*
 * Stand-in for the course server, which can't be had here. It serves every call of the app's
 * HttpProtocol on a free local port, keeps its state in memory (clubs, caddies and their logins,
 * courses, live events, score cards, a release) and computes each answer from that state, starting
 * from the small data set in course-data.json. "code" "1" is success; any other code has a "msg".
 */
package coursestub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class CourseServer {
	private static final String[] TEES = { "BLACK", "GOLD", "BLUE", "WHITE", "RED", "PAR" };

	static class Release {
		String versionName, description, file;
		int versionCode;
	}

	static class Caddy {
		String num, password, nickname, phone;
		boolean first;
		transient Club club;
	}

	static class Course {
		String id, name;
		LinkedHashMap<String, Map<String, int[]>> nines;
	}

	static class Member {
		String id, nickname;
	}

	static class Event {
		String id, name, member_limit, course_id;
		List<String> nines, players;
		transient List<Member> members = new ArrayList<>();
	}

	static class Club {
		String id, mid, name, logo, bgimage;
		List<Caddy> caddies;
		List<Course> courses;
		List<Event> events;
	}

	static class Data {
		Release release;
		List<Club> clubs;
	}

	static class Player {
		String id, nickname, group, memberId;
		String[] scores = new String[18];
	}

	static class Card {
		String id, name, matchId;
		long createTime;
		Caddy caddy;
		List<String> sorts = new ArrayList<>();
		List<Player> players = new ArrayList<>();
	}

	private final Data data;
	private final Map<String, Caddy> logins = new HashMap<>();
	private final List<Card> cards = new ArrayList<>();
	private int nextId = 1000;
	private HttpServer server;

	public CourseServer() {
		try (InputStream in = CourseServer.class.getResourceAsStream("course-data.json")) {
			data = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Data.class);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		for (Club club : data.clubs) {
			for (Caddy caddy : club.caddies) {
				caddy.club = club;
			}
			for (Event event : club.events) {
				for (String name : event.players) {
					event.members.add(member(name));
				}
			}
		}
	}

	/** Starts serving on the given port (0: a free one) of this machine and returns the base address. */
	public synchronized String start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::serve);
		server.start();
		return url();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** Stops serving; the state stays, so the same server can start again. */
	public synchronized void stop() {
		server.stop(0);
	}

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = exchange.getRequestBody().readAllBytes();
		byte[] answer;
		String type = "application/json; charset=utf-8";
		if (path.startsWith("/img/")) {
			answer = resource("img/" + path.substring(5));
			type = "image/png";
		} else if (path.equals("/download/" + data.release.file)) {
			answer = apk();
			type = "application/vnd.android.package-archive";
		} else {
			String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			answer = call(path.substring(1) + "?" + exchange.getRequestURI().getRawQuery(),
					new String(body, StandardCharsets.UTF_8), contentType, "http://" + exchange.getRequestHeaders().getFirst("Host"))
					.getBytes(StandardCharsets.UTF_8);
		}
		if (answer == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, answer.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(answer);
		}
	}

	/** Answers one call, given as "script.php?query", as the HTTP handler does. */
	public synchronized String call(String pathAndQuery, String body, String contentType, String base) {
		int q = pathAndQuery.indexOf('?');
		String script = pathAndQuery.substring(0, q);
		Map<String, String> query = form(pathAndQuery.substring(q + 1));
		boolean json = contentType != null && contentType.startsWith("application/json");
		Map<String, String> form = json ? new HashMap<>() : form(body);
		JsonObject in = json ? JsonParser.parseString(body).getAsJsonObject() : new JsonObject();
		String action = script + ":" + query.get("c") + "." + query.get("i");
		switch (action) {
		case "update.php:version.index":
			return version(base).toString();
		case "member.php:club.all":
			return clubs(base).toString();
		case "member.php:caddy.login":
			return login(form).toString();
		case "course.php:course.getholeall":
			return singleHoles(in).toString();
		default:
			break;
		}
		Caddy caddy = logins.get(query.get("phone_mark"));
		if (caddy == null) {
			return fail("1001", "登录已超时").toString();
		}
		switch (action) {
		case "member.php:caddy.setpwd":
			return setPassword(caddy, form).toString();
		case "member.php:caddy.setinfo":
			return setInfo(caddy, form).toString();
		case "course.php:course.getcoursehole":
			return courses(caddy).toString();
		case "course.php:match.getlivelist":
			return events(caddy).toString();
		case "course.php:match.member":
			return eventMembers(caddy, query.get("course_match_id")).toString();
		case "course.php:match.getholecode":
			return eventHoles(caddy, query.get("match_id")).toString();
		case "course.php:match.addplayermember":
			return addMembers(caddy, in).toString();
		case "score.php:card.newpersonalcard":
			return singleCard(caddy, in).toString();
		case "score.php:card.newmatchcard":
			return eventCard(caddy, in).toString();
		case "score.php:card.setuserpar":
			return setScores(caddy, in).toString();
		case "score.php:player.remove":
			return removePlayer(caddy, form).toString();
		case "score.php:player.modify":
			return renamePlayers(caddy, in).toString();
		case "score.php:card.getmycard":
			return history(caddy).toString();
		default:
			return fail("0", "未知接口").toString();
		}
	}

	private JsonObject version(String base) {
		JsonObject o = ok();
		o.addProperty("versionName", data.release.versionName);
		o.addProperty("versionCode", String.valueOf(data.release.versionCode));
		o.addProperty("description", data.release.description);
		o.addProperty("downloadUrl", base + "/download/" + data.release.file);
		return o;
	}

	/** The release file: a payload made from the release record, large enough to show progress. */
	private byte[] apk() {
		StringBuilder sb = new StringBuilder();
		while (sb.length() < 64 * 1024) {
			sb.append(data.release.versionName).append(' ').append(data.release.description).append('\n');
		}
		return sb.toString().getBytes(StandardCharsets.UTF_8);
	}

	private JsonObject clubs(String base) {
		JsonArray rows = new JsonArray();
		for (Club club : data.clubs) {
			JsonObject r = new JsonObject();
			r.addProperty("id", club.id);
			r.addProperty("mid", club.mid);
			r.addProperty("name", club.name);
			r.addProperty("logo", base + club.logo);
			r.addProperty("bgimage", base + club.bgimage);
			rows.add(r);
		}
		return ok("rows", rows);
	}

	private JsonObject login(Map<String, String> form) {
		for (Club club : data.clubs) {
			if (!club.mid.equals(form.get("course_mid"))) {
				continue;
			}
			for (Caddy caddy : club.caddies) {
				if (caddy.num.equals(form.get("num")) && caddy.password.equals(form.get("password"))) {
					String mark = UUID.randomUUID().toString().replace("-", "");
					logins.put(mark, caddy);
					JsonObject r = new JsonObject();
					r.addProperty("phone_mark", mark);
					r.addProperty("isLoginFirst", caddy.first ? "1" : "0");
					r.addProperty("nickname", caddy.nickname);
					r.addProperty("phone", caddy.phone);
					return ok("rows", r);
				}
			}
		}
		return fail("0", "球童号或密码错误");
	}

	private JsonObject setPassword(Caddy caddy, Map<String, String> form) {
		String old = form.get("old_pwd");
		String pwd = form.get("new_pwd");
		if (old != null && !old.equals(caddy.password)) {
			return fail("0", "原密码错误");
		}
		if (pwd == null || pwd.isEmpty()) {
			return fail("0", "密码不能为空");
		}
		caddy.password = pwd;
		caddy.first = false;
		return ok();
	}

	private JsonObject setInfo(Caddy caddy, Map<String, String> form) {
		if (form.containsKey("nickname")) {
			caddy.nickname = form.get("nickname");
		}
		if (form.containsKey("phone")) {
			caddy.phone = form.get("phone");
		}
		return ok();
	}

	private JsonObject courses(Caddy caddy) {
		JsonArray rows = new JsonArray();
		for (Course course : caddy.club.courses) {
			JsonObject r = new JsonObject();
			r.addProperty("id", course.id);
			r.addProperty("name", course.name);
			r.addProperty("hole_sort", String.join(",", course.nines.keySet()));
			rows.add(r);
		}
		return ok("rows", rows);
	}

	private Course course(String id) {
		for (Club club : data.clubs) {
			for (Course course : club.courses) {
				if (course.id.equals(id)) {
					return course;
				}
			}
		}
		return null;
	}

	private JsonObject singleHoles(JsonObject in) {
		JsonArray marks = in.getAsJsonArray("mark");
		if (marks == null || marks.size() != 2) {
			return fail("0", "请选择2个球场");
		}
		List<Map<String, int[]>> nines = new ArrayList<>();
		for (JsonElement e : marks) {
			JsonObject mark = e.getAsJsonObject();
			Course course = course(mark.get("course_id").getAsString());
			Map<String, int[]> nine = course == null ? null
					: course.nines.get(mark.getAsJsonArray("sort_mark").get(0).getAsString());
			if (nine == null) {
				return fail("0", "球场不存在");
			}
			nines.add(nine);
		}
		return holes(nines.get(0), nines.get(1));
	}

	/** One row per tee and PAR: holes 1-9, OUT, holes 10-18, IN, total. */
	private JsonObject holes(Map<String, int[]> front, Map<String, int[]> back) {
		JsonArray rows = new JsonArray();
		for (String tee : TEES) {
			JsonArray values = new JsonArray();
			int out = 0, in = 0;
			for (int v : front.get(tee)) {
				values.add(String.valueOf(v));
				out += v;
			}
			values.add(String.valueOf(out));
			for (int v : back.get(tee)) {
				values.add(String.valueOf(v));
				in += v;
			}
			values.add(String.valueOf(in));
			values.add(String.valueOf(out + in));
			JsonObject r = new JsonObject();
			r.addProperty("hole", tee);
			r.add("data", values);
			rows.add(r);
		}
		return ok("rows", rows);
	}

	private Event event(Caddy caddy, String id) {
		for (Event event : caddy.club.events) {
			if (event.id.equals(id)) {
				return event;
			}
		}
		return null;
	}

	private JsonObject events(Caddy caddy) {
		JsonObject o = ok();
		if (caddy.club.events.isEmpty()) {
			return o;
		}
		JsonArray rows = new JsonArray();
		for (Event event : caddy.club.events) {
			JsonObject r = new JsonObject();
			r.addProperty("id", event.id);
			r.addProperty("name", event.name);
			r.addProperty("member_limit", event.member_limit);
			r.addProperty("count_number", String.valueOf(event.members.size()));
			r.addProperty("status", "1");
			rows.add(r);
		}
		o.add("rows", rows);
		return o;
	}

	private JsonObject members(Event event, List<Member> members) {
		JsonArray rows = new JsonArray();
		for (Member m : members) {
			JsonObject r = new JsonObject();
			r.addProperty("id", m.id);
			r.addProperty("nickname", m.nickname);
			r.addProperty("course_match_id", event.id);
			rows.add(r);
		}
		return ok("rows", rows);
	}

	private JsonObject eventMembers(Caddy caddy, String eventId) {
		Event event = event(caddy, eventId);
		return event == null ? fail("0", "赛事不存在") : members(event, event.members);
	}

	private JsonObject eventHoles(Caddy caddy, String eventId) {
		Event event = event(caddy, eventId);
		if (event == null) {
			return fail("0", "赛事不存在");
		}
		Course course = course(event.course_id);
		return holes(course.nines.get(event.nines.get(0)), course.nines.get(event.nines.get(1)));
	}

	private JsonObject addMembers(Caddy caddy, JsonObject in) {
		Event event = event(caddy, in.get("course_match_id").getAsString());
		if (event == null) {
			return fail("0", "赛事不存在");
		}
		List<Member> added = new ArrayList<>();
		for (JsonElement e : in.getAsJsonArray("player")) {
			added.add(member(e.getAsJsonObject().get("nickname").getAsString()));
		}
		event.members.addAll(added);
		return members(event, added);
	}

	private Member member(String name) {
		Member m = new Member();
		m.id = String.valueOf(nextId++);
		m.nickname = name;
		return m;
	}

	private Player player(String nickname, String group) {
		Player p = new Player();
		p.id = String.valueOf(nextId++);
		p.nickname = nickname;
		p.group = group;
		java.util.Arrays.fill(p.scores, "");
		return p;
	}

	private Card card(Caddy caddy, String id) {
		for (Card card : cards) {
			if (card.id.equals(id) && card.caddy == caddy) {
				return card;
			}
		}
		return null;
	}

	private Player cardPlayer(Card card, String id) {
		for (Player p : card.players) {
			if (p.id.equals(id)) {
				return p;
			}
		}
		return null;
	}

	private Card newCard(Caddy caddy, String name) {
		Card card = new Card();
		card.id = String.valueOf(nextId++);
		card.name = name;
		card.caddy = caddy;
		card.createTime = System.currentTimeMillis() / 1000;
		cards.add(card);
		return card;
	}

	/** A new single-group card, or, with score_card_id, that card with the listed players (new ones added). */
	private JsonObject singleCard(Caddy caddy, JsonObject in) {
		Card card;
		List<Player> players = new ArrayList<>();
		if (in.has("score_card_id")) {
			card = card(caddy, in.get("score_card_id").getAsString());
			if (card == null) {
				return fail("0", "计分卡不存在");
			}
		} else {
			List<String> names = new ArrayList<>();
			List<String> sorts = new ArrayList<>();
			for (JsonElement e : in.getAsJsonArray("hole_group")) {
				JsonObject group = e.getAsJsonObject();
				Course course = course(group.get("course_id").getAsString());
				String sort = group.getAsJsonArray("hole_group").get(0).getAsString();
				if (course == null || !course.nines.containsKey(sort)) {
					return fail("0", "球场不存在");
				}
				names.add(course.name + sort + "场");
				sorts.add(sort);
			}
			card = newCard(caddy, String.join("+", names));
			card.sorts = sorts;
		}
		for (JsonElement e : in.getAsJsonArray("player")) {
			JsonObject p = e.getAsJsonObject();
			Player kept = p.has("player_id") ? cardPlayer(card, p.get("player_id").getAsString()) : null;
			players.add(kept != null ? kept : player(p.get("nickname").getAsString(), p.get("group").getAsString()));
		}
		card.players = players;
		JsonObject o = ok("player", cardPlayers(card));
		JsonObject d = new JsonObject();
		d.addProperty("score_card_id", card.id);
		o.add("data", d);
		return o;
	}

	/** An event card for the listed members; a member already on a card of this event reopens that card. */
	private JsonObject eventCard(Caddy caddy, JsonObject in) {
		Event event = event(caddy, in.get("course_match_id").getAsString());
		if (event == null) {
			return fail("0", "赛事不存在");
		}
		List<String> ids = new ArrayList<>();
		for (JsonElement e : in.getAsJsonArray("player")) {
			ids.add(e.getAsJsonObject().get("id").getAsString());
		}
		Card card = null;
		for (Card c : cards) {
			for (Player p : c.players) {
				if (event.id.equals(c.matchId) && c.caddy == caddy && ids.contains(p.memberId)) {
					card = c;
				}
			}
		}
		if (card == null) {
			card = newCard(caddy, event.name);
			card.matchId = event.id;
			card.sorts = event.nines;
		}
		List<Player> players = new ArrayList<>();
		for (int i = 0; i < ids.size(); i++) {
			Player kept = null;
			for (Player p : card.players) {
				if (ids.get(i).equals(p.memberId)) {
					kept = p;
				}
			}
			if (kept == null) {
				Member member = null;
				for (Member m : event.members) {
					if (m.id.equals(ids.get(i))) {
						member = m;
					}
				}
				if (member == null) {
					return fail("0", "球员不存在");
				}
				kept = player(member.nickname, String.valueOf(i + 1));
				kept.memberId = member.id;
			}
			players.add(kept);
		}
		card.players = players;
		JsonObject rows = new JsonObject();
		rows.addProperty("score_card_id", card.id);
		rows.add("player", cardPlayers(card));
		return ok("rows", rows);
	}

	private JsonArray cardPlayers(Card card) {
		JsonArray players = new JsonArray();
		for (Player p : card.players) {
			JsonObject o = new JsonObject();
			o.addProperty("id", p.id);
			o.addProperty("nickname", p.nickname);
			o.addProperty("group", p.group);
			o.addProperty("score_card_id", card.id);
			if (p.memberId != null) {
				o.addProperty("course_match_id", card.matchId);
				o.addProperty("match_mumber_id", p.memberId);
			}
			JsonArray scores = new JsonArray();
			for (int h = 0; h < 18; h++) {
				JsonObject s = new JsonObject();
				s.addProperty("hole_no", String.valueOf(h + 1));
				s.addProperty("hole_sort", card.sorts.get(h / 9));
				s.addProperty("user_par", p.scores[h]);
				scores.add(s);
			}
			o.add("score", scores);
			players.add(o);
		}
		return players;
	}

	private JsonObject setScores(Caddy caddy, JsonObject in) {
		Card card = in.has("score_card_id") ? card(caddy, in.get("score_card_id").getAsString()) : null;
		if (card == null) {
			return fail("0", "计分卡不存在");
		}
		for (JsonElement e : in.getAsJsonArray("player")) {
			JsonObject p = e.getAsJsonObject();
			Player player = cardPlayer(card, p.get("player_id").getAsString());
			if (player == null) {
				continue;
			}
			for (JsonElement s : p.getAsJsonArray("score")) {
				int hole = Integer.parseInt(s.getAsJsonObject().get("hole_no").getAsString());
				JsonElement par = s.getAsJsonObject().get("user_par");
				if (hole >= 1 && hole <= 18) {
					player.scores[hole - 1] = par == null || par.isJsonNull() ? "" : par.getAsString();
				}
			}
		}
		return ok();
	}

	private JsonObject removePlayer(Caddy caddy, Map<String, String> form) {
		Card card = card(caddy, form.get("score_card_id"));
		Player player = card == null ? null : cardPlayer(card, form.get("player_id"));
		if (player == null) {
			return fail("0", "球员不存在");
		}
		card.players.remove(player);
		return ok();
	}

	private JsonObject renamePlayers(Caddy caddy, JsonObject in) {
		Card card = card(caddy, in.get("score_card_id").getAsString());
		if (card == null) {
			return fail("0", "计分卡不存在");
		}
		for (JsonElement e : in.getAsJsonArray("player")) {
			JsonObject p = e.getAsJsonObject();
			Player player = p.has("player_id") ? cardPlayer(card, p.get("player_id").getAsString()) : null;
			if (player != null) {
				player.nickname = p.get("nickname").getAsString();
			}
		}
		return ok();
	}

	private JsonObject history(Caddy caddy) {
		JsonArray rows = new JsonArray();
		for (int i = cards.size() - 1; i >= 0; i--) {
			Card card = cards.get(i);
			if (card.caddy != caddy) {
				continue;
			}
			JsonObject r = new JsonObject();
			r.addProperty("id", card.id);
			r.addProperty("card_name", card.name);
			r.addProperty("create_time", String.valueOf(card.createTime));
			r.addProperty("count_member", String.valueOf(card.players.size()));
			r.add("player", cardPlayers(card));
			rows.add(r);
		}
		JsonObject o = ok("rows", rows);
		o.addProperty("total", String.valueOf(rows.size()));
		return o;
	}

	private static JsonObject ok() {
		return fail("1", "成功");
	}

	private static JsonObject ok(String key, JsonElement value) {
		JsonObject o = ok();
		o.add(key, value);
		return o;
	}

	private static JsonObject fail(String code, String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("code", code);
		o.addProperty("msg", msg);
		return o;
	}

	private static Map<String, String> form(String text) {
		Map<String, String> map = new HashMap<>();
		if (text == null || text.isEmpty()) {
			return map;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	private static byte[] resource(String name) throws IOException {
		try (InputStream in = CourseServer.class.getResourceAsStream(name)) {
			if (in == null) {
				return null;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toByteArray();
		}
	}

	/** Serves until stopped: java coursestub.CourseServer [port] */
	public static void main(String[] args) throws IOException {
		String url = new CourseServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("course server at " + url);
	}
}
