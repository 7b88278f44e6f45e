/*
 * Returns the first length characters of IdGenerator.id(), six by default.
 */
package com.symetor.uass.utils.crypto;

import com.symetor.uass.utils.IdGenerator;

public class RandomString {

	private static int default_length = 6;
	
	public static String get(){
		return get(default_length);
	}
	
	public static String get(int length){
		String id = IdGenerator.id();
		// A length above the id's length, or below zero, throws StringIndexOutOfBoundsException.
		return id.substring(0, length);
	}
	
}
