/*
 * Two base URL prefixes, one ending in a query parameter and one in an images path.
 */
package com.zenbedor.mam;

public final class Constants {

	public static String host = "http://app-host.example/app/?p=";
	public static String imagesHost = "http://app-host.example/app/images/";

}
