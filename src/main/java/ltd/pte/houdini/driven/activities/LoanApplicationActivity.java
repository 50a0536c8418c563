/*
 * Collects a borrower's personal details and four documents (two photos and two PDFs), uploads the
 * documents to S3, then submits one loan application per selected loan package and opens a chat.
 * Intent extras supply the packages and the selected packages and details. The apply button runs
 * validateFields, then uploadToS3, whose callbacks fill the document URL fields before
 * onUploadToS3Finish calls generateLoanApplications and then submitLoanApplications. Each document
 * slot is keyed by a descriptor string that links its overlay view, its ImageView id and its
 * chosen Uri across the three descriptor maps. Picking a document goes through checkPermissions,
 * an external activity for result, onActivityResult and setImageURI, with currentImageDescriptor
 * carrying the slot across those calls.
 */
package ltd.pte.houdini.driven.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.util.StringUtils;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import ltd.pte.houdini.driven.MApplication;
import ltd.pte.houdini.driven.R;
import ltd.pte.houdini.driven.custom.DrivenActivity;
import ltd.pte.houdini.driven.handlers.AWSS3Handler;
import ltd.pte.houdini.driven.handlers.CallbackHandler;
import ltd.pte.houdini.driven.handlers.LoanHandler;
import ltd.pte.houdini.driven.misc.MSharedPreferences;
import ltd.pte.houdini.driven.misc.PathUtil;
import ltd.pte.houdini.driven.misc.Utility;
import ltd.pte.houdini.driven.models.pojo.LoanApplication;
import ltd.pte.houdini.driven.models.pojo.LoanDetails;
import ltd.pte.houdini.driven.models.pojo.LoanPackage;
import ltd.pte.houdini.driven.models.responses.ErrorResponse;
import ltd.pte.houdini.driven.models.responses.LoanApplicationResponse;
import ltd.pte.houdini.driven.models.responses.S3TempCredentialResponse;

public class LoanApplicationActivity extends DrivenActivity {

    public static final String TAG = LoanApplicationActivity.class.getSimpleName();

    /**
     * Maps each document descriptor to the id of the ImageView that previews it, looked up through
     * rootView. Every descriptor used in the other two maps needs an entry here, because a missing
     * key returns a null Integer and unboxing it for findViewById throws.
     */
    private static final HashMap<String, Integer> imageDescriptorIDMap = new HashMap<String, Integer>();

    static {
        imageDescriptorIDMap.put("nric_front", R.id.activity_loan_application_nric_front_iv);
        imageDescriptorIDMap.put("nric_back", R.id.activity_loan_application_nric_back_iv);
        imageDescriptorIDMap.put("noa", R.id.activity_loan_application_noa_iv);
        imageDescriptorIDMap.put("cpf", R.id.activity_loan_application_cpf_iv);
    }

    private View rootView;
    private ArrayList<LoanDetails> allLoanDetails;
    private ArrayList<LoanPackage> allLoanPackages;
    private ArrayList<LoanPackage> selectedLoanPackages;
    private ArrayList<LoanDetails> selectedLoanDetails;
    private ArrayList<LoanApplication> loanApplications;
    /**
     * Descriptor to the local Uri picked for that slot. The presence of an entry is what
     * validateFields checks, and uploadToS3 iterates this map to decide what to send.
     */
    public HashMap<String, Uri> imageDescriptorUriMap;
    /**
     * Descriptor to the overlay view that holds the slot's add and cancel buttons. initImageViews
     * fills it, and loadImage and loadPlaceholderImage read it.
     */
    private HashMap<String, View> imageDescriptorViewMap;
    private long listingId;
    /**
     * Replaced in onCreate by the selling-price extra, which falls back to the same value when the
     * extra is absent.
     */
    private double listingPrice = 100000;
    /**
     * Output target handed to the camera. It is set in dispatchTakePictureIntent and read back
     * when the camera result arrives; the result path uses this field rather than the returned
     * intent.
     */
    private Uri cameraFileUri;
    /**
     * Absolute path of the same camera file. ProcessImageAsyncTask reads it on a background thread
     * to register the photo with the media database.
     */
    private String cameraFileString;
    /**
     * Descriptor of the slot the user last tapped. It is set before any permission request or
     * chooser launches and is read in onActivityResult to route the result to that slot.
     */
    private String currentImageDescriptor;
    private Dialog imageSelectionDialog;
    /**
     * Request code for the package selection screen. It is kept distinct from the 1001, 1002 and
     * 1004 codes used for camera, gallery and PDF picks.
     */
    public static final int LOAN_PROVIDER_SIMPLE_SELECTION_INTENT_REQUEST_CODE = 999;
    /**
     * Counts submission callbacks, success or failure, for the current batch.
     * submitLoanApplications resets it and compares it against the batch size to detect the last
     * reply.
     */
    private int actualLoanApplicationsReturned = 0;
    /**
     * One slot per submitted application, in the same order as loanApplications, so navigateToChat
     * can scan the replies. Slots stay null for requests that failed or have not returned yet.
     */
    private LoanApplicationResponse[] loanApplicationResponses;

    TextView apply_tv;
    TextView loan_amount_tv;
    TextView apply_to_count_tv;
    RelativeLayout apply_to_rl;

    private double listingOmv;

    EditText name_et;
    EditText nric_et;
    EditText mobile_et;
    EditText email_et;
    EditText dob_et;
    ImageView dob_calender_iv;

    ImageView nric_front_iv;
    ImageView nric_back_iv;
    ImageView noa_iv;
    ImageView noa_help_iv;
    ImageView cpf_iv;
    ImageView cpf_help_iv;
    /**
     * Shown by both the hardware back button and the toolbar home button.
     */
    private MaterialDialog backConfirmationDialog;

    /**
     * Today's date, refreshed each time a date picker opens so the picker always starts on the
     * current day.
     */
    private int mYear;
    private int mMonth;
    private int mDay;

    /**
     * Filled by the S3 upload callbacks and copied into every LoanApplication by
     * createLoanApplication, so uploads must finish before applications are generated.
     */
    private String nricFrontImageUrl;
    private String nricBackImageUrl;
    /**
     * The two PDF URL lists are cleared at the start of each upload run so that a retry does not
     * append a second copy of each URL.
     */
    private ArrayList<String> noaFileUrls;
    private ArrayList<String> cpfFileUrls;

    private MaterialDialog noaHelpDialog;
    private MaterialDialog cpfHelpDialog;
    /**
     * One loading dialog shared by the upload and submission steps. Its text is changed at each
     * stage rather than the dialog being replaced, and whichever step ends the flow dismisses it.
     */
    private MaterialDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Contains activity UI.
        setContentView(R.layout.activity_loan_application);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_common_back);
        getSupportActionBar().setTitle("Loan Application");

        // Created before any listener below can fire, because every slot handler and the upload
        // path write into these collections.
        imageDescriptorUriMap = new HashMap<String, Uri>();
        imageDescriptorViewMap = new HashMap<String, View>();
        loanApplications = new ArrayList<LoanApplication>();
        noaFileUrls = new ArrayList<String>();
        cpfFileUrls = new ArrayList<String>();

        rootView = findViewById(R.id.activity_loan_application_ll);
        // The four lists arrive as parcelable extras. selectedLoanPackages and selectedLoanDetails
        // are paired by index everywhere they are used, so their sizes and orders must match.
        allLoanDetails = getIntent().getParcelableArrayListExtra("intent_xtras_loan_application_all_loan_details");
        allLoanPackages = getIntent().getParcelableArrayListExtra("intent_xtras_loan_application_all_loan_packages");
        selectedLoanPackages = getIntent().getParcelableArrayListExtra("intent_xtras_loan_application_applying_to_loan_packages");
        selectedLoanDetails = getIntent().getParcelableArrayListExtra("intent_xtras_loan_application_applying_to_loan_details");
        // Only displayed. The applications built later take their figures from each LoanDetails,
        // not from this amount.
        double loanAmount = getIntent().getDoubleExtra("intent_xtras_loan_application_applying_to_loan_amount", 0);
        listingId = getIntent().getLongExtra("intent_listing_id", 0);
        listingOmv = getIntent().getDoubleExtra("intent_xtras_listing_omv", 0);
        listingPrice = getIntent().getDoubleExtra("intent_listing_selling_price", 100000);
        apply_to_rl = (RelativeLayout) findViewById(R.id.activity_loan_application_apply_to_rl);
        apply_to_count_tv = (TextView) findViewById(R.id.activity_loan_application_apply_to_count_tv);
        loan_amount_tv = (TextView) findViewById(R.id.activity_loan_application_loan_amount_tv);
        name_et = (EditText) findViewById(R.id.activity_loan_application_name_et);
        nric_et = (EditText) findViewById(R.id.activity_loan_application_nric_et);
        mobile_et = (EditText) findViewById(R.id.activity_loan_application_mobile_et);
        email_et = (EditText) findViewById(R.id.activity_loan_application_email_et);
        dob_et = (EditText) findViewById(R.id.activity_loan_application_dob_et);
        dob_calender_iv = (ImageView) findViewById(R.id.activity_loan_application_dob_calender_iv);

        nric_front_iv = (ImageView) findViewById(R.id.activity_loan_application_nric_front_iv);
        nric_back_iv = (ImageView) findViewById(R.id.activity_loan_application_nric_back_iv);
        noa_iv = (ImageView) findViewById(R.id.activity_loan_application_noa_iv);
        noa_help_iv = (ImageView) findViewById(R.id.activity_loan_application_noa_help_iv);
        cpf_iv = (ImageView) findViewById(R.id.activity_loan_application_cpf_iv);
        cpf_help_iv = (ImageView) findViewById(R.id.activity_loan_application_cpf_help_iv);

        apply_tv = (TextView) findViewById(R.id.activity_loan_application_apply_tv);

        loadingDialog = Utility.buildLoadingDialog(this);

        apply_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uploading starts only after every field and document passes. The loading dialog
                // stays up through upload and submission.
                if(validateFields())
                {
                    loadingDialog.show();
                    uploadToS3();
                }
            }
        });

        // US currency format with no decimals, so 85000.4 shows as $85,000. The negative prefix is
        // set to a minus followed by the symbol, so a negative amount shows as, for example,
        // -$1,500, whatever form the locale would use by default.
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getCurrencyInstance(Locale.US);
        formatter.setNegativePrefix("-" + formatter.getCurrency().getSymbol());
        formatter.setNegativeSuffix("");
        formatter.setMaximumFractionDigits(0);

        // Shows how many packages will receive an application. onActivityResult updates it when
        // the selection changes.
        apply_to_count_tv.setText(String.valueOf(selectedLoanPackages.size()));
        loan_amount_tv.setText(formatter.format(loanAmount));

        apply_to_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchLoanProviderSimpleSelectionActivity();
            }
        });

        // Three triggers open the same date-of-birth picker: a tap on the field, the field gaining
        // focus, and a tap on the calendar icon. Each builds its own dialog with identical
        // handling, so a change to one should be made to all three.
        dob_et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar c = Calendar.getInstance();
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);


                DatePickerDialog datePickerDialog = new DatePickerDialog(
                        v.getContext(), AlertDialog.THEME_HOLO_LIGHT,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // The chosen day keeps the current time of day from
                                // Calendar.getInstance, and it is built before todaysDate.
                                // Choosing today therefore gives a moment at or just before
                                // todaysDate and is accepted, while any later day is refused.
                                Calendar calendar = Calendar.getInstance();
                                calendar.set(Calendar.YEAR, year);
                                calendar.set(Calendar.MONTH, monthOfYear);
                                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                Date chosenDate = calendar.getTime();
                                Date todaysDate = new Date();
                                // compareTo is negative only when today is before the chosen date.
                                // A future date shows a toast and leaves the field's previous text
                                // unchanged.
                                if(todaysDate.compareTo(chosenDate) < 0){
                                    Toast.makeText(MApplication.getAppContext(), "Please select a valid date", Toast.LENGTH_SHORT).show();
                                } else {
                                    // DatePicker months are zero-based, hence the +1. Picking 5
                                    // March 1990 gives monthOfYear 2 and writes 5-3-1990, with no
                                    // zero padding on day or month.
                                    dob_et.setText(String.valueOf(dayOfMonth) + "-" + String.valueOf(monthOfYear + 1) + "-" + String.valueOf(year));
                                }

                            }
                        }, mYear, mMonth, mDay);
                datePickerDialog.show();
            }
        });

        dob_et.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            public void onFocusChange(View v, boolean hasFocus)
            {
                // The picker opens only when focus arrives, not when it leaves.
                if (hasFocus)
                {
                    final Calendar c = Calendar.getInstance();
                    mYear = c.get(Calendar.YEAR);
                    mMonth = c.get(Calendar.MONTH);
                    mDay = c.get(Calendar.DAY_OF_MONTH);

                    DatePickerDialog datePickerDialog = new DatePickerDialog(
                            v.getContext(), AlertDialog.THEME_HOLO_LIGHT,
                            new DatePickerDialog.OnDateSetListener() {

                                @Override
                                public void onDateSet(DatePicker view, int year,
                                                      int monthOfYear, int dayOfMonth) {
                                    Calendar calendar = Calendar.getInstance();
                                    calendar.set(Calendar.YEAR, year);
                                    calendar.set(Calendar.MONTH, monthOfYear);
                                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                    Date chosenDate = calendar.getTime();
                                    Date todaysDate = new Date();
                                    if(todaysDate.compareTo(chosenDate) < 0){
                                        Toast.makeText(MApplication.getAppContext(), "Please select a valid date", Toast.LENGTH_SHORT).show();
                                    } else {
                                        dob_et.setText(String.valueOf(dayOfMonth) + "-" + String.valueOf(monthOfYear + 1) + "-" + String.valueOf(year));
                                    }
                                }
                            }, mYear, mMonth, mDay);
                    datePickerDialog.show();
                }
            }
        });

        // The calendar icon gives a second way to reach the same picker when the field already has
        // focus.
        dob_calender_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar c = Calendar.getInstance();
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(
                        v.getContext(), AlertDialog.THEME_HOLO_LIGHT,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                Calendar calendar = Calendar.getInstance();
                                calendar.set(Calendar.YEAR, year);
                                calendar.set(Calendar.MONTH, monthOfYear);
                                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                Date chosenDate = calendar.getTime();
                                Date todaysDate = new Date();
                                if(todaysDate.compareTo(chosenDate) < 0){
                                    Toast.makeText(MApplication.getAppContext(), "Please select a valid date", Toast.LENGTH_SHORT).show();
                                } else {
                                    dob_et.setText(String.valueOf(dayOfMonth) + "-" + String.valueOf(monthOfYear + 1) + "-" + String.valueOf(year));
                                }
                            }
                        }, mYear, mMonth, mDay);
                datePickerDialog.show();
            }
        });

        // The dialogs must exist before any listener can show them, and initImageViews needs
        // rootView and the descriptor maps created above.
        initMaterialDialogs();
        buildImageSelectionDialog();
        initImageViews();

    }

    @Override
    public void onBackPressed()
    {
        // Back does not close the screen directly; only the confirmation's positive button does.
        backConfirmationDialog.show();
    }

    private void initMaterialDialogs()
    {
        // Only the positive button finishes the activity. The negative button just dismisses the
        // dialog, so the entered draft stays on screen.
        backConfirmationDialog = new MaterialDialog.Builder(this)
                .title("Discard draft?")
                .content("You will lose all the information you have entered here.")
                .positiveText(R.string.confirm)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        LoanApplicationActivity.this.finish();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .negativeText(R.string.cancel)
                .build();

        // Each help string array is joined with newlines into a single dialog body.
        String[] noaHelpText = this.getResources().getStringArray(R.array.loan_application_noa_help_text);
        String[] cpfHelpText = this.getResources().getStringArray(R.array.loan_application_cpf_help_text);
        noaHelpDialog = new MaterialDialog.Builder(this)
                .title(R.string.loan_application_noa_help_text_title)
                .content(StringUtils.join("\n", noaHelpText))
                .negativeText("Ok")
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .cancelable(true)
                .build();
        // The size is applied after build, to the content view the builder created, which shrinks
        // the help text to 12sp.
        noaHelpDialog.getContentView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

        noa_help_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noaHelpDialog.show();
            }
        });

        cpfHelpDialog = new MaterialDialog.Builder(this)
                .title(R.string.loan_application_cpf_help_text_title)
                .content(StringUtils.join("\n", cpfHelpText))
                .negativeText("Ok")
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .build();
        cpfHelpDialog.getContentView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

        cpf_help_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cpfHelpDialog.show();
            }
        });
    }

    private void initImageViews() {
        // Each descriptor must match a view tag in the layout. findViewWithTag returns null when
        // no view matches, and the next line would then throw.
        String[] imageDescriptors = new String[]{"nric_front", "nric_back", "cpf", "noa"};
        for (final String descriptor : imageDescriptors) {
            View userTabView = rootView.findViewWithTag(descriptor);
            View aviOverlay = userTabView.findViewById(R.id.loan_application_image_upload_overlay_rl);
            // The overlay is tagged with its own descriptor so that the shared click handler can
            // read which slot was tapped.
            aviOverlay.setTag(descriptor);
            imageDescriptorViewMap.put(descriptor, aviOverlay);
            aviOverlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    currentImageDescriptor = view.getTag().toString();
                    // The noa and cpf slots take PDFs through the file chooser and need only read
                    // access. The NRIC slots open the camera-or-gallery dialog instead.
                    if(descriptor.equalsIgnoreCase("noa") || descriptor.equalsIgnoreCase("cpf")) {
                        checkPermissions(1004, Manifest.permission.READ_EXTERNAL_STORAGE);

                    }
                    else {
                        imageSelectionDialog.show();
                    }
                }
            });
            setRemoveImageIconOnClick(descriptor, aviOverlay);
        }
    }

    /**
     * Wires the slot's cancel button to undo a pick. It restores the add button, hides itself and
     * drops the slot's Uri so validation fails again. It also clears the preview and, for the PDF
     * slots, hides the file-name label that loadImage showed.
     */
    private void setRemoveImageIconOnClick(final String imageDescriptor, final View imageView) {
        imageView.findViewById(R.id.loan_application_image_upload_overlay_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View addBtn = imageView.findViewById(R.id.loan_application_image_upload_overlay_add_btn);
                ImageView aviImageView = (ImageView) rootView.findViewById(imageDescriptorIDMap.get(imageDescriptor));
                addBtn.setVisibility(View.VISIBLE);
                view.setVisibility(View.GONE);
                imageDescriptorUriMap.remove(imageDescriptor);
                aviImageView.setImageDrawable(null);

                if(imageDescriptor.equalsIgnoreCase("noa")) {
                    TextView noaTv = (TextView)findViewById(R.id.activity_loan_application_noa_tv);
                    noaTv.setVisibility(View.GONE);
                }
                if(imageDescriptor.equalsIgnoreCase("cpf")) {
                    TextView cpfTv = (TextView)findViewById(R.id.activity_loan_application_cpf_tv);
                    cpfTv.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Routes a picked document into its slot by request code. Gallery and PDF picks are stored and
     * shown at once. Camera results instead show a placeholder, disable apply and hand off to
     * ProcessImageAsyncTask, which stores the Uri later. A null descriptor, or a code whose Uri is
     * missing, leaves everything unchanged.
     */
    public void setImageURI(Uri imageURI, int requestCode, String imageDescriptor) {
        if (imageDescriptor == null) {
            return;
        }

        // Update Uri list with image selected from gallery.
        if (imageURI != null && requestCode == 1002) {
            imageDescriptorUriMap.put(imageDescriptor, imageURI);
            loadImage(imageDescriptor, imageURI);
        } else if (cameraFileUri != null && requestCode == 1001) {
            // Copied to a local so the task keeps this capture's Uri even if a later capture
            // overwrites the field.
            Uri cameraFileUri1 = this.cameraFileUri;
            loadPlaceholderImage(imageDescriptor);
            ((TextView)findViewById(R.id.activity_loan_application_apply_tv)).setEnabled(false);
            new ProcessImageAsyncTask(imageDescriptor, cameraFileUri1).execute();
        } else if (imageURI != null && requestCode == 1004) {
            imageDescriptorUriMap.put(imageDescriptor, imageURI);
            loadImage(imageDescriptor, imageURI);
        }
    }

    /**
     * Shows a picked document in its slot and swaps the add button for the remove button. PDF
     * slots show a generic file icon plus the file name taken from the resolved path; photo slots
     * load the image itself. The buttons change only when the preview ImageView is found.
     */
    private void loadImage(final String imageDescriptor, Uri imageURI)
    {
        View imageCoverView = imageDescriptorViewMap.get(imageDescriptor);
        ImageView aviImageView = (ImageView) rootView.findViewById(imageDescriptorIDMap.get(imageDescriptor));
        View removeImageBtn = imageCoverView.findViewById(R.id.loan_application_image_upload_overlay_cancel_btn);
        View addImageBtn = imageCoverView.findViewById(R.id.loan_application_image_upload_overlay_add_btn);
        // The resolved path is used here only to get the displayed file name.
        File tmpFile = new File(PathUtil.getRealPath(this, imageURI));
        String fileName = tmpFile.getName();
        TextView noaTv = (TextView)findViewById(R.id.activity_loan_application_noa_tv);
        TextView cpfTv = (TextView)findViewById(R.id.activity_loan_application_cpf_tv);
        if(imageDescriptor.equalsIgnoreCase("noa")) {
            noaTv.setVisibility(View.VISIBLE);
            noaTv.setText(fileName);
        }
        if(imageDescriptor.equalsIgnoreCase("cpf")) {
            cpfTv.setVisibility(View.VISIBLE);
            cpfTv.setText(fileName);
        }
        if (aviImageView != null) {
            if(imageDescriptor.equalsIgnoreCase("noa") || imageDescriptor.equalsIgnoreCase("cpf")) {
                // PDFs are not rendered; the same file icon is loaded for either PDF slot.
                Picasso.with(this)
                        .load(R.drawable.ic_file)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .networkPolicy(NetworkPolicy.NO_CACHE)
                        .placeholder(R.drawable.ic_camera_w_bg)
                        .error(R.drawable.ic_cancel_white)
                        .fit()
                        .centerCrop()
                        .into(aviImageView);
            } else {
                // Hack to clear cache before trying to load it from the Uri.
                Picasso.with(this)
                        .invalidate(imageURI);

                // Both cache policies are off, so a new photo saved under a reused Uri is read
                // again rather than served from a cached copy.
                Picasso.with(this)
                        .load(imageURI)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .networkPolicy(NetworkPolicy.NO_CACHE)
                        .placeholder(R.drawable.ic_camera_w_bg)
                        .error(R.drawable.ic_cancel_white)
                        .fit()
                        .centerCrop()
                        .into(aviImageView);
            }
            addImageBtn.setVisibility(View.GONE);
            removeImageBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides both buttons and shows a placeholder while a camera photo is processed, so the slot
     * can be neither cleared nor re-picked during that time. loadImage brings the remove button
     * back afterwards.
     */
    private void loadPlaceholderImage(String imageDescriptor) {
        View imageCoverView = imageDescriptorViewMap.get(imageDescriptor);
        ImageView aviImageView = (ImageView) rootView.findViewById(imageDescriptorIDMap.get(imageDescriptor));
        View removeImageBtn = imageCoverView.findViewById(R.id.loan_application_image_upload_overlay_cancel_btn);
        View addImageBtn = imageCoverView.findViewById(R.id.loan_application_image_upload_overlay_add_btn);

        addImageBtn.setVisibility(View.GONE);
        removeImageBtn.setVisibility(View.GONE);

        Picasso.with(this)
                .load(R.drawable.image_placeholder)
                .into(aviImageView);
    }

    /**
     * Builds the source chooser for the NRIC slots. Choices are matched by their label text, so
     * renaming an item also means changing its comparison. Camera asks for camera and
     * write-storage permissions; gallery asks for read storage.
     */
    private void buildImageSelectionDialog() {
        final CharSequence[] items = {"Take Photo", "Choose from Gallery", "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Take Photo")) {

                    checkPermissions(1001,
                            Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else if (items[item].equals("Choose from Gallery")) {
                    checkPermissions(1002,
                            Manifest.permission.READ_EXTERNAL_STORAGE);
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        // Built once and reused for each NRIC slot. The slot it serves is known only through
        // currentImageDescriptor.
        imageSelectionDialog = builder.create();

        View addImageBtn = findViewById(R.id.loan_application_image_upload_overlay_add_btn);
        View removeImageBtn = findViewById(R.id.loan_application_image_upload_overlay_cancel_btn);
        removeImageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            // The toolbar up arrow goes through the same discard confirmation as the back button.
            case android.R.id.home:
                backConfirmationDialog.show();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks every field and all four document slots, appending one line per failure so that a
     * single toast lists every problem. For example, an empty name and a missing noa file give a
     * two-line message. Returns true only when every check passes.
     */
    public boolean validateFields()
    {
        String name = name_et.getText().toString().trim();
        String nric = nric_et.getText().toString().trim();
        String mobile = mobile_et.getText().toString().trim();
        String email = email_et.getText().toString().trim();
        String dob = dob_et.getText().toString().trim();
        String error_message = "";

        boolean isName = false;
        boolean isNRIC = false;
        boolean isMobile = false;
        boolean isEmail = false;
        boolean isDob = false;
        boolean isNricFront = false;
        boolean isNricBack = false;
        boolean isNoa = false;
        boolean isCpf = false;
        boolean isValid = false;

        if(name.toString().trim().length() > 0)
        {
            isName = true;
        }
        else
        {
            error_message = error_message + "Please make sure you enter your name as in your NRIC. \n";
        }

        // Matched against the trimmed text with the platform's email pattern.
        if (Patterns.EMAIL_ADDRESS.matcher(email).matches() == true)
        {
            isEmail = true;
        }
        else
        {
            error_message = error_message + "Please enter valid email address. \n";
        }

        // The platform phone pattern can accept numbers written with spaces, dashes or a leading
        // plus; createLoanApplication later keeps only the digits.
        if (Patterns.PHONE.matcher(mobile.toString()).matches() == true)
        {
            isMobile = true;
        }
        else
        {
            error_message = error_message + "Please enter valid mobile number. \n";
        }

        // Upper-cased first, so s1234567a passes. The pattern requires one of S, T, F or G, then
        // seven digits, then a letter.
        if (nric.trim().toUpperCase().matches("^[STFG][0-9]{7}[A-Z]$") == true)
        {
            isNRIC = true;
        }
        else
        {
            error_message = error_message + "Please make sure you enter your full NRIC.\n";
        }

        // Any exception, including one from logging a null parse result, marks the date as
        // invalid.
        try
        {
            Date date = Utility.parseDateString(dob, "dd-MM-yyyy");
            Log.e(TAG, date.toString());
            isDob = true;
        }
        catch (Exception e)
        {
            error_message = error_message + "Please enter date of birth in dd-MM-yyyy format.\n";
        }

        // Only the presence of a Uri is checked here. Whether the Uri is actually uploaded is
        // decided later in uploadToS3.
        if(imageDescriptorUriMap.get("nric_front") == null)
        {
            error_message = error_message + "Please upload front image of your NRIC.\n";
        }
        else
        {
            isNricFront = true;
        }


        if(imageDescriptorUriMap.get("nric_back") == null)
        {
            error_message = error_message + "Please upload back image of your NIRC.\n";
        }
        else
        {
            isNricBack = true;
        }

        if(imageDescriptorUriMap.get("cpf") == null)
        {
            error_message = error_message + "Please upload PDF of your most recent CPF statement.\n";
        }
        else
        {
            isCpf = true;
        }

        if(imageDescriptorUriMap.get("noa") == null)
        {
            error_message = error_message + "Please upload PDF of your Notice of Assessment.\n";
        }
        else
        {
            isNoa = true;
        }

        // All nine checks must hold. Name, email, mobile, NRIC and date come from the text fields;
        // the other four are document slots.
        if(isNRIC == false ||
                isName == false ||
                isMobile == false ||
                isEmail == false ||
                isDob == false ||
                isNricFront == false ||
                isNricBack == false ||
                isCpf == false ||
                isNoa == false){
            Toast.makeText(MApplication.getAppContext(), error_message, Toast.LENGTH_LONG).show();
        }
        else
        {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Builds one application from the form, a package and its paired details, and appends it to
     * loanApplications. It returns false without appending when the date of birth cannot be
     * reformatted. The contact number keeps digits only, so 9123-4567 is stored as 91234567.
     */
    private boolean createLoanApplication(LoanPackage loanPackage, LoanDetails loanDetails)
    {
        LoanApplication la = new LoanApplication();
        String name = name_et.getText().toString();
        String nric = nric_et.getText().toString();
        // The contact number is stored as a Long, so only the digits of the text are kept before
        // parsing.
        Long mobile = Long.parseLong(mobile_et.getText().toString().replaceAll("[^0-9]", ""));
        String email = email_et.getText().toString();
        String dob = dob_et.getText().toString();

        MSharedPreferences mSharedPreferences = MSharedPreferences.getInstance(LoanApplicationActivity.this);
        // The applicant id is parsed from the stored login entry, which must hold a numeric
        // string.
        Long userId = Long.parseLong(mSharedPreferences.getString("spk_login_user"));

        la.setLoanPackageId(loanPackage.getId());
        la.setListingId(listingId);
        la.setLenderId(loanPackage.getLenderId());
        la.setApplicantNRIC(nric);
        la.setApplicantUserId(userId);

        try
        {
            Date date = Utility.parseDateString(dob, "dd-MM-yyyy");
            // The form's day-month-year text is parsed and written out year first for the request.
            String newDateStr = Utility.parseDate(date, "yyyy-MM-dd");
            la.setApplicantDateOfBirth(newDateStr);
        }
        catch (ParseException e)
        {
            Log.e(TAG, e.getMessage());
            Toast.makeText(MApplication.getAppContext(), "Error while parsing date of birth.",Toast.LENGTH_LONG).show();
            return false;
        }

        la.setApplicantFullName(name);
        la.setApplicantEmail(email);
        la.setApplicantContactNumber(mobile);
        la.setListingOmv(listingOmv);
        la.setListingPrice(listingPrice);
        la.setLoanDetails(loanDetails);
        la.setStatus("created");
        // These URL fields are set by the upload callbacks, so this method is meaningful only
        // after onUploadToS3Finish has seen every upload succeed.
        la.setNricFrontImageUrl(nricFrontImageUrl);
        la.setNricBackImageUrl(nricBackImageUrl);
        // Every application in the batch gets arrays built from the same URL lists, so all of them
        // reference the same uploaded documents.
        la.setNoaFileUrls(noaFileUrls.toArray(new String[0]));
        la.setCpfFileUrls(cpfFileUrls.toArray(new String[0]));
        loanApplications.add(la);
        Log.e(TAG, la.toString());
        return true;
    }

    /**
     * Rebuilds loanApplications from scratch, pairing package i with details i. Because of the
     * short-circuit &&, once one creation fails the remaining pairs are not attempted, and the
     * false result stops submission.
     */
    private boolean generateLoanApplications ()
    {
        loanApplications.clear();
        boolean isCreated = true;
        for (int i = 0; i < selectedLoanPackages.size(); i++)
        {
            LoanDetails loanDetails = selectedLoanDetails.get(i);
            LoanPackage loanPackage = selectedLoanPackages.get(i);
            isCreated = isCreated && createLoanApplication(loanPackage, loanDetails);
        }
        return isCreated;
    }

    /**
     * Sends every application at once and tracks replies by count. The loading dialog closes when
     * the last reply of either kind arrives. Navigation to chat happens only when that last reply
     * is itself a success, and it uses whichever successful replies have been stored by then.
     */
    private void submitLoanApplications ()
    {
        final int expectedLoanApplications = loanApplications.size();
        loadingDialog.setContent("submitting loan applications...");
        actualLoanApplicationsReturned = 0;
        loanApplicationResponses = new LoanApplicationResponse[expectedLoanApplications];
        for (int i = 0; i < loanApplications.size(); i++)
        {
            // Each callback needs its own final copy of the loop position to store its reply in
            // the right slot.
            final int index = i;
            LoanHandler.getInstance().createLoanApplication(loanApplications.get(i), MApplication.getLoginUserJWT(), TAG, new CallbackHandler<LoanApplicationResponse>() {
                @Override
                public void onSuccess(LoanApplicationResponse responseObj, ErrorResponse errorResponse)
                {
                    actualLoanApplicationsReturned++;
                    if(loadingDialog != null && expectedLoanApplications == actualLoanApplicationsReturned)
                    {
                        loadingDialog.dismiss();
                    }
                    // Stored by request position, not by arrival order, so the replies line up
                    // with loanApplications.
                    loanApplicationResponses[index] = responseObj;
                    if (responseObj.getStatus() == 1)
                    {
                        if (actualLoanApplicationsReturned == expectedLoanApplications)
                        {
                            Toast.makeText(MApplication.getAppContext(), responseObj.getMessage(), Toast.LENGTH_SHORT).show();
                            // Go to chat
                            navigateToChat();
                        }
                    }
                    else
                    {
                        Log.e(TAG, responseObj.getMessage());
                        Toast.makeText(MApplication.getAppContext(), responseObj.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(ErrorResponse errorResponse)
                {
                    // A failed request still counts toward the total, so the dialog can close even
                    // when some requests fail, but this path never navigates to chat.
                    actualLoanApplicationsReturned++;
                    if(loadingDialog != null && expectedLoanApplications == actualLoanApplicationsReturned)
                    {
                        loadingDialog.dismiss();
                    }
                    Log.e(TAG, errorResponse.getMessage());
                    Toast.makeText(MApplication.getAppContext(), errorResponse.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Opens the chat channel of the successful reply with the lowest loan interest rate, skipping
     * null or non-success slots. For example, successful rates of 3.1 and 2.6 pick the 2.6
     * channel; on a tie the earlier reply wins because the comparison is strict. If no reply
     * qualifies, chatChannelId stays -1 and the activity stays open.
     */
    private void navigateToChat()
    {
        String chatChannelName = "";
        long chatChannelId = -1;
        double minInterestRate = 999;

        for(LoanApplicationResponse loanApplicationResponse : loanApplicationResponses)
        {
            if(loanApplicationResponse == null || loanApplicationResponse.getStatus() != 1)
            {
                continue;
            }
            double interestRate = loanApplicationResponse.getLoanApplication().getLoanDetails().getLoanInterestRate();
            if(minInterestRate > interestRate)
            {
                chatChannelId = loanApplicationResponse.getChatChannel().getId();
                chatChannelName = loanApplicationResponse.getChatChannel().getName();
                minInterestRate = interestRate;
            }
        }

        if (chatChannelId != -1)
        {
            Intent chatIntent = new Intent(LoanApplicationActivity.this, ChatActivity.class);
            chatIntent.putExtra("intent_listing_id", listingId);
            chatIntent.putExtra("intent_chat_channel_name", chatChannelName);
            chatIntent.putExtra("intent_chat_channel_id", chatChannelId);
            startActivity(chatIntent);
            // Also broadcasts intent_finish_activity to any receiver registered for that action,
            // then closes this screen so back does not return to the submitted form.
            sendBroadcast(new Intent("intent_finish_activity"));
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first grant result is checked, which for the camera request is the camera
        // permission. A denial does nothing further.
        if (requestCode == 1001) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                dispatchTakePictureIntent();
            }
        } else if (requestCode == 1002) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                dispatchPhotoGalleryIntent();
            }
        } else if (requestCode == 1004) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                dispatchFileChooserActivity();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Launches the action for a request code directly when every permission is already held.
     * Otherwise it asks for them and lets onRequestPermissionsResult launch the same action after
     * a grant, so both places must handle the same codes.
     */
    private void checkPermissions(int permissionRequestCode, String... permissions) {
        if (!MApplication.hasPermissions(permissions)) {
            ActivityCompat.requestPermissions(this, permissions, permissionRequestCode);
        } else {
            switch (permissionRequestCode) {
                case 1001:
                    dispatchTakePictureIntent();
                    break;
                case 1002:
                    dispatchPhotoGalleryIntent();
                    break;
                case 1004:
                    dispatchFileChooserActivity();
                    break;
            }
        }
    }

    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Ensure that there's a camera activity to handle the intent.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            try {
                // Create the File where the photo should go.
                File photoFile = createImageFile(currentImageDescriptor);
                if (photoFile != null) {
                    // Set path of photo file.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                        cameraFileUri = Uri.fromFile(photoFile);
                    } else {
                        cameraFileUri = FileProvider.getUriForFile(
                                MApplication.getAppContext(),
                                "ltd.pte.houdini.driven.fileprovider",
                                photoFile);
                    }

                    // The camera writes the photo into this Uri; onActivityResult later reads
                    // cameraFileUri rather than any returned data.
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraFileUri);
                    startActivityForResult(takePictureIntent, 1001);
                } else {
                    Toast.makeText(MApplication.getAppContext(), "An error has occurred. Please try again!",
                            Toast.LENGTH_SHORT).show();
                }
            } catch (IOException ioe) {
                Toast.makeText(MApplication.getAppContext(), "An error has occurred. Please try again!",
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(MApplication.getAppContext(), "Camera not found.",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens a chooser for any image type. The result arrives in onActivityResult under request
     * code 1002.
     */
    private void dispatchPhotoGalleryIntent() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        Intent chooserIntent = Intent.createChooser(intent, "Select Picture");
        // The persistable flag is added only from KITKAT on; read permission is added on every
        // version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            chooserIntent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        chooserIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(chooserIntent, 1002);
    }

    /**
     * Creates an empty .png in the app's external pictures folder. The name starts with the
     * descriptor, an underscore and a timestamp to the second, and createTempFile adds its own
     * unique suffix. It also records the absolute path in cameraFileString for the media database
     * step.
     */
    private File createImageFile(String imageDescriptor) throws IOException {
        // Create an image file name.
        String timeStamp = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());
        String imageFileName = imageDescriptor + "_" + timeStamp;
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        // Create directory if it doesn't exist.
        if (!storageDir.exists()) {
            // mkdir creates only the last folder of the path, not any missing parents.
            storageDir.mkdir();
        }

        File image = File.createTempFile(
                imageFileName, /* prefix */
                ".png",        /* suffix */
                storageDir     /* directory */
        );

        // Remember the path so the photo can be added to the media database.
        cameraFileString = image.getAbsolutePath();
        return image;
    }

    /**
     * Opens a chooser limited to openable PDF documents. The result arrives in onActivityResult
     * under request code 1004.
     */
    private void dispatchFileChooserActivity() {
        Intent pdfFileChooserIntent = new Intent();
        pdfFileChooserIntent.setType("application/pdf");
        pdfFileChooserIntent.setAction(Intent.ACTION_GET_CONTENT);
        pdfFileChooserIntent.addCategory(Intent.CATEGORY_OPENABLE);
        Intent fileChooserIntent = Intent.createChooser(pdfFileChooserIntent, "Select PDF");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            fileChooserIntent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        fileChooserIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(fileChooserIntent, 1004);

    }

    /**
     * Passes both the full lists and the current selections so the selection screen can show them
     * together. Its result is read in onActivityResult under the same extra keys.
     */
    private void dispatchLoanProviderSimpleSelectionActivity() {
        Intent intent = new Intent(LoanApplicationActivity.this, LoanProviderSimpleSelectionActivity.class);
        intent.putParcelableArrayListExtra("intent_xtras_loan_application_all_loan_packages", allLoanPackages);
        intent.putParcelableArrayListExtra("intent_xtras_loan_application_all_loan_details", allLoanDetails);
        intent.putParcelableArrayListExtra("intent_xtras_loan_application_applying_to_loan_packages", selectedLoanPackages);
        intent.putParcelableArrayListExtra("intent_xtras_loan_application_applying_to_loan_details", selectedLoanDetails);
        startActivityForResult(intent, LOAN_PROVIDER_SIMPLE_SELECTION_INTENT_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Listen for request code whether image is selected from gallery.
        if (requestCode == 1002 && resultCode == RESULT_OK) {
            // Get Uri of the selected image.
            Uri imageUri = data.getData();
            // A Uri that cannot be mapped to a file path is rejected with a toast, because
            // loadImage and the upload both need a real path.
            String realPath = PathUtil.getRealPath(getApplicationContext(), imageUri);
            if (realPath == null) {
                Toast.makeText(MApplication.getAppContext(),
                        "The image you just selected cannot be loaded. Please select another image.",
                        Toast.LENGTH_LONG).show();
            } else {
                setImageURI(imageUri, requestCode, currentImageDescriptor);
            }
        }

        // Listen for request code whether image is captured from camera.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            // The camera result uses the stored cameraFileUri; the returned intent is not read.
            setImageURI(cameraFileUri, requestCode, currentImageDescriptor);
        }

        // Listen for request code whether pdf file is selected from file chooser.
        if (requestCode == 1004 && resultCode == RESULT_OK) {
            // Get Uri of the selected file.
            Uri imageUri = data.getData();
            String realPath = PathUtil.getRealPath(getApplicationContext(), imageUri);
            if (realPath == null) {
                Toast.makeText(MApplication.getAppContext(),
                        "The PDF file you just selected cannot be loaded. Please select another image.",
                        Toast.LENGTH_LONG).show();
            } else {
                setImageURI(imageUri, requestCode, currentImageDescriptor);
            }
        }

        if(requestCode == LOAN_PROVIDER_SIMPLE_SELECTION_INTENT_REQUEST_CODE && resultCode == RESULT_OK)
        {
            // Both selection lists are replaced together, keeping the index pairing used by
            // generateLoanApplications.
            selectedLoanPackages = data.getParcelableArrayListExtra("intent_xtras_loan_application_applying_to_loan_packages");
            selectedLoanDetails = data.getParcelableArrayListExtra("intent_xtras_loan_application_applying_to_loan_details");
            apply_to_count_tv.setText(String.valueOf(selectedLoanPackages.size()));
        }
    }

    /**
     * Registers a captured photo with the media database off the main thread. Then, back on the
     * main thread, it stores the Uri in its slot, shows the photo and re-enables apply. The Uri is
     * passed in per task, while the file path is read from cameraFileString when the task runs.
     */
    private class ProcessImageAsyncTask extends AsyncTask<String, Integer, Integer> {

        String imageDescriptor = "";
        Uri camFileUri;

        ProcessImageAsyncTask(String imageDescriptor, Uri cameraFileUri) {
            this.imageDescriptor = imageDescriptor;
            this.camFileUri = cameraFileUri;
        }

        @Override
        protected Integer doInBackground(String... strings) {
            // The result is unused; null is returned only to satisfy the Integer result type.
            Utility.addPhotoToMediaDatabase(getApplicationContext(), cameraFileString);
            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            // Storing the Uri here, not before the task, keeps the slot empty for validation until
            // the photo is registered.
            imageDescriptorUriMap.put(imageDescriptor, camFileUri);
            loadImage(imageDescriptor, camFileUri);
            ((TextView)findViewById(R.id.activity_loan_application_apply_tv)).setEnabled(true);
        }
    }

    /**
     * Uploads each local document Uri to S3 with temporary credentials from the backend.
     * urlsReturned gets one entry per finished or failed upload, and completion is detected by
     * comparing its size with expectedLength. The entry that brings the size up to expectedLength
     * calls onUploadToS3Finish.
     */
    private void uploadToS3() {
        final int expectedLength = determineNumberOfUploads(imageDescriptorUriMap);
        if (expectedLength == 0) {
            // With nothing to upload, the finish step runs at once with an empty map. The method
            // does not return here, so the credential request below is still made.
            onUploadToS3Finish(new HashMap<String, Integer>(), null, null);
        }

        Log.e(TAG, "GETTING S3 CREDENTIALS");
        // Request for S3 credential from backend and upload images to S3.
        AWSS3Handler.getInstance().getAWSS3TempCredentials(MApplication.getLoginUserJWT(), TAG, new AWSS3Handler.GetAWSS3TempCredentialsCallback() {
            @Override
            public void credentialsReturned(S3TempCredentialResponse response, String error) {

                Log.d(TAG, "returned s3 cred, status " + response.getStatus());
                // Upload image to S3 only when credentials successfully returned.
                if (response.getStatus() == 1) {
                    loadingDialog.setContent("Uploading Images...");
                    BasicSessionCredentials credentials = new BasicSessionCredentials(response.getAccessKey(),
                            response.getSecretAccessKey(), response.getSessionToken());
                    final String bucketName = response.getBucketName();
                    final String region = response.getRegion();
                    // Shared by every upload callback and by the error path, and guarded by
                    // synchronizing on itself, so each writer sees the size including its own
                    // entry before comparing.
                    final HashMap<String, Integer> urlsReturned = new HashMap<String, Integer>();
                    // Cleared before the new uploads start so that a retry does not keep URLs from
                    // an earlier run.
                    noaFileUrls.clear();
                    cpfFileUrls.clear();
                    for (final Map.Entry<String, Uri> entry : imageDescriptorUriMap.entrySet()) {
                        final String descriptor = entry.getKey();
                        long userId = Long.parseLong(MApplication.getLoginUserId());
                        Uri uriToUpload = entry.getValue();
                        Log.e(TAG, "uploadToS3 uri is : " + uriToUpload.toString());
                        // Same filter as determineNumberOfUploads. The two must stay in step, or
                        // the count never reaches expectedLength.
                        if (uriToUpload != null && !PathUtil.isRemoteUri(uriToUpload)) {
                            try {
                                String filePath = PathUtil.getRealPath(LoanApplicationActivity.this, uriToUpload);
                                Log.e(TAG, "file path is : " + filePath);
                                String objectKey = "";
                                // PDFs get a file key. Photos get an image key built from the Exif
                                // width and height, either of which can be null when the image
                                // carries no such tag.
                                if(descriptor.equalsIgnoreCase("noa") || descriptor.equalsIgnoreCase("cpf")) {
                                    objectKey = AWSS3Handler.generateLoanFileKey(userId, descriptor);
                                }
                                else {
                                    ExifInterface dimensionInterface = new ExifInterface(filePath);
                                    String imageHeight = dimensionInterface.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
                                    String imageWidth = dimensionInterface.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
                                    objectKey = AWSS3Handler.generateLoanImageKey(userId, descriptor, imageWidth, imageHeight);
                                }
                                AWSS3Handler.getInstance().uploadToS3(credentials, getApplicationContext(), region, bucketName,
                                        objectKey, filePath, new AWSS3Handler.UploadedImageCallback() {
                                            @Override
                                            public void returned(String objectKey, int state) {
                                                Log.e(TAG, "Returned From upload image objectKey = " + objectKey + " state " + state);
                                                synchronized (urlsReturned) {
                                                    // Keyed by object key here but by descriptor in the
                                                    // catch below; the finish step reads only the
                                                    // states.
                                                    urlsReturned.put(objectKey, state);
                                                    if(descriptor.equalsIgnoreCase("noa")) {
                                                        noaFileUrls.add(AWSS3Handler.generateS3Url(region, bucketName, objectKey));
                                                    }
                                                    else if (descriptor.equalsIgnoreCase("cpf")) {
                                                        cpfFileUrls.add(AWSS3Handler.generateS3Url(region, bucketName, objectKey));
                                                    }
                                                    else if (descriptor.equalsIgnoreCase("nric_front")) {
                                                        nricFrontImageUrl = AWSS3Handler.generateS3Url(region, bucketName, objectKey);
                                                    }
                                                    else if (descriptor.equalsIgnoreCase("nric_back")) {
                                                        nricBackImageUrl = AWSS3Handler.generateS3Url(region, bucketName, objectKey);
                                                    }
                                                    // The finish step runs once the size reaches
                                                    // expectedLength, whatever mix of states the entries
                                                    // hold.
                                                    if (urlsReturned.size() == expectedLength) {
                                                        onUploadToS3Finish(urlsReturned, region, bucketName);
                                                    }
                                                }
                                            }
                                        });
                            } catch (Exception e) {
                                Log.e(TAG, String.valueOf(e.getMessage()));
                                // Counted as a failed upload so the finish handler still runs.
                                synchronized (urlsReturned) {
                                    urlsReturned.put(descriptor, 2);
                                    if (urlsReturned.size() == expectedLength) {
                                        onUploadToS3Finish(urlsReturned, region, bucketName);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    Toast.makeText(MApplication.getAppContext(), "An error has occurred. Please try again!",
                            Toast.LENGTH_SHORT).show();
                    if(loadingDialog != null)
                    {
                        loadingDialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Decides the next step once every upload has reported. Any entry with state 2 ends the flow
     * with a toast and closes the dialog. Otherwise the applications are built and, if every one
     * builds, submitted. An empty map counts as no failures.
     */
    private void onUploadToS3Finish(HashMap<String, Integer> refsUploaded, String region, String bucket) {

        if (refsUploaded == null) {
            return;
        }

        int imageRefSize = refsUploaded.size();
        Log.e(TAG, "imageRefSize : " + imageRefSize);

        int failCount = 0;

        for (String refUploaded : refsUploaded.keySet()) {
            // State 2 is the only value counted as a failure; every other state lets the flow
            // continue.
            if (refsUploaded.get(refUploaded) == 2) {
                failCount++;
            }
        }

        if (failCount > 0) {
            Log.e(TAG, String.format("Failed to upload %d images!", failCount));
            Toast.makeText(MApplication.getAppContext(), "There has been an error uploading your images, please ensure you have" +
                    " good network connectivity and try again.", Toast.LENGTH_SHORT).show();
            if(loadingDialog != null)
            {
                loadingDialog.dismiss();
            }
        } else {
            if(generateLoanApplications()) {
                submitLoanApplications();
            } else if(loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }

    }

    /**
     * Counts entries with a non-null, non-remote Uri, which are exactly the ones uploadToS3 sends.
     * Remote Uris are neither counted nor uploaded.
     */
    private int determineNumberOfUploads(HashMap<String, Uri> refsToUpload) {

        int numberOfUploads = 0;
        for (Map.Entry<String, Uri> entry : refsToUpload.entrySet()) {
            Uri uriToUpload = entry.getValue();
            if (uriToUpload != null && !PathUtil.isRemoteUri(uriToUpload)) {
                numberOfUploads++;
            }
        }
        return numberOfUploads;
    }
}
