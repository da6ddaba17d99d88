/*
 * Hosts a web-based feedback page in a WebView and lets that page pick files from the device.
 * onCreate configures the WebView, builds the page URL from the stored user id, the device model,
 * the language and the shared API parameters, and loads it. When the page asks for a file, the
 * chrome client opens a system picker. onActivityResult then hands the chosen Uri back to the
 * page; for a photo whose EXIF data says it is rotated, it first writes an upright copy and hands
 * that back instead. The retry button reloads the same URL.
 */
package com.prirara.retouch.ui.activity.settings;

import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.base.core.ui.web.client.FeedbackWebViewClient;
import app.base.core.web.WebJsInterface;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sysalor.common.analytics.AnalyticsExtKt;
import com.sysalor.common.util.AppUtil;
import com.sysalor.common.util.BitmapUtil;
import com.sysalor.common.util.ExifInterfaceUtil;
import com.sysalor.common.util.FileUtil;
import com.sysalor.common.util.SPUtil;
import com.prirara.retouch.api.RetouchApi;
import com.prirara.retouch.ui.base.BaseActivity;
import com.prirara.retouch.view.FixWebView;
import com.touchretouch.remove.photoretouch.retouch.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FeedbackWebActivity extends BaseActivity {

    @BindView(R.id.web)
    public FixWebView web;
    @BindView(R.id.cl_no_net)
    public ConstraintLayout clNoNet;
    @BindView(R.id.tv_no_net)
    public AppCompatTextView tvNoNetwork;
    @BindView(R.id.btn_no_net)
    public AppCompatButton btnNet;

    /**
     * Built once in onCreate and reused by the retry button.
     */
    public String feedbackUrl;
    public ValueCallback<Uri> uploadMessage;
    /**
     * Pending page callback for a file request; it is held from onShowFileChooser until
     * onActivityResult answers it and clears it.
     */
    public ValueCallback<Uri[]> uploadMessageArray;

    /**
     * 处理网页中的文件选择
     */
    public final WebChromeClient chromeClient = new WebChromeClient() {
        // For Android >= 5.0
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            // Returning true below obliges the activity to answer this callback, and
            // onActivityResult does so even when the pick is cancelled.
            uploadMessageArray = filePathCallback;
            String acceptType = "*/*";
            if (fileChooserParams.getAcceptTypes() != null && !TextUtils.isEmpty(fileChooserParams.getAcceptTypes()[0])) {
                acceptType = fileChooserParams.getAcceptTypes()[0];
            }
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType(acceptType);
            // Request code 0 is what onActivityResult checks to recognise this picker.
            FeedbackWebActivity.this.startActivityForResult(Intent.createChooser(intent, "Image Chooser"), 0);
            return true;
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode != 0) {
            return;
        }
        // Nothing is delivered when no page request is waiting.
        if (null == uploadMessage && null == uploadMessageArray) {
            return;
        }
        Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();

        if (uploadMessageArray != null) {
            // Stays null on a cancel or on empty data; passing null tells the page that the pick
            // was cancelled.
            Uri[] results = null;
            if (resultCode == RESULT_OK) {
                if (intent != null) {
                    String dataString = intent.getDataString();
                    ClipData clipData = intent.getClipData();
                    if (clipData != null) {
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            results[i] = item.getUri();
                        }
                    }

                    // A single data Uri replaces any clip-data list built above.
                    if (dataString != null) {
                        Uri parseUri = Uri.parse(dataString);
                        int degree = ExifInterfaceUtil.getDegree(this, parseUri);
                        // A degree of 0 means the photo is already upright, so its Uri is passed
                        // on unchanged.
                        if (degree == 0) {
                            results = new Uri[]{Uri.parse(dataString)};
                        } else {
                            // 按图片的旋转角度摆正后另存，再上传
                            Bitmap originalBitmap = BitmapUtil.decodeUri(this, parseUri, 1800, 1800);
                            // Rotating by the EXIF degree, for example 90, turns a sideways photo
                            // upright; createBitmap with filtering produces the rotated copy.
                            Matrix matrix = new Matrix();
                            matrix.postRotate(degree);
                            System.out.println("angle2=" + degree);
                            originalBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(),
                                    matrix, true);

                            // Copies go to a temp folder in app-private storage, each named by the
                            // current time in milliseconds so that names stay apart.
                            File targetFile =
                                    new File(getFilesDir().getAbsolutePath() + File.separator + "temp/");
                            if (!targetFile.exists()) {
                                targetFile.mkdirs();
                            }
                            String path = targetFile.getAbsolutePath() + File.separator
                                    + System.currentTimeMillis() + "_uploadImage.png";
                            String outPath = BitmapUtil.saveBitmap(originalBitmap,
                                    path);
                            // If saving fails, results keeps the clip-data list or null.
                            if (FileUtil.isFileExist(outPath)) {
                                results = new Uri[]{Uri.fromFile(new File(outPath))};
                            }
                        }
                    }
                }
            }

            AnalyticsExtKt.analysis(this, "Fe_photosend");

            // Clearing the field after answering keeps a later result from reaching a callback
            // that has already been used.
            uploadMessageArray.onReceiveValue(results);
            uploadMessageArray = null;
        } else {
            uploadMessage.onReceiveValue(result);
            uploadMessage = null;
        }
    }

    @OnClick(R.id.btn_no_net)
    public void onClick(View v) {
        if (v.getId() == R.id.btn_no_net) {
            web.loadUrl(feedbackUrl);
            clNoNet.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_web);
        // Binding must run before web is touched, because binding is what fills the view fields.
        ButterKnife.bind(this);
        AnalyticsExtKt.analysis(this, "Fe_in");
        WebSettings ws = web.getSettings();
        ws.setJavaScriptEnabled(true);
        // 自适应屏幕
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);
        ws.setDisplayZoomControls(false);
        ws.setAllowFileAccess(false);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        ws.setLoadsImagesAutomatically(true);
        ws.setDefaultTextEncodingName("utf-8");
        ws.setDomStorageEnabled(true);
        ws.setAppCacheEnabled(false);
        StringBuilder builder = new StringBuilder()
                .append("https://manage.chatapp.example/appChatApi/mobileIm?")
                .append("user=").append(SPUtil.getSP("SP_USER_ID", ""))
                .append("&uname=").append(AppUtil.INSTANCE.getOSModel())
                .append("&language=").append(AppUtil.INSTANCE.getSetLanguageCode(this))
                .append("&ver=").append("1");

        HashMap<String, String> map = new HashMap<>();
        map.putAll(RetouchApi.INSTANCE.getCommonParams());
        // HashMap order is undefined, so the shared parameters follow ver=1 in no fixed order. For
        // example, user 42 gives user=42&uname=...&language=...&ver=1 followed by the extra
        // parameters.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            builder.append("&").append(entry.getKey()).append("=").append(entry.getValue());
        }
        timber.log.Timber.tag("FeedbackWebActivity").d(builder.toString());
        feedbackUrl = builder.toString();
        WebJsInterface jsInterface = new WebJsInterface(this);
        // Exposes jsInterface to page scripts as the global object android.
        web.addJavascriptInterface(jsInterface, "android");
        web.setWebChromeClient(chromeClient);
        web.setWebViewClient(new FeedbackWebViewClient(this));
        web.loadUrl(feedbackUrl);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (web != null) {
            // Calls the page's offOnline function before the WebView is destroyed. The field is
            // then cleared so that later null checks skip it.
            web.loadUrl("javascript:offOnline()");
            web.destroy();
            web = null;
        }
    }
}
