/*
 * Declares the activity's lifecycle, state-saving and result hooks; each returns void, so
 * listeners can observe these events but not veto them.
 */
package com.quanonia.application;

import android.content.Intent;
import android.os.Bundle;

/*
 * 代表Activity生命周期，当其发生变更时通知该监听者
 */
public interface IActivityListener
{
  public void onActivityResult(int requestCode, int resultCode, Intent data);
  public void onSaveInstanceState(Bundle savedInstanceState);
  public void onStart();
  public void onResume();
  public void onPause();
  public void onStop();
  public void onDestroy();
}
