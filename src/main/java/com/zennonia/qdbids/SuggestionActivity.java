/*
 * Collects feedback text and, if anything is left after trimming, hands it to whichever app the
 * person picks from a share chooser. The back button closes the screen and the toolbar's search
 * button is hidden.
 */
package com.zennonia.qdbids;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Feedback: the services have no feedback call, so the typed text is handed to the phone's mail and
 * share apps.
 */
public class SuggestionActivity extends AppCompatActivity {
    private TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("意见反馈");
        ImageButton bnBack = (ImageButton) findViewById(R.id.bnBack);
        bnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageButton bnSearch = (ImageButton) findViewById(R.id.BnSearch);
        // The layout carries the search button that the list screens share, and it has no use on
        // this screen.
        bnSearch.setVisibility(View.GONE);

        final EditText etSuggest = (EditText) findViewById(R.id.etSuggest);
        Button bnSend = (Button) findViewById(R.id.bnSend);
        bnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming makes input of only spaces or line breaks count as empty, so it gets
                // the prompt instead of being sent.
                String text = etSuggest.getText().toString().trim();
                if (text.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "请输入反馈内容", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, "意见反馈");
                intent.putExtra(Intent.EXTRA_TEXT, text);
                // The chooser asks every time, so a default share app chosen earlier does not take
                // over; the subject is the same fixed title the screen shows.
                startActivity(Intent.createChooser(intent, "意见反馈"));
            }
        });
    }
}
