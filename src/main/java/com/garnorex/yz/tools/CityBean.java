package com.garnorex.yz.tools;

/**
 * A city of the city list, with the capital letter of its pinyin that the list is sorted and
 * grouped by ("#" for a name with none).
 */
public class CityBean {
	private final String cityname;
	private final String sortLetter;

	/**
	 * The name comes first here, while a line of res/raw/city gives the letter first.
	 */
	public CityBean(String cityname, String sortLetter) {
		this.cityname = cityname;
		this.sortLetter = sortLetter;
	}

	public String getCityname() {
		return cityname;
	}

	public String getSortLetter() {
		return sortLetter;
	}
}
