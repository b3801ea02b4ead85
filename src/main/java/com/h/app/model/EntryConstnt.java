package com.h.app.model;

/**
 * 表示一个实体类列表的所有常量
 */
public interface EntryConstnt {
		/**
		 * 实体列表刷新动作
		 */
		public final static int ADDED_BY_REFRESH = 100;
		/**
		 * 实体列表加载更多动作
		 */
		public final static int ADDED_BY_LOADMORE = ADDED_BY_REFRESH + 1;
		
		/**
		 * 当前的状态=已满，全部加载完成
		 */
		public final static int CURRENT_STAT_FULL = ADDED_BY_REFRESH + 11880;
		/**
		 * 当前的状态=更多
		 */
		public final static int CURRENT_STAT_MORE = ADDED_BY_REFRESH + 11881;
		/**
		 * 当前的状态=空
		 */
		public final static int CURRENT_STAT_EMPTY = ADDED_BY_REFRESH + 11882;
}
