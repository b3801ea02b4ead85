package com.h.app.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.h.app.ui.OtherServiceInputActivity;
import com.h.app.ui.SendTucaoActivity.Picture;
import com.h.app.util.BitmapUtils;
import com.landeno.customclient.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Tag editor of OtherServiceInputActivity. The rows are, in order: the photo row, the selected
 * tags (selectedSize of them), the "unselected" title, the unselected tags, the free-text row and
 * the save row. Tapping an unselected tag moves it to the end of the selected ones; tapping a
 * selected tag moves it back to the head of its own list (recommend or other), shown below the
 * title when that is the list on show (setRecommend). A tag whose name is already on the other side
 * is dropped instead, so no name shows twice after a tap. The first fixSize selected tags stay put;
 * the others can be reordered by dragging (ItemDragCallback). Save hands the photos, the selected
 * names in order and the free text to OtherServiceInputActivity.saveInputData.
 */
public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ChannelHolder> {

	/** Told after rows moved, so the grid gaps are worked out again. */
	public interface onItemRangeChangeListener {
		void refreshItemDecoration();
	}

	/** Photos a piece can carry, as on the feedback screen. */
	private static final int MAX_PICTURES = 3;

	private Context context;
	private LayoutInflater inflater;
	private List<ChannelBean> mList;
	private List<ChannelBean> recommendList;
	private List<ChannelBean> otherList;
	private int fixSize;
	private int selectedSize;
	private boolean isRecommend;
	private onItemRangeChangeListener rangeChangeListener;
	private ArrayList<Picture> subpictures = new ArrayList<Picture>();
	private String otherContent = "";

	public ChannelAdapter(Context context, List<ChannelBean> list, List<ChannelBean> recommendList,
			List<ChannelBean> otherList) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.mList = list;
		this.recommendList = recommendList;
		this.otherList = otherList;
	}

	public void setFixSize(int fixSize) {
		this.fixSize = fixSize;
	}

	public void setSelectedSize(int selectedSize) {
		this.selectedSize = selectedSize;
	}

	public void setRecommend(boolean isRecommend) {
		this.isRecommend = isRecommend;
	}

	public void setOnItemRangeChangeListener(onItemRangeChangeListener listener) {
		this.rangeChangeListener = listener;
	}

	/** The photos are copied, so saving can refill the caller's list from this one. */
	public void setSubpictures(ArrayList<Picture> pictures) {
		subpictures = new ArrayList<Picture>(pictures);
		notifyItemChanged(0);
	}

	public void setOtherContent(String otherContent) {
		this.otherContent = otherContent == null ? "" : otherContent;
	}

	/** Adds a photo just taken. */
	public void updateImageView(Picture pic) {
		subpictures.add(pic);
		notifyItemChanged(0);
	}

	/** Position of the title row; the selected tags sit between the photo row (0) and it. */
	private int titlePosition() {
		return 1 + selectedSize;
	}

	boolean isMovable(int position) {
		return position >= 1 + fixSize && position < titlePosition();
	}

	boolean onItemMove(int from, int to) {
		if (!isMovable(from) || !isMovable(to)) {
			return false;
		}
		mList.add(to, mList.remove(from));
		notifyItemMoved(from, to);
		rangeChanged();
		return true;
	}

	@Override
	public int getItemCount() {
		return mList.size();
	}

	@Override
	public int getItemViewType(int position) {
		return mList.get(position).getLayoutId();
	}

	@Override
	public ChannelHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		final ChannelHolder holder = new ChannelHolder(inflater.inflate(viewType, parent, false));
		if (viewType == R.layout.adapter_channel) {
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onTagClick(holder.getAdapterPosition());
				}
			});
		} else if (viewType == R.layout.adapter_input) {
			((EditText) holder.itemView.findViewById(R.id.et_input)).addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {
					otherContent = s.toString();
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
			});
		} else if (viewType == R.layout.adapter_detail) {
			holder.itemView.findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((OtherServiceInputActivity) context).saveInputData(new ArrayList<Picture>(subpictures),
							selectedNames(), otherContent);
				}
			});
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(ChannelHolder holder, int position) {
		int type = getItemViewType(position);
		if (type == R.layout.adapter_channel) {
			((TextView) holder.itemView.findViewById(R.id.tv_channel)).setText(mList.get(position).getName());
			holder.itemView.setSelected(position < titlePosition());
		} else if (type == R.layout.adapter_picture) {
			bindPictures((LinearLayout) holder.itemView.findViewById(R.id.image_can));
		} else if (type == R.layout.adapter_input) {
			EditText input = (EditText) holder.itemView.findViewById(R.id.et_input);
			if (!otherContent.equals(input.getText().toString())) {
				input.setText(otherContent);
			}
		}
	}

	/** One thumbnail with a delete button per photo, then the add tile while there is room. */
	private void bindPictures(LinearLayout can) {
		can.removeAllViews();
		for (final Picture pic : subpictures) {
			View v = inflater.inflate(R.layout.view_image_pic_item, can, false);
			Bitmap bm = TextUtils.isEmpty(pic.url) ? null : BitmapUtils.makeBitmapThumb(pic.url);
			((ImageView) v.findViewById(R.id.imageView1)).setImageBitmap(bm);
			View delete = v.findViewById(R.id.delete);
			delete.setVisibility(View.VISIBLE);
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					subpictures.remove(pic);
					notifyItemChanged(0);
				}
			});
			can.addView(v);
		}
		if (subpictures.size() < MAX_PICTURES) {
			View add = inflater.inflate(R.layout.view_image_pic_item, can, false);
			add.findViewById(R.id.delete).setVisibility(View.INVISIBLE);
			add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((OtherServiceInputActivity) context).addImageClick();
				}
			});
			can.addView(add);
		}
	}

	private void onTagClick(int position) {
		if (position == RecyclerView.NO_POSITION) {
			return;
		}
		int title = titlePosition();
		ChannelBean bean = mList.get(position);
		if (position < title) {
			if (!isMovable(position)) {
				return;
			}
			List<ChannelBean> home = bean.isRecommend() ? recommendList : otherList;
			mList.remove(position);
			selectedSize--;
			if (indexOfName(home, bean.getName()) >= 0) {
				notifyItemRemoved(position);
			} else {
				home.add(0, bean);
				if (bean.isRecommend() == isRecommend) {
					// the title moved up by one, so title is now the head of the unselected part
					mList.add(title, bean);
					notifyItemMoved(position, title);
					notifyItemChanged(title);
				} else {
					notifyItemRemoved(position);
				}
			}
		} else {
			(isRecommend ? recommendList : otherList).remove(bean);
			mList.remove(position);
			if (indexOfName(mList.subList(1, title), bean.getName()) >= 0) {
				notifyItemRemoved(position);
			} else {
				mList.add(title, bean);
				selectedSize++;
				notifyItemMoved(position, title);
				notifyItemChanged(title);
			}
		}
		rangeChanged();
	}

	private static int indexOfName(List<ChannelBean> list, String name) {
		for (int i = 0; i < list.size(); i++) {
			if (TextUtils.equals(list.get(i).getName(), name)) {
				return i;
			}
		}
		return -1;
	}

	private ArrayList<String> selectedNames() {
		ArrayList<String> names = new ArrayList<String>(selectedSize);
		for (int i = 1; i < titlePosition(); i++) {
			names.add(mList.get(i).getName());
		}
		return names;
	}

	private void rangeChanged() {
		if (rangeChangeListener != null) {
			rangeChangeListener.refreshItemDecoration();
		}
	}

	public static class ChannelHolder extends RecyclerView.ViewHolder {
		public ChannelHolder(View itemView) {
			super(itemView);
		}
	}
}
