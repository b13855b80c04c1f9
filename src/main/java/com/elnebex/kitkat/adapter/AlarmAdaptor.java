/*
 * Shows alarm rows from four parallel arrays (label, a time such as "7:30 PM", a "true"/"false"
 * state and an id) and turns each row's toggle into a scheduled or cancelled alarm. Checking a
 * toggle calls shuduleAlarm. It parses the time, sets an RTC_WAKEUP alarm for today that
 * broadcasts to AlarmReceiver with the row's id, and records "true" in the database. Unchecking
 * calls cancelAlarm, which cancels the alarm by the same request code and records "false". The
 * database opened in the constructor is shared by both paths, so nullObjects, which closes it,
 * must come after the last click.
 */
package com.elnebex.kitkat.adapter;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.elnebex.kitkat.AlarmReceiver;
import com.elnebex.kitkat.R;
import com.elnebex.kitkat.utils.SQLitealarmbreaker;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

public class AlarmAdaptor extends BaseAdapter
{

	private Context mContext;
	/**
	 * The arrays are read by list position. getCount uses breakerType's length and status is sized
	 * from toggle, so every array needs at least breakerType.length entries.
	 */
	private final String[] breakerType;
	private final String[] time;
	private final String[] toggleStatus;
	/**
	 * Each id is both the PendingIntent request code and the "idx" extra, so it has to be unique
	 * per row for alarms not to replace each other.
	 */
	int[] idx;
	/**
	 * Holds the toggle last bound at each position; the click handler reads status[pos] rather
	 * than the clicked view.
	 */
	ToggleButton[] status;
	private SQLitealarmbreaker sqlliteAlarmBreaker;
	
	private Typeface tf;
	

	public AlarmAdaptor(Context context, String[] breakerType,
			String[] time, String[] toggle, int[] idx)
	{
		mContext = context;
		this.breakerType = breakerType;
		this.time = time;
		this.toggleStatus = toggle;
		this.idx = idx;
		

		status = new ToggleButton[toggle.length];
		
		sqlliteAlarmBreaker = new SQLitealarmbreaker(mContext);
		// The database stays open until nullObjects; shuduleAlarm and cancelAlarm write to it on
		// every toggle.
		sqlliteAlarmBreaker.openDB();
		
		//Create Font
	    tf = Typeface.createFromAsset(mContext.getAssets(),"fonts/item.ttf");  
		

	}

	@Override
	public int getCount()
	{
		return breakerType.length;
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}
		
	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final int pos = position;
		System.out.println("getView");
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		notifyDataSetChanged();

		View grid;

		grid = new View(mContext);
		grid = inflater.inflate(R.layout.alarm_list, null);
		final TextView breakerTypeView = (TextView) grid.findViewById(R.id.alarmBreakerType);
		final TextView timeView = (TextView) grid.findViewById(R.id.alarmTime);
		// A new row is inflated on every call because convertView is ignored, so this slot always
		// points at the newest toggle for the position.
		status[position] = (ToggleButton) grid.findViewById(R.id.alarmToggle);
		
		breakerTypeView.setText(breakerType[position]);
		breakerTypeView.setTypeface(tf);
		
		timeView.setText(time[position]);
		System.out.println("position = " + position);

		
		// Only the text "true", after trimming, counts as on; any other value shows the row off.
		if (toggleStatus[position].trim().equals("true"))
		{
			status[position].setBackgroundResource(R.drawable.alarm_on_slide);
			status[position].setChecked(true);
		}
		else
		{
			status[position].setChecked(false);
			status[position].setBackgroundResource(R.drawable.alarm_off_slide);
		}

		// A ToggleButton flips its checked state before click listeners run, so isChecked here is
		// the state the user just asked for.
		status[position].setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				notifyDataSetChanged();
				System.out.println("status[" + pos + "] = "
						+ status[pos].isChecked());

				if (status[pos].isChecked())
				{
					boolean shuduleStatus = shuduleAlarm(pos);

					System.out.println("shuduleStatus = " + shuduleStatus);

					if (shuduleStatus == true)
					{
						status[pos].setBackgroundResource(R.drawable.alarm_on_slide);
						toggleStatus[pos] = "true";
					}
					else
					{
						// Scheduling refused, so the toggle goes back to off; toggleStatus and the
						// database keep their earlier values.
						status[pos].setChecked(false);
						Toast.makeText(mContext,
								"Time up cannot shedule on today",
								Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					System.out.println("false = " + pos + ", "
							+ status[pos].isChecked());
					status[pos].setBackgroundResource(R.drawable.alarm_off_slide);
					toggleStatus[pos] = "false";
					notifyDataSetChanged();

					cancelAlarm(pos);
				}
				
				notifyDataSetChanged();
			}
		});

		return grid;
	}

	/**
	 * Returns true only if the time is still ahead today, or is the current minute; it never rolls
	 * an alarm over to the next day. Example: at 14:40, "3:10 PM" becomes 15:10 and is scheduled,
	 * "2:40 PM" is scheduled for 14:40:00, and "2:20 PM" or "1:50 PM" returns false.
	 */
	public boolean shuduleAlarm(int pos)
	{
		boolean scheduled = false;

		Calendar cal = Calendar.getInstance(TimeZone.getDefault());
		int currHour = cal.get(Calendar.HOUR_OF_DAY);
		int currMin = cal.get(Calendar.MINUTE);

		System.out.println("currHour = " + currHour);
		System.out.println("currMin = " + currMin);

		cal.setTimeInMillis(System.currentTimeMillis());

		// The time must hold ":" and then a space before the AM/PM marker; otherwise parseInt or
		// the array index throws.
		String[] data = split(time[pos], ":");
		int hour = Integer.parseInt(data[0]);

		data = split(data[1].trim(), " ");
		int minute = Integer.parseInt(data[0]);

		// convert 12-hour clock to 24-hour clock
		if (data[1].trim().equalsIgnoreCase("PM"))
		{
			// 12 PM stays 12 and 1 to 11 PM gain 12, so 7 PM becomes 19. With any marker other
			// than PM, 12 becomes 0 (12:15 AM is 00:15) and other hours stay as they are.
			if (hour != 12)
			{
				hour = hour + 12;
			}
		}
		else if (hour == 12)
		{
			hour = 0;
		}

		if (hour >= currHour)
		{
			if (hour == currHour)
			{
				if (minute >= currMin)
				{
					cal.set(Calendar.HOUR_OF_DAY, hour);
					cal.set(Calendar.MINUTE, minute);
					// Seconds are zeroed but milliseconds keep the current value, so an alarm for
					// this minute can already be slightly past.
					cal.set(Calendar.SECOND, 00);

					Intent intent = new Intent(mContext, AlarmReceiver.class);
					intent.putExtra("idx", idx[pos]);
					// With the row's id as request code, FLAG_CANCEL_CURRENT replaces any earlier
					// PendingIntent for this row, so checking a row again does not leave a second
					// alarm.
					PendingIntent pendingIntent = PendingIntent
							.getBroadcast(mContext.getApplicationContext(),
									idx[pos], intent,
									PendingIntent.FLAG_CANCEL_CURRENT);

					AlarmManager alarmMgr = (AlarmManager) mContext
							.getSystemService(Context.ALARM_SERVICE);

					alarmMgr.set(AlarmManager.RTC_WAKEUP,
							cal.getTimeInMillis(), pendingIntent);

					sqlliteAlarmBreaker.updateAlarmList(breakerType[pos],
							time[pos], "true", idx[pos]);

					scheduled = true;

				}
				else
				{
					scheduled = false;
				}
			}
			else
			{
				cal.set(Calendar.HOUR_OF_DAY, hour);
				cal.set(Calendar.MINUTE, minute);
				cal.set(Calendar.SECOND, 00);

				Intent intent = new Intent(mContext, AlarmReceiver.class);
				intent.putExtra("idx", idx[pos]);
				PendingIntent pendingIntent = PendingIntent.getBroadcast(
						mContext.getApplicationContext(), idx[pos], intent,
						PendingIntent.FLAG_CANCEL_CURRENT);

				AlarmManager alarmMgr = (AlarmManager) mContext
						.getSystemService(Context.ALARM_SERVICE);

				alarmMgr.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),
						pendingIntent);

				scheduled = true;
				sqlliteAlarmBreaker.updateAlarmList(breakerType[pos],
						time[pos], "true", idx[pos]);
			}
		}
		else
		{
			scheduled = false;
		}

		return scheduled;
	}

	/**
	 * Extras are not part of PendingIntent matching, so this intent without "idx" still matches
	 * the row's PendingIntent through receiver and request code. FLAG_CANCEL_CURRENT cancels that
	 * existing PendingIntent before AlarmManager is asked to cancel.
	 */
	public void cancelAlarm(int pos)
	{
		System.out.println("idx = " + idx[pos]);
		// Cancel alarms
		Intent intent = new Intent(mContext, AlarmReceiver.class);
		PendingIntent sender = PendingIntent.getBroadcast(
				mContext.getApplicationContext(), idx[pos], intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarmManager = (AlarmManager) mContext
				.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(sender);
		sqlliteAlarmBreaker.updateAlarmList(breakerType[pos],
				time[pos], "false", idx[pos]);

	}

	/**
	 * Splits on the literal separator and keeps empty pieces. split("7:30 PM", ":") gives "7" and
	 * "30 PM". Input with no separator gives a one-element array, and the result is never empty
	 * because the remainder is always added.
	 */
	private String[] split(String original, String separator)
	{
		Vector<String> nodes = new Vector<String>();

		// Parse nodes into vector
		int index = original.indexOf(separator);
		while (index >= 0)
		{
			nodes.addElement(original.substring(0, index));
			original = original.substring(index + separator.length());
			index = original.indexOf(separator);
		}
		// Get the last node
		nodes.addElement(original);

		// Create splitted string array
		String[] result = new String[nodes.size()];
		if (nodes.size() > 0)
		{
			for (int loop = 0; loop < nodes.size(); loop++)
			{
				result[loop] = nodes.elementAt(loop);

				System.out.println(result[loop]);
			}
			return result;
		}
		else
			return result;
	}
	
	/**
	 * Drops references held by the adapter and closes its database.
	 */
	public void nullObjects()
	{
		for(int i=0;i<status.length;i++)
		{
			status[i] = null;
		}
		
		if(tf!=null)
		{
			tf = null;
		}
			
		
		// The database is closed and set to null after this, so a toggle click afterwards has no
		// database to write to.
		if(sqlliteAlarmBreaker!=null)
		{
			sqlliteAlarmBreaker.closeDB();
			sqlliteAlarmBreaker = null;
		}
		
	}

}
