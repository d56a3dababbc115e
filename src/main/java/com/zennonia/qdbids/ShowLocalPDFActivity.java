/*
 * Shows a PDF already stored on the device, whose path arrives as the "pdfLocalUrl" extra, in the
 * same layout as the online viewer. The back button closes the screen, and a missing file closes
 * it before anything is loaded.
 */
package com.zennonia.qdbids;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;

public class ShowLocalPDFActivity extends AppCompatActivity {

    PDFView pdfView;
    private TextView tvTitle;
    ImageButton BnDown;
    String pdfLocalUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_pdf);

        // In this layout this button is the download button on the online viewer; the file is
        // already local, so it is hidden here.
        BnDown=(ImageButton) findViewById(R.id.BnSearch);
        BnDown.setVisibility(View.GONE);

        tvTitle = (TextView)findViewById(R.id.tvTitle);
        tvTitle.setText("招标文件");

        ImageButton bnBack=(ImageButton)findViewById(R.id.bnBack);

        bnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Intent intent=getIntent();
        pdfLocalUrl = intent.getStringExtra("pdfLocalUrl");

        pdfView=(PDFView)findViewById(R.id.pdfView);

        File file = new File(pdfLocalUrl);

        // Returning right after finish() keeps the viewer from being pointed at a path that does
        // not exist.
        if (!file.exists()) {
            finish();
            return;
        }

        pdfView.fromFile(file)
                .load();
    }


}
