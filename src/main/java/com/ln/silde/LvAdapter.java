/*
 * Builds drawer list rows from OrganizationBean entries and gives the flagged entry the selected
 * background. Tapping a row's text closes the drawer and makes that entry the only chosen one. It
 * also stores its id in Basic.ListPartyOrganizationId, clears and reloads the first two pages, and
 * redraws the list.
 */
package com.ln.silde;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ln.common.CommPager;
import com.ln.commonpages.NoPartyPage;
import com.ln.commonpages.PartyPage;
import com.ln.data.Basic;
import com.ln.hearben.R;

import java.util.ArrayList;
import java.util.List;

public class LvAdapter extends BaseAdapter {

	private List<OrganizationBean> Organizationlist;
	
	private LayoutInflater inflater;
	ArrayList<CommPager> pages;
	DrawerLayout mDrawerLayout;
	private ListView lv;
	public LvAdapter(List<OrganizationBean> organizations,Context mContext){
		Organizationlist = organizations;
		inflater=LayoutInflater.from(mContext);  
	}
	public LvAdapter(List<OrganizationBean> organizations,Context mContext,ArrayList<CommPager> pages){
		Organizationlist = organizations;
		inflater=LayoutInflater.from(mContext);  
		this.pages=pages;
	}
	/**
	 * The click handler uses mDrawerLayout, lv and pages, and only this constructor sets all
	 * three.
	 */
	public LvAdapter(List<OrganizationBean> organizations,Context mContext,ArrayList<CommPager> pages,DrawerLayout mDrawerLayout,ListView lv){
		Organizationlist = organizations;
		inflater=LayoutInflater.from(mContext);  
		this.pages=pages;
		this.mDrawerLayout=mDrawerLayout;
		this.lv=lv;
	}
	@Override
	public int getCount() {
		// A null list counts as empty, so getView and getItem are never asked for a row.
		return Organizationlist == null ? 0 : Organizationlist.size();
	}

	@Override
	public Object getItem(int position) {
		return Organizationlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call, so the background and listener below are always
		// applied to a new view.
		convertView=inflater.inflate(R.layout.drawer_list_item, null);
		OrganizationBean mOrganizationBean = Organizationlist.get(position);
		TextView Tv = (TextView) convertView.findViewById(R.id.tv);
		LinearLayout ll = (LinearLayout) convertView.findViewById(R.id.ll);
		Tv.setText(mOrganizationBean.getShortName());
		if (Organizationlist.get(position).isIschosed()) {
			ll.setBackgroundResource(R.drawable.box_shape_all_bgselect);
		}else{
			ll.setBackgroundResource(R.drawable.box_shape_all_bgnoselect);
		}
		Tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				mDrawerLayout.closeDrawer(lv);
				// Leaves exactly one entry chosen. For example, tapping position 1 of three
				// entries sets the flags to false, true, false.
				for (int j = 0; j < Organizationlist.size(); j++) {
					if (j == position) {
						Organizationlist.get(j).setIschosed(true);
					}else{
						Organizationlist.get(j).setIschosed(false);
					}
				}
				
				Basic.ListPartyOrganizationId=Organizationlist.get(position).getPartyOrganizationId();
				// pages must hold at least two entries, taken as the party page and the no-party
				// page.
				CommPager partyPage = pages.get(0);
				CommPager noPartyPage = pages.get(1);
			    PartyPage.Clear();
			    NoPartyPage.Clear();
			    // Both pages have isRequestData reset and Basic.IsOrganization set before initData
			    // runs on each.
			    partyPage.isRequestData=false;
				noPartyPage.isRequestData=false;
				Basic.IsOrganization=true;
				partyPage.initData();
				noPartyPage.initData();
				// Redraws every row so that the backgrounds follow the new flags.
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
}
