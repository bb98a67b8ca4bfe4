/*
 * Measures wall-clock milliseconds from start() to now, or to stop() once it has been called, and
 * formats the result as seconds or minutes labelled with the watch's name.
 */
package de.seldadex.common.time;

import java.util.Date;

/**
 * Einfache Stopuhr
 * 
 */
public class Stopwatch {
	
	long _startDate = 0;
	long _interruptedDurationAsMillis = 0;
	long _interruptedLastContinuedDate = 0;
	long _stopDate = 0;
	String _name = "Stopwatch";
	
	/**
	 * Default-Konstruktor
	 */
	public Stopwatch() {
		
	}
	
	/**
	 * @param name Name des Stopwatches
	 */
	public Stopwatch(String name) {
		_name = name;
	}


	/**
	 * Clearing the stop time makes a restarted watch report running time again instead of the
	 * previous stopped interval.
	 */
	public void start() {
		_startDate = (new Date()).getTime();
		_interruptedLastContinuedDate = _startDate;
		_stopDate = 0;
	}
	
	/**
	 * @return Dauer
	 */
	public long getDurationAsMillis() {
		long currentDate = (new Date()).getTime();
		// After stop() the result is fixed at the stop time minus the start time.
		if (_stopDate!=0)
			return (_interruptedDurationAsMillis + _stopDate - _interruptedLastContinuedDate);
		else {
			if (_interruptedDurationAsMillis==0)
				return (currentDate - _startDate);
			else {
				_interruptedDurationAsMillis=_interruptedDurationAsMillis+currentDate-_interruptedLastContinuedDate;
				_interruptedLastContinuedDate = currentDate;
				return _interruptedDurationAsMillis;
			}
		}
	}

	public void stop() {
		_stopDate=(new Date()).getTime();
	}
	
	public void resume(){
		
	}

	/**
	 * @return Dauer als String in Sekunden
	 */
	public String getDurationAsSeconds() {
		return "----- Accumulated time stopped by " +  _name + " (sec): " + Long.toString(getDurationAsMillis()/1000) + " sec.";
	}
	
	/**
	 * @return Dauer als String in Minuten
	 */
	public String getDurationAsMinutes() {
		return millis2MinutesString(getDurationAsMillis());
	}
	
	/**
	 * Example: 125340 ms gives 2 min, 5 s, 340 ms, shown as "2:5.340"; parts are not zero-padded,
	 * so 61005 ms shows as "1:1.5".
	 */
	private String millis2MinutesString(long millis) {
		long min=millis/60000;
		long millrest=millis%60000;
		long sec=millrest/1000;
		long millrestrest=millrest%1000;
		
		return "----- Accumulated time stopped by " +  _name + " (min): " + min + ":" + sec + "." + millrestrest;
	}	
}
