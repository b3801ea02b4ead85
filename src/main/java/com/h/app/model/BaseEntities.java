package com.h.app.model;

/**
 * 实体类列表的基类：分页信息和当前状态（常量见EntryConstnt）。
 */
public abstract class BaseEntities implements EntryConstnt {

	/** 总页数 */
	protected int pageCount;
	/** 已加载到的页 */
	protected int currentPageIndex;
	/** CURRENT_STAT_FULL / CURRENT_STAT_MORE / CURRENT_STAT_EMPTY */
	protected int currentStat;

	public int getPageCount() {
		return pageCount;
	}

	public int getCurrentPageIndex() {
		return currentPageIndex;
	}

	public int getCurrentStat() {
		return currentStat;
	}
}
