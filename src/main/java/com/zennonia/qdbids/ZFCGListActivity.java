/*
 * Shows a paged, filterable list of procurement notices fetched from ZTBService, and opens a
 * detail screen for a tapped row. Four spinners and a search box set the filter fields. Each
 * change to them, like a pull-to-refresh, clears myData, resets pageIndex to 1 and calls LoadData;
 * scrolling to the bottom of a full page raises pageIndex and calls it again. LoadData runs the
 * request on a worker thread and hands the JSON array to mHandler, which on the UI thread converts
 * it with Array2Map, appends it to myData and refreshes MyAdapter. MyAdapter reads the myData
 * field directly, so the list and the adapter share one backing list.
 */
package com.zennonia.qdbids;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.tu.loadingdialog.LoadingDailog;
import com.zennonia.entity.param.ZTBIndexParams;
import com.zennonia.service.ZTBService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZFCGListActivity  extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * 1-based page number sent with each request. Together with the fixed page size of 20, it also
     * lets the scroll listener tell whether every requested page came back full.
     */
    private int pageIndex = 1;
    /** Number of the newest LoadData call; only its reply reaches the list. */
    private int lastLoad = 0;
    /**
     * Never reassigned in this class, so 1 goes with every query and every detail Intent.
     */
    private int bCodeClass = 1;
    private  String searchKey = "";
    /**
     * Notice-type code set from spinner1 (0, 5, 2 or 3). A value of 0 also makes a tapped row open
     * its detail with showPDF set.
     */
    private int flag = 0;
    private  String sltDay = ""; //查询天数
    private  String sltCity = "";  //市南、市北....
    private  String zczbflag = ""; //招采方式
    private  String slClassId = "";  //品目

    private TextView tvTitle;

    /**
     * 滑动刷新组件
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * 数据源，存放数据的
     */
    List<Map<String, Object>> myData;
    /**
     * recycle，显示数据
     */
    private RecyclerView recyclerView;
    /**
     * 适配器
     */
    private MyAdapter mAdapter;

    LoadingDailog dialog;

    /**
     * Spinner labels. selectedListener compares mItemsN[position] against these same literals, so
     * renaming a label here without changing it there leaves the matching code field unchanged.
     */
    final String [] mItems1 = {"采购公告","变更公告","中标公告","废标公告"};
    final String [] mItems2 = {"地区不限","青岛市","市南区","市北区","李沧区","崂山区","城阳区"};
    final String [] mItems3 = {"时间不限","最近三天","一周内","一个月内","三个月内","十个月内"};
    final String [] mItems4 = {"采购方式不限","公开招标","邀请招标","竞争性谈判","单一来源","询价采购","竞争性磋商"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_list1);
        myData = new ArrayList<>();
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.green, R.color.red);
        swipeRefreshLayout.setOnRefreshListener(this);

        tvTitle = (TextView)findViewById(R.id.tvTitle);
        tvTitle.setText("政府采购");
        ImageButton bnBack = (ImageButton)findViewById(R.id.bnBack);
        bnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageButton BnSearch = (ImageButton)findViewById(R.id.BnSearch);
        BnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ZFCGListActivity.this, SearchActivity.class);
                startActivity(intent);
            }
        });

        Spinner mSpinner1 = (Spinner) findViewById(R.id.spinner1);
        ArrayAdapter<String> _Adapter1=new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item,
                mItems1);
        mSpinner1.setAdapter(_Adapter1);

        Spinner mSpinner2 = (Spinner) findViewById(R.id.spinner2);
        ArrayAdapter<String> _Adapter2=new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item,
                mItems2);
        mSpinner2.setAdapter(_Adapter2);

        Spinner mSpinner3 = (Spinner) findViewById(R.id.spinner3);
        ArrayAdapter<String> _Adapter3=new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item,
                mItems3);
        mSpinner3.setAdapter(_Adapter3);

        Spinner mSpinner4 = (Spinner) findViewById(R.id.spinner4);
        ArrayAdapter<String> _Adapter4=new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item,
                mItems4);
        mSpinner4.setAdapter(_Adapter4);

        mSpinner1.setOnItemSelectedListener(selectedListener);
        mSpinner2.setOnItemSelectedListener(selectedListener);
        mSpinner3.setOnItemSelectedListener(selectedListener);
        mSpinner4.setOnItemSelectedListener(selectedListener);

        ((TextView) findViewById(R.id.etSearch)).setOnEditorActionListener(actionListener);

        // Paging trigger: onScrolled keeps lastVisibleItem current, and onScrollStateChanged acts
        // only when scrolling stops with the last row visible.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            int lastVisibleItem;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 滑到底部时加载下一页, once every page asked for has come back full: none is still
                // on its way and the last one was not the end.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == mAdapter.getItemCount()
                        && myData.size() == pageIndex * 20) {
                    // Example: page 1 returned 20 rows, so 20 == 1*20 and pageIndex becomes 2.
                    // While that reply is pending, the check reads 20 == 40 and fails. If page 2
                    // brings only 7 rows, 27 never equals 60, so no further page is requested.
                    pageIndex = pageIndex + 1;
                    LoadData();
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            }
        });
        // The scroll listener casts getLayoutManager() to LinearLayoutManager, so this must stay a
        // LinearLayoutManager or the cast in onScrolled fails.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Created last in onCreate; the listeners above touch mAdapter only when they fire, not
        // when they are registered.
        mAdapter = new MyAdapter();
        recyclerView.setAdapter(mAdapter);

    }

    /**
     * Built on the UI thread during activity construction, so handleMessage runs there. It is the
     * one place where a reply from LoadData touches myData.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:  // LoadData could not read the reply
                    swipeRefreshLayout.setRefreshing(false);
                    break;
                // Reply from LoadData: arg1 is the call number and obj is the page's JSON array.
                case 1:
                    if (msg.arg1 != lastLoad) {
                        break;  // overtaken by a newer LoadData call
                    }
                    try {
                        // Appends rather than replaces, so page N lands after pages 1 to N-1.
                        // Every caller that starts over clears myData before calling LoadData.
                        myData.addAll(Array2Map((JSONArray)(msg.obj)));
                        mAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    swipeRefreshLayout.setRefreshing(false);
                    break;
            }
        }
    };

    /**
     * Starts a fresh search with the typed text when the keyboard's send or done action fires, or
     * when IME_NULL arrives (as from an Enter key).
     */
    TextView.OnEditorActionListener actionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            switch (actionId) {
                case EditorInfo.IME_NULL:
                case EditorInfo.IME_ACTION_SEND:
                case EditorInfo.IME_ACTION_DONE:
                    // The keyword stays in searchKey, so later paging and filter changes keep
                    // using it until another search replaces it.
                    searchKey = String.valueOf(textView.getText());
                    myData.clear();
                    mAdapter.notifyDataSetChanged();
                    pageIndex = 1;
                    LoadData();
                    break;
            }
            // Returns true for every action id, so the editor treats each action as handled,
            // including ones that start no search.
            return true;
        }
    };


    /**
     * Fetches one page on a background thread with the current filters and posts the "List" array
     * to mHandler as what == 1; a reply it cannot read posts what == 0, which stops the refresh
     * spinner and leaves the list as it was. The Message carries the call's number in arg1.
     */
    private void LoadData() {
        // Numbering happens on the calling UI thread before the worker starts, so a later call
        // always gets a higher number and mHandler drops replies from earlier ones.
        final int load = ++lastLoad;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Message msg = new Message();

                    // Built on the worker thread, so it takes the filter fields and pageIndex as
                    // they are when the thread runs. The empty string and 20 are fixed arguments;
                    // 20 is the page size the scroll check assumes.
                    ZTBIndexParams ztbZFCGParams = new ZTBIndexParams(bCodeClass,flag, sltDay,  sltCity,  zczbflag, slClassId,  "",  pageIndex, 20,  searchKey );
                    JSONArray zfcgList = ZTBService.index(ztbZFCGParams).getJSONObject("result").getJSONArray("List");

                    msg.what = 1;
                    msg.arg1 = load;
                    msg.obj = zfcgList;
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    /**
     * Converts each server item into the row map used by the adapter. A missing title, guid, id,
     * classId or dt key throws JSONException, and the whole page is dropped (the handler still
     * stops the refresh spinner).
     */
    public List<Map<String, Object>> Array2Map(JSONArray source) throws JSONException {
        List<Map<String, Object>> lm = new ArrayList<>();
        for (int i = 0; i < source.length(); i++) {
            // Each element must be a JSON object; anything else fails this cast with
            // ClassCastException rather than JSONException.
            JSONObject item = (JSONObject) source.get(i);
            Map<String, Object> value = new HashMap<>();

            value.put("title", item.getString("title"));
            value.put("guid", item.getString("guid"));
            value.put("id", item.getString("id"));
            value.put("classId", item.getString("classId"));
            // Only content is preformatted for display. The adapter shows title and content, and
            // the row click reads guid, id and classId.
            value.put("content", "发布时间:" + item.getString("dt"));

            lm.add(value);
        }
        return lm;
    }


    @Override
    public void onRefresh() {
        // Clears before reloading because mHandler appends; without this, page 1 would be added
        // after the old rows.
        myData.clear();
        mAdapter.notifyDataSetChanged();
        pageIndex = 1;
        LoadData();
    }

    /**
     * Every spinner change maps its label to a service code, then clears the list and reloads page
     * 1. Android also calls this once for the initial selection of each spinner, so opening the
     * screen starts one load per spinner, of which only the last reaches the list.
     */
    AdapterView.OnItemSelectedListener selectedListener   =   new AdapterView.OnItemSelectedListener() {

        public   void    onItemSelected(AdapterView< ? >  parent, View view,
                                        int   position,  long  id) {
            // Dispatches on the spinner's view id. Every branch ends with the same clear, reset
            // and reload as onRefresh, so changing any one filter restarts paging at page 1 with
            // all four filters applied.
            switch (parent.getId()){
                case R.id.spinner1:
                    if(mItems1[position] == "采购公告"){
                        flag = 0;
                    }else if(mItems1[position] == "变更公告"){
                        flag = 5;
                    }else if(mItems1[position] == "中标公告"){
                        flag = 2;
                    }else if(mItems1[position] == "废标公告"){
                        flag = 3;
                    }
                    myData.clear();
                    mAdapter.notifyDataSetChanged();
                    pageIndex = 1;
                    LoadData();
                    break;
                case  R.id.spinner2:
                    if(mItems2[position] == "地区不限"){
                        // The no-restriction label maps to an empty code; spinner3 and spinner4 do
                        // the same for sltDay and zczbflag.
                        sltCity = "";
                    }else if(mItems2[position] == "青岛市"){
                        sltCity = "0201";
                    }else if(mItems2[position] == "市南区"){
                        sltCity = "0202";
                    }else if(mItems2[position] == "市北区"){
                        sltCity = "0203";
                    }else if(mItems2[position] == "李沧区"){
                        sltCity = "0216";
                    }else if(mItems2[position] == "崂山区"){
                        sltCity = "0205";
                    }else if(mItems2[position] == "城阳区"){
                        sltCity = "0206";
                    }
                    myData.clear();
                    mAdapter.notifyDataSetChanged();
                    pageIndex = 1;
                    LoadData();
                    break;
                case  R.id.spinner3:
                    if(mItems3[position] == "时间不限"){
                        sltDay = "";
                    }else if(mItems3[position] == "最近三天"){
                        sltDay = "03";
                    }else if(mItems3[position] == "一周内"){
                        sltDay = "07";
                    }else if(mItems3[position] == "一个月内"){
                        sltDay = "30";
                    }else if(mItems3[position] == "三个月内"){
                        sltDay = "90";
                    }else if(mItems3[position] == "十个月内"){
                        sltDay = "300";
                    }
                    myData.clear();
                    mAdapter.notifyDataSetChanged();
                    pageIndex = 1;
                    LoadData();
                    break;
                case  R.id.spinner4:
                    if(mItems4[position] == "采购方式不限"){
                        zczbflag = "";
                    }else if(mItems4[position] == "公开招标"){
                        zczbflag = "0";
                    }else if(mItems4[position] == "邀请招标"){
                        zczbflag = "1";
                    }else if(mItems4[position] == "竞争性谈判"){
                        zczbflag = "3";
                    }else if(mItems4[position] == "单一来源"){
                        zczbflag = "4";
                    }else if(mItems4[position] == "询价采购"){
                        zczbflag = "5";
                    }else if(mItems4[position] == "竞争性磋商"){
                        zczbflag = "6";
                    }
                    myData.clear();
                    mAdapter.notifyDataSetChanged();
                    pageIndex = 1;
                    LoadData();
                    break;
            }

        }
        // No reload here, so the previous codes stay in effect.
        public   void    onNothingSelected(AdapterView< ? >  parent) {
        }

    };

    /**
     * Reads rows straight from myData by position, so every change to myData must be followed by a
     * notify call on the UI thread.
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {

        /**
         * 创建 ViewHolder
         */
        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the row view to its parent itself.
            MyViewHolder holder = new MyViewHolder(LayoutInflater.from(ZFCGListActivity.this).inflate(R.layout.vlist, parent, false));

            return holder;
        }

        /**
         * 数据与View 绑定
         */
        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            holder.title.setText((String) myData.get(position).get("title"));
            holder.content.setText((String) myData.get(position).get("content"));


            // The position is captured at bind time, and the click reads myData at that index when
            // tapped.
            final int item =  position;
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Map<String, Object> itemData = myData.get(item);
                    Intent intent = new Intent(ZFCGListActivity.this, HtmlDescActivity.class);
                    intent.putExtra("itemGuid", itemData.get("guid").toString());
                    intent.putExtra("typeId", 0);
                    intent.putExtra("bCodeClass", bCodeClass);
                    // id and classId must be integer strings, or parseInt throws
                    // NumberFormatException on tap.
                    intent.putExtra("itemId", Integer.parseInt(itemData.get("id").toString()));
                    intent.putExtra("classId", Integer.parseInt(itemData.get("classId").toString()));

                    // Only the 采购公告 type (flag 0) adds showPDF; for other types the extra is
                    // absent.
                    if(flag == 0)
                        intent.putExtra("showPDF", 1);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return myData.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView title;
            TextView content;

            public MyViewHolder(View view) {
                super(view);
                // Row views come from R.layout.vlist: title4 receives the title and price4 the
                // content line with the publish time.
                title = (TextView) view.findViewById(R.id.title4);
                content = (TextView) view.findViewById(R.id.price4);
            }

        }
    }


}
