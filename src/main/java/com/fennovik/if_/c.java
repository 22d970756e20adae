/*
 * Runs a started service that keeps a floating window over other apps and holds itself in the
 * foreground. On the first onStartCommand it inflates two views: a small button and a panel with a
 * search field and a list of lines read from the asset ass.txt. The static windowManager and
 * params, with the showingButton flag, track which view is attached; the click listeners swap
 * views by removing one and adding the other with changed flags and size. A background thread
 * refreshes the foreground notification until onDestroy interrupts it and detaches the current
 * view.
 */
package com.fennovik.if_;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EncodingUtils;

import unnamed.LogCatBroadcaster;

public class c extends Service
{
	/**
	 * The collapsed button view; it stays null until the first onStartCommand, which is what stops
	 * the views being inflated twice.
	 */
	private View floatView;
	private Button floatButton;
	
	/**
	 * The expanded panel holding the search field eee, the search button lk, the collapse button
	 * and the list.
	 */
	LinearLayout float_show;
	
	/**
	 * Static and shared; the listeners change params in place and pass the same object to every
	 * addView, so its x and y carry over between views.
	 */
	private static WindowManager windowManager;
	private static WindowManager.LayoutParams params;
	
	/**
	 * True while floatView is attached and false while float_show is; onDestroy uses it to pick
	 * the view to remove, so each swap must update it.
	 */
	boolean showingButton=true;
	
	private Thread notifierThread;
	
	@Override
	public void onCreate(){
		LogCatBroadcaster.start(this);
		super.onCreate();
		notifierThread=new ForegroundNotifierThread();
		notifierThread.start();
	}
	@Override
	public void onDestroy(){
		super.onDestroy();
		notifierThread.interrupt();
		// WindowManager.removeView throws for a view that is not attached, hence the choice
		// between the two views.
		if(!showingButton)windowManager.removeView(float_show);
		else windowManager.removeView(floatView);
	}
	@Override
	public IBinder onBind(Intent intent){
		return null;
	}
	@Override
	public int onStartCommand(Intent intent,int flags,int startId){
		super.onStartCommand(intent,flags,startId);
		// A repeated start keeps the window that is already shown.
		if(floatView==null)createFloatWindow();
		// START_STICKY asks the system to recreate the service after it is killed; the intent is
		// not read here, so a null one on restart is harmless.
		return START_STICKY;
	}
	
	/**
	 * Creates a Handler in this thread and posts RepeatNotifierTask after 500 ms; the task posts
	 * itself again with no delay and calls startForeground each time.
	 */
	class DelayedNotifierThread extends Thread{
		@Override
		public void run(){
			Handler handler=new Handler();
			handler.postDelayed(new RepeatNotifierTask(handler),500);
		}
		class RepeatNotifierTask implements Runnable{
			private final Handler handler;
			RepeatNotifierTask(Handler parentHandler){
				handler=parentHandler;
			}
			@Override
			public void run(){
				handler.postDelayed(this,0);
				final long time=System.currentTimeMillis();
				final Notification notification=new Notification(R.drawable.ic_launcher,"悬浮窗启动",time);
				notification.flags=Notification.FLAG_ONGOING_EVENT|Notification.FLAG_NO_CLEAR;
				final Intent intent=new Intent(service,MainActivity.class);
				final PendingIntent pendingIntent=PendingIntent.getActivity(service,0,intent,0);
				notification.setLatestEventInfo(service,"阿华迷你世界代码查询器","阿华专用",pendingIntent);
				service.startForeground(1000,notification);
			}
		}
		private final c service=c.this;
	}
	// Re-posts the foreground notification every 500 ms while the service lives
	class ForegroundNotifierThread extends Thread{
		@Override
		public void run(){
			while(true){
				try{
					// onDestroy interrupts the thread, which ends it.
					sleep(500);
				}catch(InterruptedException e){return;}
				// Each pass builds a fresh ongoing, non-clearable notification stamped with the
				// current time; reusing id 1000 in startForeground replaces the earlier
				// notification instead of adding one.
				final long time=System.currentTimeMillis();
				final Notification notification=new Notification(R.drawable.ic_launcher,"悬浮窗启动",time);
				notification.flags=Notification.FLAG_ONGOING_EVENT|Notification.FLAG_NO_CLEAR;
				// Tapping the notification opens MainActivity.
				final Intent intent=new Intent(service,MainActivity.class);
				final PendingIntent pendingIntent=PendingIntent.getActivity(service,0,intent,0);
				notification.setLatestEventInfo(service,"阿华迷你世界代码查询器","，注意从设置开启本软件悬浮窗权限",pendingIntent);
				service.startForeground(1000,notification);
			}
		}
		private final c service=c.this;
	}
	
	private void createFloatWindow()
	{
		// Inflated with a null parent, so each view appears only once windowManager.addView
		// attaches it.
		floatView=LayoutInflater.from(this).inflate(R.layout.m,null);
		floatButton=(Button)floatView.findViewById(R.id.mButton1);
		floatButton.setOnClickListener(new ExpandClickListener());
		
		float_show=(LinearLayout)LayoutInflater.from(this).inflate(R.layout.mmm,null);
		((ImageButton)float_show.findViewById(R.id.mmmImageButton1)).setOnClickListener(new CollapseClickListener());
		((ImageButton)float_show.findViewById(R.id.lk)).setOnClickListener(new SearchClickListener());
		
		// showAllLines fills the list inside float_show, so the panel has to be inflated before this call.
		showAllLines();
		
		windowManager=(WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		params=new WindowManager.LayoutParams();
		// TYPE_SYSTEM_ERROR draws above other apps and needs the system alert window permission.
		params.type=WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
		params.format=PixelFormat.RGBA_8888;
		// The collapsed button neither takes focus nor blocks touches outside its bounds, so the
		// app underneath stays usable.
		params.flags=WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL|WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		// With top-left gravity, x and y are pixel offsets from the screen's top-left corner,
		// placing the button 80 px down.
		params.gravity=Gravity.LEFT|Gravity.TOP;
		params.x=0;
		params.y=80;
		params.width=LayoutParams.WRAP_CONTENT;
		params.height=LayoutParams.WRAP_CONTENT;
		windowManager.addView(floatView,params);
	}
	
	class ExpandClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v){
			// Dropping FLAG_NOT_FOCUSABLE lets the panel's search field take focus and the
			// keyboard, while touches outside the panel still pass through.
			params.flags=WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
			showingButton=false;
			windowManager.removeView(floatView);
			params.width=LayoutParams.WRAP_CONTENT;
			// FILL_PARENT stretches the panel to the full screen height while its width wraps the
			// content.
			params.height=LayoutParams.FILL_PARENT;
			windowManager.addView(float_show,params);
		}
	}
	class CollapseClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v){
			showingButton=true;
			windowManager.removeView(float_show);
			// Restores the flags and wrap size from createFloatWindow before the button is added
			// back.
			params.flags=WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL|WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			params.width=LayoutParams.WRAP_CONTENT;
			params.height=LayoutParams.WRAP_CONTENT;
			windowManager.addView(floatView,params);
		}
	}
	class SearchClickListener implements View.OnClickListener{
		@Override
		public void onClick(View view)
		{
			String s=((EditText)float_show.findViewById(R.id.eee)).getText().toString();
			if(s.equals("")&&s.equals(null))showAllLines();
			else{
				try
				{
					// Reads the whole asset into a buffer sized by available() and decodes it as
					// UTF-8, just as showAllLines does.
					InputStream inputStream=service.getResources().getAssets().open("ass.txt");
					int size=inputStream.available();
					byte[] b=new byte[size];
					inputStream.read(b);
					String text=EncodingUtils.getString(b,"UTF-8");
					inputStream.close();
					
					ListView listView=(ListView)float_show.findViewById(R.id.list);
					String[] arr=text.split("\n");
					List<String> aList=new ArrayList<String>();
					// contains is a case-sensitive substring test: a query ab keeps the line abc
					// and drops ABc.
					for(int i=0;i<arr.length;i++)if(arr[i].contains(s))aList.add(arr[i]);
					ArrayAdapter<String> adapter=new ArrayAdapter<String>(service,android.R.layout.simple_spinner_item,aList);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					// A new adapter replaces the list contents; setSelection(0) scrolls back to
					// the first match.
					listView.setAdapter(adapter);
					listView.setSelection(0);
				}
				catch(IOException e){}
			}
		}
		private final c service=c.this;
	}
	/**
	 * Fills the panel's list with every line of ass.txt unfiltered; it reads float_show, so the
	 * panel must already be inflated, and a failed read leaves the list unchanged.
	 */
	public void showAllLines()
	{
		try
		{
			InputStream inputStream=getResources().getAssets().open("ass.txt");
			int size=inputStream.available();
			byte[] b=new byte[size];
			inputStream.read(b);
			String text=EncodingUtils.getString(b,"UTF-8");
			inputStream.close();
			
			ListView listView=(ListView)float_show.findViewById(R.id.list);
			// An empty file still yields one empty row, because "".split("\n") returns a
			// one-element array.
			String[] arr=text.split("\n");
			List<String> aList=new ArrayList<String>();
			for(int i=0;i<arr.length;i++)aList.add(arr[i]);
			ArrayAdapter<String> adapter=new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,aList);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			listView.setAdapter(adapter);
			listView.setSelection(0);
		}
		catch(IOException e){}
	}
}
