/*
 * Replacement for the AAC decoder library's ICY handler (no registry serves that library): opens
 * icy://host:port/path links, whose servers answer "ICY 200 OK" where HTTP servers answer
 * "HTTP/1.x 200".
 */
package com.spoledge.aacdecoder;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class IcyURLStreamHandler extends URLStreamHandler {
	@Override
	protected URLConnection openConnection(URL url) {
		return new IcyURLConnection(url);
	}

	/** A GET over a plain socket; the status line may be ICY or HTTP/1.x. */
	static class IcyURLConnection extends HttpURLConnection {
		private final Map<String, String> headers = new HashMap<String, String>();
		private Socket socket;
		private InputStream in;

		IcyURLConnection(URL url) {
			super(url);
		}

		@Override
		public void connect() throws IOException {
			if (connected) {
				return;
			}
			// Here the socket opens with no connect or read timeout, and 3xx redirects are not
			// followed. The JDK's own HTTP connection applies setConnectTimeout and setReadTimeout
			// and follows redirects by default.
			socket = new Socket(url.getHost(), url.getPort() < 0 ? 80 : url.getPort());
			StringBuilder request = new StringBuilder("GET ")
					.append(url.getFile().isEmpty() ? "/" : url.getFile()).append(" HTTP/1.0\r\n")
					.append("Host: ").append(url.getHost()).append("\r\n");
			for (Map.Entry<String, List<String>> property : getRequestProperties().entrySet()) {
				for (String value : property.getValue()) {
					request.append(property.getKey()).append(": ").append(value).append("\r\n");
				}
			}
			OutputStream out = socket.getOutputStream();
			out.write(request.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
			out.flush();
			in = new BufferedInputStream(socket.getInputStream());
			String status = readLine();
			String[] parts = status.split(" ", 3);
			if (parts.length < 2 || !(parts[0].equals("ICY") || parts[0].startsWith("HTTP/1."))) {
				throw new IOException("Not an ICY or HTTP response: " + status);
			}
			responseCode = Integer.parseInt(parts[1]);
			responseMessage = parts.length > 2 ? parts[2] : "";
			for (String line = readLine(); !line.isEmpty(); line = readLine()) {
				int colon = line.indexOf(':');
				if (colon > 0) {
					headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
				}
			}
			connected = true;
		}

		private String readLine() throws IOException {
			ByteArrayOutputStream line = new ByteArrayOutputStream();
			for (int b = in.read(); b != '\n'; b = in.read()) {
				if (b < 0) {
					throw new IOException("Connection closed in the response headers");
				}
				if (b != '\r') {
					line.write(b);
				}
			}
			return new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
		}

		@Override
		public InputStream getInputStream() throws IOException {
			// The body comes back for any status, where the JDK's HTTP connection throws on a
			// status of 400 or more; MultiPlayer checks getResponseCode after this call.
			connect();
			return in;
		}

		@Override
		public String getHeaderField(String name) {
			return name == null ? null : headers.get(name.toLowerCase(Locale.ROOT));
		}

		@Override
		public void disconnect() {
			try {
				if (socket != null) {
					socket.close();
				}
			} catch (IOException ignored) {
			}
		}

		@Override
		public boolean usingProxy() {
			return false;
		}
	}
}
