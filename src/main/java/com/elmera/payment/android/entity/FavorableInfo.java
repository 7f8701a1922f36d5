/*
 * Serializable merchant activity record with public string fields; the begin and end dates are
 * kept as text.
 */
package com.elmera.payment.android.entity;

import java.io.Serializable;

public class FavorableInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String merchantName;
	
	public String activityName;
	
	public String activityEndDate;
	
	public String activityBeginDate;
	
	public String remark;
}
