/*
 * Shows a paged, filterable list of entries in a RecyclerView, fetched 20 at a time from
 * ZTBService.index on a worker thread. A change to any of the four spinners, a search-box editor
 * action or a pull-to-refresh clears myData, resets pageIndex to 1 and calls LoadData. Scrolling
 * to the end of a full page raises pageIndex and calls LoadData again. Replies come back through
 * mHandler on the main thread, where only the newest call's page is turned into row maps by
 * Array2Map and appended to myData, which the adapter reads directly. Tapping a row opens
 * HtmlDescActivity with that row's identifiers and the current filters.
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

import com.zennonia.entity.param.ZTBIndexParams;
import com.zennonia.service.ZTBService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered in onCreate as the SwipeRefreshLayout listener, so a pull-down runs onRefresh.
 */
public class GCJSListActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener  {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private MyAdapter mAdapter;
    private TextView tvTitle;
    /**
     * Row data shared by the adapter, mHandler and every reset path; worker threads never touch
     * it, they only hand their pages to mHandler, so it changes only on the main thread.
     */
    List<Map<String,Object>> myData;

    /**
     * 1-based page number sent with each request; every filter change resets it to 1 and the
     * scroll listener raises it by one.
     */
    private int pageIndex = 1;
    /** Number of the newest LoadData call; only its reply reaches the list. */
    private int lastLoad = 0;
    /**
     * Only assigned here, so every request and every detail launch from this list sends 0.
     */
    private int bCodeClass = 0;
    /**
     * Set from etSearch only when the search box reports an accepted editor action; empty until
     * then.
     */
    private String searchKey = "";
    /**
     * Notice-type code chosen with spinner1. It is sent with each request and also read when a row
     * is opened, where only 0 adds showPDF.
     */
    private int flag = 0;
    /**
     * Empty string means no filter, and it is also what the first entry of each matching spinner
     * selects; zczbflag is never changed and always goes out empty.
     */
    private String sltDay = "";
    private String sltCity = "";
    private String zczbflag = "";
    private String slClassId = "";

    /**
     * Spinner labels in display order; onItemSelected compares each selected label with the same
     * literals to choose the code it sends.
     */
    final String[] mItems1 = {"招标公告","资格审查","中标公示","废标公告"};
    final String[] mItems2 = {"地区不限","青岛市","市南区","市北区","李沧区","崂山区","城阳区"};
    final String[] mItems3 = {"时间不限","最近三天","一周内","一个月内","三个月内","十个月内"};
    final String[] mItems4 = {"行业不限","房屋建筑","地铁(建设)","市政工程","交通","水利","勘察设计"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_list1);

        // Created before the adapter and listeners are set up, so any callback that reads the list
        // finds one.
        myData = new ArrayList<>();

        swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipe_refresh_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.green, R.color.red);
        swipeRefreshLayout.setOnRefreshListener(this);

        tvTitle = (TextView)findViewById(R.id.tvTitle);
        tvTitle.setText("工程建设");

        ImageButton bnBack = (ImageButton)findViewById(R.id.bnBack);
        bnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GCJSListActivity.this.finish();
            }
        });

        ImageButton BnSearch = (ImageButton)findViewById(R.id.BnSearch);
        BnSearch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(GCJSListActivity.this, SearchActivity.class);
                startActivity(intent);
            }
        });

        Spinner mSpinner1 = (Spinner) findViewById(R.id.spinner1);
        ArrayAdapter<String> _Adapter1=new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item,mItems1);
        mSpinner1.setAdapter(_Adapter1);

        Spinner mSpinner2 = (Spinner) findViewById(R.id.spinner2);
        ArrayAdapter<String> _Adapter2=new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item,mItems2);
        mSpinner2.setAdapter(_Adapter2);

        Spinner mSpinner3 = (Spinner) findViewById(R.id.spinner3);
        ArrayAdapter<String> _Adapter3=new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item,mItems3);
        mSpinner3.setAdapter(_Adapter3);

        Spinner mSpinner4 = (Spinner) findViewById(R.id.spinner4);
        ArrayAdapter<String> _Adapter4=new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item,mItems4);
        mSpinner4.setAdapter(_Adapter4);

        // Android spinners normally report their initial selection once they are laid out, which
        // is what starts the first load, since onCreate itself never calls LoadData.
        mSpinner1.setOnItemSelectedListener(selectedListener);
        mSpinner2.setOnItemSelectedListener(selectedListener);
        mSpinner3.setOnItemSelectedListener(selectedListener);
        mSpinner4.setOnItemSelectedListener(selectedListener);

        ((TextView) findViewById(R.id.etSearch)).setOnEditorActionListener(actionListener);

        // Loads the next page when scrolling stops with the last row visible. With 20 rows, the
        // last visible position 19 gives 19 + 1 == 20, so page 2 is requested. It is asked for only
        // once every page so far has come back full: none is still on its way and the last one
        // was not the end.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            // Updated on every scroll step and read when the scroll comes to rest.
            int lastVisibleItem;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisibleItem + 1 == mAdapter.getItemCount() && myData.size() == pageIndex * 20) {
                    // Raised before LoadData because the worker reads pageIndex only when it runs.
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

        // The scroll listener casts getLayoutManager() to LinearLayoutManager, so this manager
        // must remain one.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        mAdapter = new MyAdapter();
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * Fetches one page of 20 on a worker thread and posts it to mHandler with what = 1. The filter
     * fields and pageIndex are read when the thread runs, not when the call is made. A reply it
     * cannot read posts what = 0, so nothing is appended and the refresh indicator is cleared.
     * The Message carries the call's number in arg1.
     */
    private void LoadData(){
        // Numbered on the calling thread before the worker starts, so the numbers follow call
        // order even when replies arrive out of order.
        final int load = ++lastLoad;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    Message msg = new Message();
                    // The page size 20 must match the 20 in the scroll listener's check; with any
                    // other size, myData.size() would never equal pageIndex * 20 and paging would
                    // stop.
                    ZTBIndexParams ztbGCJSParams = new ZTBIndexParams(bCodeClass,flag,sltDay,sltCity,zczbflag,
                            slClassId,"",pageIndex,20,searchKey);
                    // A reply without a "result" object or a "List" array throws JSONException,
                    // which the catch turns into what = 0.
                    JSONObject gcjsResult = ZTBService.index(ztbGCJSParams).getJSONObject("result");
                    JSONArray gcjsList = gcjsResult.getJSONArray("List");
                    msg.what = 1;
                    msg.arg1 = load;
                    msg.obj = gcjsList;
                    mHandler.sendMessage(msg);
                }
                catch (Exception e){
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    /**
     * Built with the no-argument constructor on the main thread, so handleMessage runs on the main
     * looper, where the views and myData may be changed.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            switch (msg.what){
                case 0:  // LoadData could not read the reply
                    swipeRefreshLayout.setRefreshing(false);
                    break;
                case 1:
                    if(msg.arg1 != lastLoad){
                        break;  // overtaken by a newer LoadData call
                    }
                    try{
                        // If one item lacks a required key, Array2Map throws, and none of that
                        // page's items are added; the refresh indicator still stops.
                        myData.addAll(Array2Map((JSONArray)msg.obj));
                        mAdapter.notifyDataSetChanged();
                    }
                    catch (JSONException e){
                        e.printStackTrace();
                    }
                    // Reached by the newest reply whether or not parsing worked; a reply overtaken
                    // at the arg1 check skips this and leaves the indicator to the newer call.
                    swipeRefreshLayout.setRefreshing(false);
                    break;
            }
        }
    };

    /**
     * Reads myData directly, so every change to that list is followed by notifyDataSetChanged.
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            MyViewHolder myViewHolder = new MyViewHolder(LayoutInflater.from(GCJSListActivity.this).
                    inflate(R.layout.vlist,parent,false));
            return myViewHolder;
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position){
            // Every row comes from Array2Map, so "title" and "content" always hold Strings and the
            // casts hold.
            holder.title.setText((String)myData.get(position).get("title"));
            holder.content.setText((String)myData.get(position).get("content"));
            // position is the value given at bind time; the row's map is looked up in myData only
            // when the row is tapped.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Map<String,Object> itemData = myData.get(position);
                    Intent intent = new Intent(GCJSListActivity.this, HtmlDescActivity.class);

                    // Array2Map stores guid, id and classId as Strings; id and classId are parsed
                    // back to int, so a non-numeric value throws NumberFormatException on tap.
                    intent.putExtra("itemGuid",itemData.get("guid").toString());
                    // HtmlDescActivity falls back to typeId 1 when the extra is absent; this list
                    // always sends 0.
                    intent.putExtra("typeId",0);
                    intent.putExtra("bCodeClass",bCodeClass);
                    intent.putExtra("itemId",Integer.parseInt(itemData.get("id").toString()));
                    intent.putExtra("classId",Integer.parseInt(itemData.get("classId").toString()));

                    // Only the first notice type (flag 0) sets showPDF to 1, which makes
                    // HtmlDescActivity show its buttons and subscription state.
                    if(flag == 0){
                        intent.putExtra("showPDF",1);
                    }
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount(){
            return myData.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder{
            TextView title;
            TextView  content;

            public MyViewHolder(View view){
                super(view);
                title = (TextView)view.findViewById(R.id.title4);
                content = (TextView)view.findViewById(R.id.price4);
            }
        }
    }

    /**
     * Builds one map per element with the keys title, guid, id, classId and content, where content
     * is a fixed label followed by dt. getString throws JSONException on any missing key, so one
     * bad element loses the whole page, and an element that is not a JSONObject fails the cast
     * instead.
     */
    public  List<Map<String,Object>> Array2Map(JSONArray source) throws JSONException {
        List<Map<String,Object>> lm = new ArrayList<Map<String, Object>>();
        for(int i=0;i<source.length();i++){
            JSONObject item = (JSONObject)source.get(i);
            Map<String,Object> value = new HashMap<>();
            value.put("title",item.getString("title"));
            value.put("guid",item.getString("guid"));
            value.put("id",item.getString("id"));
            value.put("classId",item.getString("classId"));
            value.put("content","发布时间:" + item.getString("dt"));
            lm.add(value);
        }
        return lm;
    }

    @Override
    public void onRefresh() {
        myData.clear();
        mAdapter.notifyDataSetChanged();
        pageIndex = 1;
        LoadData();
    }

    TextView.OnEditorActionListener actionListener = new TextView.OnEditorActionListener(){
        @Override
        public boolean onEditorAction(TextView textView , int actionId, KeyEvent keyEvent){
            // Three action IDs start a search: the first two fall through to the shared code, and
            // any other action changes nothing but is still reported as handled by the return of
            // true.
            switch (actionId){
                case EditorInfo.IME_ACTION_UNSPECIFIED:
                case EditorInfo.IME_ACTION_SEND:
                case EditorInfo.IME_ACTION_DONE:
                    searchKey = textView.getText().toString();
                    myData.clear();
                    mAdapter.notifyDataSetChanged();
                    pageIndex = 1;
                    LoadData();
                // Also reached by fall-through after a search starts; it only breaks.
                default:
                    break;
            }
            return true;
        }
    };

    AdapterView.OnItemSelectedListener selectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            // Tells the four spinners apart by view id; each branch sets one filter field, then
            // clears the list and reloads from page 1 just as onRefresh does.
            switch (adapterView.getId()){
                case R.id.spinner1:
                    // Labels map in order to flag 0, 5, 2 and 3; for example, choosing the second
                    // entry sends flag 5.
                    if(mItems1[position] == "招标公告"){
                        flag = 0;
                    }
                    else if(mItems1[position] == "资格审查"){
                        flag = 5;
                    }
                    else if(mItems1[position] == "中标公示"){
                        flag = 2;
                    }
                    else if(mItems1[position] == "废标公告"){
                        flag = 3;
                    }
                    myData.clear();
                    mAdapter.notifyDataSetChanged();
                    pageIndex = 1;
                    LoadData();
                    break;
                case R.id.spinner2:
                    // The first entry clears the area filter to an empty string; each other entry
                    // maps to its own fixed code.
                    if(mItems2[position] == "地区不限"){
                        sltCity = "";
                    }
                    else if(mItems2[position] == "青岛市"){
                        sltCity = "0201";
                    }
                    else if(mItems2[position] == "市南区"){
                        sltCity = "0202";
                    }
                    else if(mItems2[position] == "市北区"){
                        sltCity = "0203";
                    }
                    else if(mItems2[position] == "李沧区"){
                        sltCity = "0216";
                    }
                    else if(mItems2[position] == "崂山区"){
                        sltCity = "0205";
                    }
                    else if(mItems2[position] == "城阳区"){
                        sltCity = "0206";
                    }
                    myData.clear();
                    mAdapter.notifyDataSetChanged();
                    pageIndex = 1;
                    LoadData();
                    break;
                case R.id.spinner3:
                    // The first entry sends an empty sltDay; each other entry maps to its own
                    // fixed code.
                    if(mItems3[position] == "时间不限"){
                        sltDay = "";
                    }
                    else if(mItems3[position] == "最近三天"){
                        sltDay = "03";
                    }
                    else if(mItems3[position] == "一周内"){
                        sltDay = "07";
                    }
                    else if(mItems3[position] == "一个月内"){
                        sltDay = "30";
                    }
                    else if(mItems3[position] == "三个月内"){
                        sltDay = "90";
                    }
                    else if(mItems3[position] == "十个月内"){
                        sltDay = "300";
                    }
                    myData.clear();
                    mAdapter.notifyDataSetChanged();
                    pageIndex = 1;
                    LoadData();
                    break;
                case R.id.spinner4:
                    // The first entry sends an empty slClassId; the others map in order to "0",
                    // "1", "3", "4", "5" and "6".
                    if(mItems4[position] == "行业不限"){
                        slClassId = "";
                    }
                    else if(mItems4[position] == "房屋建筑"){
                        slClassId = "0";
                    }
                    else if(mItems4[position] == "地铁(建设)"){
                        slClassId = "1";
                    }
                    else if(mItems4[position] == "市政工程"){
                        slClassId = "3";
                    }
                    else if(mItems4[position] == "交通"){
                        slClassId = "4";
                    }
                    else if(mItems4[position] == "水利"){
                        slClassId = "5";
                    }
                    else if(mItems4[position] == "勘察设计"){
                        slClassId = "6";
                    }

                    myData.clear();
                    mAdapter.notifyDataSetChanged();
                    pageIndex = 1;
                    LoadData();
                    break;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };
}
