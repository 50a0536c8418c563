/*
 * Lists the logged-in user's transactions in a vertical RecyclerView, fetched once when the screen
 * is created. The adapter is given the activity's own list, so the fetch callback refreshes the
 * screen by refilling that list in place and notifying the adapter. If the login user id cannot be
 * read as a number, the screen closes without making a request.
 */
package ltd.pte.houdini.driven.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;

import ltd.pte.houdini.driven.MApplication;
import ltd.pte.houdini.driven.R;
import ltd.pte.houdini.driven.adapters.ProfileTransactionsRVAdapter;
import ltd.pte.houdini.driven.custom.DrivenActivity;
import ltd.pte.houdini.driven.handlers.CallbackHandler;
import ltd.pte.houdini.driven.handlers.UserHandler;
import ltd.pte.houdini.driven.models.pojo.Transaction;
import ltd.pte.houdini.driven.models.responses.ErrorResponse;
import ltd.pte.houdini.driven.models.responses.TransactionsResponse;

public class ProfileTransactionsActivity extends DrivenActivity {

    public static final String TAG = ProfileTransactionsActivity.class.getSimpleName();

    /**
     * Shared with the adapter, so it must be changed in place and not reassigned, or the rows on
     * screen will not update.
     */
    private ArrayList<Transaction> transactions;
    private ProfileTransactionsRVAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_transactions);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_common_back);
        getSupportActionBar().setTitle("Transactions");

        RecyclerView rv = (RecyclerView) findViewById(R.id.activity_profile_transactions_rv);

        LinearLayoutManager manager = new LinearLayoutManager(getApplicationContext());

        transactions = new ArrayList<Transaction>();

        adapter = new ProfileTransactionsRVAdapter(getApplicationContext(), transactions);

        rv.setAdapter(adapter);
        rv.setLayoutManager(manager);

        getTransactions();
    }

    public void getTransactions() {
        // Stays null when parsing throws, and that null is what the branch below checks.
        Long _id = null;

        try {
            _id = Long.parseLong(MApplication.getLoginUserId());
        } catch (Exception e) {
            // an unparsable user id is handled below by closing the screen
        }

        if (_id == null) {
            finish();
        } else {
            // The request sends the stored login token and this screen's TAG along with the
            // numeric user id.
            UserHandler.getInstance().getUserTransactions(_id, MApplication.getLoginUserJWT(), TAG, new CallbackHandler<TransactionsResponse>() {
                @Override
                public void onSuccess(TransactionsResponse transactionsResponse, ErrorResponse errorResponse) {
                    // Only status 1 counts as success. Any other status keeps the current rows and
                    // shows a short toast.
                    if (transactionsResponse.getStatus() == 1) {
                        Log.d(TAG, transactionsResponse.toString());
                        // Clearing first means the rows are replaced instead of appended, so a
                        // repeated fetch does not duplicate entries.
                        transactions.clear();
                        transactions.addAll(Arrays.asList(transactionsResponse.getTransactions()));
                        adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(MApplication.getAppContext(), "An error has occurred. Please try again!", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(ErrorResponse errorResponse) {
                    // A failed request is only logged, so the list keeps its contents, which are
                    // empty on first load.
                    Log.e(TAG, errorResponse.getMessage());
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar up arrow enabled in onCreate acts like the system back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
