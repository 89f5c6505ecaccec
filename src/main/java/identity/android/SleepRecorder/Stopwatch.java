/*
 * Measures elapsed wall-clock time in milliseconds with System.currentTimeMillis, keeping a
 * running total across stop and restart pairs plus a separate lap mark. It also turns a
 * millisecond count into digits or an hh:mm:ss string. start must come first, because
 * getMainTimeMilliSeconds returns 0 until the started flag is set. While running, it adds the open
 * span since start to the stored total. The lap mark moves on start, restart and every lap read,
 * independently of the total.
 */
package identity.android.SleepRecorder;

public class Stopwatch{

	private boolean isStopped = false;
	private boolean isStarted = false;
	private long start = 0;
	private long stop = 0;
	private long lapStart = 0;
	/**
	 * Holds only the sum of closed spans; the span still running is added at read time by
	 * getMainTimeMilliSeconds.
	 */
	private long CumulativeElapsedTime = 0;

	Stopwatch(){
	}

	public void start(){
		this.isStopped = false;
		this.isStarted =true;
		this.start = System.currentTimeMillis();
		this.lapStart = System.currentTimeMillis();
	}
	/**
	 * Adds only the span since the latest start or restart, so repeated stop/restart pairs sum up
	 * in CumulativeElapsedTime; a stop while already stopped adds nothing.
	 */
	public void stop(){
		if(this.isStopped){
			return;
		}
		this.isStopped =true;
		this.stop = System.currentTimeMillis();
		this.CumulativeElapsedTime += this.stop-this.start;
	}

	/**
	 * Unlike start, leaves the started flag and the total untouched, so the main time resumes from
	 * what stop stored.
	 */
	public void restart(){
		this.isStopped = false;
		this.start = System.currentTimeMillis();
		this.lapStart = System.currentTimeMillis();
	}

	/**
	 * Only clears the started flag and the total; start, stop and lapStart keep their old values
	 * until the next start.
	 */
	public void Reset(){	//リセット
		this.isStarted = false;
		this.CumulativeElapsedTime = 0;
	}


	public long getMainTimeMilliSeconds(){	//メインタイムを取得
		long ret = 0;
		if(this.isStarted){
			if(this.isStopped){
				ret = this.CumulativeElapsedTime;
			}else{
				ret = this.CumulativeElapsedTime + (System.currentTimeMillis() - this.start);
			}
		}
      return ret;
	}

	/**
	 * Returns the span since the previous lap read, start or restart, then moves the mark to now,
	 * so a second call right after the first gives about 0.
	 */
	public long getLapTimeMilliSeconds(){	//ラップタイムを取得
       long ret = System.currentTimeMillis() - this.lapStart;
        this.lapStart = System.currentTimeMillis();
      return ret;
	}

	public boolean isStopped() {
		return this.isStopped;
	}

	public void setStopped(boolean isStopped) {
		this.isStopped = isStopped;
	}

	public boolean isStarted() {
		return this.isStarted;
	}

	public void setStarted(boolean isStarted) {
		this.isStarted = isStarted;
	}

	/**
	 * Splits l into nine single digits: hour tens and ones, minute tens and ones, second tens and
	 * ones, then the hundreds, tens and ones of the millisecond part. For example 3,723,456 ms
	 * gives hour 1 with 123,456 left, then minute 2 with 3,456 left, then second 3 and millisecond
	 * 456, so the result is {0,1,0,2,0,3,4,5,6}.
	 */
	public static int[] convertTime(long l){
		long trimL = l;
		long hour = trimL / (1000L*60L*60L);
		trimL = trimL - (hour*60L*60L*1000L);
		long min = trimL / (1000L*60L);
		trimL = trimL - (min*60L*1000L);
		// Dropping the remainder before dividing gives the same whole seconds as plain integer
		// division by 1000.
		long sec = trimL - trimL%1000L;
		sec = sec / 1000L;
		long milliSec = l%1000L;

		int[] retIntSet = new int[9];
		retIntSet[0] = (int)(hour/10L);
		retIntSet[1] = (int)(hour%10L);
		retIntSet[2] = (int)(min/10);
		retIntSet[3] = (int)(min%10);
		retIntSet[4] = (int)(sec/10);
		retIntSet[5] = (int)(sec%10);
		retIntSet[6] = (int)(milliSec/100);
		long tmpMillSec = milliSec - (retIntSet[6]*100);
		retIntSet[7] = (int)(tmpMillSec/10);
		retIntSet[8] = (int)(tmpMillSec%10);

		return retIntSet;
	}

	/**
	 * Uses the same digit split as convertTime but joins only hours, minutes and seconds, so
	 * 3,723,456 ms gives "01:02:03" and the milliseconds are dropped.
	 */
	public static String convertTimeStr(long l){
		long trimL = l;
		long hour = trimL / (1000L*60L*60L);
		trimL = trimL - (hour*60L*60L*1000L);
		long min = trimL / (1000L*60L);
		trimL = trimL - (min*60L*1000L);
		long sec = trimL - trimL%1000L;
		sec = sec / 1000L;
		long milliSec = l%1000L;

		int[] retIntSet = new int[9];
		retIntSet[0] = (int)(hour/10L);
		retIntSet[1] = (int)(hour%10L);
		retIntSet[2] = (int)(min/10);
		retIntSet[3] = (int)(min%10);
		retIntSet[4] = (int)(sec/10);
		retIntSet[5] = (int)(sec%10);
		retIntSet[6] = (int)(milliSec/100);
		long tmpMillSec = milliSec - (retIntSet[6]*100);
		retIntSet[7] = (int)(tmpMillSec/10);
		retIntSet[8] = (int)(tmpMillSec%10);

		return ""+retIntSet[0]+retIntSet[1]+":"
					+retIntSet[2]+retIntSet[3]+":"
					+retIntSet[4]+retIntSet[5];
	}

}
