/*
 * A plain holder for one question and its answer, with kind and status codes.
 */
package com.dalvolor.talk.data;

public class QADataInfo {
	public String question;
	public String answer;
	public int kind;
	public int status;
}
