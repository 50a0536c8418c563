/*
 * Lets the signed-in user edit their first and last name and replace their profile and background
 * pictures. It loads the detailed user record on creation, fills the form and image views, then
 * waits for input. Camera and gallery picks go through a permission check and an activity result,
 * both keyed by the request codes 1001 (camera) and 1002 (gallery). The routing flag and the two
 * "to be changed" flags decide where the chosen image lands. On update, each changed image first
 * gets temporary S3 credentials and is uploaded. The profile request is sent only once the shared
 * pending-upload counter reaches zero, with the new image URLs written onto the same Profile
 * object that is sent.
 */
package ltd.pte.houdini.driven.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.auth.BasicSessionCredentials;
import com.facebook.login.LoginManager;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import ltd.pte.houdini.driven.MApplication;
import ltd.pte.houdini.driven.R;
import ltd.pte.houdini.driven.custom.DrivenActivity;
import ltd.pte.houdini.driven.flavor.Constants;
import ltd.pte.houdini.driven.handlers.AWSS3Handler;
import ltd.pte.houdini.driven.handlers.CallbackHandler;
import ltd.pte.houdini.driven.handlers.LoginHandler;
import ltd.pte.houdini.driven.handlers.UserHandler;
import ltd.pte.houdini.driven.misc.MSharedPreferences;
import ltd.pte.houdini.driven.misc.PathUtil;
import ltd.pte.houdini.driven.misc.Utility;
import ltd.pte.houdini.driven.models.pojo.MDevice;
import ltd.pte.houdini.driven.models.pojo.Profile;
import ltd.pte.houdini.driven.models.pojo.User;
import ltd.pte.houdini.driven.models.responses.BaseResponse;
import ltd.pte.houdini.driven.models.responses.ErrorResponse;
import ltd.pte.houdini.driven.models.responses.S3TempCredentialResponse;
import ltd.pte.houdini.driven.models.responses.UserProfileResponse;
import ltd.pte.houdini.driven.models.responses.UserResponse;

public class ProfileEditActivity extends DrivenActivity {

    private static final String TAG = ProfileEditActivity.class.getSimpleName();
    /**
     * Image type tags passed into S3 object key generation; the upload callback recovers the type
     * from the returned key and compares it with these to decide which URL field to fill.
     */
    private static final String USER_PROFILE_PICTURE = "profile-pic";
    private static final String USER_BACKGROUND_PICTURE = "background-pic";
    private User user;
    /**
     * Profile loaded from the server (the first entry of the user's profile array), or an empty
     * Profile when the user has none; uploaded image URLs are written onto it.
     */
    private Profile currentProfile;
    /**
     * Set by validateUserDetails to the same object as currentProfile when one exists, so image
     * URLs written during uploads are carried in the update request.
     */
    private Profile newProfile;
    private ImageView backgroundImageView;
    private ImageView profileImageView;
    private EditText firstNameEditText;
    private EditText lastNameEditText;
    private EditText emailEditText;
    private String firstName;
    private String lastName;
    private AlertDialog imageSelectionDialog;
    /**
     * Each flag is set when a new image of that kind is picked and cleared when its upload
     * callback is handled, which also guarantees the pending counter is decremented only once per
     * image.
     */
    private boolean profileImageToBeChanged = false;
    private boolean backgroundImageToBeChanged = false;
    private Uri profileImageUri;
    private Uri backgroundImageUri;
    /**
     * Set by the edit icon that opened the selection dialog and read in onActivityResult to decide
     * whether the picked image is the profile or the background picture.
     */
    private boolean isCurrentImageToBeChangedProfile = false;
    /**
     * Counts image uploads still outstanding for the current update; reset and incremented in
     * updateUserProfile, decremented in the upload callback, and the profile request is fired at
     * zero.
     */
    private int numberOfPendingUploads = 0;

    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fetch starts before the layout and loading dialog exist, so no loading dialog is
        // shown for it; the callback fills the views, which are found below before any response
        // can be delivered on the main thread.
        getUserProfile();
        setContentView(R.layout.activity_profile_edit);
        //Finding the different views
        TextView changePasswordTextView = (TextView) findViewById(R.id.activity_change_password_tv);
        TextView updateTextView = (TextView) findViewById(R.id.activity_profile_edit_update_tv);
        TextView logoutTextView = (TextView) findViewById(R.id.toolbar_profile_logout_tv);
        ImageView backImageView = (ImageView) findViewById(R.id.activity_profile_edit_custom_toolbar_back_button);
        emailEditText = (EditText) findViewById(R.id.activity_profile_edit_email_input);
        firstNameEditText = (EditText) findViewById(R.id.activity_profile_edit_first_name_input);
        lastNameEditText = (EditText) findViewById(R.id.activity_profile_edit_last_name_input);

        // These read the fields before the fetched profile fills them; validateUserDetails
        // re-reads both fields before each update.
        firstName = firstNameEditText.getText().toString().trim();
        lastName = lastNameEditText.getText().toString().trim();

        //set on click listeners and etc
        logoutTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();

            }
        });
        changePasswordTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProfileEditActivity.this, ChangePasswordActivity.class);
                startActivity(intent);

            }
        });
        updateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateUserProfile();
            }
        });
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        backgroundImageView = (ImageView) findViewById(R.id.activity_profile_edit_background_image);
        ImageView backgroundEditImageView = (ImageView) findViewById(R.id.activity_profile_edit_background_image_edit_iv);
        profileImageView = (ImageView) findViewById(R.id.activity_profile_edit_image);
        ImageView profileEditImageView = (ImageView) findViewById(R.id.activity_profile_edit_profile_image_edit_iv);
        // The dialog must be built before the edit icons can be tapped, since both click handlers
        // call show on it.
        buildImageSelectionDialog();
        backgroundEditImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isCurrentImageToBeChangedProfile = false;
                imageSelectionDialog.show();
            }
        });
        profileEditImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isCurrentImageToBeChangedProfile = true;
                imageSelectionDialog.show();
            }
        });
        // Built last, so any code that shows or dismisses it checks for null first.
        loadingDialog = Utility.buildLoadingDialog(this);
    }

    /**
     * Offers camera, gallery or cancel; the chosen option is matched by its label text, so
     * changing a label here must be mirrored in the equals checks.
     */
    private void buildImageSelectionDialog() {
        final CharSequence[] items = {"Take Photo", "Choose from Gallery",
                "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Take Photo")) {
                    // Camera capture needs both permissions; the request code 1001 is reused as
                    // the activity request code so both results route back the same way.
                    checkPermissions(1001, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else if (items[item].equals("Choose from Gallery")) {
                    checkPermissions(1002, Manifest.permission.READ_EXTERNAL_STORAGE);
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        imageSelectionDialog = builder.create();
    }

    /**
     * Either requests the missing permissions, whose outcome returns through
     * onRequestPermissionsResult, or, when already granted, launches the matching picker directly.
     * Unknown codes do nothing.
     */
    private void checkPermissions(int requestCode, String... permissions) {

        // MApplication.hasPermissions is expected to return true only when every listed permission
        // is held.
        if (!MApplication.hasPermissions(permissions)) {
            ActivityCompat.requestPermissions(this, permissions, requestCode);
        } else {
            switch (requestCode) {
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
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                dispatchTakePictureIntent();
            }
        } else {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                dispatchPhotoGalleryIntent();
            }
        }

        // The superclass call comes after dispatching, so the picker is started even if the base
        // activity also handles the result.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Without an output file extra, the camera app returns only a small bitmap in the result's
     * "data" extra, which onActivityResult then saves through getImageUri.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // resolveActivity returns null when no installed app handles image capture, so the
            // toast replaces a launch that would otherwise throw.
            startActivityForResult(takePictureIntent, 1001);
        } else {
            Toast.makeText(MApplication.getAppContext(), "Camera not found.", Toast.LENGTH_LONG).show();
        }
    }

    private void dispatchPhotoGalleryIntent() {
        Intent intent = new Intent();
        intent.setType("image/*");
        // On KitKat and later the persistable and read grants let the returned content URI be
        // opened again later for the upload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The chooser lets the user pick which app supplies the image; the result arrives with
        // request code 1002.
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1002);
    }

    /**
     * Loads the signed-in user and fills the email, name and image views; requires a numeric user
     * id and a JWT stored in shared preferences, otherwise Long.parseLong throws.
     */
    private void getUserProfile() {
        if (loadingDialog != null && !loadingDialog.isShowing())
            loadingDialog.show();
        UserHandler.getInstance().getDetailedUser(
                Long.parseLong(MSharedPreferences.getInstance(getApplicationContext()).getString("spk_login_user")),
                MSharedPreferences.getInstance(getApplicationContext()).getString("spk_user_jwt"),
                TAG, new CallbackHandler<UserResponse>() {
                    @Override
                    public void onSuccess(UserResponse responseObject, ErrorResponse errorObject) {
                        if (loadingDialog != null && loadingDialog.isShowing())
                            loadingDialog.dismiss();
                        // Status 1 marks a successful response; any other status shows a message
                        // looked up by the error object's HTTP status code.
                        if (responseObject.getStatus() == 1) {
                            user = responseObject.getUser();
                            Profile[] profileArray = user.getProfile();
                            // Only the first profile is shown and edited; when the array is empty
                            // a fresh Profile is used so later updates and uploads always have an
                            // object to write into.
                            if (profileArray.length > 0) {
                                currentProfile = profileArray[0];
                                Profile profile = profileArray[0];
                                String backgroundImageUrl = profile.getBackgroundImageUrl();
                                if (!TextUtils.isEmpty(backgroundImageUrl)) {
                                    Picasso.with(ProfileEditActivity.this.getApplicationContext())
                                            .load(backgroundImageUrl)
                                            .placeholder(R.drawable.image_placeholder)
                                            .error(R.drawable.image_placeholder)
                                            .fit()
                                            .centerCrop()
                                            .into(backgroundImageView);
                                } else {
                                    backgroundImageView.setImageResource(R.drawable.image_placeholder);
                                }
                                String profileImageUrl = profile.getProfileImageUrl();
                                if (!TextUtils.isEmpty(profileImageUrl)) {
                                    Picasso.with(ProfileEditActivity.this.getApplicationContext())
                                            .load(profileImageUrl)
                                            .placeholder(R.drawable.ic_profile_placeholder)
                                            .error(R.drawable.ic_profile_placeholder)
                                            .fit()
                                            .centerInside()
                                            .into(profileImageView);
                                } else {
                                    profileImageView.setImageResource(R.drawable.ic_profile_placeholder);
                                }
                                firstNameEditText.setText(profile.getFirstName());
                                lastNameEditText.setText(profile.getLastName());
                            } else {
                                currentProfile = new Profile();
                                firstNameEditText.setText("");
                                lastNameEditText.setText("");
                                backgroundImageView.setImageResource(R.drawable.image_placeholder);
                                // Both image views get the generic placeholder here, unlike the
                                // profile placeholder used for an empty profile image URL above.
                                profileImageView.setImageResource(R.drawable.image_placeholder);
                            }
                            // Email is filled whether or not a profile exists, but it is never
                            // read back when updating.
                            emailEditText.setText(user.getEmail());
                        } else {
                            Toast.makeText(MApplication.getAppContext(), Constants.TOAST_ERROR_MESSAGE.get(errorObject.getHTTPStatusCode()), Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onFailure(ErrorResponse errorObject) {
                        if (loadingDialog != null && loadingDialog.isShowing())
                            loadingDialog.dismiss();
                        Toast.makeText(MApplication.getAppContext(), Constants.TOAST_ERROR_MESSAGE.get(errorObject.getHTTPStatusCode()), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                // The camera thumbnail is saved to the media store so it can be uploaded by URI
                // like a gallery pick; a null bitmap or a failed save shows the retry toast.
                Bitmap imageBitmap = (Bitmap) extras.get("data");
                Uri imageUri = imageBitmap == null ? null : getImageUri(imageBitmap);
                if (imageUri == null) {
                    Toast.makeText(MApplication.getAppContext(),
                            "The photo you just took cannot be loaded. Please try again.",
                            Toast.LENGTH_LONG).show();
                } else if (isCurrentImageToBeChangedProfile) {
                    profileImageToBeChanged = true;
                    profileImageUri = imageUri;
                    Log.d(TAG, "setting imageBitmap for profile picture");
                    loadImage(profileImageUri, profileImageView);
                } else {
                    backgroundImageToBeChanged = true;
                    if (imageBitmap != null)
                        Log.d(TAG, "imageBitmap is " + imageBitmap.toString());
                    backgroundImageUri = imageUri;
                    Log.d(TAG, "setting imageBitmap for background picture");
                    loadImage(backgroundImageUri, backgroundImageView);
                }
            }
        }
        if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
            Uri result = data.getData();
            // The gallery URI is accepted only if it resolves to a file path, because
            // uploadImageToS3 uploads from that path rather than from the URI.
            if (PathUtil.getRealPath(ProfileEditActivity.this, result) != null) {
                if (isCurrentImageToBeChangedProfile) {
                    profileImageToBeChanged = true;
                    profileImageUri = result;
                    loadImage(result, profileImageView);
                } else {
                    backgroundImageToBeChanged = true;
                    backgroundImageUri = result;
                    loadImage(result, backgroundImageView);
                }
            } else {
                Toast.makeText(MApplication.getAppContext(),
                        "The image you just selected cannot be loaded. Please select another image.",
                        Toast.LENGTH_LONG).show();
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends the update in one of two ways: with no new images it sends the profile request at
     * once; otherwise it starts one credential-plus-upload chain per changed image. For example,
     * with both images changed the counter becomes 2, each finished upload subtracts 1, and the
     * request goes out when it hits 0.
     */
    private void updateUserProfile() {
        //Upload the images if needed then fire off the updateUserProfile requests.
        numberOfPendingUploads = 0;
        if (profileImageToBeChanged) {
            numberOfPendingUploads++;
            getAWSCredentials(profileImageUri, USER_PROFILE_PICTURE);
        }
        if (backgroundImageToBeChanged) {
            numberOfPendingUploads++;
            getAWSCredentials(backgroundImageUri, USER_BACKGROUND_PICTURE);
        }
        // This direct call happens only when nothing is waiting on an upload callback.
        if (!backgroundImageToBeChanged && !profileImageToBeChanged) {
            updateUserProfileAfterUploadImages();
        }
    }

    /**
     * Each upload fetches its own temporary credentials with the stored JWT; on a non-success
     * status or failure only a toast is shown and the pending counter is left as it was.
     */
    private void getAWSCredentials(final Uri imageUri, final String imgType) {
        AWSS3Handler.getInstance().getAWSS3TempCredentials(MApplication.getLoginUserJWT(), TAG, new CallbackHandler<S3TempCredentialResponse>() {
            @Override
            public void onSuccess(S3TempCredentialResponse responseObject, ErrorResponse errorObject) {
                if (responseObject.getStatus() == 1) {
                    Log.d(TAG, "Returned S3 cred");
                    uploadImageToS3(responseObject, imageUri, imgType);
                } else {
                    Log.e(TAG, responseObject.getMessage());
                    Toast.makeText(MApplication.getAppContext(), "An error has occurred. Please try again!", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(ErrorResponse errorObject) {
                Log.e(TAG, errorObject.getMessage());
                Toast.makeText(MApplication.getAppContext(), "An error has occurred. Please try again!", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Uploads the file behind the URI to the bucket and region named in the credential response,
     * under a key built from the login user id and the image type.
     */
    private void uploadImageToS3(S3TempCredentialResponse s3Credentials, Uri imageURI, String imgType) {
        // A null URI returns without uploading and without touching the pending counter.
        if (imageURI == null) {
            return;
        }
        // Maps each object key to the latest count reported for it; the map also serves as the
        // lock for the callback's shared-state updates.
        final Map<String, Integer> imageRefReturned = new HashMap<>();
        final BasicSessionCredentials basicSessionCredentials = new BasicSessionCredentials(s3Credentials.getAccessKey(),
                s3Credentials.getSecretAccessKey(), s3Credentials.getSessionToken());
        String bucketName = s3Credentials.getBucketName();
        String regionName = s3Credentials.getRegion();
        Log.e(TAG, "imageURI is " + imageURI);
        String filePath = PathUtil.getRealPath(ProfileEditActivity.this, imageURI);
        String objectKey = AWSS3Handler.generateObjectKeyForUserUpload(MApplication.getLoginUserId(), imgType);
        Log.e(TAG, "filepath " + filePath + " objectKey = " + objectKey);
        // The key is seeded with 0 before the upload starts so later callbacks overwrite an
        // existing entry.
        imageRefReturned.put(objectKey, 0);
        AWSS3Handler.getInstance().uploadToS3(basicSessionCredentials, getApplicationContext(),
                regionName, bucketName, objectKey, filePath, new AWSS3Handler.UploadedImageCallback() {
                    @Override
                    public void returned(String objectKey, int count) {
                        Log.e(TAG, "Returned From upload image objectKey = " + objectKey + " state " + count);
                        // Locking on the map serialises this block across callbacks from this
                        // upload; it does not lock other methods that read the same fields.
                        synchronized (imageRefReturned) {
                            imageRefReturned.put(objectKey, count);
                            String imgType = AWSS3Handler.userProfileImageTypeFromObjectKey(objectKey);
                            Log.e(TAG, imgType);
                            // Guards against a callback arriving before the profile fetch has set
                            // currentProfile.
                            if (currentProfile == null)
                                currentProfile = new Profile();
                            // The flag check ensures one decrement per image: after the first
                            // matching callback clears the flag, further callbacks for the same
                            // type change nothing here. The stored URL is S3_ROOT followed by the
                            // object key.
                            if (profileImageToBeChanged && imgType.equals(USER_PROFILE_PICTURE)) {
                                currentProfile.setProfileImageUrl(AWSS3Handler.S3_ROOT + objectKey);
                                numberOfPendingUploads = numberOfPendingUploads - 1;
                                profileImageToBeChanged = false;
                            }
                            if (backgroundImageToBeChanged && imgType.equals(USER_BACKGROUND_PICTURE)) {
                                currentProfile.setBackgroundImageUrl(AWSS3Handler.S3_ROOT + objectKey);
                                numberOfPendingUploads = numberOfPendingUploads - 1;
                                backgroundImageToBeChanged = false;
                            }
                            // With two uploads, the first callback leaves the counter at 1 and
                            // only the second, reaching 0, sends the profile request.
                            if (numberOfPendingUploads == 0) {
                                updateUserProfileAfterUploadImages();
                            }
                        }

                    }
                });

        // The map always holds the seeded key at this point, so the loading dialog is dismissed
        // right after the upload is started, not when it finishes.
        if (imageRefReturned.keySet().size() > 0) {
            if (loadingDialog != null)
                loadingDialog.dismiss();
        }
    }

    /**
     * Copies the edited names onto the profile, stamps the login user id and sends the update; the
     * response only produces a toast and does not refresh the form.
     */
    private void updateUserProfileAfterUploadImages() {
        if (validateUserDetails()) {
            if (loadingDialog != null && !loadingDialog.isShowing())
                loadingDialog.show();
            newProfile.setUserId(MApplication.getLoginUserId());
            // The user id is parsed from the stored login id string, so it must be numeric.
            UserHandler.getInstance().updateUserProfile(
                    Long.parseLong(MApplication.getLoginUserId()),
                    newProfile, TAG, new CallbackHandler<UserProfileResponse>() {
                        @Override
                        public void onSuccess(UserProfileResponse responseObject, ErrorResponse errorObject) {
                            if (loadingDialog != null && loadingDialog.isShowing())
                                loadingDialog.dismiss();
                            if (responseObject.getStatus() == 1) {
                                Log.d(TAG, "Successfully updated user currentProfile");
                                Toast.makeText(MApplication.getAppContext(), "Successfully updated profile", Toast.LENGTH_SHORT).show();

                            } else {
                                Log.e(TAG, responseObject.getMessage());
                                Toast.makeText(MApplication.getAppContext(), "An error has occurred. Please try again!", Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onFailure(ErrorResponse errorObject) {
                            if (loadingDialog != null && loadingDialog.isShowing())
                                loadingDialog.dismiss();
                            Log.e(TAG, errorObject.getMessage());
                            Toast.makeText(MApplication.getAppContext(), "An error has occurred. Please try again!", Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    /**
     * Re-reads and trims both name fields into the fields and onto newProfile; empty names are
     * accepted.
     */
    private boolean validateUserDetails() {
        String tempFirstName = firstNameEditText.getText().toString().trim();
        String tempLastName = lastNameEditText.getText().toString().trim();
        firstName = tempFirstName;
        lastName = tempLastName;
        // When currentProfile exists, newProfile is the same object rather than a copy, so name
        // edits also change currentProfile.
        newProfile = currentProfile == null ? new Profile() : currentProfile;
        newProfile.setFirstName(firstName);
        newProfile.setLastName(lastName);
        // Always true, so the update is always sent.
        return true;
    }

    /**
     * Logs the device out on the server; only after a success does it clear the local session.
     */
    private void logout() {
        if (loadingDialog != null && !loadingDialog.isShowing())
            loadingDialog.show();
        MDevice mDevice = MApplication.getLoginUserMDevice();
        LoginHandler.getInstance().logout(mDevice, TAG, new CallbackHandler<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse responseObject, ErrorResponse errorObject) {
                if (loadingDialog != null && loadingDialog.isShowing())
                    loadingDialog.dismiss();
                // Clearing the stored user id and JWT means getUserProfile and
                // getLoginUserJWT-based calls need a fresh login before they can work again.
                if (responseObject.getStatus() == 1) {
                    //remove the spk_login_user
                    MSharedPreferences.getInstance(getApplicationContext())
                            .putString("spk_login_user", null);
                    MSharedPreferences.getInstance(getApplicationContext())
                            .putString("spk_user_jwt", null);
                    // Also ends the Facebook login session and resets SellActivity's cache so no
                    // previous user's data is reused.
                    LoginManager.getInstance().logOut();
                    SellActivity.resetCache();
                    Toast.makeText(MApplication.getAppContext(), "Successfully logged out.", Toast.LENGTH_LONG).show();

                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(intent);
                    // finishAffinity closes this activity and the ones below it in the task,
                    // leaving the newly started MainActivity as the entry point.
                    finishAffinity();
                } else {
                    Log.e(TAG, responseObject.getMessage());
                    Toast.makeText(MApplication.getAppContext(), "An error has occurred. Please try again!", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(ErrorResponse errorObject) {
                if (loadingDialog != null && loadingDialog.isShowing())
                    loadingDialog.dismiss();
                Log.e(TAG, errorObject.getMessage());
                Toast.makeText(MApplication.getAppContext(), Constants.TOAST_ERROR_MESSAGE.get(errorObject.getHTTPStatusCode()), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Saves the bitmap as a new image in the shared media store and returns its content URI, or
     * null when the insert fails.
     */
    public Uri getImageUri(Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // insertImage returns the new entry's URI as a string, or null on failure, which the
        // caller turns into a retry toast.
        String path = MediaStore.Images.Media.insertImage(getContentResolver(), inImage, "Title", null);
        Log.d(TAG, "getImageUri path is : " + path);
        return path == null ? null : Uri.parse(path);
    }

    /**
     * Previews a picked image with Picasso, showing a camera placeholder while loading and the
     * generic placeholder on error; a null URI or view does nothing.
     */
    private void loadImage(Uri uri, ImageView imageView) {
        if (uri == null || imageView == null)
            return;
        Log.d(TAG, "loading image " + uri.toString());
        // An empty URI string gets the placeholder directly instead of a Picasso request.
        if (!TextUtils.isEmpty(uri.toString())) {
            Picasso.with(this)
                    .load(uri)
                    .placeholder(R.drawable.ic_camera_w_bg)
                    .error(R.drawable.image_placeholder)
                    .fit()
                    .centerInside()
                    .into(imageView);
        } else {
            imageView.setImageResource(R.drawable.image_placeholder);
        }
    }

    private void loadImage(Bitmap bitmap, ImageView imageView) {
        if (imageView == null)
            return;
        else {
            if (bitmap == null && imageView != null)
                loadImage((Uri) null, imageView);
            imageView.setImageBitmap(bitmap);
        }
    }
}
