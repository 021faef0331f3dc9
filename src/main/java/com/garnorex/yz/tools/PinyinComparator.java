/*
 * Orders CityBean entries by sort letter in ascending String order, with the "#" group always
 * placed after every other letter.
 */
package com.garnorex.yz.tools;

import java.util.Comparator;

public class PinyinComparator implements Comparator<CityBean> {
	public int compare(CityBean o1, CityBean o2) {
		// "#" 排在最后
		if (o1.getSortLetter().equals(o2.getSortLetter())) {
			return 0;
		} else if (o2.getSortLetter().equals("#")) {
			return -1;
		} else if (o1.getSortLetter().equals("#")) {
			return 1;
		} else {
			return o1.getSortLetter().compareTo(o2.getSortLetter());
		}
	}
}
