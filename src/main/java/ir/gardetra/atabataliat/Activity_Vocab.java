/*
 * Shows a vocabulary list chosen by category: a spinner of category labels drives what the
 * RecyclerView displays. Each selection turns the spinner position into a category number, reads
 * the text at "vocabs/<number>.txt" through AdapterVocab.read and installs a new AdapterVocab
 * built from that text. The back and home buttons both just close this activity.
 */
package ir.gardetra.atabataliat;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

public class Activity_Vocab extends Activity implements View.OnClickListener {

    /**
     * One-based number of the selected spinner entry, rewritten on every selection and used to
     * build the file path.
     */
    int category = 1;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vocab);
        // Hide Top Bar
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        ImageView btn_back = findViewById(R.id.btn_base_back);
        ImageView btn_home = findViewById(R.id.btn_base_home);
        btn_back.setOnClickListener(this);
        btn_home.setOnClickListener(this);

        mRecyclerView = findViewById(R.id.vocab_recycler);
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(10));
        // The list's size does not depend on its contents, so RecyclerView can skip re-measuring
        // when the adapter changes.
        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        //=================== Setup Spinner ========================
        List<String> categories = new ArrayList<>();
        // Order matters: the entry at position pos loads vocabs/(pos+1).txt, so inserting,
        // removing or reordering labels changes which file each label opens.
        categories.add("\u0627\u0635\u0637\u0644\u0627\u062d\u0627\u062a \u0631\u0648\u0632\u0627\u0646\u0647");
        categories.add("\u0627\u0639\u062f\u0627\u062f \u062a\u0631\u062a\u064a\u0628\u064a");
        categories.add("\u0627\u0639\u062f\u0627\u062f");
        categories.add("\u0627\u0639\u0636\u0627\u064a \u0628\u062f\u0646");
        categories.add("\u067e\u0633\u062a");
        categories.add("\u062a\u0639\u0627\u0631\u0641\u0627\u062a");
        categories.add("\u062d\u06cc\u0648\u0627\u0646\u0627\u062a");
        categories.add("\u062e\u0631\u06cc\u062f \u0648 \u0641\u0631\u0648\u0634");
        categories.add("\u062e\u0648\u064a\u0634\u0627\u0648\u0646\u062f\u064a");
        categories.add("\u062f\u0631 \u0628\u0627\u0632\u0627\u0631");
        categories.add("\u062f\u0631 \u062d\u0631\u0645 \u0648 \u0645\u0633\u062c\u062f");
        categories.add("\u062f\u0631 \u0633\u0641\u0631");
        categories.add("\u062f\u0631 \u0634\u0647\u0631");
        categories.add("\u062f\u0631 \u0647\u062a\u0644");
        categories.add("\u0631\u0633\u062a\u0648\u0631\u0627\u0646");
        categories.add("\u0631\u0646\u06af\u0647\u0627");
        categories.add("\u0631\u0648\u0632 \u0647\u0627\u064a \u0647\u0641\u062a\u0647");
        categories.add("\u0632\u0645\u0627\u0646 \u0648 \u062a\u0627\u0631\u064a\u062e");
        categories.add("\u0635\u0641\u0627\u062a \u0628\u0631\u062a\u0631");
        categories.add("\u0635\u0641\u0627\u062a \u0645\u062a\u0636\u0627\u062f");
        categories.add("\u0641\u0635\u0648\u0644 \u0686\u0647\u0627\u0631\u06af\u0627\u0646\u0647");
        categories.add("\u06a9\u0633\u0631 \u0627\u0639\u062f\u0627\u062f");
        categories.add("\u0645\u0634\u0627\u063a\u0644");
        categories.add("\u0645\u064a\u0648\u0647 \u062c\u0627\u062a");

        Spinner spinner = findViewById(R.id.sp_title_toolbar);
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                R.layout.simple_spinner_item, categories);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // Spinner reports its initial selection (position 0) through this listener, so the first
        // category's list appears without any user action.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                // Example: the first entry gives pos 0, so category 1 and "vocabs/1.txt"; the last
                // of the 24 entries gives pos 23 and "vocabs/24.txt".
                category = pos + 1;
                String vocabText = AdapterVocab.read(Activity_Vocab.this,
                        "vocabs/" + category + ".txt");
                // A fresh adapter replaces the previous list outright instead of updating it in
                // place.
                mAdapter = new AdapterVocab(vocabText);
                mRecyclerView.setAdapter(mAdapter);

            }

            // With nothing selected, whatever list is already shown stays.
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Back and home share one branch, and both only close this activity; clicks from other
        // views are ignored.
        switch (view.getId()) {
            case R.id.btn_base_back:
            case R.id.btn_base_home:
                finish();
                break;
        }
    }

}
