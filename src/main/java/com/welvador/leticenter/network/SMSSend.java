package com.welvador.leticenter.network;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.HandlerThread;
import android.os.Process;
import android.telephony.SmsManager;
import android.widget.Toast;

public class SMSSend extends HandlerThread {
  private int sendPort = 0;
  private String phoneNumber = null;
  private String msg = null;
  private Context context = null;
  
  /**
   * 0 until the sent result arrives, 1 on success, 2 on a reported send failure; other result
   * codes leave it at 0.
   */
  public int doneStatus = 0;

  /**
   * Sends an SMS message.
   * 
   * @param _context      Android context
   * @param _phoneNumber  The phone number to send the SMS to.
   * @param _msg          The msg to send to the number.
   */
  public SMSSend(Context _context, String _phoneNumber, String _msg) {
    super("SMSSend");
    
    context = _context;
    phoneNumber = _phoneNumber;
    msg = _msg;
    
    // The thread starts here, so every field that run() reads must be assigned above this call.
    start();
  }
  
  /**
   * Sends an SMS data message.
   * 
   * @param _context      Android context
   * @param _phoneNumber  The phone number to send the SMS to.
   * @param _msg          The msg to send to the number.
   * @param _sendPort     The sending port for the message.
   */
  public SMSSend(Context _context, String _phoneNumber, String _msg, int _sendPort) {
    // Background priority and daemon apply only to data messages; the text constructor uses
    // default priority.
    super("SMSSend", Process.THREAD_PRIORITY_BACKGROUND);
    // A daemon thread does not keep the process alive.
    setDaemon(true);
    
    context = _context;
    phoneNumber = _phoneNumber;
    msg = _msg;
    sendPort = _sendPort;
    
    start();
  }

  @Override
  public void run() {
    PendingIntent __sentPI;
    PendingIntent __deliveredPI;
    
    // Actions carry the number and this sender's thread id, so every send, even two pending sends
    // to the same number, gets its own pending intents and receivers.
    String __SENT = "SMS_SENT_" + phoneNumber + "_" + getId();
    String __DELIVERED = "SMS_DELIVERED_" + phoneNumber + "_" + getId();

    __sentPI = PendingIntent.getBroadcast(context, 0,
        new Intent(__SENT), 0);

    __deliveredPI = PendingIntent.getBroadcast(context, 0,
        new Intent(__DELIVERED), 0);
    
    //---when the SMS has been sent---
    context.registerReceiver(new BroadcastReceiver(){
      @Override
      public void onReceive(Context receiverContext, Intent intent) {
        String __toastMessage = null;
        
        switch (getResultCode())
        {
            case Activity.RESULT_OK:
            	doneStatus = 1;
            	
                break;
            case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
            	__toastMessage = "Generic failure";
            	
            	doneStatus = 2;
            	
                break; 

            case SmsManager.RESULT_ERROR_NO_SERVICE:
            	__toastMessage = "No service";
            	
            	doneStatus = 2;
            	
                break;  
            case SmsManager.RESULT_ERROR_NULL_PDU:
            	__toastMessage = "Null PDU";
            	
            	doneStatus = 2;

                break;  

            case SmsManager.RESULT_ERROR_RADIO_OFF:
            	__toastMessage = "Radio off";
            	
            	doneStatus = 2;
            	
                break;
                
          default:
        	  break;
        }
        
        if (__toastMessage != null) {
          Toast.makeText(context, 
              __toastMessage, 
              Toast.LENGTH_LONG).show();
        }
        
        // Unregistered after the first result, so each receiver handles exactly one send.
        receiverContext.unregisterReceiver(this);
      }
    }, new IntentFilter(__SENT));      

    //---when the SMS has been delivered---
    context.registerReceiver(new BroadcastReceiver(){
      @Override
      public void onReceive(Context receiverContext, Intent intent) {
        String __toastMessage = null;
        
        switch (getResultCode())
        {
            case Activity.RESULT_OK:
            	break;
                
            // Only cancellation shows a message; any other delivery code is ignored.
            case Activity.RESULT_CANCELED:
            	__toastMessage = "SMS not delivered";   
            	break;                        
        }
        
        if (__toastMessage != null) {
          Toast.makeText(context, 
              __toastMessage, 
              Toast.LENGTH_LONG).show();
        }
        
        receiverContext.unregisterReceiver(this);
      }
    }, new IntentFilter(__DELIVERED));        
    
    // Both receivers are registered before sending so no result broadcast is missed.
    SmsManager __sms = SmsManager.getDefault();
    // A port of 0 sends a text message; any other value sends the bytes to that port as a data
    // message.
    if (sendPort == 0) {
      __sms.sendTextMessage(phoneNumber, null, msg, __sentPI, __deliveredPI);
    } else {
      // The port is cut to 16 bits by the short cast, and getBytes() uses the default charset.
      __sms.sendDataMessage(phoneNumber, null, 
          (short) sendPort, msg.getBytes(), __sentPI, __deliveredPI);
    }
  }
}
