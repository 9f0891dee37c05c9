/*
 * Serves config from a local HttpServer on a free port. /gzip returns a gzipped JSON config with
 * version 7.0, /broken answers 500 with no body, and both count hits. The tests call
 * ConfigHandler.refreshConfig with a url and a cleared SharedPreferences, then poll for the
 * outcome. They check the stored blConfig and blConfigTS values and the config object
 * ConfigHandler serves.
 */
package com.melnotro.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The server config is fetched, stored, and kept within its ttl or when a fetch fails. */
@RunWith(RobolectricTestRunner.class)
public class ConfigHandlerTest {
	private HttpServer server;
	/**
	 * Counts requests on both paths, so a refresh served from the stored config leaves it
	 * unchanged.
	 */
	private int hits;
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("config_test", Context.MODE_PRIVATE);
		// Cleared before each test, so a config stored by another test is never taken as fresh.
		prefs.edit().clear().commit();
		// Port 0 lets the system choose a free port; url() reads the chosen port back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/gzip", exchange -> {
			hits++;
			Config config = new Config();
			config.setVersion("7.0");
			config.getAppSDK().setProdUrl("http://127.0.0.1:1");
			exchange.getResponseHeaders().add("Content-Encoding", "gzip");
			// A length of 0 selects chunked transfer, so the gzip stream can be written without
			// knowing its size; closing the GZIPOutputStream ends the body.
			exchange.sendResponseHeaders(200, 0);
			try (OutputStream out = new GZIPOutputStream(exchange.getResponseBody())) {
				out.write(new Gson().toJson(config).getBytes(StandardCharsets.UTF_8));
			}
		});
		server.createContext("/broken", exchange -> {
			hits++;
			// A length of -1 means the response has no body.
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		});
		server.start();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	@Test
	public void fetchesStoresAndKeepsConfigWithinTtl() throws Exception {
		ConfigHandler.refreshConfig(url("/gzip"), prefs);
		long deadline = System.currentTimeMillis() + 10000;
		while (!"7.0".equals(ConfigHandler.getConfig().getVersion()) && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
		}
		assertEquals("7.0", ConfigHandler.getConfig().getVersion());
		// prodUrl is checked in the stored JSON to show that the whole config was stored, not just
		// its version.
		assertEquals("http://127.0.0.1:1", new Gson().fromJson(prefs.getString("blConfig", null), Config.class).getAppSDK().getProdUrl());

		// A second refresh straight away falls within the ttl, so after 300 ms the server must
		// still have seen only the first request.
		ConfigHandler.refreshConfig(url("/gzip"), prefs);
		Thread.sleep(300);
		assertEquals(1, hits);
	}

	@Test
	public void failedFetchKeepsStoredConfig() throws Exception {
		Config stored = new Config();
		stored.setVersion("stored");
		// The stored time is two ttls in the past, so the stored config counts as stale and the
		// refresh does reach the server.
		long storedTs = System.currentTimeMillis() - 2 * stored.getTtl();
		String storedJson = new Gson().toJson(stored);
		prefs.edit().putString("blConfig", storedJson).putLong("blConfigTS", storedTs).commit();

		ConfigHandler.refreshConfig(url("/broken"), prefs);
		// Taken before the fetch fails, so assertSame shows that the failure did not replace the
		// served object.
		Config served = ConfigHandler.getConfig();
		long deadline = System.currentTimeMillis() + 10000;
		while (hits == 0 && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
		}
		// An extra 300 ms after the first hit lets the failure be handled before the prefs are
		// read.
		Thread.sleep(300);
		assertTrue(hits > 0);
		assertEquals(storedJson, prefs.getString("blConfig", null));
		assertEquals(storedTs, prefs.getLong("blConfigTS", 0));
		assertSame(served, ConfigHandler.getConfig());
	}
}
