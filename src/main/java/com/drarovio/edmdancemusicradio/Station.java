package com.drarovio.edmdancemusicradio;

/** A radio station of stations_edm.xml: the name a list row shows and the stream link it plays. */
public class Station {
	private final String name;
	private final String link;

	public Station(String name, String link) {
		this.name = name;
		this.link = link;
	}

	public String getName() {
		return name;
	}

	public String getLink() {
		return link;
	}
}
