// Stand-in for the map SDK's TGeoAddress (not served): the parts of a reverse-geocoded address,
// with the SDK's short setter names that TGeoDecode calls.
package com.fenvalio.android.maps;

public class TGeoAddress {
	private String poiName, poiDirection, city, fullName, address, addrDirection, roadName;
	private int poiDistance, addrDistance, roadDistance;

	void a(String v) { poiName = v; }
	void a(int v) { poiDistance = v; }
	void b(String v) { poiDirection = v; }
	void b(int v) { addrDistance = v; }
	void c(String v) { city = v; }
	void c(int v) { roadDistance = v; }
	void d(String v) { fullName = v; }
	void e(String v) { address = v; }
	void f(String v) { addrDirection = v; }
	void g(String v) { roadName = v; }

	public String getPoiName() { return poiName; }
	public int getPoiDistance() { return poiDistance; }
	public String getPoiDirection() { return poiDirection; }
	public int getAddrDistance() { return addrDistance; }
	public String getCity() { return city; }
	public int getRoadDistance() { return roadDistance; }
	public String getFullName() { return fullName; }
	public String getAddress() { return address; }
	public String getAddrDirection() { return addrDirection; }
	public String getRoadName() { return roadName; }
}
