package com.drarovio.edmdancemusicradio;

/** Takes the stations of tab 2 from stations_edm.xml. */
public class XmlPullParserHandler2 extends XmlPullParserHandler {
	public XmlPullParserHandler2() {
		super("station2");
	}
}
