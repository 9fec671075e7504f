package com.drarovio.edmdancemusicradio;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads stations_edm.xml: a root element holding station1, station2 and station3 elements (tabs 1,
 * 2 and 3), each with a name and a link. This handler takes the stations of tab 1; the numbered
 * subclasses take the other tabs'.
 */
public class XmlPullParserHandler {
	private final String stationTag;

	public XmlPullParserHandler() {
		this("station1");
	}

	protected XmlPullParserHandler(String stationTag) {
		this.stationTag = stationTag;
	}

	public List<Station> parse(InputStream is) throws IOException {
		ArrayList<Station> stations = new ArrayList<Station>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, null);
			String name = null, link = null, text = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				String tag = parser.getName();
				if (event == XmlPullParser.START_TAG && stationTag.equals(tag)) {
					name = link = null;
				} else if (event == XmlPullParser.TEXT) {
					text = parser.getText().trim();
				} else if (event == XmlPullParser.END_TAG && "name".equals(tag)) {
					name = text;
				} else if (event == XmlPullParser.END_TAG && "link".equals(tag)) {
					link = text;
				} else if (event == XmlPullParser.END_TAG && stationTag.equals(tag)) {
					stations.add(new Station(name, link));
				}
			}
		} catch (XmlPullParserException e) {
			throw new IOException("stations_edm.xml is not well formed", e);
		} finally {
			is.close();
		}
		return stations;
	}
}
