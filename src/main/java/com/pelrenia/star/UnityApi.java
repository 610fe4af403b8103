/*
 * Lists the calls the game side can make into the Android host: album and camera controls, sharing
 * of images, emoji, videos and scores, and the request headers for later server calls.
 */
package com.pelrenia.star;

/**
 * 供游戏调用的接口
 */
public interface UnityApi {
    String getChannelValue();

    void openAlbum();

    void requestFocusable();

    void addToAlbum(String path);

    void shareImage(String url);

    void shareEmoji(String url);

    void shareVideo(String videoPath, String session, String partName, long partId, int partType);

    void showCameraUI();

    void hideCameraUI();

    void shareScore(String imgPath, String session, String partName, long partId, int partType, long recordId, String ratio);

    void setRequestHeaders(String appVersion, String machineid);
}
