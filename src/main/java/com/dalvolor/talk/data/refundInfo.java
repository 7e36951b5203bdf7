/*
 * Plain record for one refund request: account, amounts, dates and status, with zero or empty
 * defaults.
 */
package com.dalvolor.talk.data;

import java.util.Date;

public class refundInfo {
	public int user_id = 0;
	public String request_account = "";
	public String bank_name = "";
	public int request_money = 0;
	public Date request_date;
	public int input_money = 0;
	public Date input_date;
	public int status = 0;
}
