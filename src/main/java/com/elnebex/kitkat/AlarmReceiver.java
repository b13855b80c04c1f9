/*
 * Handles an alarm broadcast that carries an "idx" extra. It opens the SQLitealarmbreaker
 * database, finds the tone URI and the breaker row whose ids match that value, marks that alarm
 * "false" through updateAlarmList, and posts a notification that shows the row's breaker type and
 * plays the chosen tone. Any exception along the way gives a two-second vibration in place of the
 * notification.
 */
package com.elnebex.kitkat;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationCompat.Builder;

import com.elnebex.kitkat.utils.SQLitealarmbreaker;

public class AlarmReceiver extends BroadcastReceiver{

	SQLitealarmbreaker sqlliteAlarmBreaker;
	String parseURI = "";
	String message = "";
	NotificationManager notificationManager = null;
	boolean alarmStart = false;
	Context mContext;
	Builder b;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		System.out.println("Step-1");
		try{
		// When the extra is absent, data is -1 and can only match a row whose id is -1.
		int data = intent.getIntExtra("idx", -1);
		System.out.println("data = "+data);
		sqlliteAlarmBreaker = new SQLitealarmbreaker(mContext);
		sqlliteAlarmBreaker.openDB();
		System.out.println("~~~~sqlliteAlarmBreaker.get = "+sqlliteAlarmBreaker.getToneCnt());
		String[] uri = sqlliteAlarmBreaker.getAllTones();
		int[] toneidx = sqlliteAlarmBreaker.getAlarmToneIDX();
		sqlliteAlarmBreaker.getToneBreaker();

		System.out.println("~~~~URL"+uri.length);
		// The tone URIs and tone ids are read as parallel arrays, so uri[i] belongs to toneidx[i];
		// the first match wins, and with no match parseURI keeps its current value, which starts
		// empty.
		for(int i=0;i < toneidx.length; i++){
			if(toneidx[i] == data){
				parseURI = uri[i] ;
				break;
			}
		}
		
		int sound_idx = -1;
		int[] idxx = sqlliteAlarmBreaker.getIdx();
		for(int i=0;i<idxx.length;i++){
			if(idxx[i] == data) {
				sound_idx = i;
				break;
			}
		}
		System.out.println("idx = "+sound_idx);
		String[] breakertype = sqlliteAlarmBreaker.getAllBreakertype();
		String[] time = sqlliteAlarmBreaker.getAllBreakerTime();
	    // When no id matched, sound_idx is still -1, this indexing throws, and the catch block
	    // vibrates in place of notifying.
	    message = breakertype[sound_idx];
		sqlliteAlarmBreaker.updateAlarmList(breakertype[sound_idx], time[sound_idx], "false", idxx[sound_idx]);
		System.out.println("~~~~message"+message);
		Uri notification = null;
		// A blank tone URI falls back to the system's default notification sound.
		if(parseURI.trim().equals("")){
			notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		}else{
			notification = Uri.parse(parseURI);
		}
		System.out.println( "notification = "+notification);
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Builder	 mBuilder =
		        new NotificationCompat.Builder(context)
		        .setSmallIcon(R.drawable.ic_launcher)
		        .setContentTitle("Kitkat Alarm")
		        .setContentText(message)
		        .setSound(notification)		        
		        .setAutoCancel(true);
		alarmStart = true;
		b = mBuilder;
		// The fixed id 0 makes each alarm notification replace any earlier one that is still
		// showing.
		notificationManager.notify(0, mBuilder.build());		
		}catch(Exception e){
			Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			// Vibrate for 2 seconds
			v.vibrate(2000);
		}finally{
			// The database opened for this broadcast is closed on every path.
			if(sqlliteAlarmBreaker != null)
				sqlliteAlarmBreaker.closeDB();
		}
	
	}

}
