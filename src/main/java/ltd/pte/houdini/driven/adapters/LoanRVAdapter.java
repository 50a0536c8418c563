/*
 * Binds loan offer rows for a RecyclerView using the loan_provider layout. onCreateViewHolder
 * inflates that layout with an inflater made once in the constructor, and ViewHolder caches its
 * child views. onBindViewHolder fills those views from a LoanPackage and LoanDetails, loading the
 * lender logo with Picasso and formatting amounts as whole US dollars.
 */
package ltd.pte.houdini.driven.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import ltd.pte.houdini.driven.R;
import ltd.pte.houdini.driven.models.pojo.LoanDetails;
import ltd.pte.houdini.driven.models.pojo.LoanPackage;

public class LoanRVAdapter extends DrivenRecyclerViewAdapter<RecyclerView.ViewHolder> {
    public Context context;
    private LayoutInflater inflater;

    public LoanRVAdapter(Context context, List<Pair<LoanPackage, LoanDetails>> loanProviderDetails) {
        this.context = context;
        // The inflater is created once here and reused for every row in onCreateViewHolder.
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself, while the parent
        // still supplies layout params.
        View view = inflater.inflate(R.layout.loan_provider, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LoanPackage loanPackage = new LoanPackage();
        LoanDetails details = new LoanDetails();

        String profileImageUrl = loanPackage.getLenderProfileImageUrl();
        // Only a non-blank URL is loaded, trimmed; the placeholder drawable shows while loading
        // and on error, scaled to fit inside the logo view.
        if (profileImageUrl != null && !profileImageUrl.trim().isEmpty()) {
            Picasso.with(context)
                    .load(profileImageUrl.trim())
                    .placeholder(R.drawable.ic_profile_placeholder)
                    .error(R.drawable.ic_profile_placeholder)
                    .fit().centerInside()
                    .into(((ViewHolder) holder).logo_iv);
        }

        // Whole US dollars with a leading minus for negatives: 999.5 prints as $1,000 and -75.25
        // as -$75.
        final DecimalFormat moneyFormat =
                (DecimalFormat) NumberFormat.getCurrencyInstance(Locale.US);
        moneyFormat.setNegativePrefix("-" + moneyFormat.getCurrency().getSymbol());
        moneyFormat.setNegativeSuffix("");
        moneyFormat.setMaximumFractionDigits(0);

        ((ViewHolder) holder).name_tv.setText(loanPackage.getLenderCompanyName());
        ((ViewHolder) holder).loan_amount_tv.setText(moneyFormat.format(details.getLoanAmount()));
        ((ViewHolder) holder).monthly_installment_tv.setText(moneyFormat.format(details.getLoanMonthlyInstalment()));
        ((ViewHolder) holder).monthly_installment_summary_tv.setText(moneyFormat.format(details.getLoanMonthlyInstalment()) + "/month");
        ((ViewHolder) holder).total_interest_amount.setText(moneyFormat.format(details.getLoanInterestAmount()));

        // Principal plus interest: 20000 and 1500 give $21,500.
        double totalAmounttoRepay = (details.getLoanAmount() + details.getLoanInterestAmount());
        ((ViewHolder) holder).total_amount_tv.setText(moneyFormat.format(totalAmounttoRepay));

        ((ViewHolder) holder).interest_rate_tv.setText(String.format("%.2f", details.getLoanInterestRate()) + " %");
    }

    @Override
    public int getItemCount() {
        return 0;
    }

    /**
     * Static, so it holds no reference to the adapter; each child of the row is looked up once
     * here, so binding does no view searches.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView logo_iv;
        ImageView cheveron_iv;
        TextView name_tv;
        TextView interest_rate_tv;
        TextView amount_per_month_tv;
        LinearLayout content_ll;
        RelativeLayout title_rl;
        TextView loan_amount_tv;
        TextView monthly_installment_tv;
        TextView monthly_installment_summary_tv;
        TextView total_interest_amount;
        TextView total_amount_tv;
        CheckBox selected_cb;

        ViewHolder(View container) {
            // The super call stores the row as itemView, which RecyclerView uses to attach and
            // recycle it.
            super(container);
            selected_cb = container.findViewById(R.id.loan_provider_checkbox);
            name_tv = container.findViewById(R.id.loan_provider_name_tv);
            interest_rate_tv = container.findViewById(R.id.loan_provider_interest_rate_tv);
            amount_per_month_tv = container.findViewById(R.id.loan_provider_loan_amount_per_month_tv);
            loan_amount_tv = container.findViewById(R.id.loan_provider_loan_amount_tv);
            monthly_installment_summary_tv = container.findViewById(R.id.loan_provider_loan_amount_per_month_tv);
            monthly_installment_tv = container.findViewById(R.id.loan_provider_monthly_installment_tv);
            total_interest_amount = container.findViewById(R.id.loan_provider_total_interest_amount_tv);
            total_amount_tv = container.findViewById(R.id.loan_provider_total_amount_tv);
            title_rl = container.findViewById(R.id.loan_provider_title_rl);
            content_ll = container.findViewById(R.id.loan_provider_content_ll);
            cheveron_iv = container.findViewById(R.id.loan_provider_cheveron);
            logo_iv = container.findViewById(R.id.loan_provider_logo_iv);
        }
    }
}
