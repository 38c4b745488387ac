/*
 * Splits a non-negative integer into its decimal digits, most significant first.
 */
package net.zenvotro.winbase.utils;

import java.util.ArrayList;
import java.util.List;

public class UtilsNumber {

	/**
	 * Digits come out least significant first and are then copied in reverse: 1203 gives
	 * [3,0,2,1], then [1,2,0,3]. Zero or negative input yields an empty list.
	 */
	public static List<Integer> decomposeInteger(Integer integer) {
		List<Integer> list = new ArrayList<Integer>();
		List<Integer> revList = new ArrayList<Integer>();
		
		while(integer.intValue() > 0 ) {
		    list.add(new Integer(integer % 10));
		    integer = integer / 10;
		}
		
		 for (int i = list.size()-1; i >= 0; i--) {
			 revList.add(list.get(i));
		 }
		
		return revList;
	}
}
