/*
 * Serializable order model that turns server JSON into Order objects through four static parsers:
 * parseJson builds list entries from an array, parseDetailJson fills one full order with its
 * suborders and extra service or plant lines, parseCarDetailJson fills the car-order fields, and
 * parseOtherServiceJson turns an "otherservices" array into ClothType items. Each parser creates
 * fresh objects, and most reads are org.json opt calls, so absent keys give fallbacks instead of
 * exceptions: empty strings, zero ints, NaN doubles, or the default passed for that key. Many
 * amounts are kept twice, as display strings and as parsed doubles. Only the two detail parsers
 * fill the nested Suborder and ThreeSuborder lists.
 */
package com.h.app.model;

import com.h.app.ui.SendTucaoActivity;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单实体
 */
public class Order implements Serializable {

    /**
     * Fixed serialization version; changing it makes Order data serialized under the old value
     * unreadable.
     */
    private static final long serialVersionUID = 1L;
    public int id;
    public String orderid, ordercode;
    public String paystatus;
    public String orgprice, accamt;
    public String statusremark;

    public String totalprice;

    public String payprice;

    public String clothreduce;

    public String onlineamt;

    public String uniamt;
    /**
     * Numeric copies of the amount strings, read with optDouble and no fallback, so a missing key
     * gives NaN rather than 0; a NaN makes any sum it joins NaN as well.
     */
    public double orgprice_d;

    /**
     * Has no string twin; the plants branch of parseDetailJson rereads it from coupon_amt with
     * fallback 0.
     */
    public double couponamt;
    public double payprice_d;
    public double accamt_d;
    public double onlineamt_d;
    public double totalprice_d;
    public String createtime;

    public String presetgettime;
    public String presetbacktime;
    public String presetbacktimevalue;
    public String presetgettimevalue;
    public String createtimevalue;

    public String packageno;
    public String number;
    public String prime_payamt;

    public String address, name, mobile;
    public String area;

    public String orgfeight, payfeight;

    /**
     * Every parser replaces this -1 with 0 when evaluateid is missing, so -1 is left only on an
     * Order that no parser has filled.
     */
    public int evaluateid = -1;
    public String soundurl, soundlength;
    /**
     * Filled by parseDetailJson with the cloth fields of Suborder and by parseCarDetailJson with
     * its type fields.
     */
    public ArrayList<Suborder> suborders = new ArrayList<Order.Suborder>(12);
    /**
     * Holds the "services" entries of parseDetailJson followed by its "plants" entries, in that
     * order.
     */
    public ArrayList<ThreeSuborder> threeSuborder = new ArrayList<Order.ThreeSuborder>(12);

    /**
     * Only parseDetailJson sets this, with fallback 2.
     */
    public int dday;
    public String activityurl;
    public int activityid = -1;
    public int ordertype = 0;
    public String presettime;
    public String presettimevalue;
    public int orderstate;
    /**
     * -1 stands for no pickup store; both the list and detail parsers set it whenever
     * pickupstoreid is missing or JSON null.
     */
    public int pickupstoreid = -1;
    public int isredo;
    /**
     * These pickup strings start empty, so they are non-null even when no store data was read.
     */
    public String pickupstoretype = "";
    public String pickupstoreaddr = "";
    public String pickupstoretime = "";
    public String pickupstorename = "";
    public String open_dispatch = "";
    public String open_dispatch_remark = "";
    public String open_dispatch_url = "";
    public String reduce_remark = "";
    public String reachhome = "";
    public String getback_code = "";
    public String pickupstoretel = "";

    public String needcheck;
    public int abnormalid;
    public int abnomaltype;
    public int abnomalstatus;
    public double abnomalamt;
    public String abnomalremark;
    public String groupremark;
    public String dispatchremark;

    public int isrewash;
    public int canrewash;

    /**
     * Text status; parseJson reads it from the key "orderstate", while parseDetailJson and
     * parseCarDetailJson read it from "orderstatus".
     */
    public String orderstatus;

    // 汽车项目属性
    public int orderstatus_car;
    public String totalamt;
    public String floating_price;
    public String floating_notice;
    public String platenumber;
    /**
     * orderstatus_car and paystatus_car are int reads of the orderstatus and paystatus keys that
     * parseCarDetailJson also stores as text; only that parser sets these car fields, and lat and
     * lon become NaN when missing.
     */
    public int paystatus_car;
    public double lat;
    public double lon;

    /**
     * Only parseCarDetailJson sets this, with fallback 0.
     */
    public int couponid;

    /**
     * Debug text of a few fields, each name glued straight to its value and followed by a comma,
     * ending in dashes; for example orderid "7" gives "orderid7,", and a null field prints as
     * "null".
     */
    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("orderid").append(orderid).append(",");
        b.append("ordercode").append(ordercode).append(",");
        b.append("orderstatus").append(orderstatus).append(",");
        b.append("paystatus").append(paystatus).append(",");
        b.append("orgprice").append(orgprice).append(",");
        b.append("payprice").append(payprice).append(",");
        b.append("createtime").append(createtime).append(",");
        b.append("number").append(number).append(",");
        b.append("address").append(address).append(",");
        b.append("name").append(name).append(",");
        b.append("dday").append(dday).append(",");
        b.append("mobile").append(mobile).append("------");
        return b.toString();
    }

    /**
     * 解析订单列表
     */
    public static ArrayList<Order> parseJson(JSONArray obj) {
        // Results keep input order. An element that is not a JSON object throws at getJSONObject,
        // is logged and skipped, so the list can be shorter than the array. A null array fails at
        // length().
        ArrayList<Order> tmp = new ArrayList<Order>(12);
        int count = obj.length();
        for (int i = 0; i < count; i++) {
            Order o = new Order();
            try {
                JSONObject js = obj.getJSONObject(i);
                o.orderid = js.optString("orderid", "");
                o.ordercode = js.optString("ordercode", "");
                // The text status comes from "orderstate", the same key read below as an int into
                // orderstate.
                o.orderstatus = js.optString("orderstate", "");
                o.orgprice = js.optString("orgprice", "0.00");
                o.orgprice_d = js.optDouble("orgprice");
                o.couponamt = js.optDouble("couponamt");
                o.pickupstoretype = js.optString("pickupstoretype", "");
                o.area = js.optString("area", "");
                // org_price is read after orgprice and overwrites both the string and the double.
                // An element that has only orgprice therefore ends with "0.00" and NaN.
                o.orgprice = js.optString("org_price", "0.00");
                o.orgprice_d = js.optDouble("org_price");
                o.payprice = js.optString("payprice", "0.00");
                o.payprice_d = js.optDouble("payprice");
                o.createtime = js.optString("createtime", "");
                o.number = js.optString("number", "");
                o.address = js.optString("address", "");
                o.name = js.optString("name", "");
                o.mobile = js.optString("mobile", "");
                o.paystatus = js.optString("paystatus", "");
                o.statusremark = js.optString("statusremark", "");
                o.activityid = js.optInt("activityid", -1);
                // A missing evaluateid becomes 0 here.
                o.evaluateid = js.optInt("evaluateid", 0);
                o.isrewash = js.optInt("isrewash");
                o.ordertype = js.optInt("ordertype", 0);
                o.presettime = js.optString("presettime");
                o.presettimevalue = js.optString("presettimevalue");
                o.orderstate = js.optInt("orderstate");
                o.isredo = js.optInt("isredo");
                o.totalprice = js.optString("totalprice");
                // isNull is true both for a missing key and for an explicit JSON null, and either
                // case is treated as no pickup store.
                if (!js.isNull("pickupstoreid")) {
                    o.pickupstoreid = js.optInt("pickupstoreid", -1);
                    o.pickupstoreaddr = js.optString("pickupstoreaddr");
                    o.pickupstorename = js.optString("pickupstorename");
                    o.pickupstoretime = js.optString("pickupstoretime");
                    o.reduce_remark = js.optString("reduce_remark");
                    o.getback_code = js.optString("getback_code");
                    o.open_dispatch = js.optString("open_dispatch");
                    o.open_dispatch_remark = js.optString("open_dispatch_remark");
                    o.open_dispatch_url = js.optString("open_dispatch_url");
                    // reachhome is read from the key isreachhome.
                    o.reachhome = js.optString("isreachhome");
                } else {
                    // Resets for the no-store case. reduce_remark, getback_code and reachhome are
                    // not touched here; they keep their initial empty strings because o is new.
                    o.pickupstoreid = -1;
                    o.pickupstoreaddr = "";
                    o.pickupstorename = "";
                    o.pickupstoretime = "";
                    o.open_dispatch = "";
                    o.open_dispatch_remark = "";
                    o.open_dispatch_url = "";

                }
                tmp.add(o);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return tmp;
    }

    /**
     * Builds one ClothType per "otherservices" entry, with number 1, the entry's remark as content
     * and its imgs urls as pictures. A missing "otherservices" array, or any exception inside an
     * entry, ends parsing and returns the types completed before it, which may be none. An entry
     * without an imgs array is one such case, since length() is then called on null.
     */
    public static ArrayList<ClothType> parseOtherServiceJson(JSONObject obj) {
        ArrayList<ClothType> types = new ArrayList<ClothType>();
        try {
            JSONArray array = obj.getJSONArray("otherservices");
            int count = array.length();
            for (int i = 0; i < count; i++) {
                JSONObject js = array.getJSONObject(i);
                ClothType type = new ClothType();
                type.clothname = js.optString("clothname");
                type.number = 1;
                type.otherserviceContents.add(js.optString("remark"));
                JSONArray imgArray = js.optJSONArray("imgs");
                for (int k = 0; k < imgArray.length(); k++) {
                    SendTucaoActivity.Picture p = new SendTucaoActivity.Picture();
                    JSONObject jsImg = imgArray.getJSONObject(k);
                    p.url = jsImg.optString("imgurl");
                    type.otherserviceImages.add(p);
                }
                types.add(type);
            }
            return types;
        } catch (Exception e) {
            return types;
        }
    }

    /**
     * 解析订单详情
     */
    public static Order parseDetailJson(JSONObject obj) {
        // Every top-level read is an opt call, so missing keys fall back instead of throwing, and
        // failures inside the nested arrays are absorbed. A null obj fails at the first read.
        Order o = new Order();
        JSONObject js = obj;
        o.abnomaltype = js.optInt("abnomaltype");
        o.abnomalstatus = js.optInt("abnomalstatus");
        o.abnormalid = js.optInt("abnormalid");
        o.abnomalamt = js.optDouble("abnomalamt");
        o.abnomalremark = js.optString("abnomalremark");
        o.dispatchremark = js.optString("default_dispatch");
        o.groupremark = js.optString("group_remark");
        o.needcheck = js.optString("need_check");
        o.couponamt = js.optDouble("couponamt");
        o.orderid = js.optString("orderid", "");
        o.pickupstoretype = js.optString("pickupstoretype", "");
        o.ordercode = js.optString("ordercode", "");
        o.orderstatus = js.optString("orderstatus", "");
        // paystatus falls back to "0" here, not to "" as in parseJson.
        o.paystatus = js.optString("paystatus", "0");
        o.area = js.optString("area", "");
        o.ordertype = js.optInt("ordertype", 0);
        o.presettime = js.optString("presettime");
        o.presettimevalue = js.optString("presettimevalue");
        o.orderstate = js.optInt("orderstate");
        o.isredo = js.optInt("isredo");
        // uniamt is read from the key uniaccamt.
        o.uniamt = js.optString("uniaccamt", "0.00");

        o.orgprice = js.optString("orgprice", "0.00");
        o.totalprice = js.optString("totalprice", "0");
        o.accamt = js.optString("accamt", "0");
        o.onlineamt = js.optString("onlineamt", "0");
        o.payprice = js.optString("payprice", "0.00");
        o.clothreduce = js.optString("clothreduce", "0.00");

        // The doubles use the NaN fallback, so a missing totalprice gives the string "0" but the
        // double NaN.
        o.orgprice_d = js.optDouble("orgprice");
        o.totalprice_d = js.optDouble("totalprice");
        o.accamt_d = js.optDouble("accamt");
        o.onlineamt_d = js.optDouble("onlineamt");
        o.payprice_d = js.optDouble("payprice");

        o.createtime = js.optString("createtime", "");
        o.presetgettime = js.optString("presetgettime", "");
        o.presetbacktime = js.optString("presetbacktime", "");
        o.presetbacktimevalue = js.optString("presetbacktimevalue", "");
        o.presetgettimevalue = js.optString("presetgettimevalue", "");
        o.createtimevalue = js.optString("createtimevalue", "");

        o.packageno = js.optString("packageno", "");
        o.number = js.optString("number", "");
        o.address = js.optString("address", "");
        o.name = js.optString("name", "");
        o.mobile = js.optString("mobile", "");
        o.orgfeight = js.optString("orgfeight", "0.00");
        o.payfeight = js.optString("payfeight", "0.00");

        o.evaluateid = js.optInt("evaluateid", 0);
        o.soundurl = js.optString("soundurl", "");
        o.soundlength = js.optString("soundlength", "0");
        o.dday = js.optInt("dday", 2);
        o.statusremark = js.optString("statusremark", "");
        o.activityurl = js.optString("activityurl", "");
        o.activityid = js.optInt("activityid", -1);
        o.canrewash = js.optInt("canrewash", 0);

        o.isrewash = js.optInt("isrewash", 0);

        if (!js.isNull("pickupstoreid")) {
            o.pickupstoreid = js.optInt("pickupstoreid", -1);
            o.pickupstoreaddr = js.optString("pickupstoreaddr");
            o.pickupstorename = js.optString("pickupstorename");
            o.pickupstoretime = js.optString("pickupstoretime");
            o.reduce_remark = js.optString("reduce_remark");
            o.getback_code = js.optString("getback_code");
            o.pickupstoretel = js.optString("pickupstoretel");
            o.open_dispatch = js.optString("open_dispatch");
            o.open_dispatch_remark = js.optString("open_dispatch_remark");
            o.open_dispatch_url = js.optString("open_dispatch_url");
            o.reachhome = js.optString("isreachhome");
        } else {
            o.pickupstoreid = -1;
            o.pickupstoreaddr = "";
            o.pickupstorename = "";
            o.pickupstoretime = "";
            o.open_dispatch = "";
            o.open_dispatch_remark = "";
            o.open_dispatch_url = "";
        }


        // getJSONArray throws when suborders is missing or is not an array, and the empty catch
        // then leaves o.suborders empty. A bad element stops the loop but keeps the suborders
        // added before it.
        try {
            JSONArray array = js.getJSONArray("suborders");
            int count = array.length();
            for (int i = 0; i < count; i++) {
                Suborder sub = new Suborder();
                JSONObject item = array.getJSONObject(i);
                sub.clothpayprice = item.optString("clothpayprice", "");
                sub.clothprice = item.optString("clothprice", "");
                sub.clothtypeid = item.optInt("clothtypeid", -1);
                sub.clothtypename = item.optString("clothtypename", "");
                sub.suborderid = item.optString("suborderid", "");
                sub.subordernum = item.optString("subordernum", "");
                sub.suborderstate = item.optString("suborderstate", "");
                sub.priceremark = item.optString("priceremark", "");
                sub.packagecode = item.optString("packagecode", "");
                o.suborders.add(sub);
            }
        } catch (Exception e) {
        }
        // services is optional. Entries that are not objects are skipped, and each kept entry
        // supplies name and number.
        JSONArray array = js.optJSONArray("services");

        if (array != null) {
            int count = array.length();
            for (int i = 0; i < count; i++) {
                ThreeSuborder sub = new ThreeSuborder();
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    sub.name = item.optString("name");
                    sub.number = item.optInt("number");
                    o.threeSuborder.add(sub);
                }
            }
        }
        // When a plants array is present, the contact, address and payment strings are reread from
        // plant-order keys and overwrite the earlier values. payprice takes "totalprice", and
        // couponamt falls back to 0 instead of NaN. payprice_d keeps the value read from
        // "payprice".
        array = js.optJSONArray("plants");

        if (array != null) {
            o.address = js.optString("addr", "");
            o.name = js.optString("contact_name", "");
            o.mobile = js.optString("contact_phone", "");
            o.payprice = js.optString("totalprice");
            o.onlineamt = js.optString("online_payamt");
            o.accamt = js.optString("acc_payamt");
            o.couponamt = js.optDouble("coupon_amt", 0);
            int count = array.length();
            // Plant lines are added to threeSuborder after any services lines, and they carry
            // price instead of number.
            for (int i = 0; i < count; i++) {
                ThreeSuborder sub = new ThreeSuborder();
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    sub.name = item.optString("name");
                    sub.price = item.optString("price");
                    o.threeSuborder.add(sub);
                }
            }
        }
        return o;
    }

    /**
     * Builds a car order. Status and pay status are each read twice from the same key, as an int
     * into the _car fields and as text. optString calls without a fallback give "" for missing
     * keys, couponid and evaluateid fall back to 0, and lat and lon to NaN. The pickup-store
     * fields are not read, so they keep their initial defaults.
     */
    public static Order parseCarDetailJson(JSONObject js) {
        Order o = new Order();
        o.orderid = js.optString("orderid");
        o.ordercode = js.optString("ordercode");

        o.orderstatus_car = js.optInt("orderstatus");
        o.orderstatus = js.optString("orderstatus");
        o.totalamt = js.optString("totalamt");
        o.floating_price = js.optString("floating_price");
        o.floating_notice = js.optString("floating_notice");
        o.prime_payamt = js.optString("prime_payamt");
        o.accamt = js.optString("accamt");
        o.onlineamt = js.optString("onlineamt");
        o.payprice = js.optString("payprice");
        o.couponamt = js.optDouble("couponamt");
        o.couponid = js.optInt("couponid", 0);
        o.number = js.optString("number");
        o.platenumber = js.optString("platenumber");
        o.statusremark = js.optString("statusremark");

        o.createtime = js.optString("createtime");
        o.createtimevalue = js.optString("createtimevalue");

        o.presettime = js.optString("presettime");
        o.presettimevalue = js.optString("presettimevalue");

        o.address = js.optString("address");
        o.mobile = js.optString("mobile");
        o.paystatus_car = js.optInt("paystatus");
        o.paystatus = js.optString("paystatus");

        o.lat = js.optDouble("lat");
        o.lon = js.optDouble("lon");

        o.evaluateid = js.optInt("evaluateid", 0);

        // suborders is optional here. Entries that are not objects are skipped, and each kept
        // entry fills typeid, typename and price instead of the cloth fields; suborderstate and
        // typeid default to "0".
        JSONArray suborder = js.optJSONArray("suborders");
        if (suborder != null) {
            int count = suborder.length();
            for (int i = 0; i < count; i++) {
                Suborder suborder1 = new Suborder();
                JSONObject js1 = suborder.optJSONObject(i);
                if (js1 != null) {
                    suborder1.suborderid = js1.optString("suborderid", "");
                    suborder1.subordernum = js1.optString("subordernum", "");
                    suborder1.suborderstate = js1.optString("suborderstate", "0");
                    suborder1.typeid = js1.optString("typeid", "0");
                    suborder1.typename = js1.optString("typename", "");
                    suborder1.price = js1.optString("price", "");
                    o.suborders.add(suborder1);
                }
            }
        }

        return o;
    }

    /**
     * One suborder line. The cloth fields, priceremark and packagecode are set by parseDetailJson,
     * while typename, price and typeid are set by parseCarDetailJson, so the group the chosen
     * parser does not fill stays null.
     */
    public static class Suborder implements Serializable {

        private static final long serialVersionUID = 8132663133234203040L;
        public String clothpayprice;
        public String clothprice;
        public int clothtypeid;
        public String clothtypename;
        public String suborderid;
        public String subordernum;
        public String suborderstate;
        public String priceremark;
        public String packagecode;
        public String typename,price, typeid;
    }

    /**
     * An extra service or plant line. Services entries set number and leave price null; plants
     * entries set price and leave number at 0. name starts as "" and is replaced by optString.
     */
    public static class ThreeSuborder implements Serializable {
        private static final long serialVersionUID = 4074067427950565434L;
        public String name = "";
        public int number;
        public String price;
    }

    /**
     * Serializable holder of a single cloth type name; it has no parsing of its own.
     */
    public static class SuborderCom implements Serializable {

        private static final long serialVersionUID = -6159331238851075897L;
        public String clothtypename;
    }
}
