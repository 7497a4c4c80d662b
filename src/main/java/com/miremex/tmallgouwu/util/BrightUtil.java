/*
 * Maps a name to a resource id through two parallel arrays: position i in brighturl matches
 * imgId[i]. For example "baicai" sits at index 3 and gives R.drawable.baicai, and "tishi" gives
 * the transparent color.
 */
package com.miremex.tmallgouwu.util;

import android.content.Context;

import com.miremex.tmallgouwu.R;

import java.util.ArrayList;
import java.util.List;

public class BrightUtil {
	private int[] imgId = new int[]{
			R.color.transcolor,
			R.drawable.shenjia,
			R.drawable.shoumanwu,
			R.drawable.baicai,
			R.drawable.wenzirou,
			R.drawable.gaoduan,
			R.drawable.bagejia,
			R.drawable.qipa,
			R.drawable.huaijiu,
			R.drawable.zheteng,
			R.drawable.mianfei,
			R.drawable.dijia
	};
	private String[] brighturl = new String[]{
		"tishi","shenjia","shoumanwu","baicai","wenzirou",
		"gaoduan","bagejia","qipa","huaijiu","zheteng",
		"mianfei","dijia"	
	};
	private List<String> brightlist = new ArrayList<String>();
	
	public BrightUtil(Context ctx){
		for(String url : brighturl){
			brightlist .add(url);
		}		
	}
	
	public int getImgId(String url) {
		// The name must be one of brighturl; any other name gives index -1, and imgId[-1] throws
		// ArrayIndexOutOfBoundsException.
		int id = brightlist.indexOf(url);
		return imgId[id];
	}

}
