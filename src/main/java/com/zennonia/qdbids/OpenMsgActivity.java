/*
 * Shows one message's title and text, fetched by its GUID. onCreate sets up the header, then a
 * worker thread calls MessageService.getMessageInfo with the "msgGuid" extra. The thread posts the
 * reply's "result" object to mHandler, which fills the two text views on the main thread.
 */
package com.zennonia.qdbids;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zennonia.service.MessageService;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenMsgActivity extends AppCompatActivity {

    private TextView tvTitle;
    TextView tvContent;
    TextView tvTitle1;
    /**
     * Read once in onCreate before the worker thread starts; the thread only reads it.
     */
    String msgGuid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_msg);
        tvTitle = (TextView)findViewById(R.id.tvTitle);
        tvTitle.setText("系统消息");
        ImageButton bnBack =(ImageButton)findViewById(R.id.bnBack);
        bnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ImageButton bnSearch =(ImageButton)findViewById(R.id.BnSearch);
        // This screen hides the header's search button.
        bnSearch.setVisibility(View.GONE);
        tvTitle1 = (TextView) findViewById(R.id.tvTitle1);

        tvContent = (TextView)findViewById(R.id.tvContent);
        msgGuid = getIntent().getStringExtra("msgGuid");
        new Thread(new Runnable() {
            public void run() {
                try {
                    Message msg = new Message();
                    // A "result" missing from the reply, or no reply, throws here, so no message
                    // is sent and both fields stay blank.
                    JSONObject msgResult = MessageService.getMessageInfo(msgGuid).getJSONObject("result");
                    msg.what = 1;
                    msg.obj = msgResult;
                    mHandler.sendMessage(msg);

                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).start();

    }

    Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            // Only what 1 is ever sent from this class; any other value does nothing.
            switch(msg.what) {
                case 1://成功
                    try {
                        JSONObject result = (JSONObject) msg.obj;
                        String messageTitle = result.getString("messageTitle");
                        String messageText = result.getString("messageText");
                        // The value is not kept, but a missing AddTime key still throws here,
                        // before either view is set.
                        result.getString("AddTime");
                        tvTitle1.setText(messageTitle);
                        tvContent.setText(messageText);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                default:
                    break;
            }

        }
    };
}
