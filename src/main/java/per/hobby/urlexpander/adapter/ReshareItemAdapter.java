package per.hobby.urlexpander.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import per.hobby.urlexpander.R;
import per.hobby.urlexpander.shared.ReshareItem;

/**
 * Shows each {@code ReshareItem} in the grid as its icon over its name.
 */
public class ReshareItemAdapter extends ArrayAdapter<ReshareItem> {
	private static final float INACTIVE_ALPHA = 0.3f;
	private int layoutId;

	/**
	 * Construct the adapter.
	 * @param context Component instance.
	 * @param layoutId Layout of one item.
	 * @param items Items to show.
	 */
	public ReshareItemAdapter(Context context, int layoutId, List<ReshareItem> items) {
		super(context, layoutId, items);
		this.layoutId = layoutId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
		}
		ReshareItem item = getItem(position);
		((ImageView) view.findViewById(R.id.shareImage)).setImageResource(item.getDrawableId());
		((TextView) view.findViewById(R.id.shareName)).setText(item.getName());
		// An item that is off is dimmed, yet stays tappable so that share can answer it.
		view.setAlpha(item.isActive() ? 1f : INACTIVE_ALPHA);
		return view;
	}
}
