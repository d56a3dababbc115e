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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zennonia.entity.param.LandAnnounceParams;
import com.zennonia.service.LandAnnounceService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paged list of land-transfer notices. Rows are appended to myData page by page. Every reset
 * (refresh, tab switch, new search) clears myData and goes back to page 1 before loading.
 */
public class TDCRListActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView tvTitle;
    private MyAdapter mAdapter;
    List<Map<String,Object>> myData;
    /**
     * 1-based page number. Pages hold 20 rows, so page 3 asks for rows 41–60.
     */
    private int  pageIndex=1;
    /** Number of the newest LoadData call; only its reply reaches the list. */
    private int lastLoad = 0;
    /**
     * Category sent with each request. It starts at 0, and the two tab buttons set it to 1 or 3.
     */
    private int flag = 0;
    private String searchKey = "";
    /**
     * Results arrive here on the main thread. Each batch is appended rather than replacing the
     * list, which is what lets scroll paging build up rows. A reply that a newer LoadData call
     * has overtaken is dropped.
     */
    Handler mHandler=new Handler(){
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
                        myData.addAll(Array2Map((JSONArray) msg.obj));
                        mAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    swipeRefreshLayout.setRefreshing(false);
                    break;
                default:
                    break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_list2);
        myData= new ArrayList<>();
        swipeRefreshLayout= (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        recyclerView= (RecyclerView) findViewById(R.id.recyclerView);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,R.color.green, R.color.red);
        swipeRefreshLayout.setOnRefreshListener(this);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("土地出让");
        final ImageButton bnBack=(ImageButton)findViewById(R.id.bnBack);
        bnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageButton BnSearch=(ImageButton) findViewById(R.id.BnSearch);
        BnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(TDCRListActivity.this,SearchActivity.class);
                startActivity(intent);
            }
        });
        final Button bn_zfcg=(Button) findViewById(R.id.bn_zfcg);
        final Button bn_jsgc=(Button)findViewById(R.id.bn_jsgc);
        bn_zfcg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bn_jsgc.setBackgroundResource(R.drawable.border_line_while);
                bn_jsgc.setTextColor(getResources().getColor(R.color.red));
                bn_zfcg.setBackgroundColor(getResources().getColor(R.color.red));
                bn_zfcg.setTextColor(getResources().getColor(R.color.white));
                // Switching tabs starts over. The list is cleared and the page reset before the
                // load, so old rows are not mixed with the new category.
                flag = 1;
                pageIndex = 1;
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
                flag = 3;
                pageIndex = 1;
                myData.clear();
                mAdapter.notifyDataSetChanged();
                LoadData();
            }
        });
        ((TextView) findViewById(R.id.etSearch)).setOnEditorActionListener(actionListener);

        // Scroll paging. When scrolling stops with the last row visible, the next page is
        // requested, once every page so far has come back full: none is still on its way and the
        // last one was not the end.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            int lastVisibleItem;
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if(newState==RecyclerView.SCROLL_STATE_IDLE&&lastVisibleItem+1==mAdapter.getItemCount()
                        &&myData.size()==pageIndex*20)
                {
                    pageIndex++;
                    LoadData();
                    mAdapter.notifyDataSetChanged();
                }
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
                // The value is cached here because onScrollStateChanged does not report positions.
                // The cast requires the LinearLayoutManager that is set up below.
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            }
        });
        LinearLayoutManager layoutManager=new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        mAdapter=new MyAdapter();
        recyclerView.setAdapter(mAdapter);
        pageIndex=1;
        LoadData();
    }

    /**
     * Fetches one page on a worker thread using the current flag, page, and search key. Those
     * fields are read when the thread runs, not when it is started. A reply it cannot read posts
     * what 0, which stops the refresh spinner. The Message carries the call's number in arg1.
     */
    private void LoadData()
    {
        final int load = ++lastLoad;
        new Thread( new Runnable() {
            @Override
            public void run() {
                try {
                    Message msg=new Message();
                    LandAnnounceParams landAnnounceParams = new LandAnnounceParams(flag,pageIndex,20,searchKey);
                    JSONArray tdcrList = LandAnnounceService.index(landAnnounceParams).getJSONObject("result").getJSONArray("List");
                    msg.what=1;
                    msg.arg1=load;
                    msg.obj=tdcrList;
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(0);
                }

            }
        }).start();
    }

    TextView.OnEditorActionListener actionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the key-up event of an IME_NULL action triggers a search. This
                // skips the matching key-down, so one Enter press loads once. The key event may be
                // null for other actions.
                if (actionId == EditorInfo.IME_NULL && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    searchKey = textView.getText().toString();
                    myData.clear();
                    mAdapter.notifyDataSetChanged();
                    pageIndex=1;
                    LoadData();
                }
            return true;
        }
    };

    /**
     * Maps each JSON item to title, guid and a "发布时间:" date line. getString throws if any field is
     * missing, and that one bad item drops the whole page (the handler still stops the spinner).
     */
    public List<Map<String,Object>> Array2Map(JSONArray source) throws JSONException {
        List<Map<String,Object>> lm=new ArrayList<>();
        for (int i = 0; i < source.length(); i++) {
            JSONObject item = (JSONObject)source.get(i);
            Map<String,Object> value=new HashMap<>();
            value.put("title",item.getString("title"));
            value.put("guid",item.getString("guid"));
            value.put("content","发布时间:"+item.getString("dt"));
            lm.add(value);
        }
        return lm;
    }

    @Override
    public void onRefresh() {
        myData.clear();
        mAdapter.notifyDataSetChanged();
        pageIndex=1;
        LoadData();
    }

    class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder>{

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            MyViewHolder holder=new MyViewHolder(LayoutInflater.from(TDCRListActivity.this).inflate(R.layout.vlist,parent,false));
            return holder;
        }
        @Override
        public void onBindViewHolder(MyViewHolder holder,final int position) {
            holder.title.setText((String)myData.get(position).get("title"));
            holder.content.setText((String)myData.get(position).get("content"));
            // position is captured when the row is bound. The click opens the detail screen with
            // the guid and typeId 2.
            holder.itemView.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View arg0) {
                            Map<String,Object> itemData=myData.get(position);
                            Intent intent=new Intent(TDCRListActivity.this,HtmlDescActivity.class);
                            intent.putExtra("itemGuid", itemData.get("guid").toString());
                            intent.putExtra("typeId", 2);
                            startActivity(intent);
                        }
                    });
        }

        @Override
        public int getItemCount() {
            return myData.size();
        }
        class MyViewHolder extends RecyclerView.ViewHolder{
            TextView title;
            TextView content;
            public MyViewHolder(View view)
            {
                super(view);
                title= (TextView) view.findViewById(R.id.title4);
                content= (TextView) view.findViewById(R.id.price4);
            }
        }
    }
}
