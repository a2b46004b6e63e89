/*
 * Stand-in for the app's web service, which cannot be had here: a small HTTP server on loopback
 * that does the real work from its own data file (stubs/webservice-data.json). It serves the map
 * bundle catalogue and its places, the download info of a place's bundle once it is bought, the
 * bundle files, map tiles, and trip sync (it keeps the trips users upload and hands each user the
 * others' trips).
 * Run alone: java stub.server.WebService [port] (default 8765).
 */
package stub.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import stub.billing.BillingService;

public class WebService implements HttpHandler {
	private final HttpServer server;
	private final JSONArray bundles;
	private final JSONArray trips;
	private int nextTripId = 1;

	public WebService(int port, String dataFile) throws Exception {
		JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), "UTF-8"));
		bundles = data.getJSONArray("bundles");
		trips = data.getJSONArray("trips");
		for (int i = 0; i < trips.length(); i++)
			trips.getJSONObject(i).put("serverId", nextTripId++);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws Exception {
		WebService ws = new WebService(args.length > 0 ? Integer.parseInt(args[0]) : 8765, "stubs/webservice-data.json");
		System.out.println("web service stand-in on http://127.0.0.1:" + ws.getPort() + "/");
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		URI uri = ex.getRequestURI();
		String[] path = uri.getPath().replaceAll("^/+", "").split("/");
		byte[] body;
		String type = "application/json";
		try {
			synchronized (this) {
				switch (path[0]) {
				case "bundles":
					body = bundles.toString().getBytes("UTF-8");
					break;
				case "drm":
					// drm/<placeId>: where the bundle covering that place is downloaded from
					body = downloadInfo(Integer.parseInt(path[1])).toString().getBytes("UTF-8");
					break;
				case "files":
					// files/<bundleId>: the bundle file
					body = bundleFile(Integer.parseInt(path[1]));
					type = "application/octet-stream";
					break;
				case "tiles":
					// tiles/<z>/<x>/<y>: one map tile
					body = ("tile " + path[1] + "/" + path[2] + "/" + path[3]).getBytes("UTF-8");
					type = "application/octet-stream";
					break;
				case "trips":
					body = syncTrips(new JSONObject(read(ex.getRequestBody()))).toString().getBytes("UTF-8");
					break;
				default:
					throw new IllegalArgumentException("unknown path " + uri.getPath());
				}
			}
		} catch (Exception e) {
			send(ex, 404, "text/plain", String.valueOf(e.getMessage()).getBytes("UTF-8"));
			return;
		}
		send(ex, 200, type, body);
	}

	private JSONArray places() throws Exception {
		JSONArray out = new JSONArray();
		for (int i = 0; i < bundles.length(); i++) {
			JSONObject b = bundles.getJSONObject(i);
			JSONArray ps = b.getJSONArray("places");
			for (int j = 0; j < ps.length(); j++)
				out.put(new JSONObject(ps.getJSONObject(j).toString()).put("bundleId", b.getInt("id")));
		}
		return out;
	}

	private JSONObject bundleOf(int placeId) throws Exception {
		JSONArray ps = places();
		for (int i = 0; i < ps.length(); i++)
			if (ps.getJSONObject(i).getInt("id") == placeId)
				return bundle(ps.getJSONObject(i).getInt("bundleId"));
		throw new IllegalArgumentException("unknown place " + placeId);
	}

	private JSONObject bundle(int bundleId) throws Exception {
		for (int i = 0; i < bundles.length(); i++)
			if (bundles.getJSONObject(i).getInt("id") == bundleId)
				return bundles.getJSONObject(i);
		throw new IllegalArgumentException("unknown bundle " + bundleId);
	}

	private JSONObject downloadInfo(int placeId) throws Exception {
		JSONObject b = bundleOf(placeId);
		// Only a bundle the billing stand-in says is bought (run alone: none); pro brings them all.
		if (!BillingService.isPurchased("bundle_" + b.getInt("id")) && !BillingService.isPurchased("pro_upgrade"))
			throw new IllegalArgumentException("bundle not bought " + b.getInt("id"));
		String host = "http://127.0.0.1:" + getPort() + "/";
		return new JSONObject().put("placeId", placeId).put("bundleId", b.getInt("id")).put("name", b.getString("name"))
			.put("size", b.getInt("size")).put("url", host + "files/" + b.getInt("id"));
	}

	private byte[] bundleFile(int bundleId) throws Exception {
		JSONObject b = bundle(bundleId);
		byte[] out = new byte[b.getInt("size")];
		byte[] name = b.getString("name").getBytes("UTF-8");
		for (int i = 0; i < out.length; i++)
			out[i] = name[i % name.length];
		return out;
	}

	/**
	 * Keeps the user's uploaded trips (new ones get a server id) and answers with the ids given
	 * and every other user's trips.
	 */
	private JSONObject syncTrips(JSONObject request) throws Exception {
		String user = request.getString("user");
		JSONArray uploaded = request.optJSONArray("trips");
		JSONArray ids = new JSONArray();
		for (int i = 0; uploaded != null && i < uploaded.length(); i++) {
			JSONObject t = uploaded.getJSONObject(i);
			int serverId = t.optInt("serverId", -1);
			if (serverId < 0) {
				serverId = nextTripId++;
				trips.put(t.put("serverId", serverId).put("owner", user));
			} else {
				for (int j = 0; j < trips.length(); j++)
					if (trips.getJSONObject(j).getInt("serverId") == serverId)
						trips.put(j, t.put("owner", user));
			}
			ids.put(new JSONObject().put("localId", t.optInt("localId", -1)).put("serverId", serverId));
		}
		JSONArray others = new JSONArray();
		for (int i = 0; i < trips.length(); i++)
			if (!user.equals(trips.getJSONObject(i).getString("owner")))
				others.put(trips.getJSONObject(i));
		return new JSONObject().put("uploaded", ids).put("others", others);
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;)
			buf.write(b, 0, n);
		return buf.toString("UTF-8");
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
