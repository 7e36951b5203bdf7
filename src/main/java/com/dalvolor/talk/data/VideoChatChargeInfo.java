/*
 * Keeps a static, lazily filled list of video chat charges and maps between list positions, point
 * values and display labels. The list is filled on first use with a single charge of 1300.
 */
package com.dalvolor.talk.data;

import java.util.ArrayList;

public class VideoChatChargeInfo {
	
	private static ArrayList<Integer> m_arrCharges = new ArrayList<Integer>();
	
	private static void initCharges() {
		if(m_arrCharges.size() == 0) {						
			m_arrCharges.add(1300);
		}
	}
	
	public static ArrayList<String> getChargeArray() {
		initCharges();
		
		ArrayList<String> w_arrCharges = new ArrayList<String>();
		for(int w_nCharge : m_arrCharges) {
			w_arrCharges.add(String.format("%,d 포인트", w_nCharge));
		}		
		
		return w_arrCharges;
	}

	/**
	 * An index past the end is clamped to the last entry, e.g. 5 gives 1300; a negative index is
	 * not clamped and get throws.
	 */
	public static int getChargePoint(int p_nIndex) {
		initCharges();
		
		p_nIndex = Math.min(p_nIndex, (m_arrCharges.size() - 1));
		return m_arrCharges.get(p_nIndex);
	}
	
	/**
	 * Does not call initCharges. A charge not in the list, or any charge before the list is
	 * filled, maps to index 0.
	 */
	public static int getChargePointIndex(int p_nCharge) {
		return Math.max(m_arrCharges.indexOf(p_nCharge), 0);
	}

}
