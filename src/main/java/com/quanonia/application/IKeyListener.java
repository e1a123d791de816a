/*
 * Package-private key hooks; each boolean result tells the caller whether the event was handled.
 */
package com.quanonia.application;

import android.view.KeyEvent;

/*
 * 代表Activity中键盘事件，由监听者决定是否拦截 
 */
interface IKeyListener
{
  public boolean onKeyDown(int KeyCode, KeyEvent event);
  public boolean onKeyUp(int KeyCode, KeyEvent event);
}
