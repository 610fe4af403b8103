// Stand-in for the Umeng share SDK, which is not rebuilt here: the platforms that the app offers.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA { WEIXIN, WEIXIN_CIRCLE, SINA, QQ, QZONE }
