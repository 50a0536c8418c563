/*
 * Shows each lender's loan offer as an expandable ListView row with a checkbox, and reports which
 * offers are ticked. Tick state lives in a SparseBooleanArray keyed by lender id; the constructor
 * seeds it and each row's checkbox updates it. getSelectedLoanProviders walks the rows and returns
 * the mapped pair for every ticked id. Clicking a row title toggles its content through
 * AnimHandler, then resizes the ListView using row heights that getView records in static fields
 * and the full height computed by setListViewHeightBasedOnChildren.
 */
package ltd.pte.houdini.driven.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.Pair;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import ltd.pte.houdini.driven.R;
import ltd.pte.houdini.driven.handlers.AnimHandler;
import ltd.pte.houdini.driven.models.pojo.LoanDetails;
import ltd.pte.houdini.driven.models.pojo.LoanPackage;

public class LoanProviderLVAdapter extends ArrayAdapter<Pair<LoanPackage, LoanDetails>> {
    public static final String TAG = "LoanProviderLVAdapter";
    public Context context;
    private List<Pair<LoanPackage, LoanDetails>> items;
    /**
     * Tick state per lender, keyed by the lender id cast to int, so the key is the low 32 bits of
     * the id; an id absent from the array reads as unticked.
     */
    private SparseBooleanArray selected;
    private ListView listView;
    /**
     * Last measured height of a row's content section; it is static, so all adapter instances
     * share it and the most recently laid-out row wins.
     */
    private static int contentHeight;
    /**
     * Last measured height of a row's title section, also shared; times the row count it gives the
     * smallest height the ListView is shrunk to.
     */
    private static int titleHeight;
    /**
     * Height of all rows plus dividers, set only by setListViewHeightBasedOnChildren and used as
     * the cap when a row expands; it stays 0 until that method runs.
     */
    private int totalListViewHeight;
    /**
     * Lender id to its pair; with duplicate ids the last pair in the list wins.
     */
    private Map<Long, Pair<LoanPackage, LoanDetails>> lenderToLoanMap = new HashMap<>();

    /**
     * Starts with every lender ticked.
     */
    public LoanProviderLVAdapter(Context context, List<Pair<LoanPackage, LoanDetails>> items, ListView listView) {
        super(context, R.layout.loan_provider, items);
        this.context = context;
        this.items = items;
        this.listView = listView;
        this.selected = new SparseBooleanArray(items.size());

        for (Pair<LoanPackage, LoanDetails> item : items) {
            selected.put((int) item.first.getLenderId(), true);
            lenderToLoanMap.put(item.first.getLenderId(), item);
        }
    }

    /**
     * Maps every pair in items but ticks only the lenders in partialItems; a partial pair whose
     * lender is not among items is ticked but never shown or returned.
     */
    public LoanProviderLVAdapter(Context context, List<Pair<LoanPackage, LoanDetails>> items, List<Pair<LoanPackage, LoanDetails>> partialItems, ListView listView) {
        super(context, R.layout.loan_provider, items);
        this.context = context;
        this.items = items;
        this.listView = listView;
        this.selected = new SparseBooleanArray(items.size());

        Log.e(TAG, "Adapter  " + partialItems.size());

        for (Pair<LoanPackage, LoanDetails> item : items) {
            lenderToLoanMap.put(item.first.getLenderId(), item);
        }

        for (Pair<LoanPackage, LoanDetails> item : partialItems) {
            selected.put((int) item.first.getLenderId(), true);
        }
    }

    @Override
    @NonNull
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        final LoanPackage loanPackage = getItem(position).first;
        final LoanDetails details = getItem(position).second;
        Viewholder holder = null;

        // A fresh row is inflated and its child views cached in a Viewholder kept as the tag; a
        // recycled row reuses that holder, so every field below is rewritten for the new position.
        if (null == convertView) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.loan_provider, parent, false);
            holder = new Viewholder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Viewholder) convertView.getTag();
        }

        String profileImageUrl = loanPackage.getLenderProfileImageUrl();
        // The logo is loaded only for a non-blank URL, trimmed first; the placeholder shows while
        // loading and on failure, scaled to fit inside the view.
        if (profileImageUrl != null && !profileImageUrl.trim().isEmpty()) {
            Picasso.with(context)
                    .load(profileImageUrl.trim())
                    .placeholder(R.drawable.ic_profile_placeholder)
                    .error(R.drawable.ic_profile_placeholder)
                    .fit().centerInside()
                    .into(holder.logo_iv);
        }

        // Whole US dollars: 1234.56 prints as $1,235, and the custom negative prefix and empty
        // suffix make -2500.7 print as -$2,501 with a leading minus.
        final DecimalFormat moneyFormat =
                (DecimalFormat) NumberFormat.getCurrencyInstance(Locale.US);
        moneyFormat.setNegativePrefix("-" + moneyFormat.getCurrency().getSymbol());
        moneyFormat.setNegativeSuffix("");
        moneyFormat.setMaximumFractionDigits(0);

        final Viewholder boundHolder = holder;
        // The listener is replaced on every bind and captures this position, so a click writes the
        // tick for the lender currently shown in this row.
        boundHolder.selected_cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (boundHolder.selected_cb.isChecked()) {
                    boundHolder.selected_cb.setChecked(true);
                    selected.put((int) getItem(position).first.getLenderId(), true);
                } else {
                    boundHolder.selected_cb.setChecked(false);
                    selected.put((int) getItem(position).first.getLenderId(), false);
                }
            }
        });

        // Restores the stored tick state, since a recycled checkbox still shows the previous row's
        // state.
        if (selected.get((int) getItem(position).first.getLenderId())) {
            holder.selected_cb.setChecked(true);
        } else {
            holder.selected_cb.setChecked(false);
        }

        holder.name_tv.setText(loanPackage.getLenderCompanyName());
        holder.loan_amount_tv.setText(moneyFormat.format(details.getLoanAmount()));
        holder.monthly_installment_tv.setText(moneyFormat.format(details.getLoanMonthlyInstalment()));
        holder.monthly_installment_summary_tv.setText(moneyFormat.format(details.getLoanMonthlyInstalment()) + "/month");
        holder.total_interest_amount.setText(moneyFormat.format(details.getLoanInterestAmount()));

        // Principal plus interest: 50000 and 4200 show as $54,200.
        double totalAmounttoRepay = (details.getLoanAmount() + details.getLoanInterestAmount());
        holder.total_amount_tv.setText(moneyFormat.format(totalAmounttoRepay));

        // Two decimals then a spaced percent sign, so 3.456 shows as 3.46 %.
        holder.interest_rate_tv.setText(String.format("%.2f", details.getLoanInterestRate()) + " %");

        // One-shot listeners: each removes itself after its first layout pass and stores the
        // measured title or content height in the shared static field.
        holder.title_rl.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                boundHolder.title_rl.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                titleHeight = boundHolder.title_rl.getMeasuredHeight();
            }
        });

        holder.content_ll.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                boundHolder.content_ll.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                contentHeight = boundHolder.content_ll.getMeasuredHeight();
            }
        });

        return convertView;
    }

    /**
     * Walks rows in adapter order and returns the mapped pair for each ticked lender id, skipping
     * unticked ids; a lender id on two rows adds the same mapped pair twice, and an empty adapter
     * gives an empty list.
     */
    public ArrayList<Pair<LoanPackage, LoanDetails>> getSelectedLoanProviders() {
        ArrayList<Pair<LoanPackage, LoanDetails>> output = new ArrayList<>();
        for (int i = 0; i < getCount(); i++) {
            long id = getItem(i).first.getLenderId();
            if (selected.get((int) id, false)) {
                Pair<LoanPackage, LoanDetails> item = lenderToLoanMap.get(id);
                output.add(item);
            }
        }

        return output;
    }

    /**
     * A new list of the same pairs, so adding to or removing from it leaves the adapter unchanged.
     */
    public ArrayList<Pair<LoanPackage, LoanDetails>> getAllLoanProvidersWithDetails() {
        return new ArrayList<>(items);
    }

    public class Viewholder {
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

        Viewholder(View container) {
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
            // Contents are toggled first so AnimHandler.state reflects the new state before the
            // ListView is resized to match.
            title_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnimHandler.toggleContents(v.getContext(), content_ll, cheveron_iv);
                    if (listView != null) {
                        ViewGroup.LayoutParams lp1 = listView.getLayoutParams();
                        int current = lp1.height;
                        // Shrinking is floored at every row showing only its title: with
                        // titleHeight 120 and 4 rows that is 480, so from 900 with contentHeight
                        // 300 the list goes to 600, and a further shrink to 300 is raised to 480.
                        int minHeight = titleHeight * listView.getAdapter().getCount();
                        if (AnimHandler.state == 0) {
                            int target = current - contentHeight;
                            if (target >= minHeight) {
                                lp1.height = target;
                                listView.setLayoutParams(lp1);
                                listView.requestLayout();
                            } else {
                                lp1.height = minHeight;
                                listView.setLayoutParams(lp1);
                                listView.requestLayout();
                            }
                        } else if (AnimHandler.state == 1) {
                            int target = current + contentHeight;
                            if (target <= totalListViewHeight) {
                                lp1.height = target;
                                listView.setLayoutParams(lp1);
                                listView.requestLayout();
                            } else {
                                lp1.height = totalListViewHeight;
                                listView.setLayoutParams(lp1);
                                listView.requestLayout();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Sizes the ListView to show every row at once by measuring each row and summing heights plus
     * dividers, and stores the result as the expand cap. Each measured row goes through the full
     * getView binding, including its listeners.
     */
    public void setListViewHeightBasedOnChildren() {
        int totalHeight = 0;
        View view = null;

        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < getCount(); i++) {
            // The previous view is passed back as convertView, so one row view is rebound and
            // measured for every position.
            view = getView(i, view, listView);
            if (i == 0) {
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows, hence count minus one: three rows of 200 with a 2-pixel
        // divider give 600 + 4 = 604.
        params.height = totalHeight + (listView.getDividerHeight() * (getCount() - 1));
        totalListViewHeight = totalHeight + (listView.getDividerHeight() * (getCount() - 1));

        listView.setLayoutParams(params);
        listView.requestLayout();
    }
}
