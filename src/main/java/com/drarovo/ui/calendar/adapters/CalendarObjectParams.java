/*
 * Carries the query for one displayed calendar month: start and end date strings, month name,
 * year, and the entity key and object id of the calendar owner. The fragment fills one shared
 * instance through the setters, and the adapter reads the dates back when grouping and binding
 * days.
 */
package com.drarovo.ui.calendar.adapters;

public class CalendarObjectParams {

	/**
	 * Parsed by the adapter as yyyy-MM-dd; the month of this date sets how many day rows exist.
	 */
	private String startDate;
	private String endDate;
	private String monthName;
	private String year;
	private String entityKey;
	private String objectId;

	public CalendarObjectParams() {
		super();
	}

	public CalendarObjectParams(String startDate, String endDate) {
		super();
		this.startDate = startDate;
		this.endDate = endDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public String getEntityKey() {
		return entityKey;
	}

	public String getMonthName() {
		return monthName;
	}

	public String getObjectId() {
		return objectId;
	}

	public String getStartDate() {
		return startDate;
	}

	public String getYear() {
		return year;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public void setEntityKey(String entityKey) {
		this.entityKey = entityKey;
	}

	public void setMonthName(String monthName) {
		this.monthName = monthName;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public void setYear(String year) {
		this.year = year;
	}

}
