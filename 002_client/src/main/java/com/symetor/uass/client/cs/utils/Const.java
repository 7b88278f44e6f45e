/*
 * Holds the key name "deviceType"; interface fields are implicitly static and final.
 */
package com.symetor.uass.client.cs.utils;

public interface Const {

	public String DEVICE_TYPE = "deviceType";
}
