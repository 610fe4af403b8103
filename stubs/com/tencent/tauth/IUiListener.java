// Stand-in for the Tencent SDK, which is not rebuilt here: the callbacks of a share.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
