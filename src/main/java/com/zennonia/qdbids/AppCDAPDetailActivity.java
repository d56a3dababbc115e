/*
 * Lists, for the date passed in the SearchDate extra, up to ten rooms and the projects booked in
 * each. onCreate binds ten fixed slots, each a wrapper layout, a name label and a ListView, held
 * in parallel lists indexed 0 to 9, then fetches the data on a worker thread. mHandler, on the
 * main thread, fills slot i from result entry i: it turns the entry's list into myData at i, gives
 * the slot a Myadapter that reads myData by index, and stretches the ListView to its full height.
 * A slot's rows must be in myData before its adapter is attached and measured.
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
import android.widget.LinearLayout;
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

public class AppCDAPDetailActivity extends AppCompatActivity {
    private TextView tvTitle;
    /**
     * One row list per slot, indexed like llWraps, tvPbroomNames and roomLists; each Myadapter
     * reads its list by index on every call instead of keeping its own copy.
     */
    ArrayList<List<Map<String, Object>>> myData;
    ArrayList<LinearLayout> llWraps;
    ArrayList<TextView> tvPbroomNames;
    ArrayList<ListView> roomLists;
    LoadingDailog dialog;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                JSONArray result = (JSONArray) msg.obj;
                // The bound of 10 matches the ten slots bound in onCreate; result entries past the
                // tenth are ignored, and slots past result.length() are not touched, so they keep
                // whatever visibility the layout gives them.
                for (int i = 0; i < 10; i++) {
                    if (i < result.length()) {
                        llWraps.get(i).setVisibility(View.VISIBLE);
                        tvPbroomNames.get(i).setText(result.getJSONObject(i).getString("roomName"));
                        JSONArray roomDatas = result.getJSONObject(i).getJSONArray("list");

                        myData.set(i, Array2Map(roomDatas));

                        Myadapter myadapter = new Myadapter(AppCDAPDetailActivity.this,i);
                        roomLists.get(i).setAdapter(myadapter);
                        // This must run after setAdapter, because the method reads the adapter
                        // back from the ListView and returns early when none is attached.
                        setListViewHeightBasedOnChildren(roomLists.get(i));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_cdapdetail);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("场地安排");
        ImageButton bnBack = findViewById(R.id.bnBack);

        bnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageButton BnSearch = findViewById(R.id.BnSearch);
        BnSearch.setVisibility(View.GONE);

        // All ten slots start with empty lists so that myData.set(i, ...) in mHandler has an index
        // to replace; ArrayList.set on a shorter list would throw IndexOutOfBoundsException.
        myData = new ArrayList<>();
        myData.add(new ArrayList<Map<String, Object>>());
        myData.add(new ArrayList<Map<String, Object>>());
        myData.add(new ArrayList<Map<String, Object>>());
        myData.add(new ArrayList<Map<String, Object>>());
        myData.add(new ArrayList<Map<String, Object>>());
        myData.add(new ArrayList<Map<String, Object>>());
        myData.add(new ArrayList<Map<String, Object>>());
        myData.add(new ArrayList<Map<String, Object>>());
        myData.add(new ArrayList<Map<String, Object>>());
        myData.add(new ArrayList<Map<String, Object>>());


        // The three lists below are filled in the same slot order: linear1, tvPbroomName1 and
        // roomList1 are index 0, and so on up to index 9.
        llWraps = new ArrayList<>();
        llWraps.add((LinearLayout) findViewById(R.id.linear1));
        llWraps.add((LinearLayout) findViewById(R.id.linear2));
        llWraps.add((LinearLayout) findViewById(R.id.linear3));
        llWraps.add((LinearLayout) findViewById(R.id.linear4));
        llWraps.add((LinearLayout) findViewById(R.id.linear5));
        llWraps.add((LinearLayout) findViewById(R.id.linear6));
        llWraps.add((LinearLayout) findViewById(R.id.linear7));
        llWraps.add((LinearLayout) findViewById(R.id.linear8));
        llWraps.add((LinearLayout) findViewById(R.id.linear9));
        llWraps.add((LinearLayout) findViewById(R.id.linear10));

        tvPbroomNames = new ArrayList<>();
        tvPbroomNames.add((TextView) findViewById(R.id.tvPbroomName1));
        tvPbroomNames.add((TextView) findViewById(R.id.tvPbroomName2));
        tvPbroomNames.add((TextView) findViewById(R.id.tvPbroomName3));
        tvPbroomNames.add((TextView) findViewById(R.id.tvPbroomName4));
        tvPbroomNames.add((TextView) findViewById(R.id.tvPbroomName5));
        tvPbroomNames.add((TextView) findViewById(R.id.tvPbroomName6));
        tvPbroomNames.add((TextView) findViewById(R.id.tvPbroomName7));
        tvPbroomNames.add((TextView) findViewById(R.id.tvPbroomName8));
        tvPbroomNames.add((TextView) findViewById(R.id.tvPbroomName9));
        tvPbroomNames.add((TextView) findViewById(R.id.tvPbroomName10));

        roomLists = new ArrayList<>();
        roomLists.add((ListView) findViewById(R.id.roomList1));
        roomLists.add((ListView) findViewById(R.id.roomList2));
        roomLists.add((ListView) findViewById(R.id.roomList3));
        roomLists.add((ListView) findViewById(R.id.roomList4));
        roomLists.add((ListView) findViewById(R.id.roomList5));
        roomLists.add((ListView) findViewById(R.id.roomList6));
        roomLists.add((ListView) findViewById(R.id.roomList7));
        roomLists.add((ListView) findViewById(R.id.roomList8));
        roomLists.add((ListView) findViewById(R.id.roomList9));
        roomLists.add((ListView) findViewById(R.id.roomList10));


        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Message msg = new Message();
                    // This is the zero-padded date string that AppCDAPActivity builds.
                    String SearchDate = getIntent().getStringExtra("SearchDate");
                    JSONArray cdapxqList = ProjectsService.GetCDAppointmentInfo(SearchDate).getJSONArray("result");
                    msg.what = 1;
                    msg.obj = cdapxqList;
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Turns each element of source into a map holding only its projectname and datestart strings,
     * in source order; an empty array gives an empty list. A missing key makes getString throw
     * JSONException, and an element that is not an object makes the cast fail.
     */
    public List<Map<String, Object>> Array2Map(JSONArray source) throws JSONException {
        List<Map<String, Object>> lm = new ArrayList<>();
        for (int i = 0; i < source.length(); i++) {
            JSONObject obj = (JSONObject) source.get(i);
            Map<String, Object> value = new HashMap<>();
            //循环逐一取出放到MAP中；
            value.put("projectname", obj.getString("projectname"));
            value.put("datestart", obj.getString("datestart"));
            lm.add(value);
        }
        return lm;
    }

    /**
     * Fixes the ListView's height to fit all its rows, so it shows every row without scrolling
     * itself. Each row is built by getView with no recycled view and measured with unspecified
     * size. Example: rows measuring 40, 40 and 60 pixels with a 2-pixel divider give 140 + 2 × 2 =
     * 144.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));// listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }


    /**
     * Adapter for one slot: listIndex picks which list in myData supplies the rows, so the same
     * class serves all ten ListViews.
     */
    public class Myadapter extends BaseAdapter {
        public LayoutInflater inflater;
        public int listIndex = 0;


        public Myadapter(Context context, int index) {
            this.inflater = LayoutInflater.from(context);
            this.listIndex = index;
        }

        @Override
        public int getCount() {
            return myData.get(listIndex).size();
        }

        /**
         * Rows are not exposed as item objects or stable ids; getView reads myData directly by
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

            // A row is inflated only when no recycled view is offered; its two TextViews are kept
            // in a ViewHolder tag, so reuse skips findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.cdap_list, null);
                holder.tvProjectname = (TextView) convertView.findViewById(R.id.tvProjectname);
                holder.tvDatestart = (TextView) convertView.findViewById(R.id.tvDatestart);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The String casts hold because Array2Map stores String values under both keys.
            holder.tvProjectname.setText((String) myData.get(listIndex).get(position).get("projectname"));
            holder.tvDatestart.setText((String) myData.get(listIndex).get(position).get("datestart"));
            return convertView;
        }
    }

    /**
     * Caches the two TextViews of one cdap_list row; it is stored as the row view's tag.
     */
    public final class ViewHolder {
        public TextView tvProjectname;
        public TextView tvDatestart;
    }
}
