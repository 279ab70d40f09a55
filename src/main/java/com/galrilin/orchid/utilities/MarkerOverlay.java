/*
 * Draws a list of map markers and, when one is tapped, shows its title and snippet in a long
 * Toast.
 */
package com.galrilin.orchid.utilities;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

/**
 * @category Custom Marker Overlay
 */
public final class MarkerOverlay extends ItemizedOverlay<OverlayItem> {
	private Context context;
	private List<OverlayItem> items = new ArrayList<OverlayItem>();

	public MarkerOverlay(Drawable drawable, Context context) {
		// boundCenterBottom places the marker image's bottom centre on the item's map point.
		super(ItemizedOverlay.boundCenterBottom(drawable));
		this.context = context;
	}

	public void addItem(OverlayItem item) {
		this.items.add(item);
		// populate makes the base class read size() and createItem again, so the new item is
		// picked up for drawing and taps.
		populate();
	}

	@Override
	protected OverlayItem createItem(int index) {
		return this.items.get(index);
	}

	@Override
	public int size() {
		return this.items.size();
	}

	@Override
	protected boolean onTap(int index) {
		final OverlayItem item = this.items.get(index);
		final int duration = Toast.LENGTH_LONG;
		Toast.makeText(this.context, item.getTitle() + "\n"
				+ item.getSnippet(), duration).show();
		// Returning true marks the tap as handled.
		return true;
	}

}
