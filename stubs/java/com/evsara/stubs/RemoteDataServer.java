/*
 * Stand-in for the game's remote data server (email binding and cloud save), which can't be had here:
 * an in-memory server on the JDK's com.sun.net.httpserver that answers SNSRemoteDataHelper's calls.
 * Every answer comes from what the calls sent.
 */
package com.evsara.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteDataServer {

	private static class Account {
		String uuid;
		String type;
		String password;
		int uid;
		String token = UUID.randomUUID().toString();
		String secret = UUID.randomUUID().toString();
		int exp = Integer.MIN_VALUE;
		final Map<String, String> data = new LinkedHashMap<String, String>();
	}

	private final HttpServer server;
	private final List<Account> accounts = new ArrayList<Account>();

	public RemoteDataServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int split = pair.indexOf('=');
			if (split > 0) {
				params.put(URLDecoder.decode(pair.substring(0, split), "UTF-8"),
						URLDecoder.decode(pair.substring(split + 1), "UTF-8"));
			}
		}
		String path = exchange.getRequestURI().getPath();
		JSONObject reply;
		try {
			reply = answer(path.substring(path.lastIndexOf('/') + 1), params);
		} catch (JSONException e) {
			throw new IOException(e);
		}
		byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(bytes);
		}
	}

	private JSONObject answer(String action, Map<String, String> params) throws JSONException {
		if (action.equals("createAuth")) {
			return createAuth(params);
		}
		Account account = null;
		for (Account each : accounts) {
			if (each.token.equals(params.get("token")) && each.secret.equals(params.get("secret"))) {
				account = each;
			}
		}
		if (account == null) {
			return error(1003, "Invalid token or secret.");
		}
		if (action.equals("updateData")) {
			int exp = Integer.parseInt(params.get("exp"));
			if (account.exp > exp) {
				return error(1002, "The server holds a newer save.");
			}
			account.exp = exp;
			String key = params.get("key");
			account.data.put(key == null ? "default" : key, params.get("data"));
			return new JSONObject().put("ret", 0);
		}
		if (action.equals("getData")) {
			JSONArray data = new JSONArray();
			for (Map.Entry<String, String> entry : account.data.entrySet()) {
				data.put(new JSONObject().put("key", entry.getKey()).put("val", entry.getValue()));
			}
			JSONObject entity = new JSONObject().put("uuid", account.uuid).put("type", account.type).put("data", data);
			return new JSONObject().put("ret", 0).put("entities", new JSONArray().put(entity));
		}
		return error(1, "Unknown call: " + action);
	}

	private JSONObject createAuth(Map<String, String> params) throws JSONException {
		for (Account account : accounts) {
			if (account.uuid.equals(params.get("uuid")) && account.type.equals(params.get("type"))) {
				if (!account.password.equals(params.get("password"))) {
					return error(1001, "Invalid email or password.");
				}
				return auth(account, 0);
			}
		}
		Account account = new Account();
		account.uuid = params.get("uuid");
		account.type = params.get("type");
		account.password = params.get("password");
		account.uid = 10001 + accounts.size();
		accounts.add(account);
		return auth(account, 1);
	}

	private static JSONObject auth(Account account, int newUser) throws JSONException {
		return new JSONObject().put("ret", 0).put("newuser", newUser).put("uid", account.uid)
				.put("token", account.token).put("secret", account.secret);
	}

	private static JSONObject error(int ret, String msg) throws JSONException {
		return new JSONObject().put("ret", ret).put("msg", msg);
	}
}
