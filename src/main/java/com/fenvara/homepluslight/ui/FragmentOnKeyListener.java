/*
 * Callback through which a fragment handles a key press and returns a boolean.
 */
package com.fenvara.homepluslight.ui;

import android.view.KeyEvent;

//键盘的返回键的接口  然后fragment去实现它
public interface FragmentOnKeyListener  {

    boolean onKeyDown(int keyCode, KeyEvent event);//事件处理方法回调

}
