// Backend stand-in (stubs/server): app config, cities, catalogues (cloth types, housekeeping, goods), pickup stores, topics, place suggestions.
package stub.server;

import stub.server.BackendServer.Fail;
import stub.server.BackendServer.J;
import stub.server.BackendServer.Req;
import stub.server.State.City;
import stub.server.State.Cloth;
import stub.server.State.Store;
import stub.server.State.Topic;
import stub.server.State.User;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import static stub.server.BackendServer.img;
import static stub.server.BackendServer.ok;
import static stub.server.BackendServer.paged;
import static stub.server.BackendServer.route;
import static stub.server.State.money;

class Catalog {

	static State st() { return BackendServer.st; }

	static void routes() {
		route("common!appconfig2", Catalog::appconfig);
		route("common!getcitylist", Catalog::citylist);
		route("common!getorderarea", r -> ok("").p("orderarea", orderarea()));
		route("common!getservicetype", Catalog::servicetype);
		route("common!getclothtype", r -> clothtype(r, r.s("activityid"), null));
		route("order!checklocation", Catalog::checklocation);
		route("pickupstore!getallpickupstore", r -> stores(r, "", true));
		route("pickupstore!getpickupstore", r -> stores(r, r.s("key"), true));
		route("pickupstore!seachallpickupstore", r -> stores(r, "", false));
		route("pickupstore!seachpickupstore", r -> stores(r, r.s("key"), false));
		route("users!choosepickupstore", Catalog::choosestore);
		route("housekeeping!gethousekeepinginfo", Catalog::hskpinfo);
		route("housekeeping!gethourlypresettime", Catalog::hourlytime);
		route("plants!getplantsdetail", Catalog::goodsdetail);
		route("recycle!getrecycletype", Catalog::recycletypes);
		route("topic!topiclist", Catalog::topiclist);
		route("carservice!storeevalist", Catalog::topiclist);
		route("topic!addtopic", Catalog::addtopic);
		route("admin/reply", Catalog::reply);
		route("topic!getanswerlist", Catalog::answerlist);
		route("topic!addanswer", Catalog::ask);
		route("topic!addrecommanswer", Catalog::recommend);
		route("admin/answer", Catalog::answer);
		route("admin/release", r -> {
			st().androidVersion = r.i("version", st().androidVersion + 1);
			st().versionRemark = r.s("remark");
			return ok("已发布").p("androidversion", st().androidVersion);
		});
	}

	/** The city a request is about: the given name, else the cityid header, else the user's city, else the first. */
	static City city(Req r, String name) {
		City c = st().cityByName(name);
		if (c == null) c = st().city(BackendServer.lead(r.hd("cityid"), -1));
		if (c == null && r.user != null) c = st().city(r.user.cityId);
		return c == null ? st().cities.get(0) : c;
	}

	static List<Object> orderarea() {
		List<Object> l = new ArrayList<>();
		for (City c : st().cities) l.add(new J().p("city", c.name).p("area", List.of(c.areas)));
		return l;
	}

	static J appconfig(Req r) {
		String name = BackendServer.dec(r.s("city"));
		City c = city(r, name);
		User u = r.user;
		if (u != null && st().cityByName(name) != null) { u.city = c.name; u.cityId = c.id; }
		String web = "http://app.example:9001/";
		Store bound = u == null ? null : st().store(u.storeId);
		J j = ok("").p("city", c.name).p("cityid", c.id)
				.p("more_pickupstoreremark", web + "pickupstore_remark.html").p("app_open_hskp", "YES").p("more_invitation", web + "invitation.html")
				.p("more_score_remark", web + "score_remark.html").p("more_about", web + "about.html").p("more_bill", web + "bill.html")
				.p("more_faq", web + "faq.html").p("more_range", web + "range.html?cityid=" + c.id).p("more_millionfamily", web + "millionfamily.html")
				.p("more_help", web + "help.html").p("more_safedetail", web + "safedetail.html").p("more_geekcard_remark", web + "geekcard_remark.html")
				.p("more_agreement", web + "Agreement.htm").p("more_score", web + "score/score.html").p("more_servicedetail", web + "servicedetail.html")
				.p("service_phone", "4000000000").p("isforceupdate", 0).p("timerange", "09:00-21:00").p("worktimebegin", "9").p("worktimeend", "21")
				.p("dispatchall", "9").p("dispatchmid", "21").p("androidversion", st().androidVersion).p("androidversionremark", st().versionRemark).p("apkurl", web + "customclient.apk")
				.p("presetdelayhour", 2)
				.p("orderarea", u == null ? "" : u.orderarea).p("orderaddress", u == null ? "" : u.orderaddress)
				.p("ordermobile", u == null ? "" : u.ordermobile).p("ordername", u == null ? "" : u.ordername)
				.p("homeactivity", img(r, "home1")).p("homeactivityurl", web + "activity/wash.html")
				.p("homeactivity2", img(r, "home2")).p("homeactivityurl2", web + "activity/housekeeping.html")
				.p("homeactivity3", img(r, "home3")).p("homeactivityurl3", web + "activity/recharge.html")
				.p("homeactivitylisturl", web + "activity_list.html").p("app_activityimg", "").p("app_activityurl", "")
				.p("activity_recharge_agree", web + "recharge_agree.html").p("activity_recharge_list", web + "recharge_list.html")
				.p("homehousekeeping", img(r, "hskp")).p("homehousekeepingurl", web + "housekeeping.html")
				.p("pickupstorename", bound == null ? "" : bound.name);
		// banners open as web pages in the app (an activity page holds the yxhdactivity: link)
		j.p("Adinfo", List.of(new J().p("adimageurl", img(r, "banner1")).p("adlink", web + "activity/102.html"),
				new J().p("adimageurl", img(r, "banner2")).p("adlink", web + "activity/" + c.id + "/recharge.html")));
		j.p("pickactivity", List.of(new J().p("adimageurl", img(r, "pick1")).p("adlink", "yxhdbindpickup:"),
				new J().p("adimageurl", img(r, "pick2")).p("adlink", "yxhdhousekeeping:202"),
				new J().p("adimageurl", img(r, "goods301")).p("adlink", "goods:301")));
		List<Object> wash = new ArrayList<>(), hskp = new ArrayList<>();
		String[] colors = {"278ed9", "42d692", "f56545", "7A2E00"};
		for (State.WashAct a : st().washActs.values())
			wash.add(tile(a.title, a.id.isEmpty() ? "上门取送，专业洗护" : "限时" + (int) Math.round(a.rate * 10) + "折", colors[wash.size() % 4],
					"yxhdactivity:" + a.id, img(r, "wash" + a.id)));
		for (State.Hskp h : st().hskps.values())
			hskp.add(tile(h.name, h.remark, colors[(hskp.size() + 1) % 4], hskpLink(h), img(r, "hskp" + h.id)));
		hskp.add(tile("我的吉栈", "设置常用吉栈，享吉栈价", "f56545", "yxhdbindpickup:", img(r, "store")));
		j.p("services", List.of(new J().p("name", "洗涤保养").p("remark", "查看更多").p("jumplink", "yxhdactivity:").p("data", wash),
				new J().p("name", "家务服务").p("remark", "查看更多").p("jumplink", "yxhdhousekeeping:").p("data", hskp)));
		return j;
	}

	static String hskpLink(State.Hskp h) { return "yxhdhousekeeping:" + h.id + (h.hourly ? "|jumpselect" : ""); }

	static J tile(String name, String remark, String color, String link, String imgurl) {
		return new J().p("name", name).p("remark", remark).p("color", color).p("jumplink", link).p("imgurl", imgurl).p("recomurl", "");
	}

	static boolean inCity(City c, double lat, double lon) { return State.distKm(lat, lon, c.lat, c.lon) <= c.radiusKm; }

	static J citylist(Req r) {
		double lat = r.hdd("latitude"), lon = r.hdd("longitude");
		List<Object> l = new ArrayList<>();
		for (City c : st().cities)
			l.add(new J().p("id", c.id).p("city", c.name).p("showcity", c.show).p("range_url", "http://app.example:9001/range.html?cityid=" + c.id)
					.p("islocation", lat != 0 && inCity(c, lat, lon) ? 1 : 0));
		return ok("").p("citys", l);
	}

	static J checklocation(Req r) {
		double lat = r.d("lat"), lon = r.d("lon");
		if (lat == 0 && lon == 0) throw new Fail("未能获取您的位置");
		for (City c : st().cities) if (inCity(c, lat, lon)) return ok("您的位置在" + c.name + "服务范围内").p("cityid", c.id).p("city", c.name);
		throw new Fail("您的位置不在服务范围内");
	}

	static J servicetype(Req r) {
		int type = r.i("type", 1);
		List<Object> l = new ArrayList<>();
		if (type == 1) {
			for (State.WashAct a : st().washActs.values())
				l.add(tile(a.title, a.id.isEmpty() ? "全部品类，上门取送" : "限时" + (int) Math.round(a.rate * 10) + "折", "278ed9", "yxhdactivity:" + a.id, img(r, "wash" + a.id)));
		} else {
			for (State.Hskp h : st().hskps.values()) l.add(tile(h.name, h.remark, "42d692", hskpLink(h), img(r, "hskp" + h.id)));
		}
		J j = ok("").p("typedata", l).p("recompic", new ArrayList<>()).p("pickupstore_bindactivitys", new ArrayList<>())
				.p("typeremark", type == 1 ? new J().p("remark1", "2小时内上门取件").p("remark2", "最快48小时送回").p("remark3", "不满意免费重洗")
						: new J().p("remark1", "专业服务人员").p("remark2", "自带工具").p("remark3", "不满意重新服务"));
		if (r.user == null || st().store(r.user.storeId) == null)
			j.p("pickupstore_activity", new J().p("imgurl", img(r, "bindstore")).p("jumplink", "yxhdbindpickup:"));
		return j;
	}

	/** Unit price of a cloth type in an activity, in store mode or not. */
	static double unit(Cloth c, State.WashAct a, boolean store) {
		double p = store ? c.storePrice : c.price;
		for (int id : a.clothIds) if (id == c.id) return State.r2(p * a.rate);
		return p;
	}

	static State.WashAct act(String id) {
		State.WashAct a = st().washActs.get(id == null ? "" : id.trim());
		if (a == null) throw new Fail("活动不存在或已结束");
		return a;
	}

	/** common!getclothtype, and order!needrewash with the pieces of the order to rewash. */
	static J clothtype(Req r, String activityid, State.Order rewash) {
		State.WashAct a = rewash == null ? act(activityid) : act(rewash.activityId);
		List<Object> types = new ArrayList<>();
		int dday = 2;
		for (int id : a.clothIds) {
			Cloth c = st().cloth(id);
			int n = 0;
			if (rewash != null) {
				for (State.Item it : rewash.items) if (it.id.equals("" + id)) n += it.number;
				if (n == 0) continue;
			}
			dday = Math.max(dday, c.dday);
			double price = rewash != null ? 0 : c.price;
			types.add(new J().p("clothid", "" + c.id).p("clothname", c.name).p("clothremark", c.remark).p("imgurl", img(r, "cloth" + c.id))
					.p("wash_price", price).p("wash_discount_price", rewash != null ? 0.0 : unit(c, a, false))
					.p("pickupstore_price", rewash != null ? 0.0 : unit(c, a, true)).p("pickupstore_unitremark", "吉栈价")
					.p("unit", c.unit).p("unitremark", "元/" + c.unit).p("cloth_notice", "").p("issupportpickup", 1).p("dday", c.dday)
					.p("number", n).p("lowerlomit", rewash != null ? n : 0).p("upperlimit", rewash != null ? n : c.upper));
		}
		List<Object> other = new ArrayList<>();
		for (String s : State.OTHER_SERVICES) other.add(new J().p("name", s));
		J j = ok("").p("clothtypes", types).p("activitytitle", rewash != null ? "免费重洗" : a.title)
				.p("numberlimit", a.numberlimit).p("dday", dday).p("istoday", 0)
				.p("freight", Orders.FREIGHT).p("freightstandard", Orders.FREE_FROM).p("selectmsg", "满" + (int) Orders.FREE_FROM + "元免运费，不满收取" + (int) Orders.FREIGHT + "元运费")
				.p("default_dispatch", "上门取送").p("pubulish_remark_text", "下单须知：取件时请当面清点衣物数量").p("pubulish_remark_url", "http://app.example:9001/publish_remark.html")
				.p("repair_remark", "").p("repair_remark_text", "").p("repair_remark_url", "")
				.p("ispickupstore", 1).p("pickupstorenotice", "送至吉栈享吉栈价，自取更方便")
				.p("orderarea", orderarea()).p("datelist", State.dateList(LocalDate.now(), 3, 9, 21, 2, 2)).p("otherservice", other);
		if (rewash == null) j.p("activity_id", a.id);
		Store last = r.user == null ? null : st().store(r.user.storeId);
		if (last != null) j.p("lastpickupstore", store(last, null, r.hdd("latitude"), r.hdd("longitude")));
		return j;
	}

	/** A pickup store as the app's store lists read it. */
	static J store(Store s, City current, double lat, double lon) {
		double km = lat == 0 && lon == 0 ? -1 : State.distKm(lat, lon, s.lat, s.lon);
		return new J().p("pickupstoreid", s.id).p("name", s.name).p("address", s.address).p("tel", s.tel).p("time", s.time)
				.p("distance", km < 0 ? "" : String.format("%.1fkm", km)).p("remark", "吉栈价低至" + (int) Math.round(s.reduce * 10) + "折")
				.p("other_city", current != null && current.id != s.cityId ? "1" : "0").p("open_dispatch", s.dispatch ? "1" : "0")
				.p("open_dispatch_remark", s.dispatch ? "支持上门取送" : "暂不支持上门取送").p("open_dispatch_url", "http://app.example:9001/dispatch.html")
				.p("default_reachhome", "0").p("datelist", BackendServer.json(State.dateList(LocalDate.now(), 3, 9, 21, 2, 2)))
				.p("dispatch_fee", money(s.dispatchFee)).p("dispatch_remark", "上门取送费" + money(s.dispatchFee) + "元")
				.p("dispatch_fee_remark", "吉栈3公里内上门取送").p("dispatch_range", "3km");
	}

	static J stores(Req r, String key, boolean cityOnly) {
		City c = city(r, null);
		double lat = r.hdd("latitude"), lon = r.hdd("longitude");
		List<Store> l = new ArrayList<>();
		for (Store s : st().stores)
			if ((!cityOnly || s.cityId == c.id) && (key.isEmpty() || s.name.contains(key) || s.address.contains(key))) l.add(s);
		if (lat != 0 || lon != 0) l.sort((a, b) -> Double.compare(State.distKm(lat, lon, a.lat, a.lon), State.distKm(lat, lon, b.lat, b.lon)));
		else l.sort((a, b) -> Boolean.compare(a.cityId != c.id, b.cityId != c.id));
		List<Object> data = new ArrayList<>();
		for (Store s : l) data.add(store(s, c, lat, lon));
		String remark = lat == 0 && lon == 0 ? "说明：请允许APP定位才能显示您附近的吉栈" : "说明：吉栈按距离由近到远排列";
		return ok(key.isEmpty() || !l.isEmpty() ? "" : "没有找到相关吉栈").p("remark", remark).p("count", "" + l.size()).p("data", data);
	}

	static J choosestore(Req r) {
		User u = r.need();
		if (r.s("pickupstoreid").isEmpty()) {
			u.storeId = -1;
			return ok("已取消常用吉栈");
		}
		Store s = st().store(r.i("pickupstoreid", -1));
		if (s == null) throw new Fail("吉栈不存在");
		u.storeId = s.id;
		J j = ok("已将" + s.name + "设为常用吉栈");
		City cur = city(r, null), c = st().city(s.cityId);
		if (cur.id != c.id) {
			u.city = c.name; u.cityId = c.id;
			j.p("change_city", "1").p("id", c.id).p("islocation", 0).p("city", c.name).p("showcity", c.show)
					.p("range_url", "http://app.example:9001/range.html?cityid=" + c.id);
		} else j.p("change_city", "0");
		return j;
	}

	static State.Hskp hskp(String id) {
		State.Hskp h = st().hskps.get(BackendServer.lead(id, -1));
		if (h == null) throw new Fail("服务不存在或已下线");
		return h;
	}

	static J hskpinfo(Req r) {
		State.Hskp h = hskp(r.has("activityid") ? r.s("activityid") : r.s("housekeepingid"));
		List<Object> svcs = new ArrayList<>();
		for (State.HskpService s : h.services)
			svcs.add(new J().p("typeid", s.typeid).p("typename", s.name).p("typeremark", s.remark).p("price", s.price)
					.p("priceremark", s.priceremark).p("number", s.number).p("lowerlomit", s.lower).p("upperlimit", s.upper));
		// the older service form (asked with housekeepingid) reads id, name, banner_img and sub_type[{showprice, price, name}]
		List<Object> subs = new ArrayList<>();
		for (State.HskpService s : h.services)
			subs.add(new J().p("showprice", s.name + "  " + money(s.price) + "元（" + s.priceremark + "）").p("price", s.price).p("name", s.name));
		return ok("").p("activityid", "" + h.id).p("activityname", h.name).p("preset_day", h.presetDay).p("hours_later", h.hoursLater)
				.p("begin_time", h.begin).p("end_time", h.end).p("preset_minute", 120L).p("selectmsg", h.remark)
				.p("pubulish_remark_text", "服务须知：" + h.remark).p("pubulish_remark_url", "http://app.example:9001/hskp_remark.html")
				.p("services", svcs).p("datelist", State.dateList(LocalDate.now(), h.presetDay, h.begin, h.end, 1, h.hoursLater))
				.p("orderarea", orderarea()).p("jumphourly", h.hourly ? "1" : "0").p("activitremark", h.remark).p("ispickupstore", 0)
				.p("id", "" + h.id).p("name", h.name).p("sub_type", subs).p("banner_img", img(r, "hskp" + h.id))
				.p("remark_url", "http://app.example:9001/hskp_remark.html");
	}

	/** Extra charge of an hourly slot: weekends cost 10 more. */
	static double slotFloat(LocalDate d) { return d != null && State.weekend(d) ? 10 : 0; }

	static J hourlytime(Req r) {
		State.Hskp h = hskp(r.s("activityid"));
		int hours = 2;
		for (State.HskpService s : h.services) if (s.typeid == r.i("typeid", -1)) hours = BackendServer.lead(s.name, 2);
		List<Object> days = new ArrayList<>();
		java.time.LocalDateTime earliest = java.time.LocalDateTime.now().plusHours(h.hoursLater);
		for (int i = 0; i < h.presetDay; i++) {
			LocalDate d = LocalDate.now().plusDays(i);
			List<Object> times = new ArrayList<>();
			for (int hr = h.begin; hr + hours <= h.end; hr++) {
				String v = d + " " + String.format("%02d:00", hr);
				double fl = slotFloat(d);
				times.add(new J().p("title", String.format("%02d:00", hr)).p("fulltitle", State.dayShow(d) + " " + String.format("%02d:00", hr))
						.p("value", v).p("float", fl).p("enable", d.atTime(hr, 0).isBefore(earliest) ? "0" : "1")
						.p("notice", fl > 0 ? "周末时段服务费上浮" + money(fl) + "元" : ""));
			}
			days.add(new J().p("title", State.dayShow(d)).p("time", times));
		}
		return ok("").p("datelist", days);
	}

	static J goodsdetail(Req r) {
		r.need();
		State.Goods g = st().goods.get(r.i("goodsid", -1));
		if (g == null) throw new Fail("商品不存在或已下架");
		return ok("").p("plantsid", "" + g.id).p("name", g.name).p("price", money(g.price)).p("remark", g.remark)
				.p("imgurl", img(r, "goods" + g.id)).p("orderarea", orderarea()).p("pickupstore", store(st().store(g.storeId), null, r.hdd("latitude"), r.hdd("longitude")));
	}

	static J recycletypes(Req r) {
		List<Object> l = new ArrayList<>();
		for (String[] t : State.RECYCLE_TYPES) l.add(new J().p("recycleid", t[0]).p("recyclename", t[1]).p("recycleremark", t[2]));
		return ok("").p("data", l);
	}

	/** Topics: listtype 0 all reviews, 1 wash reviews, 3 feedback, 4 appliance-cleaning reviews; or one housekeeping service's, or one store's. */
	static J topiclist(Req r) {
		List<Topic> l = new ArrayList<>();
		int listtype = r.i("listtype", 0), topicid = r.i("topicid", -1), hskp = r.i("housekeepingevaluate", -1), storeid = r.i("storeid", -1);
		boolean reviews = true;
		for (Topic t : st().topics) {
			boolean in;
			if (topicid > 0) in = t.id == topicid;
			else if (storeid > 0) in = t.type == 2 && t.ref == storeid;
			else if (hskp > 0) in = t.type == 4 && t.ref == hskp;
			else if (listtype == 0) in = t.type == 1 || t.type == 4;
			else in = t.type == listtype;
			if (in) l.add(t);
		}
		if (topicid <= 0 && storeid <= 0 && hskp <= 0 && listtype == 3) reviews = false;
		int good = 0;
		for (Topic t : l) if (t.score >= 4) good++;
		return paged(r, l, "data", Catalog::topic).p("evalueatecount", "" + l.size())
				.p("evalueaterate", l.isEmpty() ? "100%" : (good * 100 / l.size()) + "%").p("isshowrate", reviews ? 1 : 0);
	}

	static J topic(Topic t) {
		List<Object> imgs = new ArrayList<>(), rimgs = new ArrayList<>();
		for (String s : t.imgs) imgs.add(new J().p("img", s));
		for (String s : t.replyImgs) rimgs.add(new J().p("img", s));
		return new J().p("topicid", t.id).p("topictype", t.type).p("title", t.title).p("content", t.content).p("nick", t.nick)
				.p("showdate", t.date.substring(0, 10)).p("insertdate", t.date).p("address", t.address).p("score", t.score)
				.p("replycount", t.reply.isEmpty() ? 0 : 1).p("url", "").p("reply", t.reply).p("Img", t.imgs.isEmpty() ? "" : t.imgs.get(0))
				.p("imgs", imgs).p("replyimgs", rimgs);
	}

	/** A topic or review with up to three photos (img1..img3). */
	static Topic post(Req r, int type, String text, int score, int ref) {
		User u = r.need();
		Topic t = st().topic(type, text, u.name.isEmpty() ? Account.mask(u.mobile) : u.name, score, u.city, "", ref);
		t.owner = u.mobile;
		for (int i = 1; i <= 3; i++) {
			String url = BackendServer.keep(r, "img" + i, ".jpg");
			if (url != null) t.imgs.add(url);
		}
		return t;
	}

	static J addtopic(Req r) {
		r.need();
		String text = r.s("content").isEmpty() ? r.s("title") : r.s("content");
		if (text.isEmpty()) throw new Fail("请输入内容");
		Topic t = post(r, 3, text, 0, 0);
		return ok("发表成功，感谢您的反馈").p("topicid", t.id);
	}

	/** The staff's part: answers a topic; its author gets a message. */
	static J reply(Req r) {
		for (Topic t : st().topics)
			if (t.id == r.i("topicid", -1)) {
				t.reply = r.s("content");
				User u = st().users.get(t.owner);
				if (u != null) st().message(u, t.type == 3 ? 5 : 4, "您的" + (t.type == 3 ? "吐槽" : "评价") + "有了新回复：" + t.reply, "", "");
				return ok("已回复");
			}
		throw new Fail("话题不存在");
	}

	/** Q&A: without type the user's own questions; type 1 the recommended answers, type 2 all answered questions. */
	static J answerlist(Req r) {
		int type = r.i("type", 0);
		User u = type == 0 ? r.need() : r.user;
		List<State.Question> l = new ArrayList<>();
		for (State.Question q : st().questions)
			if (type == 0 ? q.owner.equals(u.mobile) : !q.answer.isEmpty() && (type != 1 || !q.recommendedBy.isEmpty())) l.add(q);
		if (type == 1) l.sort((a, b) -> b.recommendedBy.size() - a.recommendedBy.size());
		J j = paged(r, l, "data", q -> new J().p("answerid", "" + q.id).p("question", q.question).p("answer", q.answer)
				.p("date", q.date).p("recommendcount", q.recommendedBy.size()));
		if (type == 0) for (State.Question q : l) if (!q.answer.isEmpty()) q.seen = true;
		return j;
	}

	static J ask(Req r) {
		User u = r.need();
		if (r.s("content").isEmpty()) throw new Fail("请输入您的问题");
		State.Question q = st().question(u.mobile, r.s("content"), "", 0);
		return ok("提问成功，小吉老师会尽快回答").p("answerid", "" + q.id);
	}

	static State.Question question(Req r) {
		for (State.Question q : st().questions) if (q.id == r.i("answerid", -1)) return q;
		throw new Fail("问题不存在");
	}

	static J recommend(Req r) {
		User u = r.need();
		State.Question q = question(r);
		if (q.answer.isEmpty()) throw new Fail("该问题还没有回答");
		if (q.recommendedBy.contains(u.mobile)) throw new Fail("您已经推荐过这个回答");
		q.recommendedBy.add(u.mobile);
		return ok("推荐成功");
	}

	/** The teacher's part: answers a question; the asker gets a Q&A message (type 1). */
	static J answer(Req r) {
		State.Question q = question(r);
		if (r.s("content").isEmpty()) throw new Fail("请输入回答");
		q.answer = r.s("content");
		q.seen = false;
		User u = st().users.get(q.owner);
		if (u != null) st().message(u, 1, "您的提问有了新回答：" + q.answer, "", "");
		return ok("已回答");
	}

	/** Place suggestions of the map services (Baidu /place/v2/suggestion, Tencent /ws/place/v1/suggestion), from the stores and districts. */
	static J suggestion(Req r) {
		// Unlike the Baidu and Tencent suggestion services, which require an ak or key parameter
		// and search their own place data, this stub ignores any key and matches the query only
		// against the seeded districts and the pickup store names and addresses. Its status is
		// always 0, even when the query is empty or nothing matches.
		boolean baidu = r.op.startsWith("/place");
		String q = baidu ? r.s("query") : r.s("keyword"), region = r.s("region");
		City only = st().cityByName(region);
		List<Object> l = new ArrayList<>();
		for (City c : st().cities) {
			if (only != null && only != c) continue;
			for (String a : c.areas)
				if (!q.isEmpty() && (a.contains(q) || (c.name + a).contains(q))) l.add(place(baidu, c, a, c.name + a, c.show + a, c.lat, c.lon));
			for (Store s : st().stores)
				if (s.cityId == c.id && !q.isEmpty() && (s.name.contains(q) || s.address.contains(q))) {
					String d = "";
					for (String a : c.areas) if (s.address.contains(a)) d = a;
					l.add(place(baidu, c, d, s.name, s.address, s.lat, s.lon));
				}
		}
		J j = new J().p("status", 0).p("message", baidu ? "ok" : "query ok");
		return baidu ? j.p("result", l) : j.p("count", l.size()).p("data", l);
	}

	static J place(boolean baidu, City c, String district, String name, String address, double lat, double lon) {
		J loc = new J().p("lat", lat).p("lng", lon);
		if (baidu) return new J().p("name", name).p("city", c.show).p("district", district).p("location", loc);
		return new J().p("title", name).p("address", address).p("province", c.show).p("city", c.show).p("district", district).p("location", loc);
	}
}
