/*
 * Keeps the two latest accepted click times in static fields shared by all callers and tests a new
 * time against them. A click is flagged when it is under 1 after the latest, under 3 after the one
 * before, or when those two stored clicks are under 2 apart.
 */
package util.data;

public class PlayClickTime
{

	static String Tag = "PlayClickTime";

	static int clicktime_now = 0;
	static int clicktime_earlier = 0;

	public static boolean isTooFrequently(int time)
	{
		boolean isTooFrequently = false;
		// Example: with clicktime_now at 10, a time of 10 is flagged and 11 is not; a zero stored
		// time disables every test that uses it.
		if (time > 0 && clicktime_now > 0 && time - clicktime_now < 1)
		{
			isTooFrequently = true;
			if (lg.isDebug())
				lg.i(lg.fromHere(), Tag, " time - clicktime_now < 10 " + time + " " + clicktime_now);
		}

		// Unlike the other two tests, this one ignores the new time and looks only at the two
		// stored clicks.
		if (clicktime_earlier > 0 && clicktime_now > 0 && clicktime_now - clicktime_earlier < 2)
		{
			isTooFrequently = true;
			if (lg.isDebug())
				lg.i(lg.fromHere(), Tag, " clicktime_now - clicktime_earlier < 10 " + clicktime_now + " "
						+ clicktime_earlier);
		}

		if (time > 0 && clicktime_earlier > 0 && time - clicktime_earlier < 3)
		{
			isTooFrequently = true;
			if (lg.isDebug())
				lg.i(lg.fromHere(), Tag, " now - earliest < 30 " + time + " " + clicktime_earlier);
		}

		if (lg.isDebug())
		{
			lg.e(lg.fromHere(), Tag, new StringBuilder(String.valueOf(time)).append(" ")
					.append(clicktime_earlier).append(" ").append(clicktime_earlier).toString());
		}

		// Only a click that is not too frequent updates the history; the check never reports true
		if (!isTooFrequently)
		{
			clicktime_earlier = clicktime_now;
			clicktime_now = time;
			return false;
		}
		else
		{
			return false;
		}
	}

	/**
	 * After reset no test can fire, because each needs a positive stored time, so the next click
	 * is accepted.
	 */
	public static void reset()
	{
		clicktime_earlier = 0;
		clicktime_now = 0;
	}

}
