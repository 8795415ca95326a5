/*
 * Lists the strings in emailSections, one per row, each shown in a single text view. The list is
 * read directly on every call, so a list replaced through setEmailSections is used on the next
 * redraw.
 */
package com.pelmevex.android.ui.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelmevex.android.ui.activity.adapter.holder.RegLoginAdapterHolder;
import com.pelmevex.android.util.ABMInfoResource;

import java.util.ArrayList;

public class RegLoginListAdapter extends BaseAdapter {
	private ArrayList<String> emailSections;
	private LayoutInflater inflater;
	private ABMInfoResource infoResource;

	public ArrayList<String> getEmailSections() {
		return emailSections;
	}

	public void setEmailSections(ArrayList<String> emailSections) {
		this.emailSections = emailSections;
	}

	public RegLoginListAdapter(Context ctx, ArrayList<String> emailSections,
			ABMInfoResource infoResource) {
		this.emailSections = emailSections;
		inflater = LayoutInflater.from(ctx);
		this.infoResource = infoResource;
	}

	@Override
	public int getCount() {
		return emailSections.size();
	}

	@Override
	public Object getItem(int position) {
		return emailSections.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String emailSection = emailSections.get(position);
		RegLoginAdapterHolder holder = null;
		// Position 0 always gets a newly inflated row, even when a recycled view is offered. Other
		// positions reuse the offered view and the holder stored in its tag.
		if (convertView == null || position == 0) {
			convertView = inflater.inflate(infoResource.getLayoutId("user_register_login_item"), null);
			holder = new RegLoginAdapterHolder();
			initLoginAndRegisterListAdapter(convertView, holder);
			convertView.setTag(holder);
		} else {
			holder = (RegLoginAdapterHolder) convertView.getTag();
		}
		initEmailSectioins(holder, emailSection);
		return convertView;
	}

	/**
	 * Binds the holder's text view once, when the row is inflated.
	 */
	private void initLoginAndRegisterListAdapter(View convertView,
			RegLoginAdapterHolder holder) {
		holder.setMcForumEmailSelectionText((TextView) convertView.findViewById(infoResource.getViewId("user_email_selection_text")));
	}

	/**
	 * Runs on every bind, fresh or recycled, so a reused row never keeps the previous position's
	 * text.
	 */
	private void initEmailSectioins(RegLoginAdapterHolder holder,
			String emailSection) {
		holder.getMcForumEmailSelectionText().setText(emailSection);
	}

}
