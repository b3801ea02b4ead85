/*
 * Converts coordinates between the two map systems named in its Javadoc by nudging polar radius
 * and angle and adding a fixed offset; BBLocation carries a result.
 */
package com.h.app.util;

public class TtToBd {

	private static final double x_pi = 52.35987755982988;

	/**
	 * 谷歌坐标转百度
	 * @param gg_lat
	 * @param gg_lon
	 */
	public static BBLocation Convert_GCJ02_To_BD09(double gg_lat, double gg_lon) {
		double x = gg_lon, y = gg_lat;
		// Radius and angle of the point (lon, lat) get small sine and cosine nudges, then 0.0065
		// and 0.006 are added to longitude and latitude.
		double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi);
		double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi);
		double bd_lon = z * Math.cos(theta) + 0.0065;
		double bd_lat = z * Math.sin(theta) + 0.006;
		return new BBLocation(bd_lon, bd_lat);
	}
	
	/**百度坐标转高德地图
	 * @param bd_lat
	 * @param bd_lon
	 */
	public static void Convert_BD09_To_GCJ02(double bd_lat, double bd_lon) {
		double x = bd_lon - 0.0065, y = bd_lat - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);
		double gg_lon = z * Math.cos(theta);
		double gg_lat = z * Math.sin(theta);
	}
	public static class BBLocation{
		public double lat,lng;
		/**
		 * Longitude comes first, the reverse of the converters' parameter order.
		 */
		public BBLocation(double lng,double lat) {
			this.lat=lat;
			this.lng=lng;
		}
	}
}
