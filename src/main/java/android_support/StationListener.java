package android_support;

/*
 * Stations storage related callbacks.
 */
public interface StationListener {
	/**
	 * Called with the fields of a single loaded station.
	 */
	void onStationLoaded(long localId, String name, String type, String country,
			String streamURL);
}
