package com.zennonia.qdbids;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArraySet;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zennonia.service.ZTBService;
import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;
import java.util.Set;

/**
 * 展示招标文件
 */
public class ShowPDFActivity extends AppCompatActivity {
    /**
     * Loads a bid document from the service and shows it. The header button downloads the same
     * document to public storage.
     */
    PDFView pdfView;
    String fileName;
    private String bid;
    private String filePorB;
    ImageButton BnDown;
    private TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_pdf);
        pdfView=(PDFView)findViewById(R.id.pdfView);
        BnDown=(ImageButton)findViewById(R.id.BnSearch);
        BnDown.setImageResource(R.mipmap.download);
        Intent intent=getIntent();
        bid = intent.getStringExtra("bid");
        filePorB = intent.getStringExtra("filePorB");
        fileName=intent.getStringExtra("bidName");

        tvTitle = (TextView)findViewById(R.id.tvTitle);
        tvTitle.setText("招标文件");

        ImageButton bnBack=(ImageButton)findViewById(R.id.bnBack);

        bnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Work done in these clicks runs on the main thread, so the network call that fetches the
        // download URL is moved to a worker thread. Its result is posted back to mHandler as
        // what=2.
        BnDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hidden at once, so taps before the reply start no second download.
                BnDown.setVisibility(View.GONE);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Message msg=new Message();

                        String ztbFileUrl = ZTBService.getZtbFileUrl(bid,filePorB);
                        msg.what=2;
                        msg.obj=ztbFileUrl;
                        mHandler.sendMessage(msg);
                    }
                }).start();
            }
        });

        // The document bytes are fetched off the main thread as soon as the screen opens. They
        // come back as what=1.
        new Thread(new Runnable() {
            public void run() {
                Message msg=new Message();
                byte[] bidFileBytes = ZTBService.getZtbFileDownLoad(bid, filePorB);
                msg.what=1;
                msg.obj=bidFileBytes;
                mHandler.sendMessage(msg);
            }
        }).start();


    }

    /**
     * Runs on the main thread, so it may touch views. what=1 carries the PDF bytes to show. what=2
     * carries the download URL.
     */
    Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==1)
            {
                byte[] pdfData=(byte[]) msg.obj;
                pdfView.fromBytes(pdfData).load();
            }
            else if(msg.what==2)
            {
                // Without an address the button comes back for another try; once a download is
                // queued it stays hidden.
                if (msg.obj == null) {
                    BnDown.setVisibility(View.VISIBLE);
                    return;
                }
                BnDown.setVisibility(View.GONE);
                String url=msg.obj.toString();

                DownloadManager.Request request=new DownloadManager.Request(Uri.parse(url));
                // The file lands in ztbPDF under the public download directory as "<bidName>.pdf"
                // (a standard directory, as Android 10 and later require), and the
                // toast below reports that folder. A second download with the same bidName gets
                // the same target name.
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,"ztbPDF/"+fileName+".pdf");
                DownloadManager downloadManager=(DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE);
                downloadManager.enqueue(request);
                // Copies the "PDF_FILES" set from the "user" preferences (getStringSet's set must not
                // be changed), adds the path the file is downloaded to, and writes the copy back.
                SharedPreferences sp = getSharedPreferences("user",Activity.MODE_PRIVATE);
                Set<String> pdfs = new ArraySet<String>();
                pdfs.addAll(sp.getStringSet("PDF_FILES", pdfs));
                pdfs.add(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "ztbPDF/" + fileName + ".pdf").getPath());
                //复写pdf列表
                SharedPreferences.Editor editor = sp.edit();
                editor.putStringSet("PDF_FILES", pdfs);
                editor.commit();
                Toast.makeText(getApplicationContext(),"文件已开始下载,文件路径 /Download/ztbPDF",Toast.LENGTH_LONG).show();
            }
        }
    };


}
