/*
 * Plain holder for one service-type row: its parsed server values, its selection flag and its row
 * view.
 */
package com.landeno.customclient;

import android.view.View;

public class CarType{
	public int number;
	public String price;
	public int typeid;
	public String typename;
	public String typeremark;
	public String imgurl;
	public boolean selected = false;
	
	public View child;
	
}
