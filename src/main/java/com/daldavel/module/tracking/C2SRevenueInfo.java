/*
 * Plain holder for one revenue event, passed field by field to each enabled tracker.
 */
package com.daldavel.module.tracking;

public class C2SRevenueInfo {
	public String title;
	public String description;
	public int itemCount;
	public String currency;
	public String price;
	public String refId;
	public String gamePid;
}
