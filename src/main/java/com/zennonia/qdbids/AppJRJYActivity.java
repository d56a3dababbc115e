/*
 * Shows today's trading sessions in two lists, one for the morning and one for the afternoon.
 * onCreate shows a loading dialog and starts a background thread. That thread makes one
 * ProjectsService.getTodayJY call, splits its result into the AMDetail and PMDetail arrays, and
 * posts them to mHandler as messages 1 and 2. On the main thread the handler turns each array into
 * rows of four labelled strings with Array2Map and binds them through a Myadapter. It then sets
 * that ListView's height to the summed height of its rows.
 */
package com.zennonia.qdbids;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.tu.loadingdialog.LoadingDailog;
import com.zennonia.service.ProjectsService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppJRJYActivity extends AppCompatActivity {
    /**
     * lvAM shows the AMDetail rows and lvPM shows the PMDetail rows.
     */
    ListView lvAM;
    ListView lvPM;

    /**
     * Rows built from the morning array; message 1 replaces them rather than appending to them.
     */
    List<Map<String, Object>> myData;
    List<Map<String, Object>> myData2;


    /**
     * Created and shown in onCreate before the fetch thread starts, so the handler always has a
     * dialog to dismiss.
     */
    LoadingDailog dialog;
    private TextView tvTitle;

    /**
     * Runs on the main thread. what == 1 fills the morning list from myData and what == 2 fills the
     * afternoon list from myData2; each Myadapter reads the list it was given.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                // Dismisses the loading dialog on each message. The second message finds it
                // already dismissed.
                dialog.dismiss();

                if (msg.what == 1) {
                    // Array2Map runs here on the main thread; if a field is missing it throws, and
                    // this list gets no adapter.
                    myData = Array2Map((JSONArray) msg.obj);
                    Myadapter myadapter = new Myadapter(AppJRJYActivity.this, myData);
                    lvAM.setAdapter(myadapter);

                    // Runs after setAdapter because setListViewHeightBasedOnChildren reads the
                    // adapter back from the view.
                    setListViewHeightBasedOnChildren(lvAM);
                } else if (msg.what == 2) {
                    myData2 = Array2Map((JSONArray) msg.obj);
                    Myadapter myadapter = new Myadapter(AppJRJYActivity.this, myData2);
                    lvPM.setAdapter(myadapter);

                    setListViewHeightBasedOnChildren(lvPM);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_wdjy);

        lvAM = (ListView) findViewById(R.id.lvAM);
        lvPM = (ListView) findViewById(R.id.lvPM);

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("今日交易");

        ImageButton bnBack = (ImageButton) findViewById(R.id.bnBack);
        bnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageButton BnSearch = (ImageButton) findViewById(R.id.BnSearch);
        BnSearch.setVisibility(View.GONE);

        LoadingDailog.Builder loadBuilder = new LoadingDailog.Builder(this).setMessage("加载中...").setCancelable(true).setCancelOutside(true);
        dialog = loadBuilder.create();
        dialog.show();


        // The network call runs off the main thread, and its results reach the views only through
        // mHandler messages.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A missing "result", "AMDetail" or "PMDetail" key, or no reply, throws. Then
                    // no message is sent and the dialog stays shown.
                    JSONObject jrjyResult = ProjectsService.getTodayJY().getJSONObject("result");
                    JSONArray AMList = jrjyResult.getJSONArray("AMDetail");
                    JSONArray PMList = jrjyResult.getJSONArray("PMDetail");

                    // Both messages go to the same handler in this order, so the morning list is
                    // filled before the afternoon list.
                    Message msg1 = new Message();
                    msg1.what = 1;
                    msg1.obj = AMList;
                    mHandler.sendMessage(msg1);

                    Message msg2 = new Message();
                    msg2.what = 2;
                    msg2.obj = PMList;
                    mHandler.sendMessage(msg2);


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Turns each JSON object into a map of four display strings, text1 to text4, each with its
     * Chinese label in front; Myadapter reads those keys back. A missing field throws
     * JSONException, and the handler's catch then drops the whole array.
     */
    public List<Map<String, Object>> Array2Map(JSONArray source) throws JSONException {
        List<Map<String, Object>> lm = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < source.length(); i++) {
            JSONObject item = (JSONObject) source.get(i);
            Map<String, Object> value = new HashMap<String, Object>();
            value.put("text1", "项目名称：" + item.getString("projectName"));
            value.put("text2", "项目类别：" + item.getString("xmlb"));
            value.put("text3", "开标室：" + item.getString("roomName"));
            value.put("text4", "开标时间：" + item.getString("start"));
            lm.add(value);
        }
        return lm;
    }

    /**
     * Builds every row fresh through getView with no recycled view, adds up their measured heights
     * and writes the total as the ListView's layout height. Example: three rows of 120 px with a 2
     * px divider give 360 + 2 * 2 = 364. A list with no adapter is left unchanged.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter

        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {
            int totalHeight = 0;
            int len = listAdapter.getCount(); // listAdapter.getCount()返回数据项的数目
            for (int i = 0; i < len; i++) {
                View listItem = listAdapter.getView(i, null, listView);
                // measure(0, 0) passes the UNSPECIFIED mode for both sizes, so each row reports
                // its natural height.
                listItem.measure(0, 0); // 计算子项View 的宽高
                totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();

            // Dividers sit between rows only, so an empty adapter gives 0.
            params.height = totalHeight + (listView.getDividerHeight() * Math.max(listAdapter.getCount() - 1, 0));

            listView.setLayoutParams(params);
        }
    }

    /**
     * Reads the rows it was given at construction: myData for the morning, myData2 for the afternoon.
     */
    public class Myadapter extends BaseAdapter {

        public LayoutInflater inflater;
        List<Map<String, Object>> myData;


        public Myadapter(Context context, List<Map<String, Object>> rows) {
            this.inflater = LayoutInflater.from(context);
            myData = rows;
        }

        @Override
        public int getCount() {
            return myData.size();
        }

        /**
         * getItem and getItemId return fixed values; getView reads rows straight from myData by
         * position.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A recycled row already carries its ViewHolder as its tag, so the four findViewById
            // lookups happen only when a row is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.jy_list, null);
                holder.tvJY1 = (TextView) convertView.findViewById(R.id.tvJY1);
                holder.tvJY2 = (TextView) convertView.findViewById(R.id.tvJY2);
                holder.tvJY3 = (TextView) convertView.findViewById(R.id.tvJY3);
                holder.tvJY4 = (TextView) convertView.findViewById(R.id.tvJY4);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The casts hold because Array2Map stores every value as a String.
            holder.tvJY1.setText((String) myData.get(position).get("text1"));
            holder.tvJY2.setText((String) myData.get(position).get("text2"));
            holder.tvJY3.setText((String) myData.get(position).get("text3"));
            holder.tvJY4.setText((String) myData.get(position).get("text4"));

            return convertView;
        }

    }

    /**
     * Holds the four TextViews of one jy_list row and is stored as that row's tag.
     */
    public final class ViewHolder {
        public TextView tvJY1;
        public TextView tvJY2;
        public TextView tvJY3;
        public TextView tvJY4;
    }
}
