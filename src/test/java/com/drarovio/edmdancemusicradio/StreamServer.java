package com.drarovio.edmdancemusicradio;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;

/**
 * A radio station on 127.0.0.1 for the tests: it answers each listener in turn with the given status line,
 * icy-name "Test FM" and icy-metaint 16, then sends audio bytes with the StreamTitle "Artist - Song"
 * in the first metadata block, for ten seconds at most.
 */
final class StreamServer implements Closeable {
	private final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
	private final String status;
	final CountDownLatch listenerLeft = new CountDownLatch(1);

	StreamServer(String status) throws IOException {
		this.status = status;
		Thread thread = new Thread(this::serve);
		thread.setDaemon(true);
		thread.start();
	}

	String link(String scheme) {
		return scheme + "://127.0.0.1:" + server.getLocalPort() + "/live";
	}

	static String stations(String link) {
		return "<stations><station1><name>Test Station</name><link>" + link + "</link></station1></stations>";
	}

	private void serve() {
		while (!server.isClosed()) {
			try (Socket socket = server.accept()) {
				InputStream in = socket.getInputStream();
				for (int end = 0; end < 4; ) {
					int b = in.read();
					end = (b == '\r' || b == '\n') ? end + 1 : b < 0 ? 4 : 0;
				}
				OutputStream out = socket.getOutputStream();
				out.write((status + "\r\nicy-name: Test FM\r\nicy-metaint: 16\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
				byte[] title = new byte[33];
				title[0] = 2;
				byte[] text = "StreamTitle='Artist - Song';".getBytes(StandardCharsets.ISO_8859_1);
				System.arraycopy(text, 0, title, 1, text.length);
				for (int i = 0; i < 2000; i++) {
					out.write(new byte[16]);
					out.write(i == 0 ? title : new byte[1]);
					out.flush();
					Thread.sleep(5);
				}
			} catch (IOException e) {
				listenerLeft.countDown();
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	@Override
	public void close() throws IOException {
		server.close();
	}
}
