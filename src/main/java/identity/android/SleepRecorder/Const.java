package identity.android.SleepRecorder;

/**
 * Figures that MainActivity shares between its screen, its database writes and the stopwatch.
 */
public class Const {
	/* Number of records and their average sleeping time */
	public static int IntRegisteredDays = 0;
	public static int IntAvgSleepingHour = 0;
	public static int IntAvgSleepingMin = 0;

	/* Sleeping time of the record being woken from */
	public static int IntSleepingHour = 0;
	public static int IntSleepingMin = 0;

	/* Stop watch time in milliseconds */
	public static long longTime = 0;

	/* Text stored as fall_asleep and wake_up (yyyy/MM/dd HH:mm:ss) */
	public static String getDate(){
		return IdentityActivity_ver1.getDateAndTime();
	}
}
