/*
 * Joins a list of API domains into one comma-separated preference through ConfigUtil. Outside
 * debug mode, each changeApi call moves the main domain to the next stored entry, reports the
 * switch as an analytics event and sets the flag that asks for API info to be checked again.
 */
package com.miremex.library;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class APIUtil {
	/**
	 * Index of the next domain to use, held only in memory. With three domains the order is 1, 2,
	 * 0, 1. With one domain, 1 is never less than 1, so nothing switches.
	 */
	private static int times=1;
	public static void initApi(Context context,String[] api){		
		ConfigUtil config=new ConfigUtil(context);
		String[] apiarray=api;
		StringBuffer apibuffer=new StringBuffer();
		//拼接API
		for (int i = 0; i < apiarray.length; i++) {
			if (i==apiarray.length-1) {
				apibuffer.append(apiarray[i]);
			}else{
				apibuffer.append(apiarray[i]+",");
			}
		}
		DebugUtil.i("initApi", apibuffer.toString());
		config.setApi(apibuffer.toString());
	}
	public static void changeApi(Context context){
		if (!DebugUtil.isDEBUG()) {				
			ConfigUtil config=new ConfigUtil(context);
			String[] apiarray=config.getApi();
			if (apiarray!=null) {
				if (times<apiarray.length) {
					DebugUtil.i("changeApi", apiarray[times]);					
					StaticDataUtil.setMainDomain(apiarray[times]);
					Map<String, String> map=new HashMap<String, String>();
					map.put("ip", apiarray[times]);
					MobclickAgent.onEvent(context, "changeip",map);
					times++;
					if (times==apiarray.length) {
						times=0;
					}
				}
				
			}
			config.setISshouldCheckApiInfo(true);
		}
	}
}
