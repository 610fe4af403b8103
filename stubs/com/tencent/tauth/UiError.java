// Stand-in for the Tencent SDK, which is not rebuilt here: why a share failed.
package com.tencent.tauth;

public class UiError {
    public final String errorMessage;

    public UiError(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
