/*
 * Stand-in for the QQ open SDK (com.tencent.tauth): receives the outcome of a share.
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
