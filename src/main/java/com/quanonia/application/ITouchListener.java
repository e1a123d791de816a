/*
 * Package-private hook receiving each whole motion event; the boolean reports consumption.
 */
package com.quanonia.application;

import android.view.MotionEvent;

/*
 * 代表Activity中触屏事件，由监听者决定是否拦截 
 */
interface ITouchListener
{
  public boolean dispatchTouchEvent(MotionEvent event);
}
