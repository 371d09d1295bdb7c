/*
 * Supplies extra quick-action menu entries and the web page each one opens, but only when the app
 * runs under one specific package name. The context comes from MainApplication's instance at
 * construction. getExtraItems hands out items with ids 1 to 5, and getItemUri maps those same ids
 * back to links.
 */
package com.velvalia.main;

import android.content.Context;
import android.net.Uri;

import ui.widget.quickaction.ActionMenuItem;

import com.lorsatec.sdk.p2p.device.extend.DebugName;
import com.smartwares.smartwaresview.gcm.R;

import java.util.ArrayList;

public class QuickActionProvider {
	
	private Context context = null ;

	public QuickActionProvider() {
		context = MainApplication.getInstance() ;
	}
	
	public Object getExtraItems(){
		DebugName.Debug(DebugName.QUICK_ACTION, "getExtraItems", "QuickActionExtraItem", "package name = " + context.getPackageName());
		// The caller receives either an ArrayList of five ActionMenuItem in id order, all with the
		// menu_about icon, or null for any other package.
		if (context.getPackageName().equals("com.abus.app2camplus.gcm")){
			final ActionMenuItem mi1 = new ActionMenuItem(1, context.getText(R.string.manual_tvac19000).toString(), context.getResources().getDrawable(R.drawable.menu_about));
			final ActionMenuItem mi2 = new ActionMenuItem(2, context.getText(R.string.manual_tvac19100).toString(), context.getResources().getDrawable(R.drawable.menu_about));
			final ActionMenuItem mi3 = new ActionMenuItem(3, context.getText(R.string.manual_PPIC32020).toString(), context.getResources().getDrawable(R.drawable.menu_about));
			final ActionMenuItem mi4 = new ActionMenuItem(4, context.getText(R.string.manual_PPIC32520).toString(), context.getResources().getDrawable(R.drawable.menu_about));
			final ActionMenuItem mi5 = new ActionMenuItem(5, context.getText(R.string.manual_PPIC34520).toString(), context.getResources().getDrawable(R.drawable.menu_about));
			ArrayList<ActionMenuItem> arrayList = new ArrayList<ActionMenuItem>() ;
			arrayList.add(mi1) ;
			arrayList.add(mi2) ;
			arrayList.add(mi3) ;
			arrayList.add(mi4) ;
			arrayList.add(mi5) ;
			return arrayList ;
		}
		else
			return null ;
	}
	
	public Uri getItemUri(int ItemId) {

		String uri = "";
		// ItemId - 1 indexes this array, so id 1 maps to the first entry, matching the label of
		// item 1. Ids must be 1 to 5, because the debug log at the end indexes the array for every
		// package.
		String[] MENU_MANUAL_LINK ={"MENU_ID_MANUAL_19000","MENU_ID_MANUAL_19100","MENU_ID_MANUAL_PPIC32020","MENU_ID_MANUAL_PPIC32520","MENU_ID_MANUAL_PPIC34520"};

		// For any other package the uri string stays empty.
		if (context.getPackageName().equals("com.abus.app2camplus.gcm")){
			if (MENU_MANUAL_LINK[ItemId-1].equals("MENU_ID_MANUAL_19100"))
	    	{
				uri = "http://www.camera-vendor.example/product/TVAC19100A";
	    	}
			else if(MENU_MANUAL_LINK[ItemId-1].equals("MENU_ID_MANUAL_19000"))
			{
				uri = "http://www.camera-vendor.example/product/TVAC19000A";
			}
			else if(MENU_MANUAL_LINK[ItemId-1].equals("MENU_ID_MANUAL_PPIC32020"))
			{
				uri = "http://www.camera-vendor.example/product/PPIC32020";
			}
			else if(MENU_MANUAL_LINK[ItemId-1].equals("MENU_ID_MANUAL_PPIC32520"))
			{
				uri = "http://www.camera-vendor.example/product/PPIC32520";
			}
			else if(MENU_MANUAL_LINK[ItemId-1].equals("MENU_ID_MANUAL_PPIC34520"))
			{
				uri = "http://www.camera-vendor.example/product/PPIC34520";
			}
		}
		else
			uri = "" ;
		
		Uri link = Uri.parse(uri) ;
		DebugName.Debug(DebugName.QUICK_ACTION, "getItemUri", "QuickActionExtraItem", "actionId = " + (ItemId-1) + " Item: " + MENU_MANUAL_LINK[ItemId-1]);
		return link ;
	}

}
