// Stand-in for the QQ Connect SDK's com.tencent.tauth.IUiListener (not served by any registry):
// the callback the sign-in stand-in answers.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
