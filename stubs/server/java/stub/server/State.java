// Backend stand-in (stubs/server): the in-memory state of the app's backend, its model and the seed data of a fresh start.
package stub.server;

import stub.server.BackendServer.J;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class State {

	public static class City {
		int id; String name, show; double lat, lon, radiusKm; String[] areas;
	}

	public static class Store {
		int id, cityId; String name, address, tel, time; double lat, lon; boolean dispatch; double dispatchFee, reduce;
	}

	public static class Cloth {
		int id, dday = 2, upper = 50; String name, remark, unit = "件"; double price, storePrice;
	}

	/** A wash activity: "" is the plain catalogue, others discount some cloth types. */
	public static class WashAct {
		String id, title; int[] clothIds; double rate = 1; int numberlimit = -1;
	}

	public static class HskpService {
		int typeid, lower, upper = 10, number; String name, remark, priceremark = ""; double price; // number: preselected count
	}

	public static class Hskp {
		int id, presetDay = 5, hoursLater = 2, begin = 9, end = 18; String name, remark = ""; boolean hourly;
		int[] cityIds; // the cities it is offered in; null: every city
		List<HskpService> services = new ArrayList<>();
	}

	public static class Goods { int id, storeId; String name, remark; double price; }
	public static class CarType { int id; String name, remark; double price; }
	public static class Recharge { int id; String name, remark; double pay, present; }
	public static class ScoreAct { int id, cost; String name; double coupon, balance; }

	public static class Coupon {
		String id, name, exp, got, jump = ""; double amt, minUse; int state; // 0 unused, 1 used, 2 expired
	}

	public static class Address { int id; String name, mobile, city, area, address; boolean def; }
	public static class Log { String date, remark, amt; int type; Log(String r, String a, int t) { date = now(); remark = r; amt = a; type = t; } }
	public static class Msg { long id; int type; String content, date, oid = "", url = ""; }
	public static class Friend { String mobile, time; int state; double inspire, present; }

	public static class User {
		String mobile, pwdHash, salt, token = "", name = "", email = "", address = "", city = "", device = "";
		int gender = 1, score, cityId, storeId = -1; boolean family; String lastSign = "", lastShare = ""; double lat, lon;
		double accamt, uniamt, totalReduce, sysSend;
		String ordercity = "", orderarea = "", orderaddress = "", ordermobile = "", ordername = "";
		List<Address> addresses = new ArrayList<>();
		List<Coupon> coupons = new ArrayList<>();
		List<Log> accLog = new ArrayList<>(), scoreLog = new ArrayList<>(), hskpCards = new ArrayList<>();
		List<Friend> friends = new ArrayList<>();
		List<Msg> msgs = new ArrayList<>();
		int orders;
	}

	public static class Item { String id, name; int number; double price, list; }
	public static class Special { String cloth, content; List<String> imgs = new ArrayList<>(); }
	public static class Track { String time, remark; int type; Track(String r, int t) { time = now(); remark = r; type = t; } }

	/** One order of any kind: kind 0 wash, 1 housekeeping, 2 car, 4 goods. */
	public static class Order {
		int id, kind, status, pay, evaluateid, isrewash, canrewash, activityNum = -1, dday = 2;
		String code, activityId = "", createtime, name = "", mobile = "", city = "", area = "", address = "";
		String getShow = "", getValue = "", backShow = "", backValue = "", presetShow = "", presetValue = "";
		User owner; Store store; boolean reachHome, draft;
		List<Item> items = new ArrayList<>(); List<Special> specials = new ArrayList<>(); List<Track> tracks = new ArrayList<>();
		double org, freight, reduce, coupon, acc, online; String couponId = "";
		String sound = "", soundLength = "0", plate = "", activityName = "";
		int abType, abStatus, abId; double abAmt; String abRemark = "";
		double total() { return r2(org + freight - reduce); }
		double payprice() { return r2(total() - coupon); }
	}

	/** A supplementary fee on an order (abnormal!*), paid like an order. */
	public static class Repair { int id; Order parent; double fee, coupon, acc, online; String couponId = ""; int pay; boolean created; }

	public static class Topic {
		int id, type, score, ref; String title, content, nick, date, address = "", reply = "", owner = ""; boolean shared;
		List<String> imgs = new ArrayList<>(), replyImgs = new ArrayList<>();
	}

	/** A question of the Q&A screens and the staff's answer. */
	public static class Question { int id; String owner, question, answer = "", date; boolean seen; List<String> recommendedBy = new ArrayList<>(); }

	public static class Recycle { int id, state; User owner; List<Item> items = new ArrayList<>(); }

	// ---- state ----
	final Map<String, User> users = new LinkedHashMap<>();
	final Map<String, String[]> sms = new LinkedHashMap<>(); // mobile|type -> {code, time}
	final Map<String, String> lastSms = new LinkedHashMap<>(); // mobile -> last code
	final Map<String, Map<String, String>> lastParams = new LinkedHashMap<>(); // op -> form fields of its last call
	final List<City> cities = new ArrayList<>();
	final List<Store> stores = new ArrayList<>();
	final List<Cloth> cloths = new ArrayList<>();
	final Map<String, WashAct> washActs = new LinkedHashMap<>();
	final Map<Integer, Hskp> hskps = new LinkedHashMap<>();
	final Map<Integer, Goods> goods = new LinkedHashMap<>();
	final Map<Integer, CarType> carTypes = new LinkedHashMap<>();
	final Map<Integer, Recharge> recharges = new LinkedHashMap<>();
	final Map<Integer, ScoreAct> scoreActs = new LinkedHashMap<>();
	final Map<String, Double> geekCodes = new LinkedHashMap<>();
	final Map<Integer, Order> orders = new LinkedHashMap<>();
	final Map<Integer, Repair> repairs = new LinkedHashMap<>();
	final List<Topic> topics = new ArrayList<>();
	final Map<String, byte[]> files = new LinkedHashMap<>();
	final List<Question> questions = new ArrayList<>();
	final Map<Integer, Recycle> recycles = new LinkedHashMap<>();
	static final String[][] RECYCLE_TYPES = {{"1", "旧衣物", "清洗消毒后捐赠给需要的人"}, {"2", "旧鞋", "可穿的捐赠，其余环保回收"}, {"3", "旧小家电", "交由正规机构环保处理"}};
	final Map<String, String> pendingInvites = new LinkedHashMap<>(); // invited mobile -> inviter mobile
	int nextId = 1000, nextCoupon = 1;
	int androidVersion = 77; String versionRemark = ""; // the app's newest published version and its notes
	long nextMsg = 1;
	static final String[] OTHER_SERVICES = {"去渍", "熨烫", "防缩水", "加急"};

	int id() { return ++nextId; }

	State() {
		city(1, "成都", 30.66, 104.06, 40, "锦江区", "青羊区", "金牛区", "武侯区", "成华区", "高新区");
		city(2, "重庆", 29.56, 106.55, 40, "渝中区", "江北区", "南岸区", "沙坪坝区", "九龙坡区");
		city(3, "西安", 34.26, 108.94, 30, "碑林区", "雁塔区", "莲湖区", "新城区");
		store(11, 1, "春熙路吉栈", "成都锦江区春熙路1号", 30.657, 104.081, true, 5);
		store(12, 1, "天府广场吉栈", "成都青羊区人民南路一段2号", 30.660, 104.066, true, 5);
		store(13, 1, "高新吉栈", "成都高新区天府大道中段3号", 30.580, 104.068, false, 0);
		store(14, 1, "金牛万达吉栈", "成都金牛区一环路北三段4号", 30.690, 104.055, true, 8);
		store(21, 2, "解放碑吉栈", "重庆渝中区民族路5号", 29.557, 106.577, true, 5);
		store(22, 2, "观音桥吉栈", "重庆江北区建新北路6号", 29.575, 106.531, false, 0);
		store(31, 3, "小寨吉栈", "西安雁塔区长安中路7号", 34.223, 108.947, true, 6);
		cloth(1, "衬衫", 12, 10, 2); cloth(2, "T恤", 10, 8, 2); cloth(3, "西裤", 15, 12, 2); cloth(4, "西服上衣", 30, 25, 3);
		cloth(5, "毛衣", 20, 16, 3); cloth(6, "大衣", 45, 38, 4); cloth(7, "羽绒服", 50, 42, 4); cloth(8, "运动鞋", 25, 20, 3);
		cloth(9, "床单被套", 28, 22, 3); cloth(10, "窗帘(每平米)", 12, 10, 4);
		washAct("", "洗衣", 1, new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10});
		washAct("101", "衬衫特惠", 0.6, new int[]{1, 2});
		washActs.get("101").numberlimit = 5; // an activity with a piece limit per order
		washAct("102", "冬衣季", 0.8, new int[]{5, 6, 7});
		washAct("103", "洗鞋", 0.9, new int[]{8});
		Hskp h = hskp(201, "日常保洁", false, "按小时计费，保洁师自带工具");
		svc(h, 1, "两小时保洁", 80, "2小时"); svc(h, 2, "三小时保洁", 115, "3小时"); svc(h, 3, "擦玻璃", 5, "每平米，10平米起");
		h.services.get(2).number = 10; h.services.get(2).lower = 10; h.services.get(2).upper = 100;
		h = hskp(202, "家电清洗", false, "专业拆洗，高温蒸汽杀菌");
		svc(h, 4, "油烟机清洗", 150, "每台"); svc(h, 5, "挂式空调清洗", 100, "每台"); svc(h, 6, "冰箱清洗", 120, "每台");
		h.cityIds = new int[]{1, 2}; for (HskpService s : h.services) s.upper = 3;
		h = hskp(203, "钟点工", true, "钟点工服务按时长计费，周末时段加价");
		h.presetDay = 7;
		svc(h, 7, "2小时", 70, "热门"); svc(h, 8, "3小时", 100, ""); svc(h, 9, "4小时", 130, "超值");
		goods(301, "绿萝盆栽", 39, 11, "净化空气，好养活"); goods(302, "多肉拼盘", 59, 12, "六种多肉组合");
		car(1, "普通洗车", 30, "车身外观清洗"); car(2, "精致洗车", 60, "外观+内饰吸尘"); car(3, "内饰清洗", 120, "座椅顶棚深度清洁");
		recharge(1, "充100送10", 100, 10); recharge(2, "充200送30", 200, 30); recharge(3, "充500送100", 500, 100);
		scoreAct(1, "100积分兑5元优惠券", 100, 5, 0); scoreAct(2, "500积分兑30元吉卡余额", 500, 0, 30);
		geekCodes.put("JK100A1B2C3", 100.0); geekCodes.put("JK050D4E5F6", 50.0); geekCodes.put("JK200G7H8J9", 200.0);
		topic(1, "衣服洗得很干净，取送准时", "小王", 5, "成都锦江区", "感谢您的支持，我们会继续努力！", 0);
		topic(1, "衬衫熨得很平整", "李女士", 4, "成都青羊区", "", 0);
		topic(4, "油烟机洗得像新的一样", "张先生", 5, "成都武侯区", "谢谢您的好评！", 202);
		topic(3, "希望周末也能上门取件", "吉友1024", 0, "", "周末已开通上门取件，欢迎预约。", 0);
		question("", "羽绒服可以水洗吗？", "可以，我们使用专用洗涤剂低温水洗，保持蓬松。", 3);
		question("", "真丝衣物怎么洗？", "真丝建议干洗，下单时在特殊要求里备注即可。", 1);
		User demo = newUser("13800138000", "e10adc3949ba59abbe56e057f20f883e"); // password 123456
		demo.city = "成都"; demo.cityId = 1; demo.name = "演示用户"; demo.accamt = 50; demo.score = 120;
		demo.accLog.add(new Log("开户赠送", "50.00", 1));
		demo.scoreLog.add(new Log("注册赠送", "+120", 1));
		demo.hskpCards.add(new Log("日常保洁、家电清洗可用", "100.00", 1));
	}

	Question question(String owner, String q, String a, int recommends) {
		Question x = new Question(); x.id = id(); x.owner = owner; x.question = q; x.answer = a; x.date = now();
		for (int i = 0; i < recommends; i++) x.recommendedBy.add("seed" + i);
		questions.add(0, x); return x;
	}

	void city(int id, String n, double lat, double lon, double km, String... areas) {
		City c = new City(); c.id = id; c.name = n; c.show = n + "市"; c.lat = lat; c.lon = lon; c.radiusKm = km; c.areas = areas; cities.add(c);
	}

	void store(int id, int city, String n, String addr, double lat, double lon, boolean dispatch, double fee) {
		Store s = new Store(); s.id = id; s.cityId = city; s.name = n; s.address = addr; s.lat = lat; s.lon = lon;
		s.tel = "0" + (27 + city) + "-8000" + id; s.time = "09:00-21:00"; s.dispatch = dispatch; s.dispatchFee = fee; s.reduce = 0.9;
		stores.add(s);
	}

	void cloth(int id, String n, double price, double storePrice, int dday) {
		Cloth c = new Cloth(); c.id = id; c.name = n; c.price = price; c.storePrice = storePrice; c.dday = dday;
		c.remark = "专业洗护，" + dday + "天送回"; cloths.add(c);
	}

	void washAct(String id, String title, double rate, int[] ids) {
		WashAct a = new WashAct(); a.id = id; a.title = title; a.rate = rate; a.clothIds = ids; washActs.put(id, a);
	}

	Hskp hskp(int id, String n, boolean hourly, String remark) {
		Hskp h = new Hskp(); h.id = id; h.name = n; h.hourly = hourly; h.remark = remark; hskps.put(id, h); return h;
	}

	void svc(Hskp h, int typeid, String n, double price, String pr) {
		HskpService s = new HskpService(); s.typeid = typeid; s.name = n; s.price = price; s.priceremark = pr;
		s.remark = h.name + "·" + n; h.services.add(s);
	}

	void goods(int id, String n, double price, int store, String remark) {
		Goods g = new Goods(); g.id = id; g.name = n; g.price = price; g.storeId = store; g.remark = remark; goods.put(id, g);
	}

	void car(int id, String n, double price, String remark) {
		CarType c = new CarType(); c.id = id; c.name = n; c.price = price; c.remark = remark; carTypes.put(id, c);
	}

	void recharge(int id, String n, double pay, double present) {
		Recharge r = new Recharge(); r.id = id; r.name = n; r.pay = pay; r.present = present;
		r.remark = "充值" + money(pay) + "元，赠送" + money(present) + "元吉卡余额"; recharges.put(id, r);
	}

	void scoreAct(int id, String n, int cost, double coupon, double balance) {
		ScoreAct s = new ScoreAct(); s.id = id; s.name = n; s.cost = cost; s.coupon = coupon; s.balance = balance; scoreActs.put(id, s);
	}

	Topic topic(int type, String content, String nick, int score, String addr, String reply, int ref) {
		Topic t = new Topic(); t.id = id(); t.type = type; t.title = content; t.content = content; t.nick = nick; t.score = score;
		t.address = addr; t.reply = reply; t.ref = ref; t.date = now(); topics.add(0, t); return t;
	}

	// ---- users ----
	User newUser(String mobile, String pwdMd5) {
		User u = new User(); u.mobile = mobile; u.salt = Long.toHexString(RND.nextLong()); u.pwdHash = hash(u.salt, pwdMd5);
		giveCoupon(u, "新用户专享券", 10, 30, "");
		giveCoupon(u, "洗衣满减券", 5, 20, "yxhdactivity:");
		users.put(mobile, u);
		return u;
	}

	Coupon giveCoupon(User u, String name, double amt, double minUse, String jump) {
		Coupon c = new Coupon(); c.id = "" + (nextCoupon++); c.name = name; c.amt = amt; c.minUse = minUse; c.jump = jump;
		c.got = now(); c.exp = LocalDate.now().plusDays(30).toString(); u.coupons.add(c); return c;
	}

	Coupon coupon(User u, String id) {
		for (Coupon c : u.coupons) if (c.id.equals(id)) return c;
		return null;
	}

	/** Coupons of the user usable on an amount: unused, not expired, minimum reached. */
	List<Coupon> usable(User u, double amount) {
		List<Coupon> l = new ArrayList<>();
		for (Coupon c : u.coupons) {
			if (c.state == 0 && c.exp.compareTo(LocalDate.now().toString()) < 0) c.state = 2;
			if (c.state == 0 && amount >= c.minUse) l.add(c);
		}
		return l;
	}

	boolean checkPwd(User u, String pwdMd5) { return u.pwdHash.equals(hash(u.salt, pwdMd5)); }
	void setPwd(User u, String pwdMd5) { u.pwdHash = hash(u.salt, pwdMd5); }

	static String hash(String salt, String pwdMd5) {
		try {
			byte[] d = MessageDigest.getInstance("SHA-256").digest((salt + ":" + pwdMd5.trim().toUpperCase()).getBytes("UTF-8"));
			StringBuilder b = new StringBuilder();
			for (byte x : d) b.append(String.format("%02x", x));
			return b.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static final SecureRandom RND = new SecureRandom();

	static String token() { return Long.toHexString(RND.nextLong()) + Long.toHexString(RND.nextLong()); }

	User byToken(String token) {
		if (token == null || token.isEmpty()) return null;
		for (User u : users.values()) if (token.equals(u.token)) return u;
		return null;
	}

	City city(int id) {
		for (City c : cities) if (c.id == id) return c;
		return null;
	}

	City cityByName(String name) {
		if (name == null) return null;
		for (City c : cities) if (!name.isEmpty() && (name.startsWith(c.name) || c.show.equals(name))) return c;
		return null;
	}

	Store store(int id) {
		for (Store s : stores) if (s.id == id) return s;
		return null;
	}

	Cloth cloth(int id) {
		for (Cloth c : cloths) if (c.id == id) return c;
		return null;
	}

	void message(User u, int type, String content, String oid, String url) {
		Msg m = new Msg(); m.id = nextMsg++; m.type = type; m.content = content; m.date = now(); m.oid = oid; m.url = url;
		u.msgs.add(m);
	}

	// ---- time and money ----
	static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	static String now() { return LocalDateTime.now().format(TS); }

	static double r2(double d) { return Math.round(d * 100) / 100.0; }

	static String money(double d) { return String.format("%.2f", r2(d)); }

	static double distKm(double lat1, double lon1, double lat2, double lon2) {
		double dl = Math.toRadians(lat2 - lat1), dn = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dl / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dn / 2), 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	static String dayShow(LocalDate d) {
		long diff = d.toEpochDay() - LocalDate.now().toEpochDay();
		String w = "一二三四五六日".charAt(d.getDayOfWeek().getValue() - 1) + "";
		return (diff == 0 ? "今天" : diff == 1 ? "明天" : diff == 2 ? "后天" : d.getMonthValue() + "月" + d.getDayOfMonth() + "日") + " 周" + w;
	}

	/**
	 * Day/hour slots ({value, show, hours:[{value, show}]}) for {@code days} days from {@code from}, two-hour slots from
	 * {@code begin} to {@code end}; a slot of today must start at least {@code lead} hours from now.
	 */
	static List<Object> dateList(LocalDate from, int days, int begin, int end, int step, int lead) {
		List<Object> l = new ArrayList<>();
		LocalDateTime earliest = LocalDateTime.now().plusHours(lead);
		for (int i = 0; i < days + 1 && l.size() < days; i++) {
			LocalDate d = from.plusDays(i);
			List<Object> hours = new ArrayList<>();
			for (int h = begin; h + step <= end; h += step) {
				if (d.atTime(h, 0).isBefore(earliest)) continue;
				hours.add(new J().p("value", h).p("show", h + ":00-" + (h + step) + ":00"));
			}
			if (!hours.isEmpty()) l.add(new J().p("value", d.toString()).p("show", dayShow(d)).p("hours", hours));
		}
		return l;
	}

	static boolean weekend(LocalDate d) { return d.getDayOfWeek() == DayOfWeek.SATURDAY || d.getDayOfWeek() == DayOfWeek.SUNDAY; }

	/** The date of a "yyyy-MM-dd ..." text, or null. */
	static LocalDate day(String s) {
		try {
			return LocalDate.parse(s.trim().split(" ")[0], DateTimeFormatter.ofPattern("yyyy-M-d")); // also "2025-3-5 9:00"
		} catch (RuntimeException e) {
			return null;
		}
	}
}
