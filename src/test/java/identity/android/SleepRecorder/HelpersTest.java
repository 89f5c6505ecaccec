/*
 * Checks Stopwatch timing and SleepDB storage. pass() moves Robolectric's shadow system clock
 * forward, so each stopwatch reading can be asserted to the exact millisecond. The SleepDB test
 * walks one database through insert, query, id-scoped update and delete, a duplicate-id insert and
 * truncate, and each step depends on the rows the steps before it left behind.
 */
package identity.android.SleepRecorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/** Stopwatch and SleepDB, which recording a sleep rests on. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

	/**
	 * Advances the simulated clock that the stopwatch reads, so elapsed spans are exact and no
	 * real waiting happens.
	 */
	private static void pass(long ms) {
		ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
	}

	@Test
	public void stopwatchAddsUpStopRestartSpansUntilReset() {
		Stopwatch w = new Stopwatch();
		w.start();
		pass(1000);
		assertEquals(1000, w.getMainTimeMilliSeconds());
		w.stop();
		// While the stopwatch is stopped, time passing is not counted, so 5000 ms here leave the
		// total at 1000.
		pass(5000);
		assertEquals(1000, w.getMainTimeMilliSeconds());
		// restart resumes adding to the kept 1000 ms, so 2000 ms more read as 3000.
		w.restart();
		pass(2000);
		assertEquals(3000, w.getMainTimeMilliSeconds());
		w.stop();
		assertEquals(3000, w.getMainTimeMilliSeconds());
		// Reset drops the accumulated time, so a new start-stop of 400 ms reads 400 and not 3400.
		w.Reset();
		assertEquals(0, w.getMainTimeMilliSeconds());
		w.start();
		pass(400);
		w.stop();
		assertEquals(400, w.getMainTimeMilliSeconds());
	}

	@Test
	public void stopwatchLapCountsFromStartThenFromLastRead() {
		Stopwatch w = new Stopwatch();
		w.start();
		pass(700);
		// The first lap reading is the time since start (700 ms), and each later reading is the
		// time since the previous read (300 ms).
		assertEquals(700, w.getLapTimeMilliSeconds());
		pass(300);
		assertEquals(300, w.getLapTimeMilliSeconds());
	}

	@Test
	public void stopwatchSplitsMillisecondsIntoDigits() {
		// 12 h 34 min 56 s 789 ms is 45296789 ms; convertTime splits it into single digits of
		// hours, minutes, seconds and milliseconds, and convertTimeStr keeps only HH:mm:ss.
		long ms = ((12 * 60 + 34) * 60 + 56) * 1000L + 789;
		assertArrayEquals(new int[] {1, 2, 3, 4, 5, 6, 7, 8, 9}, Stopwatch.convertTime(ms));
		assertEquals("12:34:56", Stopwatch.convertTimeStr(ms));
	}

	private static ContentValues row(String fallAsleep, int minutes) {
		ContentValues v = new ContentValues();
		v.put(SleepDB.DataColumns.FALL_ASLEEP, fallAsleep);
		v.put(SleepDB.DataColumns.SLEEPING_TIME, minutes);
		return v;
	}

	/**
	 * Joins one column's values from the remaining rows with commas and closes the cursor; an
	 * empty cursor gives "", and a NULL cell is appended as "null".
	 */
	private static String column(Cursor c, String name) {
		StringBuilder s = new StringBuilder();
		while (c.moveToNext()) {
			s.append(s.length() == 0 ? "" : ",").append(c.getString(c.getColumnIndex(name)));
		}
		c.close();
		return s.toString();
	}

	@Test
	public void sleepDbKeepsRowsInIdOrderAndScopesUpdateAndDeleteToOneId() {
		SleepDB db = new SleepDB(RuntimeEnvironment.getApplication());
		long a = db.insert(row("a", 10));
		long b = db.insert(row("b", 20));
		long c = db.insert(row("c", 30));
		// Null projection, selection and order return every column and every row, here in
		// insertion order.
		assertEquals("a,b,c", column(db.query(null, null, null, null), SleepDB.DataColumns.FALL_ASLEEP));
		// The "?" is bound to "15", so only the rows with 20 and 30 minutes match, and "id DESC"
		// puts 30 first.
		assertEquals("30,20", column(db.query(new String[] {SleepDB.DataColumns.SLEEPING_TIME}, "sleeping_time > ?",
				new String[] {"15"}, "id DESC"), SleepDB.DataColumns.SLEEPING_TIME));

		ContentValues wake = new ContentValues();
		wake.put(SleepDB.DataColumns.WAKE_UP, "w");
		// update touches only the row with the given id: even a clause true for every row changes
		// just row a, the count is 1, and row c keeps a null wake-up time.
		assertEquals(1, db.update(b, wake, null, null));
		wake.put(SleepDB.DataColumns.WAKE_UP, "x");
		assertEquals(1, db.update(a, wake, "sleeping_time = 99 OR 1 = 1", null));
		assertEquals("x,w,null", column(db.query(null, null, null, null), SleepDB.DataColumns.WAKE_UP));

		// delete needs both the id and the clause to match: row c has 30 minutes, so
		// "sleeping_time = 10" removes nothing and 0 is returned.
		assertEquals(0, db.delete(c, "sleeping_time = 10", null));
		assertEquals(1, db.delete(b, "sleeping_time = 99 OR 1 = 1", null));
		assertEquals("a,c", column(db.query(null, null, null, null), SleepDB.DataColumns.FALL_ASLEEP));

		// Reusing an existing id makes insert throw SQLException instead of replacing the row.
		ContentValues same = row("d", 1);
		same.put(SleepDB.DataColumns.ID, a);
		try {
			db.insert(same);
			fail("duplicate id");
		} catch (SQLException expected) {
		}
		// truncate removes every row, so the joined column is empty.
		db.truncate();
		assertEquals("", column(db.query(null, null, null, null), SleepDB.DataColumns.FALL_ASLEEP));
	}
}
