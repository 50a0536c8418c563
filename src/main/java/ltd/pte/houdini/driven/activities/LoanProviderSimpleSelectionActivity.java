/*
 * Shows every loan provider passed in by the caller as a checkable list and sends back the ones
 * the user picked. onCreate reads the full package and details lists and the currently selected
 * ones from the launching Intent. It zips each pair of lists by index into Pair objects and hands
 * both pair lists to LoanProviderLVAdapter, which then owns the selection state. Both the apply
 * button and back navigation read the adapter's selection and split it back into two parallel
 * lists. These are returned under the same "applying_to" keys the caller used, so the caller can
 * feed its result straight back in on the next launch.
 */
package ltd.pte.houdini.driven.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import ltd.pte.houdini.driven.MApplication;
import ltd.pte.houdini.driven.R;
import ltd.pte.houdini.driven.adapters.LoanProviderLVAdapter;
import ltd.pte.houdini.driven.models.pojo.LoanDetails;
import ltd.pte.houdini.driven.models.pojo.LoanPackage;

/**
 * Lets the user pick the loan providers to apply to and returns the selection to the caller.
 */
public class LoanProviderSimpleSelectionActivity extends AppCompatActivity {

	public final static String TAG = "LoanProviderSimpleSelectionActivity";

	private LoanProviderLVAdapter loanProviderLVAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_loan_provider_simple_selection);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_common_back);
		getSupportActionBar().setTitle("Select Loan Provider");

		ListView loanProvidersListView = (ListView) findViewById(R.id.activity_loan_provider_simple_selection_listview);
		TextView applyForLoanTv = (TextView) findViewById(R.id.activity_loan_provider_simple_selection_apply_for_loan_tv);

		// Each pair joins one package with its details at the same index, e.g. packages [A, B] and
		// details [a, b] give (A, a) and (B, b).
		List<Pair<LoanPackage, LoanDetails>> allPairs = new ArrayList<Pair<LoanPackage, LoanDetails>>();

		List<Pair<LoanPackage, LoanDetails>> selectedPairs = new ArrayList<Pair<LoanPackage, LoanDetails>>();

		// The caller must supply all four extras, because each list is read with size() or get()
		// below. Each details list must be at least as long as its matching packages list.
		allLoanPackages = getIntent().getParcelableArrayListExtra("intent_xtras_loan_application_all_loan_packages");
		allLoanDetails = getIntent().getParcelableArrayListExtra("intent_xtras_loan_application_all_loan_details");

		selectedLoanPackages = getIntent().getParcelableArrayListExtra("intent_xtras_loan_application_applying_to_loan_packages");
		selectedLoanDetails = getIntent().getParcelableArrayListExtra("intent_xtras_loan_application_applying_to_loan_details");

		for (int i = 0; i < allLoanPackages.size(); i++) {
			allPairs.add(new Pair(allLoanPackages.get(i), allLoanDetails.get(i)));
		}

		for (int i = 0; i < selectedLoanPackages.size(); i++) {
			selectedPairs.add(new Pair(selectedLoanPackages.get(i), selectedLoanDetails.get(i)));
		}
		// The adapter starts with selectedPairs already checked and is the only source of the
		// selection later read by getSelectedLoanProviders().
		loanProviderLVAdapter = new LoanProviderLVAdapter(this, allPairs, selectedPairs, null);

		loanProvidersListView.setAdapter(loanProviderLVAdapter);

		// Apply ends the screen with RESULT_OK only when at least one provider is chosen; with
		// none it shows a toast and leaves the screen open.
		applyForLoanTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				ArrayList<Pair<LoanPackage, LoanDetails>> selectedLoanProviders = loanProviderLVAdapter.getSelectedLoanProviders();

				if (selectedLoanProviders.size() > 0) {

					// The pairs are split back into two parallel lists in the same order, so index
					// i of the packages list still matches index i of the details list.
					ArrayList<LoanPackage> selectedLoanPackages = new ArrayList<LoanPackage>();
					ArrayList<LoanDetails> selectedlLoanDetails = new ArrayList<LoanDetails>();

					for (int i = 0; i < selectedLoanProviders.size(); i++) {
						selectedLoanPackages.add(selectedLoanProviders.get(i).first);
						selectedlLoanDetails.add(selectedLoanProviders.get(i).second);
					}

					Intent intent = new Intent();
					// These keys are the same as the "applying_to" keys read in onCreate.
					intent.putParcelableArrayListExtra("intent_xtras_loan_application_applying_to_loan_packages", selectedLoanPackages);
					intent.putParcelableArrayListExtra("intent_xtras_loan_application_applying_to_loan_details", selectedlLoanDetails);
					setResult(Activity.RESULT_OK, intent);
					finish();
				} else {
					Toast.makeText(MApplication.getAppContext(), "Please select at least 1 loan provider!", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			// Routing the toolbar Up arrow through onBackPressed gives it the same selection check
			// and result as the system back button.
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Filled once in onCreate from the launching Intent and used only there to build the adapter's
	 * pair lists.
	 */
	ArrayList<LoanPackage> allLoanPackages;
	ArrayList<LoanDetails> allLoanDetails;

	ArrayList<LoanPackage> selectedLoanPackages;
	ArrayList<LoanDetails> selectedLoanDetails;

	/**
	 * Back navigation repeats the apply button's logic. With no provider selected it shows a toast
	 * and does not call finish or the superclass, so the user cannot leave this screen without
	 * choosing at least one provider.
	 */
	@Override
	public void onBackPressed() {
		ArrayList<Pair<LoanPackage, LoanDetails>> selectedLoanProviders = loanProviderLVAdapter.getSelectedLoanProviders();

		if (selectedLoanProviders.size() > 0) {

			ArrayList<LoanPackage> selectedLoanPackages = new ArrayList<LoanPackage>();
			ArrayList<LoanDetails> selectedlLoanDetails = new ArrayList<LoanDetails>();

			for (int i = 0; i < selectedLoanProviders.size(); i++) {
				selectedLoanPackages.add(selectedLoanProviders.get(i).first);
				selectedlLoanDetails.add(selectedLoanProviders.get(i).second);
			}

			Intent intent = new Intent();
			intent.putParcelableArrayListExtra("intent_xtras_loan_application_applying_to_loan_packages", selectedLoanPackages);
			intent.putParcelableArrayListExtra("intent_xtras_loan_application_applying_to_loan_details", selectedlLoanDetails);
			setResult(Activity.RESULT_OK, intent);
			finish();
		} else {
			Toast.makeText(MApplication.getAppContext(), "Please select at least 1 loan provider!", Toast.LENGTH_LONG).show();
		}
	}
}
