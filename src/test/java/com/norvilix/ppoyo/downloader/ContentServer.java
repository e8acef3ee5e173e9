package com.norvilix.ppoyo.downloader;

import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Test content on 127.0.0.1: /file (FILE_SIZE bytes), /zip (pack/one.txt and two.txt), /slow (sent
 * in small pieces over seconds) and 404 for anything else. Starting it also mounts storage with
 * room to spare, as FileIOUtil needs.
 */
public final class ContentServer {

	public static final int FILE_SIZE = 50000;

	/**
	 * A server on 127.0.0.1 that answers path with body, as plain bytes (the JVM would turn image
	 * content into an image producer; Android gives the stream).
	 */
	public static HttpServer serve(String path, byte[] body) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext(path, exchange -> {
			exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	public static HttpServer start() throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			byte[] body = path.equals("/zip") ? zip() : new byte[path.equals("/slow") ? 1024 : FILE_SIZE];
			int pieces = path.equals("/slow") ? 150 : 1;
			if (!path.matches("/(file|zip|slow)")) pieces = 0;
			exchange.sendResponseHeaders(pieces == 0 ? 404 : 200, pieces == 0 ? -1 : (long) body.length * pieces);
			try (OutputStream out = exchange.getResponseBody()) {
				for (int i = 0; i < pieces; i++) {
					out.write(body);
					out.flush();
					if (pieces > 1) Thread.sleep(20);
				}
			} catch (IOException | InterruptedException e) {
				// the client went away
			}
		});
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return server;
	}

	public static String url(HttpServer server, String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	private static byte[] zip() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (String name : new String[] {"pack/one.txt", "two.txt"}) {
				zip.putNextEntry(new ZipEntry(name));
				zip.write(name.getBytes("UTF-8"));
			}
		}
		return bytes.toByteArray();
	}
}
