/*
 * Shows a grid of login platforms from a map of platform id to icon name, and opens
 * PlatformLoginActivity for the tapped platform. The map's keys and values are copied into two
 * parallel lists in key-iteration order, so index i in both lists refers to the same entry.
 * getView reads those lists by position, and setPlatformInfos rebuilds them whenever the map is
 * replaced.
 */
package com.pelmevex.android.ui.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelmevex.android.ui.activity.PlatformLoginActivity;
import com.pelmevex.android.ui.activity.adapter.holder.PlatformLoginAdapterHolder;
import com.pelmevex.android.util.ABMInfoResource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class PlatformLoginAdapter extends BaseAdapter {
	private HashMap<Long, String> platformInfos;
	private LayoutInflater inflater;
	private Context context;
	private ABMInfoResource infoResource;

	/**
	 * Index-aligned with platformIcons; getKeyandValues fills both lists together.
	 */
	private List<Long> platforumIds;

	private List<String> platformIcons;

	public PlatformLoginAdapter(Context context,
			HashMap<Long, String> platformInfos) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		infoResource = ABMInfoResource.getInstance(context);
		this.platformInfos = platformInfos;
		platforumIds = new ArrayList<Long>();
		platformIcons = new ArrayList<String>();
		getKeyandValues();
	}

	/**
	 * Appends each key and its value in one pass, so both lists grow to the same length; a null
	 * map adds nothing. It appends without clearing, so any caller other than the constructor has
	 * to clear the lists first.
	 */
	private void getKeyandValues() {
		if (platformInfos != null) {
			Set<Long> keySet = platformInfos.keySet();
			Iterator<Long> iterator = keySet.iterator();
			while (iterator.hasNext()) {
				Long platforumId = iterator.next();
				platforumIds.add(platforumId);
				String value = platformInfos.get(platforumId);
				platformIcons.add(value);
			}
		}
	}

	public HashMap<Long, String> getPlatformInfos() {
		return platformInfos;
	}

	/**
	 * Replaces the map and rebuilds the parallel id and icon lists from it.
	 */
	public void setPlatformInfos(HashMap<Long, String> platformInfos) {
		this.platformInfos = platformInfos;
		platforumIds.clear();
		platformIcons.clear();
		getKeyandValues();
	}

	@Override
	public int getCount() {
		// Count comes from the lists, which stay empty for a null map.
		return platforumIds.size();
	}

	@Override
	public Object getItem(int position) {
		// Looks the value up by the id at this position, which gives the same string that
		// platformIcons holds at that index.
		return getPlatformInfos().get(platforumIds.get(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Copied into final locals so the click listener captures this row's values rather than
		// those a recycled view shows later.
		final long platformId = platforumIds.get(position);
		final String platformIcon = platformIcons.get(position);
		PlatformLoginAdapterHolder platformLoginAdapterHolder = null;
		// A fresh row is inflated and its image view is stored in a holder on the view's tag; a
		// recycled row reuses that holder.
		if (convertView == null) {
			convertView = inflater.inflate(
					infoResource.getLayoutId("user_login_grid_item"), null);
			platformLoginAdapterHolder = new PlatformLoginAdapterHolder();
			platformLoginAdapterHolder
					.setPlatformImg((ImageView) convertView.findViewById(infoResource
							.getViewId("login_platform_img")));
			convertView.setTag(platformLoginAdapterHolder);
		} else {
			platformLoginAdapterHolder = (PlatformLoginAdapterHolder) convertView
					.getTag();
		}
		// The icon string is used as a drawable name, resolved to a resource id and set as the
		// image's background.
		platformLoginAdapterHolder.getPlatformImg().setBackgroundResource(
				infoResource.getDrawableId(platformIcon));

		// A new listener is attached on every bind, so a recycled view launches the platform at
		// its current position.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PlatformLoginActivity.class);
				// Sent as a long extra under the key "platformId".
				intent.putExtra("platformId", platformId);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

}
