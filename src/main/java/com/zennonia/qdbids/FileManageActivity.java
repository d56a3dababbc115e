/*
 * Lists the files whose paths are stored in the "user" preferences under PDF_FILES, showing only
 * each file name. A tap sends the full path to ShowLocalPDFActivity as pdfLocalUrl. The list is
 * read once in onCreate, so files recorded while this screen is open appear only after it is
 * reopened.
 */
package com.zennonia.qdbids;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Lists the bid documents that ShowPDFActivity recorded as downloaded, by file name; a tap opens
 * the saved file.
 */
public class FileManageActivity extends AppCompatActivity {
    private TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_manage);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("文件管理");
        ImageButton bnBack = (ImageButton) findViewById(R.id.bnBack);
        bnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageButton bnSearch = (ImageButton) findViewById(R.id.BnSearch);
        bnSearch.setVisibility(View.GONE);

        // The set is copied into a list to fix one order. names is built from paths in that same
        // order, so a tapped position indexes both lists. An absent key yields an empty set and an
        // empty list.
        final List<String> paths = new ArrayList<>(getSharedPreferences("user", MODE_PRIVATE)
                .getStringSet("PDF_FILES", new HashSet<String>()));
        List<String> names = new ArrayList<>();
        for (String path : paths) {
            // getName keeps only the part after the last separator. Two paths with the same file
            // name in different folders show identical rows.
            names.add(new File(path).getName());
        }
        ListView lvFiles = (ListView) findViewById(R.id.lvFiles);
        lvFiles.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        lvFiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(FileManageActivity.this, ShowLocalPDFActivity.class);
                intent.putExtra("pdfLocalUrl", paths.get(position));
                startActivity(intent);
            }
        });
    }
}
