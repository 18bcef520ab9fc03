/*
 * Abstract Robolectric base for the screen tests. Before each test it starts a BackendServer and
 * points the app's Constants at it. It also clears MainActivity's static position, and it stops
 * the server after the test. The static helpers drive the app the way a user and the system would:
 * they simulate a GPS fix, open the screen another screen asked for, and keep idling the main
 * looper until background answers have been handled. A further helper gathers every text shown
 * under a view.
 */
package com.zenbedor.mam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zenbedor.mam.backend.BackendServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Runs each test against a fresh backend stand-in, with no position known yet. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * The position that every mainWithPosition fix reports. The distances the tests expect, such
	 * as 0.6 km to the nearest shop, are measured from here.
	 */
	static final double LATITUDE = 47.5;
	static final double LONGITUDE = 19.05;

	/**
	 * A new server is created for each test and stopped after it, so no test sees another test's
	 * server.
	 */
	BackendServer backend;

	@Before
	public void startBackend() throws Exception {
		backend = pointAppAtBackend();
		// MainActivity keeps the position in static fields, which outlive a single test in the
		// same JVM. Resetting them means any test that skips mainWithPosition runs with no known
		// position, which the screens answer with the "wait" toast.
		MainActivity.latitude = "0";
		MainActivity.longitude = "0";
		MainActivity.previousLocation = null;
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	static BackendServer pointAppAtBackend() throws Exception {
		BackendServer server = new BackendServer();
		// Ending host with "?p=" lets the app append a page name and its parameters. The request
		// then reaches BackendServer as /app/?p=..., and imagesHost matches the server's
		// /app/images/ prefix.
		Constants.host = server.url() + "?p=";
		Constants.imagesHost = server.url() + "images/";
		return server;
	}

	/** Points the app at a server that answers every request with body. */
	static HttpServer answering(String body) throws IOException {
		// Port 0 lets the system pick a free port, which is read back below.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			// For HttpServer, -1 means no body at all, while 0 would switch to chunked encoding.
			// That is why an empty body gets -1.
			exchange.sendResponseHeaders(200, bytes.length > 0 ? bytes.length : -1);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		// Only host is moved here. imagesHost still points at the BackendServer from startBackend.
		Constants.host = "http://127.0.0.1:" + server.getAddress().getPort() + "/?p=";
		return server;
	}

	/**
	 * Accuracy is a radius in metres, so a smaller value is a better fix.
	 */
	static Location fix(double latitude, double longitude, float accuracy) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(accuracy);
		return location;
	}

	/** The main screen, after the phone has reported its position. */
	static MainActivity mainWithPosition() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		shadowOf(main.getSystemService(LocationManager.class)).simulateLocation(fix(LATITUDE, LONGITUDE, 10));
		// simulateLocation only queues the listener call. Idling runs it, so the position statics
		// are set before this returns.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** Starts the screen that from asked for last, as the system would. */
	static <T extends Activity> T follow(Activity from, Class<T> screen) {
		// This takes the most recent started intent off the shadow's queue. If nothing was
		// started, the intent is null and the next line throws.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// Building the activity from that same intent passes its extras on to the new screen.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Lets the app's background requests hand their answers to the main thread until done holds. */
	static void waitUntil(BooleanSupplier done) throws InterruptedException {
		// Polls at most 250 times with 20 ms between tries, about five seconds. Each idle runs
		// whatever the background requests posted to the main thread.
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/**
	 * Walks depth first in child order. Buttons extend TextView, so their labels are included,
	 * while images add nothing.
	 */
	static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}
}
