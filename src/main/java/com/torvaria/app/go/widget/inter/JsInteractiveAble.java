/*
 * Bridge contract: JavaScript calls back native code with an integer type.
 */
package com.torvaria.app.go.widget.inter;

import android.webkit.JavascriptInterface;

/**<p>js 请求 逆向调用 Native</p>*/
public interface JsInteractiveAble {

	@JavascriptInterface
	public void jscallback(int  type);
	
}
