/*
 * Shows the stored user's flow summaries, one row per flow with its done and not-done counts,
 * under two tabs chosen by flag. onCreate reads the user guid and kind from preferences; kind 1
 * gets one title and any other kind gets the other. LoadData fetches the summary for userGuid,
 * userKind and flag on a worker thread and posts it to mHandler, which replaces myData and
 * installs a fresh Myadapter. Each row's two buttons open AppWDJBListActivity for that flow type,
 * with isCompleted 1 or 0 and the current tab.
 */
package com.zennonia.qdbids;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.tu.loadingdialog.LoadingDailog;
import com.zennonia.entity.param.FlowGetFlowStateParams;
import com.zennonia.service.FlowService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppWDJBActivity extends ListActivity {

    /**
     * Rows for the list, each with flowName, flowType and the two count labels. The handler swaps
     * in a new list rather than editing this one.
     */
    List<Map<String, Object>> myData = new ArrayList<Map<String, Object>>();
    LoadingDailog dialog;
    private TextView tvTitle;

    private String userGuid ="";
    private int userKind =0;
    /**
     * Tab selector: 1 for bn_zfcg, 0 for bn_jsgc. The worker reads it when building the query, and
     * the row buttons read it again on click.
     */
    private int flag = 1;
    /** Number of the newest LoadData call; only its reply reaches the list. */
    private int lastLoad = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_wdjb);

        tvTitle = (TextView)findViewById(R.id.tvTitle);

        SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
        userGuid = sp.getString("userGuid", "");
        userKind = sp.getInt("userKind", 0);

        if(userKind==1)
        {
            tvTitle.setText("我的经办");
        }else{
            tvTitle.setText("我的交易");
        }

        ImageButton bnBack = (ImageButton) findViewById(R.id.bnBack);
        bnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageButton bnSearch = (ImageButton) findViewById(R.id.BnSearch);
        // This screen has no search, so its button is hidden.
        bnSearch.setVisibility(View.GONE);

        final Button bn_zfcg = (Button)findViewById(R.id.bn_zfcg);
        final Button bn_jsgc = (Button)findViewById(R.id.bn_jsgc);

        bn_zfcg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bn_jsgc.setBackgroundResource(R.drawable.border_line_while);
                bn_jsgc.setTextColor(getResources().getColor(R.color.red));
                bn_zfcg.setBackgroundColor(getResources().getColor(R.color.red));
                bn_zfcg.setTextColor(getResources().getColor(R.color.white));
                flag = 1;
                // The handler replaces myData wholesale with the new result, so this clear only
                // empties the list until that result arrives; a new adapter shows it empty.
                myData.clear();
                setListAdapter(new Myadapter(AppWDJBActivity.this));
                LoadData();
            }
        });
        bn_jsgc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bn_zfcg.setBackgroundResource(R.drawable.border_line_while);
                bn_zfcg.setTextColor(getResources().getColor(R.color.red));
                bn_jsgc.setBackgroundColor(getResources().getColor(R.color.red));
                bn_jsgc.setTextColor(getResources().getColor(R.color.white));
                flag = 0;
                myData.clear();
                setListAdapter(new Myadapter(AppWDJBActivity.this));
                LoadData();
            }
        });
        // Set before the first load so the screen starts on the bn_zfcg tab.
        flag = 1;
        LoadData();
    }

    public void LoadData() {
        // Numbered on the UI thread before the worker starts. The handler compares msg.arg1 with
        // lastLoad, so a slow reply for a tab the user has left is dropped.
        final int load = ++lastLoad;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Message msg = new Message();
                    // flag is read when this runs; a tab click that changes it also starts a newer
                    // load.
                    FlowGetFlowStateParams flowGetFlowStateParams = new FlowGetFlowStateParams(userGuid, userKind, flag);
                    // Expects the response to hold a "result" array. A JSON error or no reply sends
                    // no message, so the list keeps its previous adapter.
                    JSONArray wdjbList = FlowService.getFlowState(flowGetFlowStateParams).getJSONArray("result");
                    msg.what = 1;
                    msg.arg1 = load;
                    msg.obj = wdjbList;
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Each result replaces myData and installs a new adapter instead of notifying the old one. A
     * result that a newer LoadData call has overtaken is dropped.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message LoadData sends has what 1, so only the call number is checked.
            if (msg.arg1 != lastLoad) {
                return;  // overtaken by a newer LoadData call
            }
            try {
                // Array2Map runs here on the UI thread. If it throws, myData and the current
                // adapter stay as they were.
                myData = Array2Map((JSONArray) msg.obj);
                Myadapter myadapter = new Myadapter(AppWDJBActivity.this);
                setListAdapter(myadapter);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Copies flowName and flowType and wraps the two counts in labels: completed "3" gives
     * "已完成(3)" and inCompleted "5" gives "未完成(5)". A missing field makes getString throw,
     * rejecting the whole array.
     */
    public List<Map<String, Object>> Array2Map(JSONArray source) throws JSONException {
        Map<String, Object> value;
        List<Map<String, Object>> lm;
        JSONObject item;

        lm = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < source.length(); i++) {
            item = (JSONObject) source.get(i);
            value = new HashMap<String, Object>();
            value.put("flowName", item.getString("flowName"));
            value.put("flowType", item.getString("flowType"));
            value.put("completed", "已完成(" + item.getString("completed") + ")");
            value.put("inCompleted", "未完成(" + item.getString("inCompleted") + ")");
            lm.add(value);
        }
        return lm;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Keeps only the default behaviour; rows act through their two buttons instead.
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Caches a row's three views in its tag, so a recycled row skips findViewById.
     */
    public final class ViewHolder {
        public TextView tvItemTitle;
        public Button bnDone;
        public Button bnDoing;
    }

    public class Myadapter extends BaseAdapter {
        public LayoutInflater inflater;

        public Myadapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return myData.size();
        }

        @Override
        public Object getItem(int position) {
            // getView reads myData by position directly, so no item object is returned.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Copied to a final local so the click listeners can use the position.
            final int pos = position;
            // A recycled view already carries its ViewHolder in its tag; only new views are
            // inflated and looked up.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.wdjb_list, null);
                holder.tvItemTitle = (TextView)convertView.findViewById(R.id.tvItemTitle);
                holder.bnDone = (Button)convertView.findViewById(R.id.bn_done);
                holder.bnDoing = (Button)convertView.findViewById(R.id.bn_doing);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tvItemTitle.setText((String) myData.get(position).get("flowName"));
            holder.bnDone.setText((String) myData.get(position).get("completed"));
            holder.bnDoing.setText((String) myData.get(position).get("inCompleted"));

            // Listeners are set on every call, so a recycled row's buttons point at the row now
            // shown.
            holder.bnDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(AppWDJBActivity.this, AppWDJBListActivity.class);
                    intent.putExtra("bcodeClass", flag);
                    // flowType was stored as text and must parse as an int here. flag is read at
                    // click time, which matches the rows because a tab switch empties the list
                    // before loading.
                    intent.putExtra("flowType", Integer.parseInt(myData.get(pos).get("flowType").toString()));
                    intent.putExtra("isCompleted", 1);
                    startActivity(intent);
                }
            });

            holder.bnDoing.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(AppWDJBActivity.this, AppWDJBListActivity.class);
                    intent.putExtra("bcodeClass", flag);
                    intent.putExtra("flowType", Integer.parseInt(myData.get(pos).get("flowType").toString()));
                    // Same as the done button but with isCompleted 0, for the row's 未完成 count.
                    intent.putExtra("isCompleted", 0);
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }
}
