/*
 * Serializable address or area record holding names, a detail line, coordinates and int and
 * boolean flags. Its only logic is toString, which shows just areaName, for example "areaName
 * Foo".
 */
package com.h.app.model;

import java.io.Serializable;

/**
 * 地址类
 */
public class SArea implements Serializable {

    private static final long serialVersionUID = 828969408111638696L;
    public String addressDetail;
    public String url;
    public String info;
    public String addressName;
    public String areaName;
    public String province;
    public String cityName;
    public String showcity;
    public double lat, lng;
    public int type = 0;
    public int islocation = 0;
    public boolean selected = false;
    public int areaid;

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("areaName ").append(areaName);
        return builder.toString();
    }
}
