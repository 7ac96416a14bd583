// Stand-in for the Tencent QQ connect SDK (no registry serves it): the answer of a login or an API
// call; onComplete gets a JSONObject.
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
