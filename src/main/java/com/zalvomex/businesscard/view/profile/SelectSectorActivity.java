/*
 * Searchable sector picker: SectorAdapter fills the list, and each edit of the search field runs
 * the adapter's filter. The adapter reports an empty filter result back through showNotResults,
 * with this activity as its Callback.
 */
package com.zalvomex.businesscard.view.profile;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvomex.businesscard.R;
import com.zalvomex.businesscard.adapter.SectorAdapter;

/**
 * Searchable sector picker. SectorAdapter returns the choice ("SECTOR", "SECTOR_CODE") with
 * RESULT_OK and finishes this screen; going back gives RESULT_CANCELED.
 */
public class SelectSectorActivity extends AppCompatActivity implements SectorAdapter.Callback {

    /**
     * Shown only while the current filter matches no sector.
     */
    private TextView tvNoResults;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_sector);
        setTitle(R.string.title_select_sector);

        tvNoResults = findViewById(R.id.SelectSector_tvNoResults);
        RecyclerView rvSectors = findViewById(R.id.SelectSector_rvSectors);
        EditText etSearch = findViewById(R.id.SelectSector_etSearch);

        // The adapter gets this activity as its Callback, for the no-results signal and the
        // choice.
        final SectorAdapter adapter = new SectorAdapter(this);
        rvSectors.setLayoutManager(new LinearLayoutManager(this));
        rvSectors.setAdapter(adapter);

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void afterTextChanged(Editable editable) {
                // The whole current text is filtered on every edit; an empty text is passed to the
                // filter as it is.
                adapter.getFilter().filter(editable.toString());
            }
        });
    }

    @Override
    public void showNotResults(boolean show) {
        // Called by the adapter after each filter run.
        tvNoResults.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
