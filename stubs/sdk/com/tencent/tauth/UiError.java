// Stand-in for the QQ Connect SDK's com.tencent.tauth.UiError (not served by any registry): the
// app only names the type in its listeners.
package com.tencent.tauth;

public class UiError {
}
