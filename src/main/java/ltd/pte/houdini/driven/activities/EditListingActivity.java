/*
 * Lets the signed-in user edit an existing listing passed in through the launching intent: price,
 * mileage, description, one contact, and twelve photo slots keyed by descriptor strings. Photos
 * come from the camera, the gallery, a photo editor activity or the listing's stored image
 * references, and each slot's current URI lives in imageDescriptorUriMap, which decides what the
 * saved listing will contain. Saving validates the fields, uploads every local (non-remote) image
 * to S3 with temporary credentials, and waits for every upload callback. Only when none failed
 * does it send one update with the changed fields, the added image refs and the removals. A
 * successful response replaces the held listing and refreshes the form and slots.
 */
package ltd.pte.houdini.driven.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.amazonaws.auth.BasicSessionCredentials;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import ltd.pte.houdini.driven.MApplication;
import ltd.pte.houdini.driven.R;
import ltd.pte.houdini.driven.custom.DrivenActivity;
import ltd.pte.houdini.driven.handlers.AWSS3Handler;
import ltd.pte.houdini.driven.handlers.CallbackHandler;
import ltd.pte.houdini.driven.handlers.ListingHandler;
import ltd.pte.houdini.driven.misc.PathUtil;
import ltd.pte.houdini.driven.misc.Utility;
import ltd.pte.houdini.driven.models.LtaOwnerIdType;
import ltd.pte.houdini.driven.models.pojo.CarFields;
import ltd.pte.houdini.driven.models.pojo.ContactInfo;
import ltd.pte.houdini.driven.models.pojo.ImageRef;
import ltd.pte.houdini.driven.models.pojo.ImageRefUpdate;
import ltd.pte.houdini.driven.models.pojo.Listing;
import ltd.pte.houdini.driven.models.pojo.ListingField;
import ltd.pte.houdini.driven.models.pojo.ListingImageAndFieldUpdate;
import ltd.pte.houdini.driven.models.responses.ErrorResponse;
import ltd.pte.houdini.driven.models.responses.ListingResponse;
import ltd.pte.houdini.driven.models.responses.ListingsResponse;
import ltd.pte.houdini.driven.models.responses.S3TempCredentialResponse;
import ltd.pte.houdini.driven.models.view.CustomFontEditText;
import ltd.pte.houdini.driven.models.view.ImageUploadContainer;

public class EditListingActivity extends DrivenActivity {
  private static final String TAG = "EditListingActivity";

  /**
   * Listing being edited. It starts as the intent's parcel, may be swapped for the server copy by
   * getListingOwner, and after a save is replaced by the returned listing; its image refs are the
   * baseline that generateListingUpdate diffs against.
   */
  private Listing listing;
  /**
   * Descriptor of the slot tapped last. The overlay click handler sets it and every camera,
   * gallery or editor result is written into this slot, so results land in the most recently
   * tapped slot.
   */
  private String currentImageDescriptor;

  private Long listingId;
  /**
   * Baselines captured from the listing; generateListingUpdate sends price, mileage and
   * description only when the trimmed form text differs from these.
   */
  private String listingSellingPrice;
  private Integer listingMileage;
  private String listingDesc;
  private String contactsJSONString;

  // For Gallery/Camera Image Handing
  private String cameraFileString;
  /**
   * Output target handed to the camera. The camera result is taken from this field rather than
   * from the returned intent, so it must stay set until onActivityResult runs.
   */
  private Uri cameraFileUri;

  // Loading Dialog
  private MaterialDialog loadingDialog;

  // Views
  private View rootView;
  private CustomFontEditText ltaOwnerIdTypeET;
  private CustomFontEditText ltaOwnerIdET;
  private CustomFontEditText licenseET;
  private CustomFontEditText priceET;
  private CustomFontEditText mileageET;
  private CustomFontEditText descET;
  private CustomFontEditText contactNameET;
  private CustomFontEditText contactNumberET;


  /**
   * Slot holders in display order. Each descriptor must match a view tag in the layout, because
   * setupImageUploadContainers looks the slot view up by that tag.
   */
  private ArrayList<ImageUploadContainer> imageUploadContainers = new ArrayList<>();
  /**
   * Descriptor to the slot's current image. Remote URIs are images already on the listing,
   * anything else is a local file still to upload, and a missing key means the slot is empty, so
   * any stored image for it is sent for removal on save.
   */
  private HashMap<String, Uri> imageDescriptorUriMap = new HashMap<>();
  /**
   * Descriptor to the slot's overlay view; filled by setupImageUploadContainers and needed by
   * loadPicassoImage to switch the add and cancel buttons.
   */
  private HashMap<String, View> imageDescriptorViewMap = new HashMap<>();
  /**
   * Descriptor to the ImageView id inside each slot layout; static because the ids are fixed
   * resources shared by all instances.
   */
  private static final HashMap<String, Integer> imageDescriptorToIDMap = new HashMap<>();

  static {
    imageDescriptorToIDMap.put("front1", R.id.fragment_sell_step_two_image_upload_front1_iv);
    imageDescriptorToIDMap.put("front2", R.id.fragment_sell_step_two_image_upload_front2_iv);
    imageDescriptorToIDMap.put("left", R.id.fragment_sell_step_two_image_upload_left_iv);
    imageDescriptorToIDMap.put("right", R.id.fragment_sell_step_two_image_upload_right_iv);
    imageDescriptorToIDMap.put("rear", R.id.fragment_sell_step_two_image_upload_rear_iv);
    imageDescriptorToIDMap.put("interior", R.id.fragment_sell_step_two_image_upload_interior_iv);
    imageDescriptorToIDMap.put("engine", R.id.fragment_sell_step_two_image_upload_engine_iv);
    imageDescriptorToIDMap.put("rimswheels", R.id.fragment_sell_step_two_image_upload_rimswheels_iv);
    imageDescriptorToIDMap.put("misc1", R.id.fragment_sell_step_two_image_upload_misc1_iv);
    imageDescriptorToIDMap.put("misc2", R.id.fragment_sell_step_two_image_upload_misc2_iv);
    imageDescriptorToIDMap.put("misc3", R.id.fragment_sell_step_two_image_upload_misc3_iv);
    imageDescriptorToIDMap.put("misc4", R.id.fragment_sell_step_two_image_upload_misc4_iv);
  }

  /**
   * Two pickers: the one with the photo editor option is shown only for slots that already hold an
   * image, the other for empty slots.
   */
  private Dialog imageSelectionWithPhotoEditorDialog;
  private Dialog imageSelectionDialog;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The launching intent must carry the listing parcel; everything below reads from it without a
    // null check.
    listing = getIntent().getParcelableExtra("intent_listing_parcelable");
    HashMap<String, String> listingFieldsHashMap = listing.getFieldMap();
    this.listingId = listing.getId();
    String listingTitle = listing.getTitle();
    String listingOwnerIdType = listing.getLtaOwnerIdType();
    String listingOwnerId = listing.getLtaOwnerId();
    String licensePlate = listing.getVehiclePlate();
    // Kept as a string so it can be compared directly with the trimmed price text when the update
    // is built.
    this.listingSellingPrice = Utility.getIntegerPartOfString("" + listing.getSellingPrice());
    this.listingMileage = listing.getListingCar().getMileage();
    // Description and contacts come from the listing's generic field map; either may be null.
    this.listingDesc = listingFieldsHashMap.get("description");
    this.contactsJSONString = listingFieldsHashMap.get("contacts");

    // Starts an asynchronous refresh of the listing; its callback writes into the owner-id and
    // plate views that are assigned further down.
    getListingOwner();

    setContentView(R.layout.activity_edit_listing);

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_common_back);
    getSupportActionBar().setTitle("Edit Listing");

    rootView = findViewById(R.id.activity_edit_listing_ll);
    this.loadingDialog = Utility.buildLoadingDialog(this);

    CustomFontEditText titleET = (CustomFontEditText) findViewById(R.id.activity_edit_listing_title_et);
    titleET.setText(listingTitle);
    // Title, owner-id type, owner id and plate are display-only, and none of them is included in
    // the update that generateListingUpdate builds.
    titleET.setEnabled(false);

    ltaOwnerIdTypeET = (CustomFontEditText) findViewById(R.id.activity_edit_listing_owner_id_type_et);
    // A missing or empty value shows N/A instead of blank text.
    if (listingOwnerIdType != null && !listingOwnerIdType.equals(""))
      ltaOwnerIdTypeET.setText(LtaOwnerIdType.getDisplayStringFromServerString(listingOwnerIdType.toUpperCase()));
    else
      ltaOwnerIdTypeET.setText("N/A");
    ltaOwnerIdTypeET.setEnabled(false);

    ltaOwnerIdET = (CustomFontEditText) findViewById(R.id.activity_edit_listing_owner_id_et);
    if (listingOwnerId != null && !listingOwnerId.equals(""))
      ltaOwnerIdET.setText(listingOwnerId.toUpperCase());
    else
      ltaOwnerIdET.setText("N/A");
    ltaOwnerIdET.setEnabled(false);

    licenseET = (CustomFontEditText) findViewById(R.id.activity_edit_listing_license_plate_et);
    if (licensePlate != null && !licensePlate.equals(""))
      licenseET.setText(licensePlate.toUpperCase());
    else
      licenseET.setText("N/A");
    licenseET.setEnabled(false);

    priceET = (CustomFontEditText) findViewById(R.id.activity_edit_listing_listing_price_et);
    // A blank price shows 0 while the baseline keeps its blank value, so saving with 0 in the
    // field counts as a price change.
    if (listingSellingPrice != null && !listingSellingPrice.trim().equals(""))
      priceET.setText(listingSellingPrice);
    else
      priceET.setText("0");

    mileageET = (CustomFontEditText) findViewById(R.id.activity_edit_listing_mileage_et);
    // With no stored mileage the field stays empty, and an empty mileage field is never sent on
    // save.
    if (listingMileage != null)
      mileageET.setText(String.format(Locale.US, "%d", listingMileage));

    descET = (CustomFontEditText) findViewById(R.id.activity_edit_listing_description_et);
    descET.setText(listingDesc);

    contactNameET = (CustomFontEditText) findViewById(R.id.activity_edit_listing_contact_name_et);
    contactNumberET = (CustomFontEditText) findViewById(R.id.activity_edit_listing_contact_number_et);

    // Parsed from the stored JSON string into (name, number) pairs; an empty list leaves both
    // contact fields blank.
    ArrayList<Pair<String, String>> contacts = ContactInfo.getContactsFromJSONString(this.contactsJSONString);
    if (!contacts.isEmpty()) {
      // for the case where there is more than one contact person.
      // but currently there is only one entry in the array.
      contactNameET.setText(contacts.get(0).first);
      contactNumberET.setText(contacts.get(0).second);
    }

    // Slots are filled from the intent's listing; the server copy fetched by getListingOwner does
    // not reload the slots and only becomes the diff baseline for the next save.
    initImageUploadContainers();
    initSelectionDialogs();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Cleared first so repeated calls do not stack a second copy of the save item.
    menu.clear();
    getMenuInflater().inflate(R.menu.menu_edit_listing, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    if (id == android.R.id.home) {
      onBackPressed();
      return true;
    }
    if (id == R.id.action_edit_listing_save) {
      // Save listing
      if (validateFields()) {
        // The dialog is shown only after validation passes; the save flow dismisses it on an
        // upload failure, a credential failure or the update response.
        if (this.loadingDialog != null) {
          if (!this.loadingDialog.isShowing()) {
            this.loadingDialog.show();
          }
        }
        // Actually update the listing
        updateListing();
      }
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  /* API Call Related to Listing */
  private void getListingOwner() {
    // Fetches the signed-in user's listings and picks the one whose id matches, so owner fields
    // and the image baseline come from the server rather than the parcel.
    ListingHandler.getInstance().getUserListings(MApplication.getLoginUserId(), 1, 9999, null, null, MApplication.getLoginUserJWT(), TAG,
        new CallbackHandler<ListingsResponse>() {
      @Override
      public void onSuccess(ListingsResponse listingsResponse, ErrorResponse error) {
        if (listingsResponse.getStatus() == 1) {
          for (Listing listing : listingsResponse.getListings()) {
            // If no listing matches, the parcel's listing stays in place and the views below are
            // rewritten from it.
            if (listing.getId() == listingId.longValue()) {
              EditListingActivity.this.listing = listing;
              break;
            }
          }

          // Only non-null values overwrite the views, so the N/A placeholders set in onCreate
          // remain for missing data.
          if (EditListingActivity.this.listing.getLtaOwnerIdType() != null) {
            ltaOwnerIdTypeET.setText(LtaOwnerIdType.getDisplayStringFromServerString(EditListingActivity.this.listing.getLtaOwnerIdType().toUpperCase()));
          }

          if (EditListingActivity.this.listing.getLtaOwnerId() != null) {
            ltaOwnerIdET.setText(EditListingActivity.this.listing.getLtaOwnerId().toUpperCase());
          }

          if (EditListingActivity.this.listing.getVehiclePlate() != null) {
            licenseET.setText(EditListingActivity.this.listing.getVehiclePlate().toUpperCase());
          }
        } else {
          Log.e(TAG, listingsResponse.getMessage());
        }
      }

      @Override
      public void onFailure(ErrorResponse error) {
        // A failed fetch is only logged; editing continues against the parcel's listing.
        Log.e(TAG, error.getMessage());
      }
    });
  }
  /* END API Calls Related to Listings */

  /* Image Handling */
  private void initImageUploadContainers() {
    // The descriptors added here are the keys used by every map in this class, and each needs a
    // tagged view in the layout.
    imageUploadContainers = new ArrayList<>();
    imageUploadContainers.add(initImageContainer(null, R.drawable.ic_chat_camera, "Front View", "front1"));
    imageUploadContainers.add(initImageContainer(null, R.drawable.ic_chat_camera, "Front View", "front2"));
    imageUploadContainers.add(initImageContainer(null, R.drawable.ic_chat_camera, "Left View", "left"));
    imageUploadContainers.add(initImageContainer(null, R.drawable.ic_chat_camera, "Right View", "right"));
    imageUploadContainers.add(initImageContainer(null, R.drawable.ic_chat_camera, "Rear View", "rear"));
    imageUploadContainers.add(initImageContainer(null, R.drawable.ic_chat_camera, "Interior View", "interior"));
    imageUploadContainers.add(initImageContainer(null, R.drawable.ic_chat_camera, "RimsWheels View", "rimswheels"));
    imageUploadContainers.add(initImageContainer(null, R.drawable.ic_chat_camera, "Engine View", "engine"));
    imageUploadContainers.add(initImageContainer(null, R.drawable.ic_chat_camera, "Front View", "misc1"));
    imageUploadContainers.add(initImageContainer(null, R.drawable.ic_chat_camera, "Add Views", "misc2"));
    imageUploadContainers.add(initImageContainer(null, R.drawable.ic_chat_camera, "Front View", "misc3"));
    imageUploadContainers.add(initImageContainer(null, R.drawable.ic_chat_camera, "Front View", "misc4"));

    // Wiring must come before loadImages, because showing an image looks up the overlay in
    // imageDescriptorViewMap.
    setupImageUploadContainers();
    loadImages();
  }

  private void setupImageUploadContainers() {
    for (ImageUploadContainer container: imageUploadContainers) {
      // The slot layout is found by a tag equal to the descriptor; its overlay is then tagged with
      // the same descriptor so one shared click handler can tell slots apart.
      View imageOverlayRootView = rootView.findViewWithTag(container.descriptor);

      final View overlayView = imageOverlayRootView.findViewById(R.id.custom_image_upload_overlay_rl);

      overlayView.setTag(container.descriptor);
      imageDescriptorViewMap.put(container.descriptor, overlayView);

      overlayView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          currentImageDescriptor = v.getTag().toString();
          // An empty slot offers only camera and gallery; a slot with an image also offers the
          // editor.
          if (imageDescriptorUriMap.get(currentImageDescriptor) == null)
            imageSelectionDialog.show();
          else
            imageSelectionWithPhotoEditorDialog.show();
        }
      });

      // Each slot's cancel button gets its own listener capturing this descriptor and overlay.
      setRemoveImageIconOnClick(container.descriptor, overlayView);
    }
  }

  private void initSelectionDialogs() {
    imageSelectionWithPhotoEditorDialog = new MaterialDialog.Builder(this)
      .title("Add Photo")
      .items(R.array.image_sel_options)
      .itemsCallback(new MaterialDialog.ListCallback() {
        @Override
        @RequiresApi(api = Build.VERSION_CODES.M)
        public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
          switch (which) {
            case 0:
              // The option index follows the item order of the array resource; 1001 and 1002 are
              // both the permission request codes and the activity request codes used for camera
              // and gallery.
              checkPermissions(1001, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
              break;
            case 1:
              checkPermissions(1002, Manifest.permission.READ_EXTERNAL_STORAGE);
              break;
            case 2:
              // The user has selected the step to edit the photo
              // Start the photo edit activity
              Intent intent = new Intent(EditListingActivity.this, PhotoEditActivity.class);
              Uri toUpdateUri = imageDescriptorUriMap.get(currentImageDescriptor);
              // With no URI for the slot the edit option does nothing.
              if (toUpdateUri != null) {
                intent.putExtra("intent_photo_uri", toUpdateUri);
                // 1008 marks the editor's result in onActivityResult, which expects the edited URI
                // back under the same extra key.
                startActivityForResult(intent, 1008);
              }
              break;
          }
        }
      })
      .build();

    imageSelectionDialog = new MaterialDialog.Builder(this)
      .title("Add Photo")
      .items(R.array.image_sel_options_no_photo_edit)
      .itemsCallback(new MaterialDialog.ListCallback() {
        @Override
        @RequiresApi(api = Build.VERSION_CODES.M)
        public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
          switch (which) {
            case 0:
              checkPermissions(1001, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
              break;
            case 1:
              checkPermissions(1002, Manifest.permission.READ_EXTERNAL_STORAGE);
              break;
          }
        }
      })
      .build();
  }

  private void loadImages() {
    // Stored images go through setImageURI with code 1003, which records each image URL in
    // imageDescriptorUriMap and shows it, exactly like a gallery pick.
    if (this.listing != null) {
      ImageRef[] imageRefs = this.listing.getImageRefs();
      if (imageRefs != null) {
        for (ImageRef imageRef : imageRefs) {
          String imageDescriptor = imageRef.getImageDescriptor();
          // A ref whose descriptor is null is ignored by setImageURI.
          setImageURI(Uri.parse(imageRef.getImageURL()), 1003, imageDescriptor);
        }
      }
    }
  }

  /**
   * The code picks the branch: 1002, 1003 and 1008 use the given URI, while 1001 ignores it and
   * uses cameraFileUri. Any other code, a null URI on the first branch or a null cameraFileUri on
   * the second leaves the slot unchanged.
   */
  public void setImageURI(Uri uri, int permissionCode, String imageDescriptor) {
    if (imageDescriptor == null)
      return;

    // Also match to the corresponding container
    if (uri != null && (permissionCode == 1002 || permissionCode == 1003 || permissionCode == 1008)) {
      // Image was from Gallery OR loaded originally OR from PhotoEditActivity
      imageDescriptorUriMap.put(imageDescriptor, uri);
      // Trigger the update to the corresponding ImageView
      loadPicassoImage(imageDescriptor, uri);
    } else if (cameraFileUri != null && permissionCode == 1001) {
      // Image was from Camera
      // IMPORTANT: Use original camera file uri

      imageDescriptorUriMap.put(imageDescriptor, cameraFileUri);
      loadPicassoImage(imageDescriptor, cameraFileUri);

      // Send to AsyncTask to add the photo to the media database
      Uri uri2 = cameraFileUri;
      // The save action is hidden while ProcessImageAsyncTask registers the captured photo; its
      // onPostExecute makes it visible again.
      findViewById(R.id.action_edit_listing_save).setVisibility(View.GONE);
      // The URI is copied into the task because the next camera capture reassigns cameraFileUri.
      new ProcessImageAsyncTask(imageDescriptor, uri2).execute(imageDescriptor);
    }
  }

  private void loadPicassoImage(String imageDescriptor, Uri uri) {
    if (uri == null) return;

    // Both lookups expect the descriptor to have been wired by setupImageUploadContainers and to
    // be a key of imageDescriptorToIDMap.
    View containerView = imageDescriptorViewMap.get(imageDescriptor);
    ImageView imageViewToUpdate = (ImageView) rootView.findViewById(imageDescriptorToIDMap.get(imageDescriptor));
    View cancelBtn = containerView.findViewById(R.id.custom_image_upload_overlay_cancel_btn);
    View addBtn = containerView.findViewById(R.id.custom_image_upload_overlay_add_btn);

    if (imageViewToUpdate != null) {
      // Use picasso to load image and crop
      Picasso.with(this).invalidate(uri);
      Picasso.with(this)
        .load(uri)
        .memoryPolicy(MemoryPolicy.NO_CACHE)
        .networkPolicy(NetworkPolicy.NO_CACHE)
        .placeholder(R.drawable.ic_camera_w_bg)
        .error(R.drawable.ic_cancel_white)
        .fit()
        .centerCrop()
        .into(imageViewToUpdate);
      // Buttons switch only when the ImageView was found, keeping the add and cancel state in step
      // with what is displayed.
      addBtn.setVisibility(View.GONE);
      cancelBtn.setVisibility(View.VISIBLE);
    }
  }

  private void setRemoveImageIconOnClick(final String imageDescriptor, final View imageContainerView) {
    View removeImageIV = imageContainerView.findViewById(R.id.custom_image_upload_overlay_cancel_btn);
    removeImageIV.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        View addBtn = imageContainerView.findViewById(R.id.custom_image_upload_overlay_add_btn);
        ImageView imageView = (ImageView) rootView.findViewById(imageDescriptorToIDMap.get(imageDescriptor));
        addBtn.setVisibility(View.VISIBLE);
        v.setVisibility(View.GONE);
        // Removing the key empties the slot: on save the stored image for this descriptor is no
        // longer matched and is sent for removal, and the next tap shows the picker without the
        // edit option.
        imageDescriptorUriMap.remove(imageDescriptor);
        imageView.setImageResource(R.drawable.sell_image_placeholder);
      }
    });
  }

  /**
   * imageUrl is null for every slot built in this class; images arrive through loadImages instead.
   */
  private ImageUploadContainer initImageContainer(String imageUrl, int iconResId, String titleText, String descriptor) {
    ImageUploadContainer imageUploadContainer = new ImageUploadContainer();
    imageUploadContainer.descriptor = descriptor;
    imageUploadContainer.imageUrl = imageUrl;
    imageUploadContainer.placeholder_iv_drawable_res = iconResId;
    imageUploadContainer.placeholder_tv_text = titleText;

    return imageUploadContainer;
  }

  private File createImageFile(String imageDescriptor) throws IOException {
    // Create an image file name
    String timeStamp = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());
    String imageFileName = imageDescriptor + "_" + timeStamp;

    File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    if (!storageDir.exists()) {
      storageDir.mkdir();
    }

    File imageFile = File.createTempFile(imageFileName, ".png", storageDir);

    // Kept for ProcessImageAsyncTask, which registers this file with the media database after the
    // capture returns.
    cameraFileString = imageFile.getAbsolutePath();
    return imageFile;
  }

  // Uploads the Images from imageDescriptorUriMap and then updates the listing
  private void updateListing() {
    // Counts slots with a non-null, non-remote URI. The upload loop below applies the same test,
    // and the two must agree, or the size check that starts onUploadToS3Finish is never met.
    final int expectedLength = determineNumberOfUploads(imageDescriptorUriMap);
    if (expectedLength == 0) { // when all the images are remote there is nothing to upload. Move straight to updating the listing
      onUploadToS3Finish(new HashMap<String, Integer>(), null, null, listingId);
    }

    // Credentials are still requested when nothing needs uploading; the loop then skips every
    // entry, so onUploadToS3Finish is not reached a second time.
    AWSS3Handler.getInstance().getAWSS3TempCredentials(MApplication.getLoginUserJWT(), TAG,
        new AWSS3Handler.GetAWSS3TempCredentialsCallback() {
      @Override
      public void credentialsReturned(S3TempCredentialResponse s3TempCredentialResponse, String errorMsg) {
        if (s3TempCredentialResponse.getStatus() == 1) {
          EditListingActivity.this.loadingDialog.setContent("Uploading Images...");
          // Temporary session credentials from the server; every upload below uses them with the
          // returned bucket and region.
          BasicSessionCredentials sessionCredentials = new BasicSessionCredentials(
              s3TempCredentialResponse.getAccessKey(),
              s3TempCredentialResponse.getSecretAccessKey(),
              s3TempCredentialResponse.getSessionToken()
          );

          final String bucketName = s3TempCredentialResponse.getBucketName();
          final String region = s3TempCredentialResponse.getRegion();

          // Object key to upload status, where onUploadToS3Finish reads 1 as success and 2 as
          // failure. Callbacks may arrive on other threads, so every access is synchronized on the
          // map. Example: with three local images the third recorded result brings the size to 3,
          // equal to expectedLength, and runs the finish step once.
          final HashMap<String, Integer> resultsMap = new HashMap<>();
          for (Map.Entry<String, Uri> entry : imageDescriptorUriMap.entrySet()) {
            String descriptor = entry.getKey();
            Uri fileUri = entry.getValue();

            if (fileUri != null && !PathUtil.isRemoteUri(fileUri)) {
              try {
                String filePath = PathUtil.getRealPath(EditListingActivity.this, fileUri);
                // The key combines the listing id and descriptor; onUploadToS3Finish recovers the
                // descriptor with imageDescriptorFromObjectKey, so the two must stay in step.
                String objectKey = AWSS3Handler.generateObjectKey(listingId, descriptor);

                AWSS3Handler.getInstance().uploadToS3(sessionCredentials, getApplicationContext(), region, bucketName,
                    objectKey, filePath, new AWSS3Handler.UploadedImageCallback() {
                  @Override
                  public void returned(String objectKey, int status) {
                    Log.e(TAG, "Returned From upload image objectKey = " + objectKey + " state " + status);
                    synchronized (resultsMap) {
                      resultsMap.put(objectKey, status);
                      if (resultsMap.size() == expectedLength) {
                        // All images have finished completely uploading/failed
                        onUploadToS3Finish(resultsMap, region, bucketName, listingId);
                      }
                    }
                  }
                });
              } catch (Exception ex) {
                if (ex.getMessage() != null) {
                  Log.e(TAG, ex.getMessage());
                }
                // Counted as a failed upload, so the finish step still runs.
                synchronized (resultsMap) {
                  resultsMap.put(AWSS3Handler.generateObjectKey(listingId, descriptor), 2);
                  if (resultsMap.size() == expectedLength) {
                    onUploadToS3Finish(resultsMap, region, bucketName, listingId);
                  }
                }
              }
            }
          }
        } else {
          // A credential failure ends the save before any upload; the picked images stay in
          // imageDescriptorUriMap for the next attempt.
          Toast.makeText(MApplication.getAppContext(), "An error has occurred. Please try again!", Toast.LENGTH_SHORT).show();
          if (EditListingActivity.this.loadingDialog != null)
            EditListingActivity.this.loadingDialog.dismiss();
        }
      }
    });
  }

  // Only call after all the results has been filled up
  // This would alert the user of failed image uploads and prevent the listing update
  private void onUploadToS3Finish(HashMap<String, Integer> resultsMap, String region, String bucketName, long listingId) {
    // Null is rejected; an empty map means nothing was uploaded and goes straight on to the
    // listing update.
    if (resultsMap == null)
      return;

    ArrayList<android.support.v4.util.Pair<String, String>> failedImageUploadPairs = new ArrayList<>();
    ArrayList<android.support.v4.util.Pair<String, String>> successfulImageUploadPairs = new ArrayList<>();

    // A status other than 1 or 2 lands in neither list, so that image drops out of the update.
    for (String objectKey : resultsMap.keySet()) {
      if (resultsMap.get(objectKey) == 2) {
        try {
          // A key that cannot be turned back into a descriptor is printed and skipped, so that
          // image is neither reported as failed nor included.
          String imageDescriptor = AWSS3Handler.imageDescriptorFromObjectKey(objectKey);
          String fullS3Url = AWSS3Handler.generateS3Url(region, bucketName, objectKey);
          failedImageUploadPairs.add(new android.support.v4.util.Pair<>(fullS3Url, imageDescriptor));
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
      if (resultsMap.get(objectKey) == 1) {
        try {
          String imageDescriptor = AWSS3Handler.imageDescriptorFromObjectKey(objectKey);
          String fullS3Url = AWSS3Handler.generateS3Url(region, bucketName, objectKey);
          successfulImageUploadPairs.add(new android.support.v4.util.Pair<>(fullS3Url, imageDescriptor));
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    }

    // Any single failure aborts the whole save and nothing reaches the listing service.
    // imageDescriptorUriMap is untouched, so the next save uploads every local image again,
    // including those that succeeded this time.
    if (failedImageUploadPairs.size() > 0) {
      // Inform user of failed uploads
      if (this.loadingDialog != null && this.loadingDialog.isShowing())
        this.loadingDialog.dismiss();

      // Failed descriptors are joined by newlines, so front1 and rear give front1, a newline, then
      // rear; the text is only logged, while the user sees a fixed message.
      String failedUploadedDescriptorString = "";
      for (int i = 0; i < failedImageUploadPairs.size(); ++i) {
        if (i == failedImageUploadPairs.size() - 1) {
          failedUploadedDescriptorString += failedImageUploadPairs.get(i).second;
        } else {
          failedUploadedDescriptorString += failedImageUploadPairs.get(i).second + "\n";
        }
      }

      Log.e(TAG, failedUploadedDescriptorString);
      Toast.makeText(MApplication.getAppContext(), "There has been an error uploading your images, please ensure you have good network connectivity and try again.", Toast.LENGTH_SHORT).show();
      return;
    }

    // If there are no failed image uploads, upload the listing to the web service
    ArrayList<android.support.v4.util.Pair<String, String>> imageRefPairs = addExistingImageToNewImageRefs(successfulImageUploadPairs);
    ListingImageAndFieldUpdate listingImageAndFieldUpdate = generateListingUpdate(imageRefPairs);

    Log.d(TAG, listingImageAndFieldUpdate.toString());

    // The update goes to the same listing id the object keys were built from.
    ListingHandler.getInstance().updateListing(MApplication.getLoginUserJWT(), listingId, listingImageAndFieldUpdate, TAG,
        new ListingHandler.UpdateListingCallback() {
          @Override
          public void listingReturned(ListingResponse createListingResponse, String errMsg) {
            // On status 1 the form and baselines are reset from the server's listing; the loading
            // dialog closes on any response.
            if (createListingResponse.getStatus() == 1) {
              EditListingActivity.this.updateStateAndUI(createListingResponse.getListing());
            } else {
              Toast.makeText(MApplication.getAppContext(), "An error has occurred. Please try again!", Toast.LENGTH_SHORT).show();
              Log.e(TAG, createListingResponse.getMessage());
            }
            if (EditListingActivity.this.loadingDialog != null) {
              EditListingActivity.this.loadingDialog.dismiss();
            }
          }
        });
  }

  private ListingImageAndFieldUpdate generateListingUpdate(ArrayList<android.support.v4.util.Pair<String, String>> imageRefPairs) {
    ListingImageAndFieldUpdate update = new ListingImageAndFieldUpdate();
    // A copy keyed by descriptor, so entries can be taken out while matching without touching the
    // listing's own map; whatever is left after the loop has no slot in the new set and is sent
    // for removal.
    HashMap<String, ImageRef> existingImageRefs = new HashMap<>(this.listing.getImageRefMap());

    ArrayList<ImageRefUpdate> imageRefUpdates = new ArrayList<>();
    for (android.support.v4.util.Pair<String, String> imageRefPair :imageRefPairs) {
      // Example: stored front1 and rear, slots now front1 (remote) and left (uploaded). front1
      // matches and sends nothing, left is new and is added with its URL, and rear is left over
      // and is sent with remove set.
      ImageRef existingImageRef = existingImageRefs.get(imageRefPair.second);
      existingImageRefs.remove(imageRefPair.second);
      ImageRefUpdate imageRefUpdate = new ImageRefUpdate();

      if (existingImageRef != null) {
        // don't do anything, image has not been modified.
      } else {
        // add image
        imageRefUpdate.setImageURL(imageRefPair.first);
        imageRefUpdate.setImageDescriptor(imageRefPair.second);
        imageRefUpdate.setListingId(this.listingId);
        imageRefUpdates.add(imageRefUpdate);
      }
    }

    // remove leftover images
    for (ImageRef existingImageRef : existingImageRefs.values()) {
      ImageRefUpdate imageRefUpdate = new ImageRefUpdate();
      imageRefUpdate.setListingId(existingImageRef.getListingId());
      imageRefUpdate.setImageDescriptor(existingImageRef.getImageDescriptor());
      imageRefUpdate.setImageURL(existingImageRef.getImageURL());
      imageRefUpdate.setRemove(true);
      imageRefUpdates.add(imageRefUpdate);
    }

    ArrayList<ListingField> updatedFields = new ArrayList<>();

    // Every form value is read trimmed, so leading or trailing spaces never count as a change.
    String sellingPrice = this.priceET.getText().toString().trim();
    String mileage = this.mileageET.getText().toString().trim();
    String description = this.descET.getText().toString().trim();
    String contactName = this.contactNameET.getText().toString().trim();
    String contactNumber = this.contactNumberET.getText().toString().trim();
    // Contacts are sent on every save as a one-element JSON array, even when name and number are
    // unchanged.
    String contactDetails = "[{\"contact_person\":\"" + contactName + "\", \"contact_no\":\"" + contactNumber + "\"}]";

    // A string comparison against the baseline: typing 25000 over a baseline of 25000 sends
    // nothing, 26000 sends 26000.0. Double.valueOf throws on text it cannot parse; validateFields
    // runs before every save.
    if (!sellingPrice.equals(this.listingSellingPrice)) {
      update.setSellingPrice(Double.valueOf(sellingPrice));
    }

    // Empty mileage is never sent. Otherwise it is sent when there was no stored mileage or the
    // text differs from the stored number's decimal form; baseline 45000 with text 045000 still
    // counts as a change and sends 45000.
    if (!mileage.equals("")) {
      if (this.listingMileage == null || !mileage.equals(this.listingMileage.toString())) {
        CarFields carFields = new CarFields();
        carFields.setMileage(Integer.valueOf(mileage));
        update.setListingCar(carFields);
      }
    }

    // listingDesc may be null and equals(null) is false, so a listing with no stored description
    // sends a field even for empty text; an empty value goes out with remove set.
    if (!description.equals(this.listingDesc)) {
      ListingField listingField = new ListingField(this.listingId, "description", description, "String");
      if (description.length() == 0) { // update to empty description should set remove to true
        listingField.setRemove(true);
      }
      updatedFields.add(listingField);
    }

    ListingField contactsField = new ListingField(this.listingId, "contacts", contactDetails, "String");
    updatedFields.add(contactsField);

    update.setFields(updatedFields.toArray(new ListingField[updatedFields.size()]));
    update.setImageRefs(imageRefUpdates.toArray(new ImageRefUpdate[imageRefUpdates.size()]));
    return update;
  }

  /**
   * Adopts the server's listing, so the next save compares against what was stored. loadImages
   * refills the slots from the listing's images.
   */
  private void updateStateAndUI(Listing listing) {
    this.listing = listing;
    HashMap<String, String> fields = this.listing.getFieldMap();

    // Update selling price
    String sellingPriceStr = Utility.getIntegerPartOfString("" + this.listing.getSellingPrice());
    // Field and baseline are set together so the next save sees no price change until the user
    // edits it.
    priceET.setText(sellingPriceStr);
    this.listingSellingPrice = sellingPriceStr;

    // Mileage text changes only when the server returns a mileage; otherwise the field keeps what
    // was typed.
    if (this.listing.getListingCar() != null && this.listing.getListingCar().getMileage() != null) {
      Integer integerValue = this.listing.getListingCar().getMileage();
      mileageET.setText(String.format(Locale.US, "%d", integerValue));
    }

    // A missing description or contacts entry leaves both the field and its baseline as they were.
    if (fields.get("description") != null) {
      descET.setText(fields.get("description"));
      this.listingDesc = fields.get("description");
    }

    if (fields.get("contacts") != null) {
      this.contactsJSONString = fields.get("contacts");
      ArrayList<Pair<String, String>> contacts = ContactInfo.getContactsFromJSONString(this.contactsJSONString);
      if (!contacts.isEmpty()) {
        // TODO: to handle more than one contact
        contactNameET.setText(contacts.get(0).first);
        contactNumberET.setText(contacts.get(0).second);
      }
    }

    // Refills slots with code 1003, so descriptors listed in the response now map to their remote
    // URLs instead of the uploaded local files.
    loadImages();

    Toast.makeText(MApplication.getAppContext(), "Successfully updated listing", Toast.LENGTH_SHORT).show();
  }



  /* Image Selection Handling and Permissions */
  private void checkPermissions(int grantCode, String... permissions) {
    // When MApplication.hasPermissions reports them held, the action runs at once; otherwise the
    // grant code is used as the request code and onRequestPermissionsResult resumes the action.
    if (!MApplication.hasPermissions(permissions)) {
      ActivityCompat.requestPermissions(this, permissions, grantCode);
    } else {
      switch (grantCode) {
        case 1001:
          dispatchTakePictureIntent();
          break;
        case 1002:
          dispatchPhotoGalleryIntent();
          break;
      }
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    if (requestCode == 1001) {
      // Only the first result is checked; for 1001 that is CAMERA, the first permission requested,
      // so the storage grant does not gate the capture.
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        dispatchTakePictureIntent();
      }
    } else if (requestCode == 1002) {
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        dispatchPhotoGalleryIntent();
      }
    }

    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Resulting uri will be null if request is not successful
    Uri resultingUri = null;
    // A result other than RESULT_OK leaves the slot unchanged for any request code.
    if (requestCode == 1002 && resultCode == RESULT_OK) {
      // Image was selected from Gallery
      resultingUri = data.getData();
      setImageURI(resultingUri, requestCode, this.currentImageDescriptor);
    }

    if (requestCode == 1001 && resultCode == RESULT_OK) {
      // Image was click from Camera
      resultingUri = cameraFileUri;
      setImageURI(resultingUri, requestCode, this.currentImageDescriptor);
    }

    if (requestCode == 1008 && resultCode == RESULT_OK) {
      // Image was updated with edits from PhotoEditActivity
      resultingUri = data.getParcelableExtra("intent_photo_uri");
      setImageURI(resultingUri, requestCode, this.currentImageDescriptor);
    }
  }

  private void dispatchTakePictureIntent() {
    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    // resolveActivity returns null when no app can handle the capture intent, and the
    // camera-not-found message is shown instead.
    if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
      // Create the File where the photo should go
      File photoFile = null;
      try {
        photoFile = createImageFile(this.currentImageDescriptor);
        if (photoFile != null) {
          // KitKat and older get a plain file URI; newer versions get a content URI from
          // FileProvider, whose authority string must match a provider declared for this app.
          if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            cameraFileUri = Uri.fromFile(photoFile);
          } else {
            cameraFileUri = FileProvider.getUriForFile(MApplication.getAppContext(), "ltd.pte.houdini.driven.fileprovider", photoFile);
          }
          takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraFileUri);
          // cameraFileUri must stay set until the result arrives, because onActivityResult and
          // setImageURI both read it.
          startActivityForResult(takePictureIntent, 1001);
        } else {
          Toast.makeText(MApplication.getAppContext(), "An error has occurred. Please try again!", Toast.LENGTH_SHORT).show();
        }
      } catch (IOException e) {
        Toast.makeText(MApplication.getAppContext(), "An error has occurred. Please try again!", Toast.LENGTH_SHORT).show();
      }
    } else {
      Toast.makeText(MApplication.getAppContext(), "Camera not found.", Toast.LENGTH_LONG).show();
    }
  }

  private void dispatchPhotoGalleryIntent() {
    Intent intent = new Intent();
    intent.setType("image/*");
    intent.setAction(Intent.ACTION_GET_CONTENT);
    Intent i = Intent.createChooser(intent, "Select Picture");
    i.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    startActivityForResult(i, 1002);
  }

  /**
   * Every uploaded descriptor is dropped from a copy of imageDescriptorUriMap, so a failed update
   * keeps the picked images for the next save. Only the remote URIs left in the copy are appended
   * as pairs of (URL, descriptor).
   */
  private ArrayList<android.support.v4.util.Pair<String, String>> addExistingImageToNewImageRefs(ArrayList<android.support.v4.util.Pair<String, String>> imageRefPairs) {
    HashMap<String, Uri> remainingImages = new HashMap<>(imageDescriptorUriMap);
    for (android.support.v4.util.Pair<String, String> imageRef : imageRefPairs) {
      // Descriptors uploaded in this save are taken out first, so only slots not uploaded now
      // remain.
      remainingImages.remove(imageRef.second);
    }

    for (Map.Entry<String, Uri> entry : remainingImages.entrySet()) {
      // Local URIs among the remaining entries are not added, so a slot whose upload was skipped
      // drops out of the update.
      if (PathUtil.isRemoteUri(entry.getValue())) {
        // case of existing remote images that should be sent back to edit listing service as remote urls
        imageRefPairs.add(new android.support.v4.util.Pair<>(entry.getValue().toString(), entry.getKey()));
      }
    }

    // The caller's list is extended in place and returned.
    return imageRefPairs;
  }

  private int determineNumberOfUploads(HashMap<String, Uri> imageDescriptorUriMap) {
    int count = 0;
    for (Map.Entry<String, Uri> entry : imageDescriptorUriMap.entrySet()) {
      // Null values and remote URIs are not counted; front1 remote, left local and rear local give
      // 2.
      if (entry.getValue() != null && !PathUtil.isRemoteUri(entry.getValue())) {
        count++;
      }
    }
    return count;
  }

  private boolean validateFields() {
    String sellingPriceString = this.priceET.getText().toString().trim();
    String mileage = this.mileageET.getText().toString().trim();
    ArrayList<String> validationErrors = new ArrayList<>();

    // Each check returns (valid, message); messages from every failed check are collected so the
    // user sees all problems in one toast, one per line.
    android.support.v4.util.Pair<Boolean, String> sellingPriceName = Utility.isValidSellingPrice(sellingPriceString);
    android.support.v4.util.Pair<Boolean, String> mileageName = Utility.isValidMileage(mileage);
    android.support.v4.util.Pair<Boolean, String> imageDescriptorUriMapName = Utility.isValidImageMap(imageDescriptorUriMap);

   if (Boolean.TRUE.equals(sellingPriceName.first != true)) {
      validationErrors.add(sellingPriceName.second);
   }

   if (Boolean.TRUE.equals(mileageName.first != true)) {
      validationErrors.add(mileageName.second);
   }

   if (Boolean.TRUE.equals(imageDescriptorUriMapName.first != true)) {
      validationErrors.add(imageDescriptorUriMapName.second);
   }

   boolean valid = true;
    if (sellingPriceName.first != true)
      valid = false;

    // Any collected message makes the result false.
    if (validationErrors.size() > 0) {
      String alertMessage = TextUtils.join("\n", validationErrors);
      Toast.makeText(MApplication.getAppContext(), alertMessage, Toast.LENGTH_LONG).show();
      valid = false;
    }

    return valid;
  }

  /* Adds the camera photo to the media database, then shows it and re-enables saving */
  private class ProcessImageAsyncTask extends AsyncTask<String, Integer, Integer> {
    /**
     * The task keeps its own descriptor and URI, so a tap on another slot before it finishes does
     * not redirect this result.
     */
    String imageDescriptor = "";
    Uri camFileUri;

    public ProcessImageAsyncTask(String imageDescriptor, Uri camFileUri) {
      this.imageDescriptor = imageDescriptor;
      this.camFileUri = camFileUri;
    }

    @Override
    protected Integer doInBackground(String... params) {
      // Runs off the main thread and reads cameraFileString when the task runs, not when it was
      // created.
      Utility.addPhotoToMediaDatabase(EditListingActivity.this, cameraFileString);
      return null;
    }

    @Override
    protected void onPostExecute(Integer integer) {
      super.onPostExecute(integer);
      // Runs on the main thread: stores the URI again, reloads the slot, then shows the save
      // action that setImageURI hid.
      imageDescriptorUriMap.put(imageDescriptor, camFileUri);
      loadPicassoImage(imageDescriptor, camFileUri);
      findViewById(R.id.action_edit_listing_save).setVisibility(View.VISIBLE);
    }
  }
}
