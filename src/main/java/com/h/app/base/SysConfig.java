package com.h.app.base;

/**
 * 系统常量
 */
public class SysConfig {

	/** 图片查看页的类型，值为 "preview"（查看）或 "edit"（可删除） */
	public static final String PIC_PREVIEW_TYPE = "pic_preview_type";

	/** 充值下单成功后关闭充值页的广播 */
	public static final String CLOSE_RUKU = "com.cn.h.yxhd.close.ruku";

	/** 通知灯颜色 */
	public static final int LED_COLOR = 0xff00ff00;

	/** 代码里写定的服务器地址；设置 yxhd.fixed.host 可指向别处（测试时指向本机） */
	public static String fixedHost() {
		return System.getProperty("yxhd.fixed.host", "203.0.113.10");
	}
}
