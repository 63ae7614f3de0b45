/*
 * Extends the platform Time class with fixed text formats: RFC 3339, MySQL date and datetime,
 * clock times, day/month/year, and a Spanish long date. It also has setters that read MySQL dates
 * and minutes of the day. month stays 0-based, so output adds one and input subtracts one.
 */
package com.elroto.valeracontemporanea.core;

import android.util.Log;

import java.util.Date;

public class Time extends android.text.format.Time  {

	public Time(){
		super();
		setToNow();
	}
	
	public Time(String string){
		super();
		parse3339(string);
	}

	public String toString(){
		return format3339(false);
	}

	public String toDateMysql(){
		return year + "-" + String.format("%02d",(month + 1)) + "-" + 
				String.format("%02d",monthDay);
	}

	public String toMysql(){
		return year + "-" + String.format("%02d",(month + 1)) +
				"-" + String.format("%02d",monthDay) +
				" " + String.format("%02d",hour) + ":" + String.format("%02d",minute) + ":" + 
				String.format("%02d",second);
	}

	public String getSimpleTime(){
		return String.format("%02d", hour) + ":" + String.format("%02d", minute);
	}
	
	public String getTime(){
		return String.format("%02d", hour) + ":" + String.format("%02d", minute) + ":" + 
				String.format("%02d", second);
	}
	
	/**
	 * Retorna formato: 26/11/2011 00:20:02
	 */
	public String readable(){
		return String.format("%02d", monthDay) + "/" + String.format("%02d", (month + 1)) + "/" + year +
				" " + String.format("%02d", hour) +
				":" + String.format("%02d", minute) + ":" + 
				String.format("%02d", second);
	}
	
	public long getTimestamp(){
		// Date takes years since 1900 and a 0-based month, read in the default time zone. The
		// result is milliseconds since the epoch.
		Date date = new Date(year - 1900,month,monthDay,hour,minute,second);
		return date.getTime();
	}
	
	public int toMinutesOfDay(){
		int h = hour;
		int m = minute;
		// For 14:30 this gives 14 * 60 + 30 = 870.
		return (h * 60) + m;
	}
	
	// setters
	public void setFromMysql(String string) throws Exception{
		// Only the text before the first space is parsed, so hour, minute and second keep their
		// previous values.
		setFromMysqlDate(string.split(" ")[0]);
	}
	
	public void setFromMysqlDate(String string) throws Exception{
		String[] parts;

		parts = string.split("-");
		year = Integer.parseInt(parts[0]);
		// MySQL months run 1..12 and are stored here as 0..11.
		month = Integer.parseInt(parts[1]) - 1;
		monthDay = Integer.parseInt(parts[2]);
	}
	
	public void setFromMinutesOfDay(int minutesOfDay){
		// This is the inverse of toMinutesOfDay: 870 gives hour 14 and minute 30. Values of 1440
		// or more are not wrapped and give an hour of 24 or more.
		int h = minutesOfDay / 60;
		int m = minutesOfDay - (h*60);
		hour = h;
		minute = m;
	}
	
	public String getFormalDate(){ 
		return monthDay + " de " + getFormalMonth() + ", " + year;
	}

	public String getFormalMonth(){
		String x = "";
		Log.d("getFormalMonth", String.valueOf(month));
		// Any month outside 0..11 leaves the empty string.
		switch (month){
			case 0: x = "Enero";
				break;
			case 1: x = "Febrero";
				break;
			case 2: x = "Marzo";
				break;
			case 3: x = "Abril";
				break;
			case 4: x = "Mayo";
				break;
			case 5: x = "Junio";
				break;
			case 6: x = "Julio";
				break;
			case 7: x = "Agosto";
				break;
			case 8: x = "Septiembre";
				break;
			case 9: x = "Octubre";
				break;
			case 10: x = "Noviembre";
				break;
			case 11: x = "Diciembre";
				break;
		}
		return x;
	}
	
}
