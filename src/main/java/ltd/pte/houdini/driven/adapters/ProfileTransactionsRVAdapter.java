/*
 * Shows Transaction records in a RecyclerView, one row per item with status, date, payment ID,
 * amount and transaction ID. It has a single view type and no footer.
 */
package ltd.pte.houdini.driven.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import ltd.pte.houdini.driven.R;
import ltd.pte.houdini.driven.models.pojo.Transaction;

public class ProfileTransactionsRVAdapter extends DrivenRecyclerViewAdapter<ProfileTransactionsRVAdapter.ViewHolder> {

    private Context context;
    private ArrayList<Transaction> transactions;
    private LayoutInflater inflater;

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView date_tv, payment_tv, status_tv, amount_tv, id_tv;

        public ViewHolder(View itemView) {
            super(itemView);
            status_tv = (TextView) itemView.findViewById(R.id.profile_transactions_row_status_tv);
            date_tv = (TextView) itemView.findViewById(R.id.profile_transactions_row_date_tv);
            payment_tv = (TextView) itemView.findViewById(R.id.profile_transactions_row_payment_tv);
            amount_tv = (TextView) itemView.findViewById(R.id.profile_transactions_row_amount_tv);
            id_tv = (TextView) itemView.findViewById(R.id.profile_transactions_row_transaction_id_tv);
        }
    }

    public ProfileTransactionsRVAdapter(Context context, ArrayList<Transaction> transactions) {
        this.context = context;
        this.transactions = transactions;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.profile_transactions_row, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Reads the transaction at the position and fills all five text views from it; there is no
     * null check on the item.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Transaction transaction = transactions.get(position);
        holder.status_tv.setText(transaction.getStatus());
        holder.date_tv.setText(transaction.getTransactionDate());
        holder.payment_tv.setText(transaction.getPaymentId());
        // %d only accepts integer types, so getAmount() and getId() must return one or
        // String.format throws. Locale.US keeps the digits ASCII on any device locale.
        holder.amount_tv.setText(String.format(Locale.US, "%d", transaction.getAmount()));
        holder.id_tv.setText(String.format(Locale.US, "%d", transaction.getId()));
    }

    @Override
    public int getItemCount() {
        // Counts only the transactions, with no loading slot, and needs a non-null list.
        return transactions.size();
    }
}
