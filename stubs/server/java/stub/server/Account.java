// Backend stand-in (stubs/server): accounts, SMS codes, addresses, points, coupons, cards, balance, friends and pulled messages.
package stub.server;

import stub.server.BackendServer.Fail;
import stub.server.BackendServer.J;
import stub.server.BackendServer.Req;
import stub.server.State.Address;
import stub.server.State.Coupon;
import stub.server.State.Friend;
import stub.server.State.Log;
import stub.server.State.User;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static stub.server.BackendServer.ok;
import static stub.server.BackendServer.paged;
import static stub.server.BackendServer.route;
import static stub.server.State.money;

class Account {

	static State st() { return BackendServer.st; }

	static void routes() {
		route("sms!gencaptcha", Account::gencaptcha);
		route("users!regist", Account::regist);
		route("users!loginverify", Account::login);
		route("users!forgetpwd", Account::forgetpwd);
		route("users!updatepwd", Account::updatepwd);
		route("users!detail", r -> user(r.need(), true));
		route("users!logout", r -> { r.need().token = ""; return ok("已退出登录"); });
		route("users!addresslist", Account::addresslist);
		route("users!addaddress", Account::addaddress);
		route("users!deladdress", Account::deladdress);
		route("users!defaultaddress", Account::defaultaddress);
		route("users!usersign", Account::usersign);
		route("users!scorelist", r -> paged(r, newest(r.need().scoreLog), "data", l -> new J().p("date", l.date).p("remark", l.remark).p("score", l.amt)));
		route("users!accountloglist", r -> paged(r, newest(r.need().accLog), "data", Account::logRow));
		route("users!hskpcardlist", r -> paged(r, newest(r.need().hskpCards), "data",
				l -> logRow(l).p("exp_date", LocalDate.parse(l.date.substring(0, 10)).plusYears(1).toString()).p("use_remark", l.remark)));
		route("users!joinmillionfamily", r -> family(r, true));
		route("users!logoutmillionfamily", r -> family(r, false));
		route("users!updatelocation", Account::updatelocation);
		route("activity!joinactivity", Account::joinactivity);
		route("activity!usershare", Account::usershare);
		route("invitation!invitationlist", Account::invitationlist);
		route("invitation!invitationfriend", Account::invitationfriend);
		route("invitation!geekcardactive", Account::geekcardactive);
		route("recharge!getaccsyssend", r -> ok("").p("acctotalsend", money(r.need().sysSend)));
		route("recharge!getrecharge", Account::getrecharge);
		route("recharge!recharge", Account::recharge);
		route("coupon!couponlist", Account::couponlist);
		route("device!getmessage", Account::getmessage);
		route("admin/smscode", r -> {
			String c = st().lastSms.get(r.s("mobile"));
			if (c == null) throw new Fail("没有发给该号码的验证码");
			return ok("").p("mobile", r.s("mobile")).p("code", c);
		});
		route("admin/invite", Account::invite);
		route("admin/message", Account::adminMessage);
	}

	static <T> List<T> newest(List<T> l) { List<T> c = new ArrayList<>(l); Collections.reverse(c); return c; }

	static J logRow(Log l) { return new J().p("date", l.date).p("remark", l.remark).p("amt", l.amt).p("recordtype", l.type); }

	static String mask(String mobile) { return mobile.length() == 11 ? mobile.substring(0, 3) + "****" + mobile.substring(7) : mobile; }

	/** The USER reply of login, register, reset and users!detail. */
	static J user(User u, boolean detail) {
		int coupons = st().usable(u, Double.MAX_VALUE).size(), unread = 0;
		for (State.Question q : st().questions) if (q.owner.equals(u.mobile) && !q.answer.isEmpty() && !q.seen) unread++;
		int grade = u.orders >= 10 ? 3 : u.orders >= 3 ? 2 : 1;
		J j = ok("").p("token", u.token).p("username", u.mobile).p("contactmobile", u.mobile).p("userstatus", 1)
				.p("name", u.name).p("email", u.email).p("address", u.address).p("gender", u.gender)
				.p("score", "" + u.score).p("accamt", money(u.accamt)).p("uniamt", money(u.uniamt))
				.p("order_totalreduce", money(u.totalReduce)).p("couponcount", "" + coupons)
				.p("grade", grade).p("graderemark", grade == 3 ? "金卡会员" : grade == 2 ? "银卡会员" : "普通会员")
				.p("graderemarkurl", "http://app.example:9001/grade.html")
				.p("ordercity", u.ordercity).p("orderarea", u.orderarea).p("orderaddress", u.orderaddress)
				.p("ordermobile", u.ordermobile).p("ordername", u.ordername).p("city", u.city).p("cityid", u.cityId)
				.p("unread_answerreply", unread).p("ismillionfamily", u.family ? 1 : 0);
		State.Store s = st().store(u.storeId);
		if (detail && s != null) j.p("bind_pickuostore", Catalog.store(s, null, 0, 0));
		return j;
	}

	static String checkMobile(String m) {
		if (!m.matches("1\\d{10}")) throw new Fail("请输入正确的手机号码");
		return m;
	}

	static J gencaptcha(Req r) {
		String m = checkMobile(r.s("mobile"));
		int type = r.i("type", 1);
		boolean known = st().users.containsKey(m);
		if (type == 1 && known) throw new Fail("该手机号已注册，请直接登录");
		if (type == 2 && !known) throw new Fail("该手机号尚未注册");
		String code = String.format("%06d", State.RND.nextInt(1000000));
		st().sms.put(m + "|" + type, new String[]{code, "" + System.currentTimeMillis()});
		st().lastSms.put(m, code);
		System.out.println("[sms] " + m + " <- 您的验证码是" + code + "（" + (type == 1 ? "注册" : "找回密码") + "），10分钟内有效");
		return ok("验证码已发送");
	}

	static void checkCode(String mobile, int type, String code) {
		String[] c = st().sms.get(mobile + "|" + type);
		if (c == null || !c[0].equals(code)) throw new Fail("验证码错误");
		if (System.currentTimeMillis() - Long.parseLong(c[1]) > 600000) throw new Fail("验证码已过期，请重新获取");
		st().sms.remove(mobile + "|" + type);
	}

	static String pwd(Req r, String k) {
		String p = r.s(k);
		if (p.isEmpty()) throw new Fail("请输入密码");
		return p;
	}

	static J regist(Req r) {
		String m = checkMobile(r.s("mobile"));
		if (st().users.containsKey(m)) throw new Fail("该手机号已注册，请直接登录");
		String p = pwd(r, "pwd");
		checkCode(m, 1, r.s("mobilecode"));
		User u = st().newUser(m, p);
		r.user = u;
		BackendServer.seen(r);
		u.token = State.token();
		String inviter = st().pendingInvites.remove(m);
		User from = inviter == null ? null : st().users.get(inviter);
		if (from != null) {
			for (Friend f : from.friends) if (f.mobile.equals(m)) { f.state = 1; f.inspire = 5; }
			st().giveCoupon(from, "邀请好友奖励券", 5, 20, "");
			st().message(from, 2, "您邀请的好友" + mask(m) + "已注册，5元优惠券已放入您的账户", "", "");
		}
		BackendServer.xmppRegister(m);
		return user(u, false).p("msg", "注册成功");
	}

	static J login(Req r) {
		User u = st().users.get(r.s("username"));
		if (u == null) throw new Fail("用户不存在，请先注册");
		if (!st().checkPwd(u, r.s("pwd"))) throw new Fail("密码错误");
		u.token = State.token();
		u.device = r.hd("deviceudid");
		return user(u, false).p("msg", "登录成功");
	}

	static J forgetpwd(Req r) {
		String m = checkMobile(r.s("mobile"));
		User u = st().users.get(m);
		if (u == null) throw new Fail("该手机号尚未注册");
		String p = pwd(r, "pwd");
		checkCode(m, 2, r.s("mobilecode"));
		st().setPwd(u, p);
		u.token = State.token();
		return user(u, false).p("msg", "密码已重置");
	}

	static J updatepwd(Req r) {
		User u = r.need();
		if (!st().checkPwd(u, r.s("oldpwd"))) throw new Fail("原密码错误");
		st().setPwd(u, pwd(r, "newpwd"));
		u.token = State.token();
		return ok("密码修改成功").p("token", u.token);
	}

	static J address(Address a) {
		return new J().p("addressid", a.id).p("name", a.name).p("mobile", a.mobile).p("city", a.city).p("area", a.area)
				.p("address", a.address).p("isdefault", a.def ? 1 : 0);
	}

	static J addresslist(Req r) {
		List<Address> l = new ArrayList<>(r.need().addresses);
		l.sort((a, b) -> Boolean.compare(b.def, a.def));
		return paged(r, l, "data", Account::address);
	}

	static Address find(User u, int id) {
		for (Address a : u.addresses) if (a.id == id) return a;
		throw new Fail("地址不存在");
	}

	static J addaddress(Req r) {
		User u = r.need();
		if (r.s("name").isEmpty() || r.s("mobile").isEmpty() || r.s("address").isEmpty() || r.s("city").isEmpty())
			throw new Fail("请填写完整的联系人、电话和地址");
		boolean edit = !r.s("addressid").isEmpty();
		Address a = edit ? find(u, r.i("addressid", -1)) : new Address();
		if (!edit) { a.id = st().id(); a.def = u.addresses.isEmpty(); u.addresses.add(a); }
		a.name = r.s("name"); a.mobile = r.s("mobile"); a.city = r.s("city"); a.area = r.s("area"); a.address = r.s("address");
		return ok(edit ? "修改地址成功" : "添加地址成功").p("addressid", a.id);
	}

	static J deladdress(Req r) {
		User u = r.need();
		Address a = find(u, r.i("addressid", -1));
		u.addresses.remove(a);
		if (a.def && !u.addresses.isEmpty()) u.addresses.get(0).def = true;
		return ok("删除地址成功");
	}

	static J defaultaddress(Req r) {
		User u = r.need();
		for (Address a : u.addresses)
			if (a.def) return ok("").p("ordercity", a.city).p("orderarea", a.area).p("orderaddress", a.address).p("ordermobile", a.mobile).p("ordername", a.name);
		return ok("").p("ordercity", u.ordercity).p("orderarea", u.orderarea).p("orderaddress", u.orderaddress)
				.p("ordermobile", u.ordermobile.isEmpty() ? u.mobile : u.ordermobile).p("ordername", u.ordername);
	}

	static void score(User u, int points, String why) {
		u.score += points;
		u.scoreLog.add(new Log(why, (points > 0 ? "+" : "") + points, points > 0 ? 1 : -1));
	}

	static void balance(User u, double amt, String why, boolean system) {
		u.accamt = State.r2(u.accamt + amt);
		if (system) u.sysSend = State.r2(u.sysSend + amt);
		u.accLog.add(new Log(why, money(Math.abs(amt)), amt >= 0 ? 1 : -1));
	}

	static J usersign(Req r) {
		User u = r.need();
		String today = LocalDate.now().toString();
		if (today.equals(u.lastSign)) throw new Fail("今天已经签到过了，明天再来吧");
		int points = LocalDate.now().minusDays(1).toString().equals(u.lastSign) ? 10 : 5;
		u.lastSign = today;
		score(u, points, "每日签到");
		return ok("签到成功，获得" + points + "积分").p("score", "" + points).p("totalscore", "" + u.score);
	}

	static J family(Req r, boolean join) {
		User u = r.need();
		if (u.family == join) throw new Fail(join ? "您已经是亿家人" : "您还不是亿家人");
		u.family = join;
		return ok(join ? "欢迎加入亿家人" : "已退出亿家人").p("ismillionfamily", join ? 1 : 0);
	}

	static J updatelocation(Req r) {
		User u = r.need();
		u.lat = r.hdd("latitude");
		u.lon = r.hdd("longitude");
		return ok("位置已更新");
	}

	static J joinactivity(Req r) {
		User u = r.need();
		State.ScoreAct a = st().scoreActs.get(r.i("activityid", -1));
		if (a == null) throw new Fail("活动不存在或已结束");
		if (u.score < a.cost) throw new Fail("积分不足，还差" + (a.cost - u.score) + "积分");
		score(u, -a.cost, a.name);
		if (a.coupon > 0) st().giveCoupon(u, money(a.coupon) + "元积分兑换券", a.coupon, 0, "");
		if (a.balance > 0) balance(u, a.balance, "积分兑换", true);
		return ok("兑换成功，" + (a.coupon > 0 ? money(a.coupon) + "元优惠券" : money(a.balance) + "元吉卡余额") + "已放入您的账户")
				.p("score", "" + u.score);
	}

	static J usershare(Req r) {
		User u = r.need();
		String today = LocalDate.now().toString();
		if (today.equals(u.lastShare)) return ok("分享成功");
		u.lastShare = today;
		score(u, 2, "分享" + r.s("sharetitle"));
		return ok("分享成功，获得2积分");
	}

	static J invitationlist(Req r) {
		return paged(r, newest(r.need().friends), "data", f -> new J().p("id", f.mobile).p("time", f.time)
				.p("title", "邀请好友" + mask(f.mobile)).p("getusermobile", mask(f.mobile)).p("state", f.state)
				.p("statetitle", f.state == 2 ? "已下单" : f.state == 1 ? "已注册" : "已邀请")
				.p("inspireamt", money(f.inspire)).p("presentamt", money(f.present)));
	}

	static J invitationfriend(Req r) {
		User u = r.need();
		String id = r.s("activityid");
		return ok("").p("title", "送你10元洗衣优惠券").p("imgurl", BackendServer.img(r, "invite"))
				.p("content", "我在用吉客洗衣，上门取送超方便，注册即得新人优惠券！")
				.p("linkurl", "http://app.example:9001/invite.html?activityid=" + id + "&user_mobile=" + u.mobile);
	}

	static J geekcardactive(Req r) {
		User u = r.need();
		String code = r.s("geekcode").toUpperCase();
		if (code.isEmpty()) throw new Fail("请输入吉卡卡号");
		Double amt = st().geekCodes.remove(code);
		if (amt == null) throw new Fail("卡号无效或已被使用");
		balance(u, amt, "吉卡激活 " + code, false);
		return ok("激活成功，吉卡余额增加" + money(amt) + "元").p("accamt", money(u.accamt));
	}

	static State.Recharge pkg(Req r) {
		State.Recharge p = st().recharges.get(r.i("rechargeid", -1));
		if (p == null) throw new Fail("充值活动不存在");
		return p;
	}

	static J getrecharge(Req r) {
		r.need();
		State.Recharge p = pkg(r);
		return ok("").p("id", "" + p.id).p("name", p.name).p("remark", p.remark).p("imgurl", BackendServer.img(r, "recharge" + p.id))
				.p("payamt", money(p.pay)).p("presentamt", money(p.present)).p("orderid", r.s("orderid"));
	}

	/** Online recharge: the pay string is handed out; the payment service answers unpaid, so the balance does not grow. */
	static J recharge(Req r) {
		User u = r.need();
		State.Recharge p = pkg(r);
		int paytype = r.i("paytype", 1);
		String code = "R" + st().id();
		BackendServer.log("recharge " + code + " " + u.mobile + " " + money(p.pay) + " by " + (paytype == 2 ? "wechat" : "alipay") + ": pay string issued, unpaid");
		return ok("").p("paystring", BackendServer.payString(paytype, code, p.name, p.pay)).p("orderid", code);
	}

	static J coupon(Coupon c, User u) {
		State.City city = st().city(u.cityId);
		return new J().p("coupon_id", c.id).p("name", c.name).p("coupon_amt", c.amt).p("canuse_amt", c.amt).p("miniuse_amt", c.minUse)
				.p("coupon_type", 1).p("state", c.state).p("state_remark", c.state == 0 ? "未使用" : c.state == 1 ? "已使用" : "已过期")
				.p("exp_date", c.exp).p("begin_time", c.got.substring(0, 10)).p("end_time", c.exp).p("get_time", c.got)
				.p("use_remark", c.minUse > 0 ? "满" + money(c.minUse) + "元可用" : "无门槛").p("area_remark", "全部城市可用")
				.p("city_id", city == null ? 0 : city.id).p("city_name", city == null ? "" : city.name).p("code", "C" + c.id)
				.p("activity_id", "").p("inspire_amt", 0.0).p("invitation_state", "").p("user_type", "1").p("jumpUrl", c.jump);
	}

	static List<Object> coupons(User u, double amount) {
		List<Object> l = new ArrayList<>();
		for (Coupon c : st().usable(u, amount)) l.add(coupon(c, u));
		return l;
	}

	static J couponlist(Req r) {
		User u = r.need();
		st().usable(u, 0); // marks the expired ones
		List<Coupon> l = new ArrayList<>(u.coupons);
		l.sort((a, b) -> a.state != b.state ? a.state - b.state : b.id.compareTo(a.id));
		return paged(r, l, "data", c -> coupon(c, u));
	}

	/** Messages of the users last seen on this device, each handed out once (the app pulls while logged out). */
	static J getmessage(Req r) {
		String dev = r.hd("deviceudid");
		List<Object> data = new ArrayList<>();
		for (User u : st().users.values()) {
			if (dev.isEmpty() || !dev.equals(u.device)) continue;
			for (State.Msg m : u.msgs)
				data.add(new J().p("method", "" + m.type).p("params", new J().p("msg_id", m.id).p("content", m.content)
						.p("insert_date", m.date).p("expand", new J().p("oid", m.oid).p("url", m.url))));
			u.msgs.clear();
		}
		return ok("").p("data", data);
	}

	/** The invitation page's part: {@code from} invites the phone {@code to}. */
	static J invite(Req r) {
		User u = st().users.get(r.s("from"));
		if (u == null) throw new Fail("邀请人不存在");
		String to = checkMobile(r.s("to"));
		if (st().users.containsKey(to)) throw new Fail("该手机号已注册");
		Friend f = new Friend(); f.mobile = to; f.time = State.now();
		u.friends.add(f);
		st().pendingInvites.put(to, u.mobile);
		return ok("已邀请");
	}

	static J adminMessage(Req r) {
		User u = st().users.get(r.s("mobile"));
		if (u == null) throw new Fail("用户不存在");
		st().message(u, r.i("type", 2), r.s("content"), r.s("oid"), r.s("url"));
		return ok("已加入待拉取消息");
	}
}
