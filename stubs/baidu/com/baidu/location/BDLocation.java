// Stand-in for the Baidu location SDK, written from this app's calls (not from Baidu's sources).
package com.baidu.location;

/**
 * One location fix. Built from the system property daldanex.location
 * ("lat,lng,city,cityCode,district,address", address last and free to hold commas; the city code
 * goes unread); without a usable value the fix is a failed one: type TypeServerError and no
 * coordinates.
 */
public class BDLocation {

    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkException = 63;
    public static final int TypeServerError = 167;
    static final int TYPE_NETWORK_LOCATION = 161;
    /** What a failed fix reports as latitude and longitude. */
    static final double NO_COORDINATE = Double.MIN_VALUE;

    private int locType = TypeServerError;
    private double latitude = NO_COORDINATE;
    private double longitude = NO_COORDINATE;
    private String country;
    private String city;
    private String district;
    private String street;
    private String streetNumber;
    private String addrStr;
    private String locationDescribe;

    static BDLocation fromSetting() {
        BDLocation loc = new BDLocation();
        String value = System.getProperty("daldanex.location");
        if (value == null) {
            return loc;
        }
        String[] parts = value.trim().split(",", 6);
        if (parts.length < 2) {
            return loc;
        }
        try {
            loc.latitude = Double.parseDouble(parts[0].trim());
            loc.longitude = Double.parseDouble(parts[1].trim());
        } catch (NumberFormatException e) {
            loc.latitude = NO_COORDINATE;
            loc.longitude = NO_COORDINATE;
            return loc;
        }
        loc.locType = TYPE_NETWORK_LOCATION;
        loc.country = "中国";
        loc.city = part(parts, 2);
        loc.district = part(parts, 4);
        loc.street = part(parts, 5);
        loc.streetNumber = "";
        loc.addrStr = loc.city + loc.district + loc.street;
        loc.locationDescribe = "在" + loc.street + "附近";
        return loc;
    }

    private static String part(String[] parts, int i) {
        return i < parts.length ? parts[i].trim() : "";
    }

    public int getLocType() { return locType; }
    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public String getCountry() { return country; }
    public String getCity() { return city; }
    public String getDistrict() { return district; }
    public String getStreet() { return street; }
    public String getStreetNumber() { return streetNumber; }
    public String getAddrStr() { return addrStr; }
    public String getLocationDescribe() { return locationDescribe; }
}
