// Replacement for the StickyGridHeaders library's StickyGridHeadersSimpleAdapter (not served by any
// registry): a list adapter whose items say which header they sit under.
// Written from this app's calls only.
package com.tonicartos.widget.stickygridheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyGridHeadersSimpleAdapter extends ListAdapter {

	/** Items next to each other with the same id share one header. */
	long getHeaderId(int position);

	/** The header view for the group that the item at position starts. */
	View getHeaderView(int position, View convertView, ViewGroup parent);
}
