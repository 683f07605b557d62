/*
 * Shows customer service contact details. It first sets default texts, then fetches a
 * semicolon-separated text from info_url with an asynchronous OkHttp GET. When the reply has
 * exactly three fields, they replace the defaults and the contact image from code_url is loaded
 * into the image view. Network failures leave the defaults in place.
 */
package com.zr.webview.activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zr.webview.R;
import com.zr.webview.util.JHStringUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class KeFuActivity extends BaseActivity {

    private TextView tv_wx_kf_num;
    private TextView tv_kf_phone1;
    private TextView tv_kf_phone2;
    private TextView tv_title_content;
    private ImageView iv_wx_kf_code;
    private ImageView iv_title_icon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kefu);

        tv_wx_kf_num = (TextView) findViewById(R.id.tv_wx_kf_num);
        tv_kf_phone1 = (TextView) findViewById(R.id.tv_kf_phone1);
        tv_kf_phone2 = (TextView) findViewById(R.id.tv_kf_phone2);
        tv_title_content = (TextView) findViewById(R.id.tv_title_content);

        iv_wx_kf_code = (ImageView) findViewById(R.id.iv_wx_kf_code);
        iv_title_icon = (ImageView) findViewById(R.id.iv_title_icon);

        iv_title_icon.setImageResource(R.drawable.title_sign_qr);
        tv_title_content.setText("联系客服");

        tv_wx_kf_num.setText("客服微信号 ： service_wx");
        tv_kf_phone1.setText("客服电话 ： 010-55550100");
        tv_kf_phone2.setText("紧急问题可拨打 ： 15500000000");

        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .url(info_url)
                .get()
                .build();
        Call call = okHttpClient.newCall(request);
        // enqueue runs the request off the main thread, and the callback also runs on an OkHttp
        // worker thread, so UI updates must be posted back.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body into memory; the body can be consumed only once.
                String xmlStr = response.body().string();
                Log.e("kefu_info", "" + xmlStr);
                if (!JHStringUtils.isEmpty(xmlStr)) {
                    final String[] strings;
                    strings = xmlStr.split(";");
                    // Example: "id;phone;backup" splits into three parts and is applied, while
                    // "id;phone" or a four-part reply is ignored and the defaults stay.
                    if (strings.length == 3) {
                        Log.e("strings[0]", "" + strings[0]);
                        Log.e("strings[0]", "" + strings[1]);
                        Log.e("strings[0]", "" + strings[2]);
                        final String wx_kf_num = strings[0];
                        final String kf_phone1 = strings[1];
                        final String kf_phone2 = strings[2];

                        // post queues the updates on the view's UI thread, since views may not be
                        // touched from the OkHttp callback thread.
                        tv_kf_phone1.post(new Runnable() {
                            @Override
                            public void run() {
                                tv_wx_kf_num.setText("客服微信号 ： " + wx_kf_num);
                                tv_kf_phone1.setText("客服电话 ： " + kf_phone1);
                                tv_kf_phone2.setText("紧急问题可拨打 ： " + kf_phone2);
                                ImageLoader.getInstance().displayImage(code_url, iv_wx_kf_code);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Field initialisers run during construction, so both URLs are set before onCreate uses them,
     * even though they are declared below it.
     */
    String info_url = "http://app.example/upload/app_kefu_info/change_kf_info.txt";
    String code_url = "http://app.example/upload/app_kefu_info/123.png";

}
