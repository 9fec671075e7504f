package com.drarovio.edmdancemusicradio;

/** Takes the stations of tab 3 from stations_edm.xml. */
public class XmlPullParserHandler3 extends XmlPullParserHandler {
	public XmlPullParserHandler3() {
		super("station3");
	}
}
