/*
 * Shows one legal entity's registration details for the guid passed in the Intent as itemGuid.
 * onCreate binds the views, then a worker thread asks CorpInfoService for result.corpInfo and
 * posts that object to mHandler. mHandler, running on the UI thread, writes labelled values into
 * tvItem1 to tvItem12. If the request fails, nothing is posted and the fields keep their layout
 * text. Tapping tvItem18 opens ZTXXFilesActivity with the same guid.
 */
package com.zennonia.qdbids;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennonia.service.CorpInfoService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * tvItem1 to tvItem12 are text fields filled from the response. tvItem13 to tvItem19 are
 * LinearLayout rows that act as tap targets.
 */
public class ZTXXDetailsActivity extends AppCompatActivity {
    private TextView tvTitle;
    TextView tvItem1;
    TextView tvItem2;
    TextView tvItem3;
    TextView tvItem4;
    TextView tvItem5;
    TextView tvItem6;
    TextView tvItem7;
    TextView tvItem8;
    TextView tvItem9;
    TextView tvItem10;
    TextView tvItem11;
    TextView tvItem12;
    LinearLayout tvItem13;
    LinearLayout tvItem14;
    LinearLayout tvItem15;
    LinearLayout tvItem16;
    LinearLayout tvItem17;
    LinearLayout tvItem18;
    LinearLayout tvItem19;

    /**
     * Read once in onCreate; it is null if the Intent has no itemGuid extra. It is passed
     * unchanged to the service call and to ZTXXFilesActivity.
     */
    String itemGuid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ztxx_detail);

        itemGuid = getIntent().getStringExtra("itemGuid");
        tvItem1 = (TextView)findViewById(R.id.tvItem1);
        tvItem2 = (TextView)findViewById(R.id.tvItem2);
        tvItem3 = (TextView)findViewById(R.id.tvItem3);
        tvItem4 = (TextView)findViewById(R.id.tvItem4);
        tvItem5 = (TextView)findViewById(R.id.tvItem5);
        tvItem6 = (TextView)findViewById(R.id.tvItem6);
        tvItem7 = (TextView)findViewById(R.id.tvItem7);
        tvItem8 = (TextView)findViewById(R.id.tvItem8);
        tvItem9 = (TextView)findViewById(R.id.tvItem9);
        tvItem10 = (TextView)findViewById(R.id.tvItem10);
        tvItem11 = (TextView)findViewById(R.id.tvItem11);
        tvItem12 = (TextView)findViewById(R.id.tvItem12);
        tvItem13 = (LinearLayout)findViewById(R.id.tvItem13);
        tvItem14 = (LinearLayout)findViewById(R.id.tvItem14);
        tvItem15 = (LinearLayout)findViewById(R.id.tvItem15);
        tvItem16 = (LinearLayout)findViewById(R.id.tvItem16);
        tvItem17 = (LinearLayout)findViewById(R.id.tvItem17);
        tvItem18 = (LinearLayout)findViewById(R.id.tvItem18);
        tvItem19 = (LinearLayout)findViewById(R.id.tvItem19);

        tvTitle = (TextView)findViewById(R.id.tvTitle);
        tvTitle.setText("主体信息详情");
        ImageButton bnBack = (ImageButton)findViewById(R.id.bnBack);
        bnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageButton BnSearch = (ImageButton)findViewById(R.id.BnSearch);
        // This screen hides the shared header's search button.
        BnSearch.setVisibility(View.GONE);
        tvItem13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        tvItem14.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        tvItem15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        tvItem16.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        tvItem17.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        tvItem18.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Forwards the same itemGuid this screen was opened with.
                Intent  intent = new Intent(ZTXXDetailsActivity.this, ZTXXFilesActivity.class);
                intent.putExtra("itemGuid", itemGuid);
                startActivity(intent);
            }
        });
        tvItem19.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        //取得接口数据
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Message msg = new Message();
                    // Chains into result.corpInfo, so a response without either object, or no
                    // response, throws. That is caught here, and the fields then keep their layout
                    // defaults.
                    JSONObject corpInfo = CorpInfoService.corpInfo(itemGuid).getJSONObject("result").getJSONObject("corpInfo");

                    msg.what = 1;
                    msg.obj = corpInfo;
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Created during activity construction on the UI thread, so the view updates in handleMessage
     * run there and not on the worker thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    JSONObject corpObj = (JSONObject)msg.obj;
                    try {
                        // Fields are filled in order, and getString throws on the first missing
                        // key. If fax were absent, tvItem1 to tvItem6 would show values and
                        // tvItem7 to tvItem12 would keep their layout text.
                        tvItem1.setText("法人名称："+corpObj.getString("corpName"));
                        tvItem2.setText("法人代码："+corpObj.getString("socialCreditCode"));
                        tvItem3.setText("法人机构地址："+corpObj.getString("address"));
                        tvItem4.setText("注册资金："+corpObj.getString("registerMoney"));
                        tvItem5.setText("成立时间："+corpObj.getString("foundTime"));
                        tvItem6.setText("邮政编码："+corpObj.getString("zipCode"));
                        tvItem7.setText("传真："+corpObj.getString("fax"));
                        tvItem8.setText("企业联系电话："+corpObj.getString("tel"));
                        tvItem9.setText("单位网站："+corpObj.getString("netAddress"));
                        tvItem10.setText("电子邮箱："+"");
                        // tvItem11 carries only its label; the introduction text goes into
                        // tvItem12 without a prefix.
                        tvItem11.setText("公司简介："+"");
                        tvItem12.setText(""+corpObj.getString("introduction"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
}
