/*
 * Builds the screen in code: a search field above a scrolling column of rows, with no layout
 * resource. Each edit of the field passes its text to the view model, and every list the view
 * model publishes replaces all the rows. The first load runs on a pool thread while onCreate
 * returns, and a failure of that refresh shows as a toast. The subscription made in onCreate is
 * ended in onDestroy.
 */
package com.drabevo.vsuite.android.agency.vas.view;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.drabevo.vsuite.android.agency.vas.view_model.TransactionLogViewModel;
import com.drabevo.vsuite.android.core.CoreApplication;
import com.drabevo.vsuite.android.core.api.dto.TransactionDto;
import com.drabevo.vsuite.android.core.view.FlowActivity;
import com.drabevo.vsuite.flow.util.Util;

import java.util.List;

import rx.Subscription;

/**
 * The agent's transactions: a search box over the list, the cached transactions first, then the
 * backend's. Tapping one opens its result form.
 */
public class TransactionLogActivity extends Activity {

    /**
     * A new view model comes with each activity object, and onCreate ignores savedInstanceState,
     * so nothing shown here carries over when the activity is recreated.
     */
    private final TransactionLogViewModel viewModel = new TransactionLogViewModel();

    /**
     * Assigned before the subscription is made, because show empties and refills it as soon as a
     * list arrives.
     */
    private LinearLayout list;

    /**
     * Set only in onCreate, so onDestroy relies on onCreate having run.
     */
    private Subscription subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EditText search = new EditText(this);
        search.setHint("Search");
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Passes the whole current text on each edit, including the empty string when the
                // field is cleared.
                viewModel.setSearch(s.toString());
            }
        });
        list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(list);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(search);
        layout.addView(scrollView);
        setContentView(layout);

        // Always posted, so that lists published on the main thread and on the debounce's thread
        // are shown in the order they came.
        subscription = viewModel.getTransactions().subscribe(transactions -> viewModel.runOnUiThread(() -> show(transactions)));
        // load and refresh run one after the other on the same pool thread, so they never overlap.
        // Only refresh is inside the try, and both ApiException and UncheckedIOException from the
        // API layer are RuntimeExceptions. For an ApiException, getMessage is the backend's
        // description, not its errorDisplay.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            viewModel.load();
            try {
                viewModel.refresh();
            } catch (RuntimeException e) {
                // The toast is posted to the main thread because this code runs on the pool
                // thread.
                runOnUiThread(() -> Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show());
            }
        });
    }

    /**
     * Rebuilds every row from scratch, so an empty list leaves the column blank. Each row reads as
     * description, two spaces, the raw response code, two spaces, then created as yyyy-MM-dd
     * HH:mm:ss.
     */
    private void show(List<TransactionDto> transactions) {
        list.removeAllViews();
        for (TransactionDto transaction : transactions) {
            TextView row = new TextView(this);
            row.setText(TransactionLogViewModel.getTransactionDescription(transaction) + "  " + transaction.getResponseCode()
                    + "  " + DateFormat.format("yyyy-MM-dd HH:mm:ss", transaction.getCreated()));
            // Each listener holds its own row's transaction. The target activity is looked up
            // through CoreApplication, and the flow built for the transaction travels as JSON in
            // EXTRA_FLOW.
            row.setOnClickListener(v -> startActivity(new Intent(this, CoreApplication.getManifestActivity(FlowActivity.class))
                    .putExtra(FlowActivity.EXTRA_FLOW, Util.toJson(TransactionLogViewModel.createResultFormFlow(transaction)))));
            list.addView(row);
        }
    }

    @Override
    protected void onDestroy() {
        // Ends the subscription before the activity is torn down, so no new lists are delivered to
        // this activity.
        subscription.unsubscribe();
        super.onDestroy();
    }
}
