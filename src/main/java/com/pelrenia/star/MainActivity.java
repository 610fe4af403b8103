/*
 * This activity hosts the Unity game view beneath native overlays and serves as the bridge the
 * game calls through UnityApi, answering through UnityPlayer.UnitySendMessage to the "MainTick"
 * object. The game's share calls store their payload in fields and post openShareMenu to the
 * handler. openShareMenu fills the platform grid in the dialog and records nowShareType. A tap on
 * a platform goes through onItemClick. Image and emoji shares go straight to the share SDK, while
 * video and score shares first upload on a pool thread and then share a web page built from the
 * server reply. umShareListener reports every outcome and can open the returned page URL.
 */
package com.pelrenia.star;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMEmoji;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * Extends UnityPlayerActivity, which supplies the mUnityPlayer used in onCreate; the UnityApi
 * overrides near the end are the entry points the game invokes.
 */
public class MainActivity extends UnityPlayerActivity implements UnityApi{
    /*
     * 分享类型
     * nowShareType holds one of these values and decides which branch onItemClick takes. Any other
     * value does nothing.
     * */
    private static final int TYPE_SHARE_IMAGE = 0;
    private static final int TYPE_SHARE_EMOJI = 1;
    private static final int TYPE_SHARE_VIDEO = 2;
    private static final int TYPE_SHARE_SHOOTER = 3;

    /**
     * 平台类型
     * Sina=0;WechatSession=1;WechatTimeLine=2;QQ=4;Qzone=5;
     */
    private static final int UMSocialPlatformType_Sina = 0;
    /**
     * Only onResult reads these codes; it maps the finished platform to one of them, and a result
     * of at least 0 means the platform was one of the five.
     */
    private static final int UMSocialPlatformType_WechatSession = 1;
    private static final int UMSocialPlatformType_WechatTimeLine = 2;
    private static final int UMSocialPlatformType_QQ = 4;
    private static final int UMSocialPlatformType_Qzone = 5;
    private static final String IMAGE_UNSPECIFIED = "image/*";
    /**
     * openAlbum starts the picker with this code, and onActivityResult reads a URI only when the
     * request code matches it.
     */
    private static final int ALBUM_REQUEST_CODE = 1;

    /**
     * umPlatformShare turns the chosen SHARE_MEDIA into one of these keys to pick the title and
     * text from the server reply's map; "0" is the fallback key for any other platform and for
     * missing entries.
     */
    public static final String SERVER_SHARE_SYSTEM = "0";
    public static final String SERVER_SHARE_QQ = "1";
    public static final String SERVER_SHARE_QZONE = "2";
    public static final String SERVER_SHARE_WEICHAT = "3";
    public static final String SERVER_SHARE_WEICHAT_CIRCLE = "4";
    public static final String SERVER_SHARE_SINA = "5";

    private RelativeLayout mContent;
    /**
     * Opening the dialog, changing overlay visibility and showing failure toasts are posted
     * through this handler rather than run directly on the caller's thread.
     */
    private Handler handler = Utils.getHandler();
    private RecyclerView.LayoutManager mLayoutManager;
    private MyAdapter mAdapter;
    private HtmlShareParameter mHtmlShareParameter;
    private RoundProgressBar progressBar;
    private View back,progressText;
    /**
     * Written by openShareMenu and read by onItemClick when a platform is tapped, so the last menu
     * opened decides how the tap is shared.
     */
    private int nowShareType = TYPE_SHARE_IMAGE;
    /**
     * Holds the path given to shareImage or shareEmoji; umImageShare and umEmojiShare read it as a
     * local file.
     */
    private String mShareUrl;

    private Tencent mTencent;
    private Bundle params;
    /**
     * Cleared each time the menu opens and set only in umPlatformShare from the server reply, so
     * onResult opens a page only after a video or score share.
     */
    private String mPageUrl;
    /**
     * Together with shareScoreRecordId, shareScore stores this value and uploadShooter reads it
     * later on a pool thread, so a newer shareScore call made before the upload runs replaces it.
     */
    private String shareScoreRatio;
    private long shareScoreRecordId;
    //分享列表集合<平台，分享辅助类>
    private Map<SHARE_MEDIA, ShareIc> shareIcMap;
    //平台类型集合
    private SHARE_MEDIA[] shareMode;
    //平台名组
    private String[] shareText;
    //图片id组
    private int[] shareImgID;
    /**
     * Built once in initShareMenu and reused; openShareMenu replaces its contents each time it
     * opens.
     */
    private Dialog dialog;
    private View dialogView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        //友盟推送
        PushAgent.getInstance(this).onAppStart();

        // Index 0 places the game view beneath the layout's native overlays, such as the back
        // button and the record ring, so they draw on top of it.
        mContent = findViewById(R.id.content);
        //将游戏界面加入到RelativeLayout的最底层
        mContent.addView(mUnityPlayer.getView(), 0);

        //透明状态栏，取消全屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // initListener dereferences the views that initUI finds, so initUI must run first;
        // initData builds the dialog and the platform map that openShareMenu relies on later.
        initUI();
        initListener();
        initData();
    }

    private void initUI() {
        progressBar = findViewById(R.id.progress);
        back = findViewById(R.id.back);
        progressText = findViewById(R.id.progress_text);
    }

    private void initListener() {
        // Forwards the record ring's gestures to the game.
        progressBar.setListener(new RoundProgressBar.videoRecordListener() {
            @Override
            public void StartRecordVideo() {
                UnityPlayer.UnitySendMessage("MainTick", "StartRecordVideo", "");
            }

            @Override
            public void StopRecordVideo(float time) {
                // The time is compared with 3000 and sent divided by 1000, so it is in
                // milliseconds. For example, 4500 hides the overlay and sends "4.5", while 2500
                // only shows a toast and leaves the overlay up.
                if(time>3000){
                    hideCameraUI();
                    UnityPlayer.UnitySendMessage("MainTick", "StopRecordVideo", time/1000+"");
                }else{
                    Toast.makeText(getApplicationContext(), "视频录制需要大于3秒", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void TakePictures() {
                Log.e("onClick******", "拍照点击");
                UnityPlayer.UnitySendMessage("MainTick", "TakePictures", "");
                // hideCameraUI only posts the visibility change, so the overlay disappears after
                // this callback returns.
                hideCameraUI();
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the overlay directly on the click and asks the game to leave the camera
                // screen.
                back.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
                UnityPlayer.UnitySendMessage("MainTick", "BackToKumamonInfo", "");
            }
        });
    }

    private void initData() {
        // This instance is used only by shareEmojiToQQ, for emoji shares to QQ and QZONE.
        mTencent = Tencent.createInstance("QQ_APP_ID", getApplicationContext());
        initShareMenu();
        // The three arrays run in parallel, so index i of each describes one platform; index 3,
        // for example, pairs QQ with its label and its icon. The loop below runs to
        // shareMode.length, so shorter label or icon arrays would throw.
        shareMode = new SHARE_MEDIA[]{SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ,
                SHARE_MEDIA.QZONE};
        shareText = new String[]{"微信", "朋友圈", "新浪", "QQ", "QQ空间"};
        shareImgID = new int[]{R.drawable.umeng_socialize_wechat, R.drawable.umeng_socialize_wxcircle,
                R.drawable.umeng_socialize_sina, R.drawable.umeng_socialize_qq, R.drawable.umeng_socialize_qzone};
        // Holds one ShareIc per platform, looked up by SHARE_MEDIA in openShareMenu and reused on
        // every opening.
        shareIcMap = new ArrayMap<>();
        for (int i = 0; i < shareMode.length; i++) {
            shareIcMap.put(shareMode[i], new ShareIc().setShareMode(shareMode[i]).setShareImgID(shareImgID[i])
                    .setShareText(shareText[i]));
        }
    }
    //权限授权回调
    PermissionUtil.PermissionGrant permissionGrant = new PermissionUtil.PermissionGrant() {
        @Override
        public void onPermissionGranted(int requestCode) {
        }
    };
    /**
     * Every ShareAction here uses this listener, and the emoji listener in shareEmojiToQQ also
     * calls it directly, so all share outcomes end up in one place.
     */
    public final UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        /**
         * 分享完成时调用，打开分享结果页面
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {
            // Stays -1 for any platform outside the five cases, and then no page is opened.
            int code = -1;
            switch (platform) {
                case SINA:
                    code = UMSocialPlatformType_Sina;
                    break;
                case WEIXIN:
                    code = UMSocialPlatformType_WechatSession;
                    break;
                case WEIXIN_CIRCLE:
                    code = UMSocialPlatformType_WechatTimeLine;
                    break;
                case QQ:
                    code = UMSocialPlatformType_QQ;
                    break;
                case QZONE:
                    code = UMSocialPlatformType_Qzone;
                    break;
            }

            showTost("分享成功");
            Log.e("分享成功****","mPageUrl="+mPageUrl);
            // After an image or emoji share mPageUrl is still null, so only the toast appears.
            // After a video or score share, a VIEW intent opens the page that umPlatformShare
            // stored.
            if(code>=0&&mPageUrl!=null){
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse(mPageUrl));
                MainActivity.this.startActivity(intent);
            }

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Log.e("onError", "*************分享失败啦");
            showTost("分享失败");
            if (t != null) {
                Log.e("throw", "throw:"+t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Log.e("onCancel", "*************分享取消了");
            showTost("分享取消了");
        }

        protected void showTost(String tost) {
            Toast toast = Toast.makeText(MainActivity.this, tost, Toast
                    .LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            Uri uri = null;
            switch (requestCode) {
                case ALBUM_REQUEST_CODE:
                    // Only the album request yields a URI; any other request code leaves it null,
                    // and nothing is sent to the game.
                    uri = data.getData();
                    break;
            }
            if (uri != null) {
                String path = UriUtils.getRealFilePath(uri);
                Log.e("****相册返回", "uri=" + uri.toString() + "/path=" + path);
                // The game receives the resolved file path under "SelectiveCompletion".
                UnityPlayer.UnitySendMessage("MainTick", "SelectiveCompletion", path);
            }
        }

        // Every result, the album pick included, is also passed to the share SDK so that it can
        // complete its own callbacks.
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the share SDK save its state together with the activity.
        UMShareAPI.get(this).onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the share SDK's resources when the activity is destroyed.
        UMShareAPI.get(this).release();
    }

    /**
     * 初始化分享下拉列表
     */
    private void initShareMenu() {
        dialog = new Dialog(this, R.style.Dialog_style);

        dialogView = View.inflate(this, R.layout.share_menu, null);

        dialog.setContentView(dialogView);

        // A tap outside the dialog closes it the same way the cancel button does.
        dialog.setCanceledOnTouchOutside(true);
        dialogView.findViewById(R.id.share_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) dialog.dismiss();
            }
        });
        RecyclerView mRoot = dialogView.findViewById(R.id.share_root);
        // A grid three columns wide: the five-platform menu shows rows of 3 and 2, and the emoji
        // menu shows a single row of 3.
        mLayoutManager = new GridLayoutManager(this, 3);
        mAdapter = new MyAdapter();
        mRoot.setLayoutManager(mLayoutManager);
        mRoot.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder, int position, Object data) {
                // The adapter passes the clicked item as data, which is always one of the ShareIc
                // entries added in openShareMenu.
                MainActivity.this.onItemClick((ShareIc) data);
            }
        });
    }

    /**
     * 根据分享类型，分别处理分享
     */
    public void onItemClick(ShareIc shareIc) {
        SHARE_MEDIA share_mode = shareIc.getShareMode();
        // Only the four TYPE_SHARE values lead anywhere; image and emoji read mShareUrl, and video
        // and score read mHtmlShareParameter.
        switch (nowShareType) {
            case TYPE_SHARE_IMAGE:
                umImageShare(share_mode, mShareUrl);
                break;
            case TYPE_SHARE_EMOJI:
                umEmojiShare(share_mode, mShareUrl);
                break;
            case TYPE_SHARE_VIDEO:
                uploadVideo(share_mode, mHtmlShareParameter);
                break;
            case TYPE_SHARE_SHOOTER:
                uploadShooter(share_mode, mHtmlShareParameter);
                break;
            default:
                break;
        }
    }

    /**
     * 打开分享下拉列表
     * @param shareType 分享类型：（普通图片，表情，html）  说明，html分享默认上传分享文件到服务器
     */

    protected void openShareMenu(int shareType) {
        // Clears the previous page URL so that a new image or emoji share cannot open a stale page
        // in onResult.
        mPageUrl =null;
        nowShareType = shareType;
        // Rebuilds the list in a fixed order: WEIXIN, WEIXIN_CIRCLE, SINA, QQ, QZONE. An emoji
        // share gets only WEIXIN, QQ and QZONE, which match the two branches of umEmojiShare.
        mAdapter.clearDatas();
        mAdapter.addData(shareIcMap.get(SHARE_MEDIA.WEIXIN));
        //表情分享没有微信朋友圈和新浪
        if (shareType != TYPE_SHARE_EMOJI) {
            mAdapter.addData(shareIcMap.get(SHARE_MEDIA.WEIXIN_CIRCLE));
            mAdapter.addData(shareIcMap.get(SHARE_MEDIA.SINA));
        }
        mAdapter.addData(shareIcMap.get(SHARE_MEDIA.QQ));
        mAdapter.addData(shareIcMap.get(SHARE_MEDIA.QZONE));
        Log.e("openShareMenu******", "打开分享页面");
        dialog.show();
    }

    /**
     * 分享列表适配器
     */
    class MyAdapter extends BaseRecyclerAdapter<ShareIc> {

        @Override
        public MyHolder onCreate(ViewGroup parent) {
            // Inflates a new item_share row for each holder, without attaching it to the parent.
            return new MyHolder(LayoutInflater.from(MainActivity.this).inflate(R.layout.item_share, parent, false));
        }

        @Override
        public MyHolder onCreate(ViewGroup parent, int viewType) {
            return null;
        }

        @Override
        public void onBind(RecyclerView.ViewHolder viewHolder, int RealPosition, ShareIc data) {
            ((MyHolder) viewHolder).init(data);
        }

        class MyHolder extends RecyclerView.ViewHolder {
            ImageView img;
            TextView text;

            public MyHolder(View itemView) {
                super(itemView);
                img = itemView.findViewById(R.id.item_share_img);
                text = itemView.findViewById(R.id.item_share_text);
            }

            public void init(ShareIc shareIc) {
                // Fills the row with the platform's icon and label from the shared ShareIc.
                img.setImageResource(shareIc.getShareImgID());
                text.setText(shareIc.getShareText());
            }
        }
    }

    /**
     * 添加旋转90度显示的网页
     */
    public void addWebView(String url) {
        View webContent = View.inflate(Utils.getContext(), R.layout.view_html, null);
        // The 1 ms animation rotates the page by 90 degrees almost at once, and the view keeps
        // that rotation afterward.
        ObjectAnimator.ofFloat(webContent, "rotation", 0f, 90f).setDuration(1).start();
        // The view was inflated with no parent, so it has no layout params until addView gives it
        // default ones of the parent's type; that is why the RelativeLayout cast works only after
        // this line.
        mContent.addView(webContent);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) webContent.getLayoutParams();
        // Centers the rotated page in the content layout, on top of the game view.
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        webContent.setLayoutParams(lp);
        WebView web = webContent.findViewById(R.id.web);
        web.loadUrl(null);
        web.loadUrl(url);
        WebSettings settings = web.getSettings();
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setDisplayZoomControls(false);
        settings.setAllowFileAccess(true);
        settings.setSupportZoom(true);
        settings.setLoadWithOverviewMode(true);
    }


    /*
     * ********************************************************************
     * 以下方法为供游戏调用的接口
     * ********************************************************************
     */
    @Override
    public String getChannelValue() {//供游戏调用
        // Returns the channel value from Utils to the game unchanged.
        return Utils.getChannelValue();
    }

    @Override
    public void openAlbum() {
        Log.e("fc********", "openAlbum");
        Intent intent = new Intent();
        intent.setType(IMAGE_UNSPECIFIED);
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // The picked image comes back in onActivityResult under ALBUM_REQUEST_CODE.
        startActivityForResult(intent, ALBUM_REQUEST_CODE);
    }

    @Override
    public void requestFocusable() {
        // Posted so that the focus change runs through the handler. Calling onPause and then
        // onResume cycles the superclass handlers and the analytics session calls as well.
        Utils.getHandler().post(new Runnable() {
            @Override
            public void run() {
                mContent.setFocusable(true);
                mContent.setFocusableInTouchMode(true);
                mContent.requestFocus();
                onPause();
                onResume();
            }
        });
    }

    @Override
    public void addToAlbum(String path) {
        Log.e("addToAlbum", "添加到相册" + path);
        // Builds a file URI from the raw path and asks the media scanner to index the file, so it
        // appears in the gallery.
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.parse("file://" + path)));
    }

    @Override
    public void shareImage(String url) {
        // The path is stored before the menu is posted. If another share call arrives before the
        // post runs, its value is the one the menu uses.
        mShareUrl = url;
        handler.post(new Runnable() {
            @Override
            public void run() {
            openShareMenu(TYPE_SHARE_IMAGE);
            }
        });

    }

    @Override
    public void shareEmoji(String url) {
        mShareUrl = url;
        handler.post(new Runnable() {
            @Override
            public void run() {
                openShareMenu(TYPE_SHARE_EMOJI);
            }
        });

    }

    @Override
    public void shareVideo(String videoPath, String session, String partName, long partId, int partType) {
        // Packs the video details into a parameter object; shareHtml stores it and the session
        // before the menu opens.
        shareHtml(TYPE_SHARE_VIDEO, new HtmlShareParameter()
                .setFilePath(videoPath)
                .setPartName(partName)
                .setPartId(partId)
                .setPartType(partType), session);
    }

    @Override
    public void showCameraUI() {
        Log.e("showCameraUI*******", "+++++++++++++++++++");
        handler.post(new Runnable() {
            @Override
            public void run() {
                back.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                progressText.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void hideCameraUI() {
        Log.e("hideCameraUI*******", "+++++++++++++++++++");
        handler.post(new Runnable() {
            @Override
            public void run() {
                back.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void shareScore(String imgPath, String session, String partName, long partId, int partType, long recordId, String ratio) {
        Log.e("err********","imgPath="+imgPath
        +"/partName="+partName
        +"/partId="+partId
        +"/partType="+partType
        +"/recordId="+recordId
        +"/ratio="+ratio);
        // These two values are not part of HtmlShareParameter, so they are kept in fields for
        // uploadShooter to read.
        shareScoreRatio = ratio;
        shareScoreRecordId = recordId;
        shareHtml(TYPE_SHARE_SHOOTER, new HtmlShareParameter()
                .setFilePath(imgPath)
                .setPartName(partName)
                .setPartId(partId)
                .setPartType(partType), session);
    }

    private void shareHtml(int shareType, HtmlShareParameter parameter, String session) {
        mHtmlShareParameter = parameter;
        // The session is placed as the Cookie header on the shared connection's header map, so it
        // also applies to every later request made through it.
        HttpConnection.getHttpConnection().getRequestHeaders().put("Cookie", session);
        handler.post(new Runnable() {
            @Override
            public void run() {

                openShareMenu(shareType);

            }
        });
    }

    @Override
    public void setRequestHeaders(String appVersion, String machineid) {
        // These headers go into the same shared map as the Cookie and stay there for later
        // requests.
        HttpConnection.getHttpConnection().getRequestHeaders().put("X-CLIENT-VERSION", appVersion);
        HttpConnection.getHttpConnection().getRequestHeaders().put("X-MACHINE-ID", machineid);
    }

    /**
     * 视频分享, 生成缩略图、上传视频
     */
    protected void uploadVideo(final SHARE_MEDIA media, final HtmlShareParameter parameter) {
        // Decoding the thumbnail and uploading run on a pool thread, away from the tap that
        // started them.
        ThreadManager.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // When this check returns false, nothing further happens: no toast is shown and
                // the dialog stays open.
                if (HttpConnection.getHttpConnection().getUploadObject("https://api.example/app/video/videoName.html")) {
                    // The video thumbnail is decoded at size 500 and then scaled by 0.3 before it
                    // is uploaded and used as the share thumbnail.
                    Bitmap bitmap = Utils.decodeVideoThumbnail(parameter.getFilePath(), 500);
                    final Bitmap lessenBitmap = Utils.lessenBitmap(bitmap, 0.3f);
                    HttpConnection.getHttpConnection().uploadVideo("https://api.example/app/video/shareVideo.html", parameter.getFilePath(), lessenBitmap,
                            parameter.getPartName(), parameter.getPartId(), parameter.getPartType(), new HttpConnection.OnVisitListener<HtmlShareBean.Data>() {
                                @Override
                                public void onResponse(HtmlShareBean.Data data) {
                                    // If scaling produced no bitmap, the launcher icon is used as
                                    // the thumbnail instead.
                                    UMImage thumb;
                                    if (lessenBitmap != null) {
                                        thumb = new UMImage(MainActivity.this, lessenBitmap);
                                    } else {
                                        thumb = new UMImage(MainActivity.this, R.mipmap.ic_launcher);
                                    }
                                    umPlatformShare(media, data, thumb);
                                }

                                @Override
                                public void onError(Exception e, Error error) {
                                    Log.e("onError*******", "onError=" + e);
                                    // The toast is posted to the handler because this callback is
                                    // not run through the handler itself.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(MainActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                    if (e != null) {
                                        e.printStackTrace();
                                    }
                                    if (error != null) {
                                        error.printStackTrace();
                                    }
                                }
                            });
                }
            }

        });

    }


    /**
     * 射手分享, 上传图片后分享
     */
    protected void uploadShooter(final SHARE_MEDIA media, final HtmlShareParameter parameter) {
        ThreadManager.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // As with video, a false result here ends the share silently.
                if(HttpConnection.getHttpConnection().getUploadObject("https://api.example/app/shooter/shooterPicName.html")){

                Bitmap bitmap = Utils.decodeBitmapFromFile(parameter.getFilePath(), -1, -1);
                final Bitmap lessenBitmap = Utils.lessenBitmap(bitmap, 0.3f);
                // The full-size bitmap is uploaded along with the stored record id and ratio; the
                // scaled copy is used only as the share thumbnail.
                HttpConnection.getHttpConnection().uploadBItmap("https://api.example/app/shooter/shareScore.html", bitmap,
                        parameter.getPartName(), parameter.getPartId(), parameter.getPartType(),shareScoreRecordId,shareScoreRatio, new HttpConnection.OnVisitListener<HtmlShareBean.Data>() {
                            @Override
                            public void onResponse(HtmlShareBean.Data data) {
                                UMImage thumb;
                                if (lessenBitmap != null) {
                                    thumb = new UMImage(MainActivity.this, lessenBitmap);
                                } else {
                                    thumb = new UMImage(MainActivity.this, R.mipmap.ic_launcher);
                                }
                                umPlatformShare(media, data, thumb);
                            }

                            @Override
                            public void onError(Exception e, Error error) {
                                Log.e("onError*******", "onError=" + e);
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(MainActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
                                    }
                                });
                                if (e != null) {
                                    e.printStackTrace();
                                }
                                if (error != null) {
                                    error.printStackTrace();
                                }
                            }
                        });
            }

            }
        });
    }


    /**
     * 友盟---视频、射手相关分享
     *
     * @param thumb 分享时的缩略图
     */
    protected void umPlatformShare(final SHARE_MEDIA media, final HtmlShareBean.Data data, final UMImage thumb) {
        // For example, QZONE maps to "2" and WEIXIN_CIRCLE maps to "4"; any other platform maps to
        // "0".
        String server_share;
        switch (media){
            case WEIXIN:
                server_share=SERVER_SHARE_WEICHAT;
                break;
            case WEIXIN_CIRCLE:
                server_share=SERVER_SHARE_WEICHAT_CIRCLE;
                break;
            case SINA:
                server_share=SERVER_SHARE_SINA;
                break;
            case QQ:
                server_share=SERVER_SHARE_QQ;
                break;
            case QZONE:
                server_share=SERVER_SHARE_QZONE;
                break;
            default:
                server_share=SERVER_SHARE_SYSTEM;
                break;
        }
        // The server text map is keyed by the SERVER_SHARE_* strings, not by SHARE_MEDIA. When it
        // has no entry for the chosen platform, the "0" entry is used instead. For example, WEIXIN
        // looks up "3" and falls back to "0" if "3" is absent. Without either, the share fails.
        if(data.map!=null&&data.map.get(server_share)==null){
            server_share = SERVER_SHARE_SYSTEM;
        }
        // If the reply has no map at all, text stays null and the share ends with a failure toast.
        final HtmlShareBean.Text text = data.map == null ? null : data.map.get(server_share);
        if (text == null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MainActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }
        Log.e("err********","data.pageUrl="+data.pageUrl);
        // Stored so that onResult can open this page once the share succeeds.
        mPageUrl = data.pageUrl;
        umHtmlShare(media, thumb, data.shareUrl, text.title, text.context);

    }

    private void umHtmlShare(SHARE_MEDIA media, UMImage thumb, final String shareUrl, String title, String context) {
        // Shares a link card: the server's share URL with the chosen title, description and
        // thumbnail.
        UMWeb web = new UMWeb(shareUrl);
        web.setTitle(title);
        web.setThumb(thumb);
        web.setDescription(context);
        new ShareAction(MainActivity.this).setPlatform(media).withMedia(web).setCallback(umShareListener).share();
        // The dialog is dismissed right after the share starts, without waiting for its result.
        if (dialog != null) dialog.dismiss();
    }

    protected void umImageShare(final SHARE_MEDIA media, String shareUrl) {
        // Passing -1 for both sizes is the same call used for the full score image in
        // uploadShooter.
        Bitmap bitmap = Utils.decodeBitmapFromFile(shareUrl, -1, -1);
        UMImage image = new UMImage(MainActivity.this, bitmap);
        // The thumbnail is the same bitmap scaled by 0.3.
        UMImage thumb = new UMImage(MainActivity.this, Utils.lessenBitmap(bitmap, 0.3f));
        image.setThumb(thumb);
        new ShareAction(MainActivity.this).setPlatform(media).withMedia(image).setCallback(umShareListener).share();
        if (dialog != null) dialog.dismiss();
    }

    protected void umEmojiShare(final SHARE_MEDIA media, String shareUrl) {
        // Only WEIXIN takes the share SDK's emoji path; QQ and QZONE, the only other choices in
        // the emoji menu, go through the Tencent API.
        if (media == SHARE_MEDIA.WEIXIN) {
            UMEmoji emoji = new UMEmoji(MainActivity.this, new File(shareUrl));
            Bitmap bitmap = Utils.decodeBitmapFromFile(shareUrl, 300, 300);
            emoji.setThumb(new UMImage(MainActivity.this, bitmap));
            new ShareAction(MainActivity.this)
                    .setPlatform(SHARE_MEDIA.WEIXIN)
                    .withMedia(emoji)
                    .setCallback(umShareListener)
                    .share();
        } else {
            shareEmojiToQQ(media, shareUrl);
        }
        // The dialog is created in initShareMenu during onCreate, so it is already set when this
        // line runs.
        dialog.dismiss();
    }

    private void shareEmojiToQQ(final SHARE_MEDIA media, String imgUrl) {
        // A new Bundle is built for each share, so keys from an earlier QQ or Qzone request do not
        // carry over.
        params = new Bundle();

        // Routes the Tencent callbacks into umShareListener, so these shares get the same toasts.
        // onResult receives QQ or QZONE and gets a valid code, but mPageUrl is null for emoji
        // shares, so no page opens.
        IUiListener uiListener = new IUiListener() {
            @Override
            public void onComplete(Object o) {
                if (umShareListener != null)
                    umShareListener.onResult(media);
            }

            @Override
            public void onError(UiError uiError) {
                if (umShareListener != null)
                    umShareListener.onError(media, new RuntimeException("QQ分享失败"));
            }

            @Override
            public void onCancel() {
                if (umShareListener != null)
                    umShareListener.onCancel(media);
            }
        };

        if (media == SHARE_MEDIA.QQ) {
            // Sends the local file path as the image, with the request type this QQ call is given.
            params.putInt("req_type", 5);
            params.putString("imageLocalUrl", imgUrl);
            // Calls onStart by hand to mirror what the share SDK does for its own shares.
            if (umShareListener != null) umShareListener.onStart(media);
            mTencent.shareToQQ(MainActivity.this, params, uiListener);
        } else {
            // 分享说说
            params.putInt("req_type", 3);
            params.putString("summary", null);
            ArrayList<String> imgUrlList = new ArrayList<>();
            imgUrlList.add(imgUrl);
            // Qzone takes a list of images here; it holds just the one path.
            params.putStringArrayList("imageUrl", imgUrlList);
            if (umShareListener != null) umShareListener.onStart(media);
            mTencent.publishToQzone(this, params, uiListener);
        }
    }
}
