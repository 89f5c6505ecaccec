/*
 * Tests the SDK helpers: Key.create's name lookup, SyntaxSugar's builders for strings, arrays,
 * lists and maps with their typed getters, and SimpleHttpResponse against a local HTTP server. The
 * HTTP test starts and stops its own server, then reuses the same URL to reach the now closed
 * port.
 */
package jp.co.cyberagent.applipromotion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.List;

import org.junit.Test;

/** The promotion wall SDK's helpers. */
public class HelpersTest {

	@Test
	public void keyCreateTakesExactNamesOnly() {
		for (Key key : Key.values()) {
			assertSame(key, Key.create(key.name()));
		}
		// Names that are not exactly a constant's name, and null, give Unknown instead of
		// throwing.
		assertSame(Key.Unknown, Key.create("Command"));
		assertSame(Key.Unknown, Key.create("nothing"));
		assertSame(Key.Unknown, Key.create(null));
	}

	@Test
	public void stringsArraysAndLists() {
		// S joins the string forms of its arguments, so null shows as "null"; a null varargs array
		// gives an empty string.
		assertEquals("a1nullc", SyntaxSugar.S("a", 1, null, 'c'));
		assertEquals("", SyntaxSugar.S((Object[]) null));
		// A null array cast to Object[] comes back as a one-element array holding null, while a
		// non-null array is returned as the same instance.
		assertArrayEquals(new Object[] { null }, SyntaxSugar.A((Object[]) null));
		String[] values = { "x", "y" };
		assertSame(values, SyntaxSugar.A(values));
		assertEquals(List.of("b", "a", "c"), SyntaxSugar.L("b", "a", "c"));
	}

	@Test
	public void mapsChainAndConvert() {
		SyntaxSugar.M<String, Object> m = SyntaxSugar.M("n", (Object) " 12 ");
		// $ puts an entry and returns the same map so calls chain; with "n" that makes five keys.
		assertSame(m, m.$("d", 3.9).$("b", "TRUE").$("f", false).$("x", "yes"));
		assertEquals(5, m.size());
		assertEquals(" 12 ", m.asString("n"));
		assertNull(m.asString("none"));
		// asInteger trims before parsing (" 12 " gives 12) and truncates a double (3.9 gives 3);
		// the default is returned for a missing key and for an unparsable value.
		assertEquals(Integer.valueOf(12), m.asInteger("n"));
		assertEquals(Integer.valueOf(3), m.asInteger("d"));
		assertEquals(Integer.valueOf(-1), m.asInteger("x", -1));
		assertEquals(Integer.valueOf(7), m.asInteger("none", 7));
		assertEquals(Boolean.TRUE, m.asBoolean("b"));
		assertEquals(Boolean.FALSE, m.asBoolean("f"));
		assertEquals(Boolean.FALSE, m.asBoolean("x", false));
		assertNull(m.asBoolean("none"));
		// Without a default, an unparsable value such as "yes" must throw
		// IllegalArgumentException; null is only for missing keys.
		for (Runnable strict : new Runnable[] { () -> m.asInteger("x"), () -> m.asBoolean("x") }) {
			try {
				strict.run();
				fail("converted \"yes\"");
			} catch (IllegalArgumentException expected) {
			}
		}
		SyntaxSugar.OM<String, Integer> om = SyntaxSugar.OM("b", 2);
		assertSame(om, om.$("c", 3).$("a", 1));
		// Keys inserted as b, c, a read back as a, b, c, so OM orders by key, not by insertion.
		assertEquals(List.of("a", "b", "c"), List.copyOf(om.keySet()));
	}

	@Test
	public void simpleHttpResponseReadsCodeAndHeadersOrFallsBack() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			exchange.getResponseHeaders().add("Location", "/wall");
			// A length of -1 sends no body, so only the code and the Location header reach the
			// client.
			exchange.sendResponseHeaders(201, -1);
			exchange.close();
		});
		server.start();
		URL url = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/");
		try {
			SimpleHttpResponse response = new SimpleHttpResponse((HttpURLConnection) url.openConnection());
			assertEquals(201, response.code);
			assertEquals(List.of("/wall"), response.header.get("Location"));
		} finally {
			server.stop(0);
		}
		// The server is gone: the connection is refused.
		SimpleHttpResponse failed = new SimpleHttpResponse((HttpURLConnection) url.openConnection());
		// A refused connection must not throw from the constructor; it leaves code 0 and an empty
		// header map.
		assertEquals(0, failed.code);
		assertTrue(failed.header.isEmpty());
	}
}
