/*
 * Holds the host name constant for the app's server.
 */
package com.miremex.tmallgouwu.app;

import java.io.Serializable;

/**
 * URL接口
 */
public class URLs implements Serializable {
	 public final static String HOST = "www.shop.example";

}
