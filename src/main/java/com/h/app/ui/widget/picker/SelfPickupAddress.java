/*
 * Data holder for one city from the order-area response, with its area names.
 */
package com.h.app.ui.widget.picker;

import java.util.ArrayList;

public class SelfPickupAddress {
	public static class Area {
		public String aresName;
	}

	public int type = 0;

	public String city;
	public ArrayList<Area> areas = new ArrayList<Area>(12);
	public String area;

	public String district;
}
