// Stand-in for the ad service's request (the ad service can't be had here): what loadAd asks for.
package com.google.ads;

public class AdRequest {
	public enum ErrorCode {
		INVALID_REQUEST,
		NO_FILL,
		NETWORK_ERROR,
		INTERNAL_ERROR
	}
}
