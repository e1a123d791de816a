package com.quanonia.application;

/**
 * A file date handed to native code, filled field by field by FileSystemUtils.GetFileDate.
 */
public class KrmDate
{
	public int year;
	public int month;
	public int day;
	public int hour;
	public int minute;
	public int second;
}
