/*
 * Lists the signed-in user's subscribed tender entries ten at a time, with two tabs, a search box,
 * pull-to-refresh and load-more on scroll. Each trigger resets or advances pageIndex and calls
 * LoadData, which fetches a page on a worker thread and posts it to mHandler. The handler appends
 * the page to myData, the one list MyAdapter draws from. IsGGOrGS, searchKey and pageIndex are the
 * query state the worker reads, and lastLoad lets only the newest reply through. Tapping a row
 * opens HtmlDescActivity with that entry's ids.
 */
package com.zennonia.qdbids;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.tu.loadingdialog.LoadingDailog;
import com.zennonia.entity.param.UserZTBInfoListParams;
import com.zennonia.service.UserService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppWDDYActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    private TextView tvTitle;
    private int pageIndex = 0;
    /** Number of the newest LoadData call; only its reply reaches the list. */
    private int lastLoad = 0;
    /**
     * Tab selector sent as the query's second argument and passed on as bCodeClass: 1 for the
     * first tab, 0 for the second. It starts at 1 to match the load in onCreate.
     */
    private int IsGGOrGS =1;
    /**
     * Search text sent with every page request. It stays empty until the user submits the search
     * box, and it is kept across tab switches, refreshes and scroll loads.
     */
    private String searchKey = "";
    private RecyclerView recyclerView;
    private MyAdapter mAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    LoadingDailog dialog;
    /**
     * Rows shown by MyAdapter, each a map with title, guid, classId, itemId and content. It is
     * touched only on the UI thread, and its size drives the load-more check.
     */
    List<Map<String, Object>> myData;

    // Starts a new search from the first page when the key is released in the search box
    TextView.OnEditorActionListener actionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            // The && short-circuits, so keyEvent, which is null for editor actions not raised by a
            // key, is read only for IME_NULL. Checking for the release keeps one key press from
            // starting two searches.
            if (actionId == EditorInfo.IME_NULL && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                searchKey = textView.getText().toString();
                // Emptying the list keeps the load-more rule right for the new query:
                // myData.size() must climb back to 10 before page 1 is requested.
                myData.clear();
                mAdapter.notifyDataSetChanged();
                pageIndex = 0;
                LoadData();
            }
            // Returns true for every editor action, so the box consumes them all, including those
            // it ignores.
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_list2);
        myData = new ArrayList<Map<String, Object>>();

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.green, R.color.red);
        swipeRefreshLayout.setOnRefreshListener(this);

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("我的订阅");

        ImageButton bnBack = (ImageButton) findViewById(R.id.bnBack);
        bnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageButton bnSearch = (ImageButton) findViewById(R.id.BnSearch);
        bnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AppWDDYActivity.this,SearchActivity.class);
                startActivity(intent);
            }
        });

        // The two buttons act as tabs; each click restyles both, sets IsGGOrGS and reloads from
        // page 0 into an emptied list.
        final Button bn_zfcg = (Button) findViewById(R.id.bn_zfcg);
        final Button bn_jsgc = (Button) findViewById(R.id.bn_jsgc);
        bn_zfcg.setText("政府采购");
        bn_jsgc.setText("建设工程");

        bn_zfcg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bn_jsgc.setBackgroundResource(R.drawable.border_line_while);
                bn_jsgc.setTextColor(getResources().getColor(R.color.red));
                bn_zfcg.setBackgroundColor(getResources().getColor(R.color.red));
                bn_zfcg.setTextColor(getResources().getColor(R.color.white));
                IsGGOrGS = 1;
                pageIndex = 0;
                myData.clear();
                mAdapter.notifyDataSetChanged();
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
                IsGGOrGS = 0;
                pageIndex = 0;
                myData.clear();
                mAdapter.notifyDataSetChanged();
                LoadData();
            }
        });

        ((TextView) findViewById(R.id.etSearch)).setOnEditorActionListener(actionListener);

        // lastVisibleItem is kept current by onScrolled, so the idle check below can tell whether
        // the end of the list is on screen.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            int lastVisibleItem;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Requests the next page once scrolling stops with the last row visible, and every
                // page so far has come back full: none is still on its way and the last one was
                // not the end.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == mAdapter.getItemCount()
                        && myData.size() == (pageIndex + 1) * 10) {
                    // Worked case: after page 0 returns 10 rows, 9 + 1 == 10 and 10 == 1 * 10, so
                    // page 1 is requested. pageIndex is now 1, so a second idle stop sees 10 != 20
                    // and waits. A page 1 of 7 rows leaves 17 != 20, which ends further loads.
                    pageIndex++;
                    LoadData();
                    mAdapter.notifyDataSetChanged(); //页面刷新
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The cast holds because onCreate installs a LinearLayoutManager.
                LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            }
        });

        // The adapter is attached before the first LoadData. The tab, search and scroll listeners
        // that use mAdapter need user input, so they cannot fire before it is set.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // 默认垂直布局
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        mAdapter = new MyAdapter();
        recyclerView.setAdapter(mAdapter);

        // Loads the first page of the first tab with no search key.
        pageIndex = 0;
        LoadData();
    }

    /**
     * The service call runs off the main thread. The result is handed to mHandler so that myData
     * and the views are only touched on the UI thread. The Message carries the call's number in
     * arg1; a reply it cannot read posts what 0, which stops the refresh spinner.
     */
    private void LoadData() {
        // Numbered on the UI thread before the worker starts, so lastLoad already names the latest
        // request when any reply is handled.
        final int load = ++lastLoad;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
                    // 0 when no userId is stored.
                    int userId = sp.getInt("userId", 0);

                    Message msg = new Message();
                    // Page size is 10. pageIndex is read when this runs; a later change comes with
                    // a newer LoadData call, whose reply is the one kept.
                    UserZTBInfoListParams userZTBInfoListParams = new UserZTBInfoListParams(370201,
                            IsGGOrGS, "sc", pageIndex,
                            10, searchKey, userId);
                    JSONArray wddyList = UserService.ztbInfoList(userZTBInfoListParams).getJSONArray("resultlist");
                    msg.what = 1;
                    msg.arg1 = load;
                    // The raw JSONArray travels in msg.obj; Array2Map turns it into rows on the UI
                    // thread.
                    msg.obj = wddyList;
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    /**
     * Created in a field initializer while the activity is built, so it binds to the UI thread's
     * looper and handleMessage runs there.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:  // LoadData could not read the reply
                    swipeRefreshLayout.setRefreshing(false);
                    break;
                case 1:
                    if (msg.arg1 != lastLoad) {
                        break;  // overtaken by a newer LoadData call
                    }
                    try {
                        // Appends rather than replaces, so page n lands after pages 0 to n-1. If
                        // Array2Map throws, none of the page's rows are added, because it returns
                        // only after every item is read.
                        myData.addAll(Array2Map((JSONArray) msg.obj));
                        mAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Stops the pull-to-refresh spinner after any load, including scroll and
                    // tab loads, and after a page it cannot read.
                    swipeRefreshLayout.setRefreshing(false);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Maps each result object to a row, copying ProjectName, KeyGUID, ClassId, ID and DateTime;
     * any missing field makes getString throw and the whole page is rejected. For example,
     * DateTime "X" becomes content "发布时间:X".
     */
    public List<Map<String, Object>> Array2Map(JSONArray source) throws JSONException {
        Map<String, Object> value;
        List<Map<String, Object>> lm;
        JSONObject item;

        lm = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < source.length(); i++) {
            item = (JSONObject) source.get(i);
            value = new HashMap<String, Object>();
            value.put("title", item.getString("ProjectName"));
            value.put("guid", item.getString("KeyGUID"));
            value.put("classId", item.getString("ClassId"));
            value.put("itemId", item.getString("ID"));
            value.put("content", "发布时间:" + item.getString("DateTime"));
            lm.add(value);
        }
        return lm;
    }

    @Override
    public void onRefresh() {
        // Same reset as a tab switch, but IsGGOrGS and searchKey are kept. mHandler stops the
        // spinner when the reply arrives.
        myData.clear();
        mAdapter.notifyDataSetChanged();
        pageIndex = 0;
        LoadData();
    }

    /**
     * Draws straight from myData, so each change to that list must be followed by a notify call on
     * the UI thread.
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            MyViewHolder holder = new MyViewHolder(LayoutInflater.from(AppWDDYActivity.this).inflate(R.layout.vlist, parent, false));
            return holder;
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            holder.title.setText((String) myData.get(position).get("title"));
            holder.content.setText((String) myData.get(position).get("content"));

            /*
            * 注册监听事件
            * */
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                // Captures the position the view was bound with. The listener is replaced on every
                // bind, so a recycled view opens its current row.
                int pos = position;

                @Override
                public void onClick(View arg0) {
                    Map<String, Object> item = myData.get(pos);
                    Intent intent = new Intent(AppWDDYActivity.this, HtmlDescActivity.class);
                    intent.putExtra("itemGuid", item.get("guid").toString());
                    // classId and itemId must be integer text, because Integer.parseInt runs
                    // before the activity starts; a non-numeric value throws inside the click.
                    intent.putExtra("classId", Integer.parseInt(item.get("classId").toString()));
                    intent.putExtra("itemId", Integer.parseInt(item.get("itemId").toString()));
                    intent.putExtra("typeId", 0);
                    // Passes the tab that is current at click time. This matches the rows because
                    // a tab switch empties the list before loading.
                    intent.putExtra("bCodeClass", IsGGOrGS);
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
                // The row layout's title4 and price4 views hold the title and the publish-time
                // line.
                title = (TextView) view.findViewById(R.id.title4);
                content = (TextView) view.findViewById(R.id.price4);
            }
        }
    }
}
