/*
 * Shows a calendar and, for the chosen day, two room counts from ProjectsService, plus a button
 * that opens AppCDAPDetailActivity for that day. onCreate and every date change set year, month
 * and day, then call setDateRoomView, which starts a worker thread whose reply goes to mHandler.
 * The month field stays one-based throughout, converted from the zero-based values that Calendar
 * and CalendarView supply.
 */
package com.zennonia.qdbids;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.tu.loadingdialog.LoadingDailog;
import com.zennonia.service.ProjectsService;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;

public class AppCDAPActivity extends AppCompatActivity {

    CalendarView calendarView;
    private TextView tvTitle;
    TextView tvYearMonth, tvDay, tvAMRoomCount, tvPMRoomCount;
    private int year, month, day;
    Button bnCdapDetail;
    LoadingDailog dialog;
    /** Number of the newest date's request; only its reply reaches the views. */
    private int lastLoad = 0;

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, which
     * is the main thread, so handleMessage may touch views.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 != lastLoad) {
                return;  // the reply for a date that a newer choice has replaced
            }
            // The dialog is dismissed before msg.what is checked, so any message ends the loading
            // state.
            dialog.dismiss();
            switch (msg.what) {
                case 1:
                    JSONArray cdapList = (JSONArray) msg.obj;
                    // Only a two-entry array is shown: element 0 fills the AM count and element 1
                    // the PM count; any other length, or null, leaves both texts as they were.
                    if (cdapList != null && cdapList.length() == 2) {
                        try {
                            tvAMRoomCount.setText(cdapList.getJSONObject(0).getInt("roomCount") + "");
                            tvPMRoomCount.setText(cdapList.getJSONObject(1).getInt("roomCount") + "");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_cdap);
        calendarView = (CalendarView) findViewById(R.id.calendarView);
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

        tvYearMonth = findViewById(R.id.tvYearMonth);
        tvDay = findViewById(R.id.tvDay);
        tvAMRoomCount = findViewById(R.id.tvAMRoomCount);
        tvPMRoomCount = findViewById(R.id.tvPMRoomCount);
        bnCdapDetail = findViewById(R.id.bnCdapDetail);

        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so January arrives as 0 and is stored as 1.
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);

        setDateRoomView();


        calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView calendarView, int selectedYear, int selectedMonth, int selectedDay) {
                // Blanking the counts first means a failed or unreadable reply leaves empty fields
                // instead of the previous day's numbers.
                tvAMRoomCount.setText("");
                tvPMRoomCount.setText("");

                year = selectedYear;
                month = selectedMonth + 1;
                day = selectedDay;
                setDateRoomView();
            }
        });

        bnCdapDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AppCDAPActivity.this, AppCDAPDetailActivity.class);
                // Pads month and day to two digits, so month 3 and day 7 become 03 and 07;
                // setDateRoomView builds the same string, and AppCDAPDetailActivity reads it back
                // as the SearchDate extra.
                String dateStr = year + "-" + (month < 10 ? "0" + month : "" + month) + "-" + (day < 10 ? "0" + day : "" + day);
                intent.putExtra("SearchDate", dateStr);
                startActivity(intent);
            }
        });
    }

    /**
     * Updates the header, shows a fresh loading dialog, and fetches counts on a background thread.
     * The result comes back through mHandler, because views can only be touched on the main
     * thread, with the request's number in arg1; a reply it cannot read comes back as what 0.
     */
    private void setDateRoomView() {
        tvYearMonth.setText(year + "年" + month + "月");
        // Only the day is padded here; the year-month header shows month 3 as plain 3.
        tvDay.setText(day < 10 ? "0" + day : day + "");


        LoadingDailog.Builder loadBuilder = new LoadingDailog.Builder(this)
                .setMessage("加载中...")
                .setCancelable(true)
                .setCancelOutside(false);
        dialog = loadBuilder.create();
        dialog.show();
        // Pre-increment gives the first request number 1, so the starting value 0 of lastLoad
        // never matches a reply.
        final int load = ++lastLoad;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Message msg = new Message();
                    String dateStr = year + "-" + (month < 10 ? "0" + month : "" + month) + "-" + (day < 10 ? "0" + day : "" + day);
                    // getJSONArray throws when the reply has no result array, so such a reply goes
                    // down the catch path.
                    JSONArray cdapList = ProjectsService.getCDAppointment(dateStr).getJSONArray("result");
                    msg.what = 1;
                    msg.arg1 = load;
                    msg.obj = cdapList;
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.obtainMessage(0, load, 0).sendToTarget();
                }
            }
        }).start();
    }
}
