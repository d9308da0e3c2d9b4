/*
 * Measures elapsed wall-clock milliseconds between start, which each constructor runs, and the
 * latest pause or end; end also logs the cost tagged with Reason in debug mode. Until pause or end
 * runs, endTime is 0, so the cost getters return a negative value.
 */
package util.data;

public class TimeCalculator
{
	private long startTime, endTime;
	public String Reason;

	public TimeCalculator()
	{
		Reason = "TimeCost";
		start();
	}

	public TimeCalculator(String _reason)
	{
		Reason = _reason;
		start();
	}

	public void start()
	{
		startTime = System.currentTimeMillis();
	}

	public void pause()
	{
		endTime = System.currentTimeMillis();
	}

	public void end()
	{
		endTime = System.currentTimeMillis();
		if (lg.isDebug())
		{
			lg.i(lg.fromHere(), "[TIME_COST] " + getTimeCost(), Reason);
		}
	}

	public String getTimeCost()
	{
		return new StringBuilder(String.valueOf(endTime - startTime)).append(" ms").toString();
	}

	public String getTimeCostInMinute()
	{
		// Example: 125000 ms gives 125 s, reported as 2m5s followed by the start time in brackets.
		int secondDiff = (int) (endTime - startTime) / 1000;
		int min = secondDiff / 60;
		int sec = secondDiff - min * 60;
		return new StringBuilder(String.valueOf(min)).append("m").append(sec).append("s [").append(startTime).append("]")
				.toString();
	}

	public long getLongTimeCost()
	{
		return endTime - startTime;
	}

	public long getStart()
	{
		return startTime;
	}

	public long getEnd()
	{
		return endTime;
	}

}
