/*
 * Turns messages posted to one background HandlerThread into explicit broadcasts carrying speech
 * text, a message id and the sender package name. Messages whose priority is below the highest
 * accepted so far are dropped.
 */
package app.tts;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import common.AppHelper;

public final class MapTtsSender
{
	/**
	 * Built in the static initializer, so its thread starts when the class first loads.
	 */
	public static final MapTtsSender INSTANCE;
	public HandlerThread thread;
	public boolean paused;
    public int lastPriority;
    public boolean running;
    public Handler handler;

	public MapTtsSender()
    {
        paused = false;
        lastPriority = 1;
        running = false;
        thread = new HandlerThread("HandlerThread");
        running = true;
        // The thread must be started before getLooper() can supply a looper for the handler.
        thread.start();
        handler = new Handler(thread.getLooper()) {

        		// Messages with a lower priority than the last accepted one are ignored.
        		@Override
        		public final void handleMessage(Message message)
        		{
        			super.handleMessage(message);
        			if(running)
        			{
        				// arg1 carries the priority, arg2 the id, and obj must be a String or the
        				// cast throws.
        				int priority = message.arg1;
        				int messageId = message.arg2;
        				String text = (String)message.obj;
        				// lastPriority only rises, so after priority 3 is accepted a later
        				// priority 2 is dropped.
        				if(priority >= lastPriority)
        				{
        					lastPriority = priority;
        					Intent intent = new Intent("com.fenvevia.autovoice.MAP_TTS");
        					intent.putExtra("broad_message", text);
        					intent.putExtra("package_name", "com.fenvevia.automap");
        					intent.putExtra("broad_message_id", messageId);
        					// Setting the class name makes the broadcast go only to that receiver.
        					intent.setClassName("com.fenvevia.autovoice", "com.fenvevia.autovoice.broadreceiver.TTSReceiver");
        					AppHelper.getContext().getApplicationContext().sendBroadcast(intent);
        				}
        			}
        		}
        };
    }

	static 
	{
		INSTANCE = new MapTtsSender();
	}
}
