package com.dalvolor.talk.data;

/**
 * Photo board categories by code (ZzalbeFragment): 0 짤방, 1 웃짤, 2 얼짱, 3 몸짱, 4 기타.
 */
public class CategoryInfo {

	private static final String[] CATEGORY_NAMES = new String[] {"짤방", "웃짤", "얼짱", "몸짱", "기타"};

	/**
	 * A code outside the list gives "".
	 */
	public static String getCategoryName(int p_nCategory) {
		if (p_nCategory < 0 || p_nCategory >= CATEGORY_NAMES.length)
			return "";
		return CATEGORY_NAMES[p_nCategory];
	}
}
