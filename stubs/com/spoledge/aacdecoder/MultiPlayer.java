/*
 * Replacement for the AAC decoder library's MultiPlayer (no registry serves that library). It does
 * the stream's network work for real: connects, reports the ICY headers and the in-stream
 * StreamTitle metadata, reads the audio and reports start, stop and failures. Decoding and sound
 * output are the device's and are not rebuilt here: the audio bytes are read and dropped, so
 * playerPCMFeedBuffer and playerAudioTrackCreated are never called.
 */
package com.spoledge.aacdecoder;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MultiPlayer {
	private static final Pattern STREAM_TITLE = Pattern.compile("StreamTitle='(.*?)';");

	private final PlayerCallback callback;
	private volatile boolean stopped;
	private volatile HttpURLConnection connection;

	public MultiPlayer(PlayerCallback callback, int audioBufferCapacityMs, int decodeBufferCapacityMs) {
		this.callback = callback;
	}

	/** Returns at once; the stream is played on a thread of its own. */
	public void playAsync(final String url) {
		new Thread(new Runnable() {
			public void run() {
				play(url);
			}
		}, "MultiPlayer").start();
	}

	/** Ends the reading and closes the connection; the player's thread then reports playerStopped. */
	public void stop() {
		stopped = true;
		HttpURLConnection c = connection;
		if (c != null) {
			c.disconnect();
		}
	}

	private void play(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			connection = conn;
			conn.setRequestProperty("Icy-MetaData", "1");
			DataInputStream in = new DataInputStream(conn.getInputStream());
			if (conn.getResponseCode() != 200) {
				throw new IOException("HTTP status " + conn.getResponseCode());
			}
			for (String key : new String[] {"icy-name", "icy-description"}) {
				String value = conn.getHeaderField(key);
				if (value != null) {
					callback.playerMetadata(key, value);
				}
			}
			int metaint = conn.getHeaderFieldInt("icy-metaint", 0);
			byte[] audio = new byte[metaint > 0 ? metaint : 8192];
			boolean started = false;
			while (!stopped) {
				if (metaint > 0) {
					in.readFully(audio);
				} else if (in.read(audio) < 0) {
					throw new EOFException("stream ended");
				}
				if (!started) {
					started = true;
					callback.playerStarted();
				}
				if (metaint > 0) {
					readMetadata(in);
				}
			}
		} catch (Throwable t) {
			if (!stopped) {
				callback.playerException(t);
			}
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			callback.playerStopped(0);
		}
	}

	/** A metadata block: one length byte times 16, then text such as StreamTitle='...'; */
	private void readMetadata(DataInputStream in) throws IOException {
		byte[] block = new byte[in.readUnsignedByte() * 16];
		in.readFully(block);
		Matcher m = STREAM_TITLE.matcher(new String(block, StandardCharsets.UTF_8));
		if (m.find()) {
			callback.playerMetadata("StreamTitle", m.group(1));
		}
	}
}
