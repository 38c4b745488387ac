/*
 * Sends one text to several phone numbers through the default SmsManager. Each recipient gets its
 * own sent-result broadcast carrying the number in a "phone" extra, while every send shares one
 * delivery broadcast.
 */
package net.zenvotro.winbase.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import java.util.ArrayList;

public class UtilsSMS{
	public static void sendSMS(String content, Context context, String ... phoneNumbers)
	{
		SmsManager smsManager = SmsManager.getDefault();
        Intent sendRIntent = new Intent("net.zenvotro.winmdm.receiver.SMSReceiver.RECEIVER_RECEIVER");
        // Request code 0 with no flags, so this delivery PendingIntent is shared by all parts and
        // all recipients.
        PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, sendRIntent, 0);
        
        Intent sIntent;
        PendingIntent sendPI;
        
         // Texts over 70 characters are split with divideMessage, and each part is sent as its own
         // sendTextMessage call; shorter texts go out as one message.
         if(content.length() > 70)
        {
           ArrayList<String> msgs = smsManager.divideMessage(content);
           for(int j = 0; j < phoneNumbers.length; j++)
           {
                sIntent = new Intent("net.zenvotro.winmdm.receiver.SMSReceiver.SEND_RECEIVER");
                sIntent.putExtra("phone", phoneNumbers[j]);
                // Request code j keeps each number's PendingIntent distinct, and
                // FLAG_UPDATE_CURRENT refreshes its phone extra. The same sent intent serves every
                // part sent to that number.
                sendPI = PendingIntent.getBroadcast(context, j, sIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                
                for( String msg: msgs) 
				{
					smsManager.sendTextMessage(phoneNumbers[j], null, msg, sendPI, pIntent);
				}
           }
        }
        else
        {
            for(int j = 0; j < phoneNumbers.length; j++)
            {
				 sIntent = new Intent("net.zenvotro.winmdm.receiver.SMSReceiver.SEND_RECEIVER");
	             sIntent.putExtra("phone", phoneNumbers[j]);
	             sendPI = PendingIntent.getBroadcast(context, j, sIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	                
                smsManager.sendTextMessage(phoneNumbers[j], null, content, sendPI, pIntent);
            }
        }
	}
}
