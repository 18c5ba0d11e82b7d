// Stand-in for the WeChat SDK's BaseResp: the WeChat app's answer (errCode 0 done, -1 failed,
// -2 cancelled) to a request of the given type.
package com.tencent.mm.sdk.modelbase;

/**
 * In the WeChat SDK this class is abstract and each response subclass gives its type; here it is
 * concrete.
 */
public class BaseResp {

	public int errCode;
	private int type;

	public BaseResp(int type, int errCode) {
		this.type = type;
		this.errCode = errCode;
	}

	public int getType() {
		return type;
	}
}
