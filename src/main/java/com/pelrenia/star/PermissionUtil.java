/*
 * Declares only a callback that reports which permission request code was granted.
 */
package com.pelrenia.star;

public class PermissionUtil {

    //权限授权回调
    public interface PermissionGrant {
        void onPermissionGranted(int requestCode);
    }
}
