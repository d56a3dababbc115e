/*
 * Lists notices from NoticeService in pages of 20, with a spinner choosing the category, a search
 * box setting a keyword, pull-to-refresh and scroll paging. Each trigger either clears myData and
 * sets pageIndex to 1 or advances the page, then calls LoadData, which fetches on a worker thread
 * and posts the JSON array to mHandler. The handler runs on the main thread, appends the rows
 * through Array2Map and notifies MyAdapter, which shows titles and opens HtmlDescActivity with a
 * row's guid. SpinnerText, pageIndex, searchKey and lastLoad are shared by the triggers, the
 * worker threads and the handler.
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.zennonia.entity.param.NoticeIndexParams;
import com.zennonia.service.NoticeService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TZGGListActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView tvTitle;
    private MyAdapter mAdapter;
    /**
     * Backing list for MyAdapter. Each row is a map with title, guid and content keys, or the
     * placeholder row with title and guid only. It is changed only on the main thread.
     */
    List<Map<String, Object>> myData;
    private EditText etSearch;

    /**
     * Category name passed as the first NoticeIndexParams argument; it stays empty until the
     * spinner reports a selection.
     */
    private String SpinnerText = "";

    /**
     * One-based page number. Every reset to 1 comes with clearing myData, which the scroll check
     * relies on.
     */
    private int pageIndex = 1;
    /** Number of the newest LoadData call; only its reply reaches the list. */
    private int lastLoad = 0;

    /**
     * Keyword from the search box. It carries over to category changes, refreshes and later pages
     * until another search replaces it.
     */
    private String searchKey = "";

    /**
     * Appends each page on the main thread. If the list is still empty afterwards, a "暂无数据" row
     * with an empty guid is added, so the screen never shows as blank. A reply that a newer
     * LoadData call has overtaken is dropped.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:  // LoadData could not read the reply
                    swipeRefreshLayout.setRefreshing(false);
                    break;
                case 1:
                    // Example: a pull-to-refresh while page 2 is in flight makes call 3. When call
                    // 2's reply arrives, its arg1 of 2 no longer matches, so its rows are not
                    // appended after the fresh page 1.
                    if (msg.arg1 != lastLoad) {
                        break;  // overtaken by a newer LoadData call
                    }
                    // A JSONException from Array2Map skips both the append and the placeholder, so
                    // the list keeps what it had, but the refresh spinner below still stops.
                    try {
                        myData.addAll(Array2Map((JSONArray) msg.obj));
                        // This check follows the append, so it fires only when the list was
                        // cleared and the page came back with no rows. The placeholder makes
                        // myData.size() 1, which never equals pageIndex*20, so scrolling requests
                        // no more pages.
                        if (myData.isEmpty()) {
                            HashMap<String, Object> value = new HashMap<>();
                            value.put("title", "暂无数据");
                            value.put("guid", "");
                            myData.add(value);
                        }
                        mAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    swipeRefreshLayout.setRefreshing(false);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_list);
        myData = new ArrayList<>();

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.green, R.color.red);
        swipeRefreshLayout.setOnRefreshListener(this);

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("通知公告");
        final ImageButton bnBack = (ImageButton) findViewById(R.id.bnBack);
        bnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageButton BnSearch = (ImageButton) findViewById(R.id.BnSearch);
        BnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TZGGListActivity.this, SearchActivity.class);
                startActivity(intent);
            }
        });

        Spinner mSpinner1 = (Spinner) findViewById(R.id.spinner1);
        final String[] mItems1 = {"通知公告", "市区动态", "公开电话", "办事指南", "服务流程", "学习园地"};
        ArrayAdapter<String> _Adapter1 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, mItems1);
        mSpinner1.setAdapter(_Adapter1);
        // Picking a category restarts the list from page 1 under that category and keeps the
        // current searchKey.
        mSpinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The entry's text, not its position, is what LoadData sends.
                SpinnerText = mItems1[position];
                myData.clear();
                mAdapter.notifyDataSetChanged();
                pageIndex = 1;
                LoadData();
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        etSearch = (EditText) findViewById(R.id.etSearch);
        etSearch.setOnEditorActionListener(actionListener);

        // lastVisibleItem is updated on every scroll step, and the idle check compares it with the
        // row count.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            int lastVisibleItem;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //mAdapter.getItemCount() 是所有item的数量; the next page is asked for once every page
                // so far has come back full: none is still on its way and the last one was not the end.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == mAdapter.getItemCount()
                        && myData.size() == pageIndex * 20) {
                    // Example: page 1 returned 20 rows, so 20 == 1*20 and page 2 is requested.
                    // Until it arrives the size stays 20 against 2*20, so further idle events
                    // request nothing. A short page, such as 13 rows, ends paging until the list
                    // is reset.
                    pageIndex++;
                    LoadData();
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                //lastVisibleItem 是屏幕上最后一个可见item的位置
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        mAdapter = new MyAdapter();
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * Runs the request on a worker thread and reads SpinnerText, pageIndex and searchKey when the
     * thread runs. Pages hold 20 rows. A reply it cannot read posts what 0, which stops the
     * refresh spinner. The Message carries the call's number in arg1.
     */
    private void LoadData()
    {
        // Numbers are assigned on the main thread before the worker thread starts, so each call
        // gets a distinct number in call order.
        final int load = ++lastLoad;
        new Thread( new Runnable() {
            @Override
            public void run() {
                try {
                    Message msg=new Message();
                    // The fields are read here on the worker thread. A change made between start()
                    // and this line goes into the request, while the handler still judges the
                    // reply only by its number.
                    NoticeIndexParams noticeIndexParams = new NoticeIndexParams(SpinnerText,4,pageIndex,20,searchKey);
                    // Any failure here, such as a failed call or a missing result or List key,
                    // goes to the catch below.
                    JSONArray tzggList = NoticeService.index(noticeIndexParams).getJSONObject("result").getJSONArray("List");
                    msg.what=1;
                    msg.arg1=load;
                    msg.obj=tzggList;
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Failure replies carry no number, so they stop the spinner even when they
                    // come from an overtaken call, and the list keeps its rows.
                    mHandler.sendEmptyMessage(0);
                }

            }
        }).start();
    }

    TextView.OnEditorActionListener actionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            // Fires on key-up only, so one Enter press starts one search. A new key
            // clears the list and resets to page 1.
            if (actionId == EditorInfo.IME_NULL && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                searchKey = textView.getText().toString();
                myData.clear();
                mAdapter.notifyDataSetChanged();
                pageIndex = 1;
                LoadData();
            }
            return true;
        }
    };

    /**
     * Turns each element into a row map. getString throws if title or guid is missing, and one
     * such element drops the whole page.
     */
    public List<Map<String, Object>> Array2Map(JSONArray source) throws JSONException {
        List<Map<String, Object>> lm = new ArrayList<>();
        for (int i = 0; i < source.length(); i++) {
            JSONObject item = (JSONObject) source.get(i);
            Map<String, Object> value = new HashMap<>();
            value.put("title", item.getString("title"));
            value.put("guid", item.getString("guid"));
            // Content is left empty because the row layout here shows only the title.
            value.put("content", "");
            lm.add(value);
        }
        return lm;
    }

    /**
     * A pull-down restarts from page 1 with the current category and keyword.
     */
    @Override
    public void onRefresh() {
        myData.clear();
        mAdapter.notifyDataSetChanged();
        pageIndex = 1;
        LoadData();
    }

    class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            MyViewHolder holder = new MyViewHolder(LayoutInflater.from(TZGGListActivity.this).inflate(R.layout.titlelist, parent, false));
            return holder;
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            holder.title.setText((String) myData.get(position).get("title"));
            // The listener reads myData at the bound position when the row is tapped; for the
            // placeholder row it passes an empty guid.
            final View.OnClickListener l = new View.OnClickListener() {
                public void onClick(View arg0) {
                    Map<String, Object> itemData = myData.get(position);
                    Intent intent = new Intent(TZGGListActivity.this, HtmlDescActivity.class);
                    intent.putExtra("itemGuid", itemData.get("guid").toString());
                    startActivity(intent);
                }
            };
            holder.itemView.setOnClickListener(l);
        }

        @Override
        public int getItemCount() {
            return myData.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView title;
            /**
             * Looked up from the row layout but given no listener or content here.
             */
            ImageButton btnmore;

            public MyViewHolder(View view) {
                super(view);
                title = (TextView) view.findViewById(R.id.title4);
                btnmore = (ImageButton) view.findViewById(R.id.btnmore);
            }
        }
    }
}
