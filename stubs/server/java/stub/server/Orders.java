// Backend stand-in (stubs/server): orders of every kind (wash, housekeeping, car, goods), payment, repairs, recycling and the store's/courier's status moves.
package stub.server;

import stub.server.BackendServer.Fail;
import stub.server.BackendServer.J;
import stub.server.BackendServer.Req;
import stub.server.State.Coupon;
import stub.server.State.Item;
import stub.server.State.Order;
import stub.server.State.Repair;
import stub.server.State.Store;
import stub.server.State.Track;
import stub.server.State.User;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stub.server.BackendServer.f;
import static stub.server.BackendServer.lead;
import static stub.server.BackendServer.objects;
import static stub.server.BackendServer.ok;
import static stub.server.BackendServer.paged;
import static stub.server.BackendServer.route;
import static stub.server.State.money;
import static stub.server.State.r2;

class Orders {

	static final double FREIGHT = 8, FREE_FROM = 39;

	static State st() { return BackendServer.st; }

	static void routes() {
		route("order!needrewash", r -> Catalog.clothtype(r, "", rewashable(r, r.s("orderid"))));
		route("common!getorderbacktime", Orders::orderbacktime);
		route("order!checkaddress", Orders::checkaddress);
		route("order!createorder", Orders::washCreate);
		route("order!getorderprepayinfo", Orders::prepayinfo);
		route("order!updateorderpayinfo", Orders::updatepayinfo);
		route("order!continuepay", r -> continuepay(r, 0));
		route("order!orderdetail", r -> detail(mine(r, 0)));
		route("order!usercancel", r -> cancel(r, 0));
		route("order!confirmend", Orders::confirmend);
		route("order!getpresetbacktime", Orders::getpresetbacktime);
		route("order!presetbacktime", Orders::presetbacktime);
		route("order!ordertrack", r -> paged(r, Account.newest(mine(r, -1).tracks), "trackinfo",
				t -> new J().p("time", t.time).p("remark", t.remark).p("type", t.type).p("imgs", new ArrayList<>())));
		route("order!allorderlist", r -> list(r, false));
		route("order!userevaluate", r -> evaluate(r, 0));
		route("order!usershareevaluate", Orders::shareEvaluate);
		route("housekeeping!checkaddress", Orders::hskpQuote);
		route("housekeeping!createorder", Orders::hskpCreate);
		route("housekeeping!continuepay", r -> continuepay(r, 1));
		route("housekeeping!orderdetail", r -> detail(mine(r, 1)));
		route("housekeeping!usercancel", r -> cancel(r, 1));
		route("housekeeping!userevaluate", r -> evaluate(r, 1));
		route("housekeeping!presettime", Orders::hskpPresettime);
		route("carservice!computeprice", Orders::carQuote);
		route("carservice!createorder", Orders::carCreate);
		route("carservice!continuepay", r -> continuepay(r, 2));
		route("carservice!orderdetail", r -> carDetail(mine(r, 2)));
		route("carservice!usercancel", r -> cancel(r, 2));
		route("carservice!userevaluate", r -> evaluate(r, 2));
		route("carservice!usershareevaluate", Orders::shareEvaluate);
		route("plants!computeprice", r -> goods(r, false));
		route("plants!createorder", r -> goods(r, true));
		route("plants!continuepay", r -> continuepay(r, 4));
		route("plants!orderlist", r -> list(r, true));
		route("plants!orderdetail", r -> detail(mine(r, 4)));
		route("plants!usercancel", r -> cancel(r, 4));
		route("abnormal!getrepairinfo", r -> repairInfo(r, 0));
		route("abnormal!gethskprepairinfo", r -> repairInfo(r, 1));
		route("abnormal!createrepairorder", Orders::repairCreate);
		route("abnormal!createhskprepairorder", Orders::repairCreate);
		route("recycle!createorder", Orders::recycle);
		route("recycle!cancel", Orders::recycleCancel);
		route("admin/advance", Orders::advance);
		route("admin/abnormal", Orders::abnormal);
	}

	// ---- order basics ----
	static Order mine(Req r, int kind) {
		User u = r.need();
		Order o = st().orders.get(lead(r.s("orderid"), -1));
		if (o == null || o.owner != u || o.draft || (kind >= 0 && o.kind != kind)) throw new Fail("订单不存在");
		return o;
	}

	static int last(Order o) { return o.kind == 0 ? 8 : 3; }

	static String remark(Order o) {
		if (o.status == -1) return "已取消";
		if (o.status == 0 && o.pay == 0) return "待支付";
		String[] t = o.kind == 0 ? new String[]{o.store != null && !o.reachHome ? "待送至吉栈" : "待取件", "已接单", "已取件", "清洗中", "清洗完成",
				"配送中", "已到吉栈，待自取", o.store != null && !o.reachHome ? "已自取，待确认" : "已送达，待确认", "已完成"}
				: o.kind == 1 ? new String[]{"待派单", "已派单", "服务完成，待确认", "已完成"}
				: o.kind == 2 ? new String[]{"已预约", "洗车中", "洗车完成", "已完成"}
				: new String[]{"待发货", "备货中", "已到吉栈，待自取", "已完成"};
		return t[o.status];
	}

	static void move(Order o, int status, String note) {
		o.status = status;
		o.tracks.add(new Track(note == null ? remark(o) : note, status));
	}

	static int pieces(Order o) { int n = 0; for (Item i : o.items) n += i.number; return n; }

	static String show(String value) {
		LocalDate d = State.day(value);
		return d == null ? value : d.getMonthValue() + "月" + d.getDayOfMonth() + "日" + value.trim().substring(value.trim().split(" ")[0].length());
	}

	static Order newOrder(User u, int kind, Req r, boolean draft) {
		Order o = new Order();
		o.id = st().id(); o.kind = kind; o.owner = u; o.draft = draft;
		o.code = "XJCAP".charAt(kind) + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + o.id;
		o.createtime = State.now();
		o.name = r.s("contactname"); o.mobile = r.s("contactmobile").isEmpty() ? u.mobile : r.s("contactmobile");
		o.city = r.s("city"); o.area = r.s("area"); o.address = r.s("address");
		st().orders.put(o.id, o);
		if (!draft) o.tracks.add(new Track("订单已提交", 0));
		return o;
	}

	static void contact(Req r) {
		if (r.s("contactname").isEmpty() || r.s("contactmobile").isEmpty()) throw new Fail("请填写联系人和联系电话");
	}

	static void remember(User u, Order o) {
		u.ordercity = o.city; u.orderarea = o.area; u.orderaddress = o.address; u.ordermobile = o.mobile; u.ordername = o.name;
	}

	// ---- payment: coupon, then card balance, the rest online ----
	static double[] split(User u, double payable, String couponId, boolean card) {
		double coupon = 0;
		if (!couponId.isEmpty()) {
			Coupon c = st().coupon(u, couponId);
			if (c == null || !st().usable(u, Double.MAX_VALUE).contains(c)) throw new Fail("优惠券不可用");
			if (payable < c.minUse) throw new Fail("订单金额未满" + money(c.minUse) + "元，不能使用该优惠券");
			coupon = Math.min(c.amt, payable);
		}
		double acc = card ? Math.min(u.accamt, r2(payable - coupon)) : 0;
		return new double[]{r2(coupon), r2(acc), r2(payable - coupon - acc)};
	}

	static void take(User u, String couponId, double acc, String what) {
		Coupon c = st().coupon(u, couponId);
		if (c != null) c.state = 1;
		if (acc > 0) Account.balance(u, -acc, what, false);
	}

	static void giveBack(User u, String couponId, double acc, String what) {
		Coupon c = st().coupon(u, couponId);
		if (c != null) c.state = 0;
		if (acc > 0) Account.balance(u, acc, what, false);
	}

	static void charge(Order o, Req r) {
		charge(o, r, r.i("usegeekcard", 0) == 1);
	}

	static void charge(Order o, Req r, boolean card) {
		double[] s = split(o.owner, o.total(), r.s("coupon_id"), card);
		o.couponId = s[0] > 0 ? r.s("coupon_id") : ""; o.coupon = s[0]; o.acc = s[1]; o.online = s[2];
		take(o.owner, o.couponId, o.acc, "订单" + o.code + "支付");
		if (o.online <= 0) paid(o);
	}

	static void uncharge(Order o) {
		giveBack(o.owner, o.couponId, o.acc, "订单" + o.code + "退款");
		o.couponId = ""; o.coupon = 0; o.acc = 0; o.online = o.total();
	}

	static void paid(Order o) {
		User u = o.owner;
		o.pay = 1;
		o.tracks.add(new Track("订单已支付", o.status));
		u.orders++;
		u.totalReduce = r2(u.totalReduce + o.reduce + o.coupon);
		for (User x : st().users.values())
			for (State.Friend f : x.friends)
				if (f.mobile.equals(u.mobile) && f.state == 1) {
					f.state = 2; f.present = 10;
					Account.balance(x, 10, "好友" + Account.mask(u.mobile) + "首单奖励", true);
				}
	}

	/** The pay reply: an online pay string while something is left to pay online (it stays unpaid here), else "". */
	static J payReply(Order o, int paytype, String msg) {
		String ps = "";
		if (o.pay == 0 && o.online > 0) {
			ps = BackendServer.payString(paytype, o.code, o.activityName.isEmpty() ? "订单" + o.code : o.activityName, o.online);
			BackendServer.log("order " + o.code + ": " + (paytype == 2 ? "wechat" : "alipay") + " pay string for " + money(o.online) + " issued, stays unpaid");
		}
		return ok(o.pay == 1 ? "支付成功" : msg).p("paystring", ps).p("orderid", "" + o.id);
	}

	static J continuepay(Req r, int kind) {
		User u = r.need();
		int paytype = r.i("paytype", 1);
		Repair rp = st().repairs.get(lead(r.s("orderid"), -1));
		if (rp != null && rp.parent.owner == u && rp.created && (kind == 0 || kind == 1)) {
			if (rp.pay == 1) throw new Fail("已补费，无需支付");
			return ok("").p("paystring", BackendServer.payString(paytype, "B" + rp.id, "订单" + rp.parent.code + "补费", rp.online)).p("orderid", "" + rp.id);
		}
		Order o = mine(r, kind);
		if (o.status == -1) throw new Fail("订单已取消");
		if (o.pay == 1) throw new Fail("订单已支付");
		return payReply(o, paytype, "");
	}

	// ---- wash orders ----
	static Order rewashable(Req r, String orderid) {
		User u = r.need();
		Order o = st().orders.get(lead(orderid, -1));
		if (o == null || o.owner != u || o.kind != 0) throw new Fail("订单不存在");
		if (o.status != 8 || o.canrewash != 1) throw new Fail("该订单不能申请重洗");
		return o;
	}

	static class Quote { List<Item> items = new ArrayList<>(); double org, reduce, freight; Store store; boolean reachHome; State.WashAct act; Order rewash; int dday = 2; }

	static Quote washQuote(Req r) {
		r.need();
		Quote q = new Quote();
		if (!r.s("rewash_orderid").isEmpty()) q.rewash = rewashable(r, r.s("rewash_orderid"));
		q.act = Catalog.act(q.rewash != null ? q.rewash.activityId : r.s("activityid"));
		if (lead(r.s("pickupstoreid"), 0) > 0) {
			q.store = st().store(lead(r.s("pickupstoreid"), 0));
			if (q.store == null) throw new Fail("吉栈不存在");
			q.reachHome = "1".equals(r.s("need_pick_reachhome"));
			if (q.reachHome && !q.store.dispatch) throw new Fail("该吉栈暂不支持上门取送");
		}
		int n = 0;
		for (Map<String, Object> m : objects(r.s("clothes"))) {
			State.Cloth c = st().cloth(lead(f(m, "clothid"), -1));
			int num = lead(f(m, "number"), 0);
			if (c == null || num <= 0) continue;
			boolean in = false;
			for (int id : q.act.clothIds) in |= id == c.id;
			if (!in) throw new Fail(c.name + "不在本活动范围内");
			Item it = new Item();
			it.id = "" + c.id; it.name = c.name; it.number = num;
			it.list = q.rewash != null ? 0 : c.price;
			it.price = q.rewash != null ? 0 : Catalog.unit(c, q.act, q.store != null);
			q.items.add(it);
			q.org += it.list * num; q.reduce += (it.list - it.price) * num; q.dday = Math.max(q.dday, c.dday); n += num;
		}
		if (q.items.isEmpty()) throw new Fail("请选择要清洗的衣物");
		if (q.act.numberlimit > 0 && n > q.act.numberlimit) throw new Fail("本活动每单最多" + q.act.numberlimit + "件");
		q.org = r2(q.org); q.reduce = r2(q.reduce);
		q.freight = q.rewash != null ? 0 : q.store != null ? (q.reachHome ? q.store.dispatchFee : 0) : (q.org - q.reduce < FREE_FROM ? FREIGHT : 0);
		return q;
	}

	static boolean served(String address) {
		for (State.City c : st().cities)
			if (address.startsWith(c.name)) for (String a : c.areas) if (address.contains(a)) return true;
		return false;
	}

	static J storeFields(J j, Store s, boolean reachHome, String getback) {
		return j.p("pickupstoreid", s.id).p("pickupstorename", s.name).p("pickupstoreaddr", s.address).p("pickupstoretime", s.time)
				.p("pickupstoretel", s.tel).p("reduce_remark", "吉栈价低至" + (int) Math.round(s.reduce * 10) + "折").p("getback_code", getback)
				.p("open_dispatch", s.dispatch ? "1" : "0").p("open_dispatch_remark", s.dispatch ? "支持上门取送" : "暂不支持上门取送")
				.p("open_dispatch_url", "http://app.example:9001/dispatch.html").p("isreachhome", reachHome ? "1" : "0");
	}

	static J checkaddress(Req r) {
		Quote q = washQuote(r);
		User u = r.user;
		int inrange = q.store != null || served(r.s("address")) ? 1 : 2;
		double total = r2(q.org + q.freight - q.reduce), acc = Math.min(u.accamt, total);
		J j = ok(inrange == 1 ? "" : "您的地址不在服务范围内").p("isinrange", inrange).p("totalprice", total).p("payprice", total)
				.p("accamt", acc).p("onlineamt", r2(total - acc)).p("payfeight", q.freight).p("isuseracc", 1)
				.p("coupondata", Account.coupons(u, total)).p("clothprice", q.org).p("clothreduce", q.reduce).p("isuseuni", 0).p("uni_accamt", -1.0);
		if (q.store != null) storeFields(j, q.store, q.reachHome, "").p("specia_remark", "");
		return j;
	}

	static J orderbacktime(Req r) {
		int dday = 2;
		for (Map<String, Object> m : objects(r.s("clothes"))) {
			State.Cloth c = st().cloth(lead(f(m, "clothid"), -1));
			dday = Math.max(dday, c != null ? c.dday : lead(f(m, "dday"), 2));
		}
		LocalDate get = State.day(r.s("presettime"));
		LocalDate from = (get == null || get.isBefore(LocalDate.now()) ? LocalDate.now() : get).plusDays(dday);
		return ok("").p("datelist", State.dateList(from, 3, 9, 21, 2, 0));
	}

	static J washCreate(Req r) {
		Quote q = washQuote(r);
		User u = r.user;
		contact(r);
		if (q.store == null && (r.s("city").isEmpty() || r.s("address").isEmpty())) throw new Fail("请填写取件地址");
		Order o = newOrder(u, 0, r, false);
		o.items = q.items; o.org = q.org; o.reduce = q.reduce; o.freight = q.freight; o.store = q.store; o.reachHome = q.reachHome; o.dday = q.dday;
		o.activityId = q.act.id; o.activityNum = lead(q.act.id, -1);
		o.activityName = q.rewash != null ? "免费重洗" : q.act.title;
		if (q.rewash != null) { o.isrewash = 1; q.rewash.canrewash = 0; }
		o.getValue = r.s("presttime"); o.getShow = o.getValue.isEmpty() ? "立即取件" : show(o.getValue);
		o.backValue = r.s("presetbacktime"); o.backShow = show(o.backValue);
		String voice = BackendServer.keep(r, "radio", ".amr");
		if (voice != null) { o.sound = voice; o.soundLength = r.s("length").isEmpty() ? "0" : r.s("length"); }
		for (Map<String, Object> m : objects(r.s("specialcontent"))) {
			State.Special s = new State.Special();
			s.cloth = f(m, "cloth_name"); s.content = f(m, "content");
			Object imgs = m.get("images");
			if (imgs instanceof List) for (Object name : (List<?>) imgs) {
				String url = BackendServer.keep(r, String.valueOf(name), ".jpg");
				if (url != null) s.imgs.add(url);
			}
			o.specials.add(s);
		}
		remember(u, o);
		charge(o, r);
		J j = payReply(o, 1, "下单成功，请完成支付");
		if (!r.s("recharge_id").isEmpty() && o.pay == 0) j.p("recharge_id", r.s("recharge_id"));
		return j;
	}

	static Order unpaid(Req r, int kind) {
		Order o = mine(r, kind);
		if (o.status != 0 || o.pay != 0) throw new Fail("订单已支付或已取消");
		return o;
	}

	static J prepayinfo(Req r) {
		Order o = unpaid(r, 0);
		double total = o.total(), acc = Math.min(o.owner.accamt + o.acc, total);
		List<Object> coupons = Account.coupons(o.owner, total);
		Coupon held = st().coupon(o.owner, o.couponId);
		if (held != null) coupons.add(0, Account.coupon(held, o.owner));
		return ok("").p("orderid", "" + o.id).p("totalprice", total).p("payprice", total).p("accamt", acc).p("onlineamt", r2(total - acc))
				.p("payfeight", o.freight).p("isuseracc", 1).p("coupondata", coupons)
				.p("pubulish_remark_text", "").p("pubulish_remark_url", "");
	}

	static J updatepayinfo(Req r) {
		Order o = unpaid(r, 0);
		uncharge(o);
		charge(o, r);
		return payReply(o, r.i("paytype", 1), "请完成在线支付");
	}

	static J cancel(Req r, int kind) {
		Order o = mine(r, kind);
		if (o.status == -1) throw new Fail("订单已取消");
		if (o.status > (kind == 4 ? 0 : 1)) throw new Fail("订单已在处理中，不能取消");
		uncharge(o);
		move(o, -1, "用户取消订单" + (r.s("reason").isEmpty() ? "" : "：" + r.s("reason")));
		return ok("订单已取消");
	}

	static J confirmend(Req r) {
		Order o = mine(r, 0);
		if (o.status != 7) throw new Fail("订单当前状态不能确认完成");
		move(o, 8, "用户确认完成");
		return ok("感谢您的使用，欢迎对本次服务进行评价");
	}

	static Order reschedulable(Req r) {
		Order o = mine(r, 0);
		if (o.status < 0 || o.status >= 7) throw new Fail("订单当前状态不能预约送件时间");
		if (o.store != null && !o.reachHome) throw new Fail("吉栈自取订单请到吉栈取件");
		return o;
	}

	static J getpresetbacktime(Req r) {
		Order o = reschedulable(r);
		LocalDate get = State.day(o.getValue.isEmpty() ? o.createtime : o.getValue), from = get.plusDays(o.dday);
		return ok("").p("datelist", State.dateList(from.isBefore(LocalDate.now()) ? LocalDate.now() : from, 3, 9, 21, 2, 0));
	}

	static J presetbacktime(Req r) {
		Order o = reschedulable(r);
		LocalDate d = State.day(r.s("time"));
		if (d == null || d.isBefore(LocalDate.now())) throw new Fail("请选择有效的送件时间");
		o.backValue = r.s("time"); o.backShow = show(o.backValue);
		o.tracks.add(new Track("送件时间预约为" + o.backShow, o.status));
		return ok("送件时间已预约为" + o.backShow);
	}

	static J list(Req r, boolean goods) {
		User u = r.need();
		boolean closed = r.i("type", 0) == 1;
		List<Order> l = new ArrayList<>();
		for (Order o : st().orders.values())
			if (o.owner == u && !o.draft && (o.kind == 4) == goods && (o.status == -1 || o.status == last(o)) == closed) l.add(0, o);
		return paged(r, l, "data", Orders::row);
	}

	static J row(Order o) {
		J j = new J().p("orderid", "" + o.id).p("ordercode", o.code).p("orderstate", o.status).p("orderstatus", "" + o.status)
				.p("paystatus", "" + o.pay).p("statusremark", remark(o)).p("ordertype", o.kind).p("totalprice", money(o.total()))
				.p("org_price", money(o.org)).p("orgprice", money(o.org)).p("payprice", money(o.payprice())).p("couponamt", o.coupon)
				.p("number", "" + pieces(o)).p("createtime", o.createtime).p("presettime", o.kind == 0 ? o.getShow : o.presetShow)
				.p("presettimevalue", o.kind == 0 ? o.getValue : o.presetValue).p("name", o.name).p("mobile", o.mobile)
				.p("address", o.address).p("area", o.area).p("activityid", o.activityNum).p("evaluateid", o.evaluateid)
				.p("isrewash", o.isrewash).p("isredo", 0).p("pickupstoretype", o.store != null ? "1" : "0");
		if (o.store != null) storeFields(j, o.store, o.reachHome, getback(o));
		return j;
	}

	static String getback(Order o) { return o.store != null && o.status >= (o.kind == 0 ? 6 : 2) ? String.format("%04d", o.id % 10000) : ""; }

	/** Order detail of wash, housekeeping and goods orders. */
	static J detail(Order o) {
		J j = ok("").p("orderid", "" + o.id).p("ordercode", o.code).p("orderstatus", "" + o.status).p("paystatus", "" + o.pay)
				.p("orderstate", o.status).p("ordertype", o.kind).p("statusremark", remark(o)).p("createtime", o.createtime)
				.p("createtimevalue", o.createtime).p("presetgettime", o.getShow).p("presetgettimevalue", o.getValue)
				.p("presetbacktime", o.backShow).p("presetbacktimevalue", o.backValue).p("presettime", o.presetShow).p("presettimevalue", o.presetValue)
				.p("city", o.city).p("area", o.area).p("address", o.address).p("name", o.name).p("mobile", o.mobile).p("number", "" + pieces(o))
				.p("packageno", o.kind == 0 && o.status >= 2 ? "B" + o.id : "")
				.p("orgprice", money(o.org)).p("totalprice", money(o.total())).p("payprice", money(o.payprice())).p("accamt", money(o.acc))
				.p("onlineamt", money(o.online)).p("clothreduce", money(o.reduce)).p("uniaccamt", "0.00").p("orgfeight", money(o.freight))
				.p("payfeight", money(o.freight)).p("couponamt", o.coupon).p("dday", o.dday).p("evaluateid", o.evaluateid)
				.p("canrewash", o.canrewash).p("isrewash", o.isrewash).p("isredo", 0).p("activityid", o.activityNum).p("activityurl", "")
				.p("soundurl", o.sound).p("soundlength", o.soundLength)
				.p("pickupstoretype", o.kind == 0 && o.status == 0 && o.pay == 0 ? "-1" : o.store != null ? "1" : "0")
				.p("abnomaltype", o.abType).p("abnomalstatus", o.abStatus).p("abnormalid", o.abId).p("abnomalamt", o.abAmt).p("abnomalremark", o.abRemark)
				.p("default_dispatch", o.store == null || o.reachHome ? "上门取送" : "吉栈自取").p("group_remark", "").p("need_check", o.kind == 1 && o.status == 2 ? "1" : "0");
		if (o.store != null) storeFields(j, o.store, o.reachHome, getback(o));
		if (o.kind == 0) {
			List<Object> subs = new ArrayList<>(), other = new ArrayList<>();
			int k = 0;
			for (Item it : o.items)
				for (int n = 0; n < it.number; n++, k++)
					subs.add(new J().p("suborderid", o.id + "-" + k).p("subordernum", o.code + "-" + (k + 1)).p("suborderstate", remark(o))
							.p("clothtypeid", lead(it.id, -1)).p("clothtypename", it.name).p("clothprice", money(it.list))
							.p("clothpayprice", money(it.price)).p("priceremark", it.price < it.list ? "优惠价" : "").p("packagecode", o.status >= 2 ? "B" + o.id : ""));
			StringBuilder sr = new StringBuilder();
			for (State.Special s : o.specials) {
				List<Object> imgs = new ArrayList<>();
				for (String u : s.imgs) imgs.add(new J().p("imgurl", u));
				other.add(new J().p("clothname", s.cloth).p("remark", s.content).p("imgs", imgs));
				sr.append(s.cloth).append("：").append(s.content).append("；");
			}
			j.p("suborders", subs).p("otherservices", other).p("special_remark", sr.toString());
		} else if (o.kind == 1) {
			List<Object> svcs = new ArrayList<>();
			for (Item it : o.items) svcs.add(new J().p("name", it.name).p("number", it.number));
			State.Hskp h = st().hskps.get(o.activityNum);
			j.p("services", svcs).p("preset_day", h.presetDay).p("hours_later", h.hoursLater).p("begin_time", h.begin)
					.p("end_time", h.end).p("preset_minute", 120L);
		} else if (o.kind == 4) {
			List<Object> plants = new ArrayList<>();
			for (Item it : o.items) plants.add(new J().p("name", it.name).p("price", money(it.price)));
			j.p("plants", plants).p("addr", o.address).p("contact_name", o.name).p("contact_phone", o.mobile)
					.p("online_payamt", money(o.online)).p("acc_payamt", money(o.acc)).p("coupon_amt", o.coupon);
		}
		return j;
	}

	/** Rating (wash via the rating screen, housekeeping, car): a review topic; housekeeping "确认完成" ends the order. */
	static J evaluate(Req r, int kind) {
		Order o = mine(r, kind);
		if (o.evaluateid > 0) throw new Fail("订单已评价");
		if (kind == 1 ? o.status < 2 : o.status != last(o)) throw new Fail("服务完成后才能评价");
		int score = Math.round((r.i("attitude", 5) + r.i("dispatch", 5) + r.i("wash", 5)) / 3f);
		String text = r.s("content").isEmpty() ? "用户未填写评价内容" : r.s("content");
		State.Topic t = Catalog.post(r, kind == 1 ? 4 : kind == 2 ? 2 : 1, text, score, kind == 1 ? o.activityNum : kind == 2 && o.store != null ? o.store.id : 0);
		o.evaluateid = t.id;
		if (kind == 1 && o.status == 2) move(o, 3, "用户确认服务完成");
		if (kind == 0 && o.isrewash == 0) o.canrewash = 1;
		Account.score(o.owner, 10, "评价订单" + o.code);
		J j = ok("评价成功，获得10积分").p("evaluateid", t.id);
		if (kind != 1)
			j.p("isshare", 1).p("sharenotice", "分享您的评价可再得5积分").p("linkurl", "http://app.example:9001/evaluate.html?id=" + t.id)
					.p("title", "我对吉客服务的评价").p("imgurl", BackendServer.img(r, "share")).p("content", t.content);
		return j;
	}

	static J shareEvaluate(Req r) {
		User u = r.need();
		for (State.Topic t : st().topics)
			if (t.id == r.i("evaluateid", -1) && t.owner.equals(u.mobile)) {
				if (t.shared) return ok("分享成功");
				t.shared = true;
				Account.score(u, 5, "分享评价");
				return ok("分享成功，获得5积分");
			}
		throw new Fail("评价不存在");
	}

	// ---- housekeeping ----
	static Order hskpDraft(Req r) {
		User u = r.need();
		State.Hskp h = Catalog.hskp(r.has("activityid") ? r.s("activityid") : r.s("housekeepingid"));
		Order q = new Order();
		q.owner = u; q.kind = 1; q.activityNum = h.id; q.activityName = h.name;
		List<Map<String, Object>> chosen = objects(r.s("services"));
		for (State.HskpService s : h.services) // the older service form names one service (housekeepingname) instead
			if (r.s("services").isEmpty() && s.name.equals(r.s("housekeepingname"))) chosen.add(new J().p("typeid", s.typeid).p("number", 1));
		for (Map<String, Object> m : chosen) {
			int typeid = lead(f(m, "typeid"), -1), n = lead(f(m, "number"), 0);
			for (State.HskpService s : h.services)
				if (s.typeid == typeid && n > 0) {
					if (n > s.upper) throw new Fail(s.name + "最多" + s.upper + "份");
					Item it = new Item();
					it.id = "" + typeid; it.name = s.name; it.number = n; it.price = it.list = s.price;
					q.items.add(it);
					q.org += s.price * n;
				}
		}
		if (q.items.isEmpty()) throw new Fail("请选择服务项目");
		q.org = r2(q.org);
		String time = r.s("presttime").isEmpty() ? r.s("presettime") : r.s("presttime");
		if (time.isEmpty()) time = r.s("prsettime");
		q.presetValue = time;
		q.presetShow = r.s("presettimeshow").isEmpty() ? show(time) : r.s("presettimeshow");
		q.freight = h.hourly ? Catalog.slotFloat(State.day(time)) : 0;
		return q;
	}

	static J hskpQuote(Req r) {
		Order q = hskpDraft(r);
		int inrange = served(st().hskps.get(q.activityNum), r.s("city")) ? 1 : 2;
		double total = q.total(), acc = Math.min(q.owner.accamt, total);
		return ok(inrange == 1 ? "" : "您的地址不在服务范围内").p("isinrange", inrange).p("is_rightarea", inrange).p("isuseracc", 1)
				.p("totalprice", total).p("org_price", q.org).p("acc_payamt", acc).p("online_payamt", r2(total - acc))
				.p("coupondata", Account.coupons(q.owner, total));
	}

	static J hskpCreate(Req r) {
		Order q = hskpDraft(r);
		contact(r);
		if (r.s("address").isEmpty()) throw new Fail("请填写服务地址");
		if (!served(st().hskps.get(q.activityNum), r.s("city"))) throw new Fail("您的地址不在服务范围内");
		boolean card = !r.has("services") && !r.has("usegeekcard") || r.i("usegeekcard", 0) == 1; // the older form pays from the card as its quote shows
		LocalDate d = State.day(q.presetValue);
		if (d == null || d.isBefore(LocalDate.now())) throw new Fail("请选择服务时间");
		Order o = newOrder(q.owner, 1, r, false);
		o.items = q.items; o.org = q.org; o.freight = q.freight; o.activityNum = q.activityNum; o.activityName = q.activityName;
		o.presetValue = q.presetValue; o.presetShow = q.presetShow;
		String voice = BackendServer.keep(r, "radio", ".amr");
		if (voice != null) { o.sound = voice; o.soundLength = r.s("length"); }
		remember(o.owner, o);
		charge(o, r, card);
		return payReply(o, 1, "下单成功，请完成支付");
	}

	/** Whether a housekeeping service is offered in a city (no city given: the hourly form, checked at the door). */
	static boolean served(State.Hskp h, String city) {
		if (city.isEmpty()) return true;
		State.City c = st().cityByName(city);
		if (c == null) return false;
		if (h.cityIds == null) return true;
		for (int id : h.cityIds) if (id == c.id) return true;
		return false;
	}

	static J hskpPresettime(Req r) {
		Order o = mine(r, 1);
		if (o.status < 0 || o.status > 1) throw new Fail("订单当前状态不能修改服务时间");
		LocalDate d = State.day(r.s("time"));
		String[] dayHour = r.s("time").split(" ");
		if (d == null || d.atTime(dayHour.length > 1 ? Math.max(0, Math.min(23, lead(dayHour[1], 0))) : 0, 0).isBefore(java.time.LocalDateTime.now()))
			throw new Fail("请选择有效的服务时间");
		o.presetValue = r.s("time"); o.presetShow = show(o.presetValue);
		o.tracks.add(new Track("服务时间修改为" + o.presetShow, o.status));
		return ok("服务时间已修改为" + o.presetShow);
	}

	// ---- car service ----
	static J carQuote(Req r) {
		User u = r.need();
		State.CarType t = st().carTypes.get(r.i("typeid", -1));
		if (t == null) throw new Fail("请选择洗车服务");
		if (r.s("platenumber").isEmpty()) throw new Fail("请输入车牌号");
		Order o = st().orders.get(lead(r.s("orderid"), -1));
		if (o == null || o.owner != u || o.kind != 2 || !o.draft) o = newOrder(u, 2, r, true);
		Item it = new Item();
		it.id = "" + t.id; it.name = t.name; it.number = 1; it.price = it.list = t.price;
		o.items = new ArrayList<>(List.of(it));
		o.org = t.price; o.freight = State.weekend(LocalDate.now()) ? 5 : 0; o.plate = r.s("platenumber"); o.mobile = r.s("contactmobile");
		o.activityName = t.name;
		double total = o.total(), acc = Math.min(u.accamt, total);
		return ok("").p("floating_price", o.freight).p("floating_notice", o.freight > 0 ? "周末洗车上浮" + money(o.freight) + "元" : "")
				.p("totalprice", total).p("prime_payamt", t.price).p("acc_payamt", acc).p("online_payamt", r2(total - acc))
				.p("orderid", "" + o.id).p("isuseracc", 1).p("coupondata", Account.coupons(u, total));
	}

	static J carCreate(Req r) {
		User u = r.need();
		Order o = st().orders.get(lead(r.s("orderid"), -1));
		if (o == null || o.owner != u || o.kind != 2 || !o.draft) throw new Fail("请先选择洗车服务");
		if (!r.s("typeid").isEmpty() && !o.items.get(0).id.equals(r.s("typeid"))) carQuote(r);
		if (!r.s("platenumber").isEmpty()) o.plate = r.s("platenumber");
		if (!r.s("contactmobile").isEmpty()) o.mobile = r.s("contactmobile");
		o.draft = false;
		for (Store s : st().stores) if (o.store == null && s.cityId == (u.cityId == 0 ? 1 : u.cityId)) o.store = s;
		o.address = o.store.name + " " + o.store.address;
		o.presetValue = o.createtime; o.presetShow = show(o.createtime);
		o.tracks.add(new Track("订单已提交", 0));
		charge(o, r);
		return payReply(o, 1, "下单成功，请完成支付");
	}

	static J carDetail(Order o) {
		Item it = o.items.get(0);
		List<Object> subs = List.of(new J().p("suborderid", o.id + "-0").p("subordernum", o.code + "-1").p("suborderstate", remark(o))
				.p("typeid", it.id).p("typename", it.name).p("price", money(it.price)));
		return ok("").p("orderid", "" + o.id).p("ordercode", o.code).p("orderstatus", "" + o.status).p("paystatus", "" + o.pay)
				.p("statusremark", remark(o)).p("totalamt", money(o.total())).p("floating_price", money(o.freight))
				.p("floating_notice", o.freight > 0 ? "周末洗车上浮" + money(o.freight) + "元" : "").p("prime_payamt", money(o.org))
				.p("accamt", money(o.acc)).p("onlineamt", money(o.online)).p("payprice", money(o.payprice())).p("couponamt", o.coupon)
				.p("couponid", lead(o.couponId, 0)).p("number", "1").p("platenumber", o.plate).p("createtime", o.createtime)
				.p("createtimevalue", o.createtime).p("presettime", o.presetShow).p("presettimevalue", o.presetValue)
				.p("address", o.address).p("mobile", o.mobile).p("lat", o.store.lat).p("lon", o.store.lon).p("evaluateid", o.evaluateid)
				.p("suborders", subs);
	}

	// ---- goods ----
	static J goods(Req r, boolean create) {
		User u = r.need();
		State.Goods g = st().goods.get(lead(r.s("plantsid"), -1));
		if (g == null) throw new Fail("商品不存在或已下架");
		Store s = st().store(lead(r.s("pickupstoreid"), -1));
		if (s == null) s = st().store(g.storeId);
		if (!create) {
			double acc = Math.min(u.accamt, g.price);
			return ok("").p("isuseracc", 1).p("totalprice", g.price).p("org_price", g.price).p("acc_payamt", acc)
					.p("online_payamt", r2(g.price - acc)).p("coupondata", Account.coupons(u, g.price))
					.p("pickupstore", new J().p("pickupstoreid", s.id).p("name", s.name).p("address", s.address).p("time", s.time)
							.p("tel", s.tel).p("reduce_remark", "到吉栈自取"));
		}
		contact(r);
		Order o = newOrder(u, 4, r, false);
		Item it = new Item();
		it.id = "" + g.id; it.name = g.name; it.number = 1; it.price = it.list = g.price;
		o.items.add(it);
		o.org = g.price; o.store = s; o.activityName = g.name;
		remember(u, o);
		charge(o, r);
		return payReply(o, 1, "下单成功，请完成支付");
	}

	// ---- supplementary fees ----
	static J repairInfo(Req r, int kind) {
		Order o = mine(r, kind);
		if (o.abType != 3 || o.abStatus != 1) throw new Fail("该订单没有需要补交的费用");
		Repair rp = st().repairs.get(o.abId);
		if (rp == null) {
			rp = new Repair();
			rp.id = o.abId; rp.parent = o; rp.fee = o.abAmt; rp.online = o.abAmt;
			st().repairs.put(rp.id, rp);
		}
		double acc = Math.min(o.owner.accamt + rp.acc, rp.fee);
		return ok("").p("orderid", "" + rp.id).p("coupondata", Account.coupons(o.owner, rp.fee)).p("isuseuni", 0).p("uni_accamt", -1.0)
				.p("payprice", rp.fee).p("totalprice", rp.fee).p("payfeight", 0.0).p("accamt", acc).p("onlineamt", r2(rp.fee - acc))
				.p("remark", o.abRemark).p("pubulish_remark_url", "http://app.example:9001/repair_remark.html");
	}

	static J repairCreate(Req r) {
		User u = r.need();
		Repair rp = st().repairs.get(lead(r.s("orderid"), -1));
		if (rp == null || rp.parent.owner != u) throw new Fail("补费单不存在");
		if (rp.pay == 1) throw new Fail("已补费，无需支付");
		if (rp.created) giveBack(u, rp.couponId, rp.acc, "补费单B" + rp.id + "退回");
		double[] s = split(u, rp.fee, r.s("coupon_id"), r.i("usegeekcard", 0) == 1);
		rp.couponId = s[0] > 0 ? r.s("coupon_id") : ""; rp.coupon = s[0]; rp.acc = s[1]; rp.online = s[2]; rp.created = true;
		take(u, rp.couponId, rp.acc, "订单" + rp.parent.code + "补费");
		String ps = "";
		if (rp.online <= 0) {
			rp.pay = 1;
			rp.parent.abStatus = 2;
			rp.parent.tracks.add(new Track("补费" + money(rp.fee) + "元已支付", rp.parent.status));
		} else ps = BackendServer.payString(r.i("paytype", 1), "B" + rp.id, "订单" + rp.parent.code + "补费", rp.online);
		return ok(rp.pay == 1 ? "补费成功" : "请完成在线支付").p("paystring", ps).p("orderid", "" + rp.id);
	}

	// ---- recycling ----
	static J recycle(Req r) {
		User u = r.need();
		State.Recycle rc = new State.Recycle();
		if (!r.s("orderid").isEmpty()) mine(r, -1); // the order must be the user's
		for (Map<String, Object> m : objects(r.s("recycles")))
			for (String[] t : State.RECYCLE_TYPES)
				if (t[0].equals(f(m, "recycleid")) && lead(f(m, "number"), 0) > 0) {
					Item it = new Item();
					it.id = t[0]; it.name = t[1]; it.number = lead(f(m, "number"), 0);
					rc.items.add(it);
				}
		if (rc.items.isEmpty()) throw new Fail("请选择回收物品");
		rc.id = st().id(); rc.owner = u;
		st().recycles.put(rc.id, rc);
		return ok("回收预约成功，取件时一并收走").p("recycleid", "" + rc.id);
	}

	static J recycleCancel(Req r) {
		User u = r.need();
		State.Recycle rc = st().recycles.get(r.i("recycleid", -1));
		if (rc == null || rc.owner != u) throw new Fail("回收单不存在");
		if (rc.state != 0) throw new Fail("回收单不能取消");
		rc.state = -1;
		return ok("已取消回收");
	}

	// ---- the store's and courier's part ----
	static int next(Order o) {
		if (o.kind == 0) return o.status == 4 ? (o.store != null && !o.reachHome ? 6 : 5) : o.status == 5 || o.status == 6 ? 7 : o.status + 1;
		return o.kind == 2 && o.status == 1 ? 3 : o.status + 1;
	}

	static J advance(Req r) {
		Order o = st().orders.get(lead(r.s("orderid"), -1));
		if (o == null || o.draft) throw new Fail("订单不存在");
		if (o.status == -1) throw new Fail("订单已取消");
		if (o.pay == 0) throw new Fail("订单未支付，不能推进");
		if (o.status >= last(o)) throw new Fail("订单已完成");
		boolean userPart = o.kind == 0 && o.status == 7 || o.kind == 1 && o.status == 2;
		if (userPart && r.s("status").isEmpty()) throw new Fail("订单" + o.code + "等待用户确认完成（可用 status=" + last(o) + " 强制完成）");
		int to = r.s("status").isEmpty() ? next(o) : r.i("status", -2);
		if (to <= o.status || to > last(o)) throw new Fail("订单状态不能从" + o.status + "变为" + to);
		move(o, to, null);
		st().message(o.owner, o.kind == 0 ? 0 : o.kind == 1 ? 6 : 2, "您的订单" + o.code + "：" + remark(o), "" + o.id,
				o.kind >= 2 ? "http://app.example:9001/ordertrack.html?orderid=" + o.id : "");
		return ok("订单" + o.code + "：" + remark(o)).p("orderid", "" + o.id).p("orderstatus", "" + o.status).p("statusremark", remark(o));
	}

	/** The store's part: a supplementary fee found on an order (abnomaltype 3, abnomalstatus 1). */
	static J abnormal(Req r) {
		Order o = st().orders.get(lead(r.s("orderid"), -1));
		if (o == null || o.draft || o.status == -1) throw new Fail("订单不存在");
		if (o.pay == 0) throw new Fail("订单未支付");
		double amt = r.d("amt");
		if (amt <= 0) throw new Fail("请给出补费金额");
		o.abType = 3; o.abStatus = 1; o.abAmt = r2(amt); o.abId = st().id();
		o.abRemark = r.s("remark").isEmpty() ? "衣物为特殊材质，需补交费用" + money(amt) + "元" : r.s("remark");
		o.tracks.add(new Track("需补交费用" + money(amt) + "元", o.status));
		st().message(o.owner, o.kind == 1 ? 6 : 0, "您的订单" + o.code + "需补交费用" + money(amt) + "元", "" + o.id, "");
		return ok("已通知用户补费").p("orderid", "" + o.id).p("abnormalid", o.abId);
	}
}
