/*
 * Shows the detail HTML of one entry, chosen by the itemGuid, itemId, classId and typeId extras,
 * in a WebViewExt. onCreate reads the extras, wires the buttons and fetches the detail with
 * ZTBService.getHtmlDesc on a worker thread. mHandler then loads the returned html and, when
 * showPDF is 1, labels fab3 from isCollect. With showPDF 1, fab1 and fab2 open further lists for
 * the same item, fab3 toggles the subscription through UserService.addDelCollect and relabels
 * itself from the reply, and the button box hides near the page bottom. Both requests send the
 * userId stored in the "user" preferences, or 0 if none is stored.
 */
package com.zennonia.qdbids;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zennonia.entity.param.UserAddDelCollect;
import com.zennonia.entity.param.ZTBGetHtmlDescParams;
import com.zennonia.qdbids.view.WebViewExt;
import com.zennonia.service.UserService;
import com.zennonia.service.ZTBService;

import org.json.JSONException;
import org.json.JSONObject;

public class HtmlDescActivity extends AppCompatActivity {
    /**
     * -1 only when the caller sent no bCodeClass; it is passed on to addDelCollect.
     */
    int bCodeClass = -1;
    int typeId = 1;
    int itemId = 0;
    int classId = 0;
    /**
     * Only 1 turns on the buttons. fab1–fab3 are looked up only in that case, so mHandler checks
     * this before it touches fab3.
     */
    int showPDF = 0;
    String itemGuid;
    String contentTitle;
    private WebViewExt wvContent;
    private TextView tvTitle;
    LinearLayout btnBox;
    Button fab1,fab2,fab3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html_desc);

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        wvContent = (WebViewExt) findViewById(R.id.wvContent);

        Intent intent = getIntent();
        itemGuid = intent.getStringExtra("itemGuid");
        typeId = intent.getIntExtra("typeId", 1);
        itemId = intent.getIntExtra("itemId", 0);
        classId = intent.getIntExtra("classId", 0);
        contentTitle = intent.getStringExtra("contentTitle");
        showPDF = intent.getIntExtra("showPDF",0);
        bCodeClass = intent.getIntExtra("bCodeClass",-1);

        tvTitle.setText("公告详情");
        ImageButton bnBack = (ImageButton) findViewById(R.id.bnBack);
        bnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HtmlDescActivity.this.finish();
            }
        });
        ImageButton bnSearch = (ImageButton) findViewById(R.id.BnSearch);
        bnSearch.setVisibility(View.GONE);

        btnBox = (LinearLayout)findViewById(R.id.btnBox);
        // When showPDF is 1, the buttons are wired and the box is shown or hidden by scroll
        // position; otherwise the box is hidden for good.
        if(showPDF == 1){
            fab1 = (Button)findViewById(R.id.fab1);
            fab2 = (Button)findViewById(R.id.fab2);
            fab3 = (Button)findViewById(R.id.fab3);

            fab1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(HtmlDescActivity.this, BidFileListActivity.class);
                    intent.putExtra("itemGuid",itemGuid);
                    // classId goes to the next screen as a String, while itemId stays an int.
                    intent.putExtra("classId",""+classId);
                    intent.putExtra("itemId",itemId);
                    startActivity(intent);
                }
            });
            fab2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(HtmlDescActivity.this, BidAnswerListActivity.class);
                    intent.putExtra("itemGuid",itemGuid);
                    startActivity(intent);
                }
            });
            fab3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Message msg = new Message();
                            SharedPreferences preferences = getSharedPreferences("user",MODE_PRIVATE);
                            // 0 when no user id has been stored.
                            int userId = preferences.getInt("userId",0);
                            UserAddDelCollect userAddDelCollect = new UserAddDelCollect(bCodeClass,itemGuid,itemId,userId);
                            JSONObject resultJson = UserService.addDelCollect(userAddDelCollect);
                            msg.what = 2;
                            msg.obj = resultJson;
                            mHandler.sendMessage(msg);
                        }
                    }).start();
                }
            });

            // Hides the box when fewer than 50 px of scaled content remain below the view. For
            // example, content 2000 px, view height 800 and scrollY 1160 give 2000 − 1960 = 40 <
            // 50, so it hides; the box shows again once the view scrolls back up.
            wvContent.setOnCustomScroolChangeListener(new WebViewExt.ScrollInterface() {
                @Override
                public void onSChanged(int l, int t, int oldl, int oldt) {
                    float webViewContentHeight = wvContent.getContentHeight()*wvContent.getScale();//网页内容按缩放后的高度
                    float webViewCurrentHeight = (wvContent.getHeight() + wvContent.getScrollY());//当前可见区域底部的位置
                    if (webViewContentHeight -webViewCurrentHeight < 50) {//已经处于底端
                        btnBox.setVisibility(View.GONE);
                    }else
                    {
                        btnBox.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
        else{
            btnBox.setVisibility(View.GONE);
            wvContent.setOnCustomScroolChangeListener(new WebViewExt.ScrollInterface() {
                @Override
                public void onSChanged(int l, int t, int oldl, int oldt) {
                }
            });
        }

        // Runs whatever showPDF is; a failure is only logged, nothing is posted, and the page is
        // never loaded.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Message msg = new Message();
                    SharedPreferences preferences = getSharedPreferences("user",MODE_PRIVATE);
                    int userId = preferences.getInt("userId",0);
                    // classId is sent as a String here too, built the same way as in fab1's
                    // intent.
                    ZTBGetHtmlDescParams ztbGetHtmlDescParams = new ZTBGetHtmlDescParams(itemId,""+classId, itemGuid, typeId, userId);
                    JSONObject htmlDescResult = ZTBService.getHtmlDesc(ztbGetHtmlDescParams).getJSONObject("result");
                    msg.what = 1;
                    msg.obj = htmlDescResult;
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Handles messages on the main thread: what = 1 carries the detail result and what = 2 the
     * reply to a subscription toggle.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String resultMsg;
            JSONObject result;
            switch (msg.what) {
                case 1:
                    try {
                        result = (JSONObject)msg.obj;
                        String htmlDesc = result.getString("html");
                        // If isCollect is missing, getBoolean throws before loadDataWithBaseURL,
                        // so the html is not shown either.
                        Boolean isCollect = result.getBoolean("isCollect");
                        wvContent.loadDataWithBaseURL(null, htmlDesc, "text/html", "utf-8",null);
                        // fab3 exists only when showPDF is 1, so its label is set only then.
                        if(showPDF == 1){
                            if(isCollect == true){
                                fab3.setText("取消订阅");
                            }
                            else{
                                fab3.setText("订阅");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    try {
                        result = (JSONObject)msg.obj;
                        resultMsg = result.getString("msg");
                        if(showPDF == 1){
                            // Only this exact reply message counts as subscribed; any other
                            // message sets fab3 back to its other label.
                            if(resultMsg.equals("收藏成功")){
                                fab3.setText("取消订阅");
                            }
                            else{
                                fab3.setText("订阅");
                            }
                        }
                        // The server's message is shown as it came, whatever label was chosen.
                        Toast.makeText(getApplicationContext(), resultMsg, Toast.LENGTH_LONG).show();
                    } catch (Exception e) {  // also no reply at all
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
}
