/*
 * Serializable model of one order trace step, holding a remark, a type code, a time text and its
 * images. parseJson turns a JSON array into traces in input order and reads each step's imgs array
 * into TraceImage items, whose url and text come from imgurl and remark.
 */
package com.h.app.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单的轨迹信息
 */
public class OrderTrace implements Serializable {

    private static final long serialVersionUID = -4855662303394375436L;
    /**
     * Starts as an empty list so that parseJson can add to it directly. setImages replaces the
     * reference, and getImages returns the live list.
     */
    private ArrayList<TraceImage> images = new ArrayList<OrderTrace.TraceImage>(12);
    private String remark;
    private int type;
    private String time;

    public ArrayList<TraceImage> getImages() {
        return images;
    }

    public void setImages(ArrayList<TraceImage> images) {
        this.images = images;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * The fields are appended with no separator between them; for example, remark "a", type 2 and
     * time "t" give "remark : atype : 2time : t".
     */
    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("remark : ").append(remark);
        b.append("type : ").append(type);
        b.append("time : ").append(time);
        return b.toString();
    }

    /**
     * An element that fails getJSONObject is logged and skipped. A missing imgs array and image
     * entries that are not objects are skipped, so a step can have no images. A missing remark or
     * time gives "", and a missing type gives 0.
     */
    public static ArrayList<OrderTrace> parseJson(JSONArray obj) {
        ArrayList<OrderTrace> list = new ArrayList<OrderTrace>(12);
        int len = obj.length();
        for (int i = 0; i < len; i++) {
            OrderTrace ot = new OrderTrace();
            try {
                JSONObject js = obj.getJSONObject(i);
                JSONArray jsImgs = js.optJSONArray("imgs");
                if (jsImgs != null) {
                    int imgCount = jsImgs.length();
                    for (int j = 0; j < imgCount; j++) {
                        final JSONObject jsImg = jsImgs.optJSONObject(j);
                        if (jsImg != null) {
                            TraceImage ti = new TraceImage();
                            ti.imgUrl = jsImg.optString("imgurl");
                            ti.info = jsImg.optString("remark");
                            ot.images.add(ti);
                        }
                    }
                }
                ot.remark = js.optString("remark");
                ot.time = js.optString("time");
                ot.type = js.optInt("type");

                list.add(ot);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return list;
    }

    /**
     * One image of a trace step: imgUrl comes from imgurl and info from the image's remark.
     */
    public static class TraceImage implements Serializable {
        public String imgUrl;
        public String info;
    }
}
