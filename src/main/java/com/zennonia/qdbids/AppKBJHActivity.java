/*
 * Lists bid-opening plans page by page in a RecyclerView, with pull-to-refresh and three filter
 * spinners. A spinner change or a pull clears myData, resets pageIndex to 1 and calls LoadData.
 * Scrolling to the end of a full page raises pageIndex and calls LoadData again. LoadData numbers
 * each call and fetches one page through ProjectsService.index on a background thread. mHandler
 * ignores replies from calls that a newer one has overtaken, appends the rows of the current reply
 * through Array2Map, and stops the dialog and the refresh animation.
 */
package com.zennonia.qdbids;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.tu.loadingdialog.LoadingDailog;
import com.zennonia.entity.param.ProjectsIndexParams;
import com.zennonia.service.ProjectsService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppKBJHActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private MyAdapter mAdapter;
    /**
     * 1-based page number sent to the service. Every filter change and refresh resets it to 1, and
     * it goes up by one for each further page.
     */
    private int pageIndex = 1;
    /** Number of the newest LoadData call; only its reply reaches the list. */
    private int lastLoad = 0;
    /**
     * All rows loaded so far, appended page by page on the main thread. The adapter reads this
     * list directly, and its size drives the next-page check.
     */
    List<Map<String, Object>> myData;

    /**
     * Filter values sent with every request. zbzzxs comes from spinner1 as "0" to "2", timeHorizon
     * from spinner2 as "2" to "5", and bcode from spinner3 as 1 or 0. areaCode keeps its initial
     * value.
     */
    private String zbzzxs = "";
    private String timeHorizon = "";
    private int bcode = 0;
    private String areaCode = "";

    private TextView tvTitle;

    LoadingDailog dialog;

    /**
     * Spinner labels. The selection listener matches these exact strings to choose the code sent
     * to the service, so the arrays and those comparisons must change together.
     */
    final String[] mItems1 = {"全部", "集中采购", "分散采购"};
    final String[] mItems2 = {"本周", "下周", "本月", "下月"};
    final String[] mItems3 = {"政府采购", "建设工程"};

    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 != lastLoad) {
                return;  // overtaken by a newer LoadData call
            }
            // Only the reply of the newest call gets this far, so that call is the one that closes
            // the dialog.
            dialog.dismiss();
            switch (msg.what) {
                case 0:  // LoadData could not read the reply
                    swipeRefreshLayout.setRefreshing(false);
                    break;
                case 1:
                    try {
                        // Appends rather than replaces, because each reset already cleared myData
                        // before calling LoadData.
                        myData.addAll(Array2Map((JSONArray) msg.obj));
                        mAdapter.notifyDataSetChanged();   //处理数据刷新
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    swipeRefreshLayout.setRefreshing(false);
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_kbjh);

        //1.初始化数据
        myData = new ArrayList<>();

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);


        //2.设置swipeRefreshLayout颜色变换
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.green, R.color.red);
        //3.设置刷新事件触发监听
        swipeRefreshLayout.setOnRefreshListener(this);


        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("开标计划");

        ImageButton bnBack = (ImageButton) findViewById(R.id.bnBack);
        bnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageButton BnSearch = (ImageButton) findViewById(R.id.BnSearch);
        BnSearch.setVisibility(View.GONE);

        Spinner mSpinner1 = (Spinner) this.findViewById(R.id.spinner1);
        ArrayAdapter<String> _Adapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mItems1);
        mSpinner1.setAdapter(_Adapter1);

        Spinner mSpinner2 = (Spinner) this.findViewById(R.id.spinner2);
        ArrayAdapter<String> _Adapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mItems2);
        mSpinner2.setAdapter(_Adapter2);

        Spinner mSpinner3 = (Spinner) this.findViewById(R.id.spinner3);
        ArrayAdapter<String> _Adapter3 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mItems3);
        mSpinner3.setAdapter(_Adapter3);

        // Spinners report their initial selection once laid out. Each of the three listeners then
        // clears the data and loads page 1, so the first screen comes from the last of those calls,
        // not from onCreate.
        mSpinner1.setOnItemSelectedListener(selectedListener);
        mSpinner2.setOnItemSelectedListener(selectedListener);
        mSpinner3.setOnItemSelectedListener(selectedListener);

        LoadingDailog.Builder loadBuilder = new LoadingDailog.Builder(this).setMessage("加载中...")
                .setCancelable(true)
                .setCancelOutside(true);


        dialog = loadBuilder.create();
        // Shown only once, here. Later loads show only the swipe animation.
        dialog.show();


        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            int lastVisibleItem;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Fires when scrolling stops with the last row visible, and asks for the next
                // page once every page so far has come back full (none is still on its way, and
                // the last one was not the end). lastVisibleItem comes from onScrolled, so this
                // only triggers after at least one scroll event.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == mAdapter.getItemCount()
                        && myData.size() == pageIndex * 5) {
                    // Example: with two full pages loaded, myData holds 10 = 2 * 5 rows, so
                    // pageIndex becomes 3. While page 3 is on its way the check compares 10 with
                    // 15 and cannot fire again. A short page of 3 rows leaves 13, and loading
                    // stops there.
                    pageIndex++;
                    LoadData();

                    mAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Depends on the LinearLayoutManager set below; this cast needs that type.
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The spinners' first callbacks call mAdapter.notifyDataSetChanged. They arrive after
        // layout, and by then onCreate has set mAdapter.
        mAdapter = new MyAdapter();
        recyclerView.setAdapter(mAdapter);

    }

    AdapterView.OnItemSelectedListener selectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {

            // Each case updates one filter field from the chosen label and then resets the list in
            // the same way onRefresh does. Example: picking 下周 in spinner2 sets timeHorizon to "3"
            // and reloads page 1.
            switch (parent.getId()) {
                case R.id.spinner1:
                    if (mItems1[position] == "全部") {
                        zbzzxs = "0";
                    } else if (mItems1[position] == "集中采购") {
                        zbzzxs = "1";
                    } else if (mItems1[position] == "分散采购") {
                        zbzzxs = "2";
                    }
                    // Clearing and notifying before LoadData empties the screen at once. Rows for
                    // the new filter arrive later through the handler.
                    myData.clear();
                    mAdapter.notifyDataSetChanged();
                    pageIndex = 1;
                    LoadData();
                    break;
                case R.id.spinner2:
                    if (mItems2[position] == "本周") {
                        timeHorizon = "2";
                    } else if (mItems2[position] == "下周") {
                        timeHorizon = "3";
                    } else if (mItems2[position] == "本月") {
                        timeHorizon = "4";
                    } else if (mItems2[position] == "下月") {
                        timeHorizon = "5";
                    }
                    myData.clear();
                    mAdapter.notifyDataSetChanged();
                    pageIndex = 1;
                    LoadData();
                    break;
                case R.id.spinner3:
                    if (mItems3[position] == "政府采购") {
                        bcode = 1;
                    } else if (mItems3[position] == "建设工程") {
                        bcode = 0;
                    }
                    myData.clear();
                    mAdapter.notifyDataSetChanged();
                    pageIndex = 1;
                    LoadData();
                    break;
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };


    /**
     * Fetches one page on a background thread, using the filter fields and pageIndex as they are
     * when the thread runs. The page size is 5. The Message carries the call's number in arg1, and
     * the handler drops the reply of a call that a newer one has overtaken.
     */
    private void LoadData() {
        // The counter goes up on the main thread before the thread starts, so the newest call
        // always holds the highest number, and the handler compares arg1 against that number.
        final int load = ++lastLoad;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Message msg = new Message();
                    // The 5 here must match the 5 in the scroll listener's pageIndex * 5 check, or
                    // that check stops recognising full pages.
                    ProjectsIndexParams projectsIndexParams = new ProjectsIndexParams("", "",
                            zbzzxs, timeHorizon,
                            bcode, areaCode, pageIndex, 5, "");

                    JSONObject jb = ProjectsService.index(projectsIndexParams);
                    // A reply without "result" or "list" is logged and posted as what 0, which
                    // ends the dialog and the refresh spinner.
                    JSONArray kbjhList = jb.getJSONObject("result").getJSONArray("list");

                    msg.what = 1;
                    msg.arg1 = load;
                    msg.obj = kbjhList;

                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    // obtainMessage(0, load, 0) puts load in arg1, so a failure passes through the
                    // same overtaken-call check as a normal reply.
                    mHandler.obtainMessage(0, load, 0).sendToTarget();
                }
            }
        }).start();

    }

    /**
     * Copies eight named fields from each JSON object into a map with the same keys. Any missing
     * field throws, and that whole page is dropped (the handler still stops the spinner).
     */
    public List<Map<String, Object>> Array2Map(JSONArray source) throws JSONException {
        List<Map<String, Object>> lm = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < source.length(); i++) {
            JSONObject item = (JSONObject) source.get(i);
            Map<String, Object> value = new HashMap<String, Object>();
            value.put("projectName", item.getString("projectName"));
            value.put("corpname_cg", item.getString("corpname_cg"));
            value.put("corp_dl", item.getString("corp_dl"));
            value.put("zbflag", item.getString("zbflag"));
            value.put("investsum", item.getString("investsum"));
            value.put("datestart", item.getString("datestart"));
            value.put("pbroomid", item.getString("pbroomid"));
            value.put("pb", item.getString("pb"));
            lm.add(value);
        }
        return lm;
    }

    @Override
    public void onRefresh() {
        // Same reset as a spinner change: the old rows go at once and page 1 is fetched with the
        // current filters.
        myData.clear();
        mAdapter.notifyDataSetChanged();
        pageIndex = 1;
        LoadData();
    }

    /**
     * Binds each myData row to a kbjh_list item. It has no view types or stable ids, and every
     * data change is signalled with notifyDataSetChanged.
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            MyViewHolder holder = new MyViewHolder(LayoutInflater.from(AppKBJHActivity.this).inflate(
                    R.layout.kbjh_list, parent, false));

            return holder;
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {

            // The Chinese labels are added here at bind time; Array2Map stores only the raw
            // values.
            holder.tvJY1.setText("项目名称：" + myData.get(position).get("projectName"));
            holder.tvJY2.setText("采购人：" + myData.get(position).get("corpname_cg"));
            holder.tvJY3.setText("代理机构：" + myData.get(position).get("corp_dl"));
            holder.tvJY4.setText("采购方式：" + myData.get(position).get("zbflag"));
            holder.tvJY5.setText("预算价(元)：" + myData.get(position).get("investsum"));
            holder.tvJY6.setText("开标时间：" + myData.get(position).get("datestart"));
            holder.tvJY7.setText("开标地点：" + myData.get(position).get("pbroomid"));
            holder.tvJY8.setText("评标地点：" + myData.get(position).get("pb"));
        }

        @Override
        public int getItemCount() {
            return myData.size();
        }

        /**
         * Looks up the eight TextViews once per inflated item, so onBindViewHolder only has to set
         * text.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView tvJY1;
            TextView tvJY2;
            TextView tvJY3;
            TextView tvJY4;
            TextView tvJY5;
            TextView tvJY6;
            TextView tvJY7;
            TextView tvJY8;

            public MyViewHolder(View view) {
                super(view);
                tvJY1 = (TextView) view.findViewById(R.id.tvJY1);
                tvJY2 = (TextView) view.findViewById(R.id.tvJY2);
                tvJY3 = (TextView) view.findViewById(R.id.tvJY3);
                tvJY4 = (TextView) view.findViewById(R.id.tvJY4);
                tvJY5 = (TextView) view.findViewById(R.id.tvJY5);
                tvJY6 = (TextView) view.findViewById(R.id.tvJY6);
                tvJY7 = (TextView) view.findViewById(R.id.tvJY7);
                tvJY8 = (TextView) view.findViewById(R.id.tvJY8);
            }
        }
    }
}
