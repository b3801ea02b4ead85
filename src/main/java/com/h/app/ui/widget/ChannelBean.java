package com.h.app.ui.widget;

/**
 * One row of the tag editor in OtherServiceInputActivity: a tag (name) or a whole-width row. The
 * layout id is also the row's view type, and the span size is its width in grid columns.
 * recommend says which list a tag goes back to when it is unselected: the recommended tags or the
 * other tags (see ChannelAdapter).
 */
public class ChannelBean {

	private String name;
	private int spanSize;
	private int layoutId;
	private boolean recommend;

	public ChannelBean() {
	}

	public ChannelBean(String name, int spanSize, int layoutId, boolean recommend) {
		this.name = name;
		this.spanSize = spanSize;
		this.layoutId = layoutId;
		this.recommend = recommend;
	}

	public String getName() {
		return name;
	}

	public int getSpanSize() {
		return spanSize;
	}

	public void setSpanSize(int spanSize) {
		this.spanSize = spanSize;
	}

	public int getLayoutId() {
		return layoutId;
	}

	public void setLayoutId(int layoutId) {
		this.layoutId = layoutId;
	}

	public boolean isRecommend() {
		return recommend;
	}
}
