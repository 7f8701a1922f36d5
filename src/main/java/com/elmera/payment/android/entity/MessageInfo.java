/*
 * Serializable message record: numeric id, text content, creation time as a string, and a read
 * flag.
 */
package com.elmera.payment.android.entity;

import java.io.Serializable;

public class MessageInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public int id;
	
	public String content;
	
	public String createDate;
	
	public boolean readed;
	
}
