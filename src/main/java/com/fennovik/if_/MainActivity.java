/*
 * Shows a startup toast twice, starts LogCatBroadcaster before super.onCreate, then inflates the
 * main layout and wires its kai and guan buttons to start and stop service c with explicit
 * intents.
 */
package com.fennovik.if_;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import unnamed.LogCatBroadcaster;

public class MainActivity extends Activity
{
  @Override
  public void onCreate(Bundle aSavedInstanceState)
  {
    Toast.makeText(this, "阿华专用，注意从设置开启本软件悬浮窗权限", Toast.LENGTH_LONG).show();
	  Toast.makeText(this, "阿华专用，注意从设置开启本软件悬浮窗权限", Toast.LENGTH_LONG).show();
	  LogCatBroadcaster.start(this);
    super.onCreate(aSavedInstanceState);
    setContentView(R.layout.main);
    ((Button)findViewById(R.id.kai)).setOnClickListener(new StartServiceListener());
    ((Button)findViewById(R.id.guan)).setOnClickListener(new StopServiceListener());
  }

  class StartServiceListener implements View.OnClickListener
  {
	@Override
    public void onClick(View v)
    {
      // Every start request reaches c.onStartCommand, which inflates and adds the floating
      // window only the first time.
      startService(new Intent(MainActivity.this,c.class));
    }
  }
  class StopServiceListener implements View.OnClickListener
  {
	@Override
    public void onClick(View v)
    {
      // stopService leads to c.onDestroy, which detaches whichever floating view showingButton
      // says is attached and interrupts the notification thread.
      stopService(new Intent(MainActivity.this,c.class));
    }
  }
}
