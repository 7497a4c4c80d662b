/*
 * On a broadcast, logs that the system has booted, reads the saved push setting and starts JPush
 * only if push is enabled; otherwise it does nothing.
 */
package com.miremex.tmallgouwu.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.miremex.library.ConfigUtil;

public class BootReceiver extends BroadcastReceiver {

	public BootReceiver(){
		
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("BootReceiver", "system boot completed");
		ConfigUtil config = new ConfigUtil(context);
		boolean ispush = config.getPushState();
		if(ispush){			
			JPushInterface.init(context);
		}
		
	}

}
