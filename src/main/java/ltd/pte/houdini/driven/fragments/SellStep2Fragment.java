/*
 * Runs the photo step of selling a vehicle, where the user fills twelve fixed slots, each keyed by
 * a descriptor string, with one image apiece. Tapping a slot's overlay stores its descriptor in
 * currentImageDescriptor and opens a dialog; after a permission check, the dialog starts the
 * camera, the gallery or the photo editor. Each result returns through onActivityResult to
 * setImageURI, which records the Uri in imageDescriptorUriMap and draws it. Camera shots are first
 * registered with the media database by a background task, and the activity's submit button stays
 * disabled until that finishes. The filled map is read through getImageUriMap, and validateFields
 * requires at least five entries.
 */
package ltd.pte.houdini.driven.fragments;

import android.Manifest;
import android.app.Activity;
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
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import ltd.pte.houdini.driven.MApplication;
import ltd.pte.houdini.driven.R;
import ltd.pte.houdini.driven.activities.PhotoEditActivity;
import ltd.pte.houdini.driven.activities.SellActivity;
import ltd.pte.houdini.driven.custom.DrivenFragment;
import ltd.pte.houdini.driven.misc.PathUtil;
import ltd.pte.houdini.driven.misc.Utility;
import ltd.pte.houdini.driven.models.pojo.ImageRef;

public class SellStep2Fragment extends DrivenFragment {
    /**
     * Maps each slot descriptor to the id of its ImageView. Any descriptor passed to the loaders
     * or the remove handler must be a key here, because the Integer looked up is unboxed and used
     * as a view id.
     */
    private static final HashMap<String, Integer> imageDescriptorToIDMap;
    public static final String TAG = SellStep2Fragment.class.getSimpleName();

    static {
        imageDescriptorToIDMap = new HashMap<>();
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
     * The photo-editor dialog is shown for slots that already have an image; the plain one is
     * shown for empty slots.
     */
    private Dialog imageSelectionDialog, imageSelectionWithPhotoEditorDialog;
    /**
     * cameraFileString is the absolute path of the file most recently made by createImageFile, and
     * ProcessImageAsyncTask reads it. currentImageDescriptor is the slot last tapped; every
     * activity result is stored under it.
     */
    private String cameraFileString, currentImageDescriptor;
    /**
     * The output Uri given to the camera app, reused as the image Uri when the capture result
     * comes back.
     */
    private Uri cameraFileUri;
    private View rootView;
    private ArrayList<ImageUploadContainer> imageUploadContainers = new ArrayList<>();
    /**
     * Holds one entry per slot that has an image. Whether a slot has an entry decides which dialog
     * opens, and the number of entries decides validation.
     */
    private HashMap<String, Uri> imageDescriptorUriMap;
    /**
     * Overlay view of each slot by descriptor, filled by setupImageUploadContainers and read by
     * both image loaders.
     */
    private HashMap<String, View> imageDescriptorViewMap;

    public static SellStep2Fragment newInstance() {
        return new SellStep2Fragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sell_step_two, container, false);
        // Both maps must exist before initImageUploadContainers, because setup writes overlays
        // into one and loadImages writes Uris into the other.
        imageDescriptorUriMap = new HashMap<>();
        imageDescriptorViewMap = new HashMap<>();
        rootView = view;
        initImageUploadContainers();
        initSelectionDialogs();
        return view;
    }

    public void initImageUploadContainers() {
        // Builds one container per slot. setupImageUploadContainers must run before loadImages,
        // since loadImage looks up overlay views that setup registers.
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
        setupImageUploadContainers();
        loadImages();
    }

    private void initSelectionDialogs() {
        // Built once per view and reused for each tap; the list item position picks the action.
        imageSelectionWithPhotoEditorDialog = new MaterialDialog.Builder(getContext())
                .title("Add Photo")
                .items(R.array.image_sel_options)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @RequiresApi(api = Build.VERSION_CODES.M)
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        // Position 0 is the camera, which needs camera and storage permission;
                        // position 1 is the gallery; position 2 opens PhotoEditActivity on the
                        // slot's current Uri, with the result coming back under 1008. If the slot
                        // has no Uri, nothing is started.
                        switch (position) {
                            case 0:
                                checkPermissions(1001, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                break;
                            case 1:
                                checkPermissions(1002, Manifest.permission.READ_EXTERNAL_STORAGE);
                                break;
                            case 2:
                                Intent photoEditActIntent = new Intent(getActivity(), PhotoEditActivity.class);
                                Uri photoUri = imageDescriptorUriMap.get(currentImageDescriptor);
                                if (photoUri != null) {
                                    photoEditActIntent.putExtra("intent_photo_uri", photoUri);
                                    startActivityForResult(photoEditActIntent, 1008);
                                }
                                break;
                        }
                    }
                })
                .build();

        imageSelectionDialog = new MaterialDialog.Builder(getContext())
                .title("Add Photo")
                .items(R.array.image_sel_options_no_photo_edit)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @RequiresApi(api = Build.VERSION_CODES.M)
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        switch (position) {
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

    /**
     * Stores and shows the image for the given descriptor; camera results are
     * first added to the media database in the background.
     *
     * @param imageURI     the image to show
     * @param requestCode  the request the image came from
     * @param imageViewIdx the image descriptor
     */
    public void setImageURI(Uri imageURI, int requestCode, String imageViewIdx) {
        // A null descriptor is ignored, for example when a result arrives before any slot has been
        // tapped.
        if (imageViewIdx == null) {
            return;
        }
        // Gallery (1002), editor (1008) and restored (1003) results are ready-made Uris, so they
        // are stored and drawn at once.
        if (imageURI != null &&
                (requestCode == 1002 ||
                        requestCode == 1008 ||
                        requestCode == 1003)) {
            imageDescriptorUriMap.put(imageViewIdx, imageURI);
            loadImage(imageViewIdx, imageURI);
        } else if (cameraFileUri != null && requestCode == 1001) {
            loadPlaceholderImage(imageViewIdx);
            TextView nextButton = getActivity().findViewById(R.id.activity_sell_submit_tv);
            nextButton.setEnabled(false);
            new ProcessImageAsyncTask(imageViewIdx, cameraFileUri).execute();
        }
    }

    private void loadPlaceholderImage(String imageViewIdx) {
        // Hides both the add and the remove button while the camera image is being processed, so
        // the slot shows only the placeholder.
        View overlayView = imageDescriptorViewMap.get(imageViewIdx);
        ImageView imageView = rootView.findViewById(imageDescriptorToIDMap.get(imageViewIdx));
        View removeButton = overlayView.findViewById(R.id.custom_image_upload_overlay_cancel_btn);
        View cameraButton = overlayView.findViewById(R.id.custom_image_upload_overlay_add_btn);

        cameraButton.setVisibility(View.GONE);
        removeButton.setVisibility(View.GONE);
        Picasso.with(getContext())
                .load(R.drawable.image_placeholder)
                .into(imageView);
    }

    private void loadImage(String imageViewIdx, Uri imageURI) {
        View overlayView = imageDescriptorViewMap.get(imageViewIdx);
        ImageView imageView = rootView.findViewById(imageDescriptorToIDMap.get(imageViewIdx));
        View removeButton = overlayView.findViewById(R.id.custom_image_upload_overlay_cancel_btn);
        View cameraButton = overlayView.findViewById(R.id.custom_image_upload_overlay_add_btn);

        if (imageView != null) {
            // Drops Picasso's cached copy and skips the memory and network caches, so a file
            // rewritten under the same Uri shows its current content instead of an old bitmap.
            Picasso.with(getContext()).invalidate(imageURI);
            Picasso.with(getContext())
                    .load(imageURI)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .placeholder(R.drawable.ic_camera_w_bg)
                    .error(R.drawable.ic_cancel_white)
                    .fit()
                    .centerCrop()
                    .into(imageView);
            // Changes the buttons only when the ImageView was found, and switches the slot to its
            // filled state with the remove button showing.
            cameraButton.setVisibility(View.GONE);
            removeButton.setVisibility(View.VISIBLE);
        }
    }

    public HashMap<String, Uri> getImageUriMap() {
        // Returns the live map, not a copy, so changes made by the caller also change what this
        // fragment counts and shows.
        return imageDescriptorUriMap;
    }

    private ImageUploadContainer initImageContainer(String imageUrl, int placeholder_resID, String placeholder_text,
                                                    String imageDescription) {
        ImageUploadContainer imageUploadContainer = new ImageUploadContainer();
        imageUploadContainer.descriptor = imageDescription;
        imageUploadContainer.imageUrl = imageUrl;
        imageUploadContainer.placeholder_iv_drawable_res = placeholder_resID;
        imageUploadContainer.placeholder_tv_text = placeholder_text;
        return imageUploadContainer;
    }

    private void setupImageUploadContainers() {
        View.OnClickListener onClickListener;

        for (ImageUploadContainer imageUploadContainer : imageUploadContainers) {
            // Each slot layout is found by a tag equal to its descriptor. Its inner overlay is
            // then given the same tag, so the shared click logic can get the slot back from
            // view.getTag().
            View overlayView = rootView.findViewWithTag(imageUploadContainer.descriptor)
                    .findViewById(R.id.custom_image_upload_overlay_rl);
            overlayView.setTag(imageUploadContainer.descriptor);
            imageDescriptorViewMap.put(imageUploadContainer.descriptor, overlayView);
            //  Add or edit photos
            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    currentImageDescriptor = view.getTag().toString();
                    // No entry means an empty slot, so the dialog without the editor option is
                    // used.
                    if (imageDescriptorUriMap.get(currentImageDescriptor) == null) { // new upload
                        imageSelectionDialog.show();
                    } else {
                        imageSelectionWithPhotoEditorDialog.show();
                    }
                }
            };
            overlayView.setOnClickListener(onClickListener);
            setRemoveImageIconOnClick(imageUploadContainer.descriptor, overlayView);
        }
    }

    private void setRemoveImageIconOnClick(String imageDescriptor, View imageContainerView) {
        // The remove button clears the slot: it shows the add button again, hides itself, drops
        // the map entry so the slot no longer counts toward the five required, and restores the
        // blank placeholder drawable.
        View cancelBtn = imageContainerView.findViewById(R.id.custom_image_upload_overlay_cancel_btn);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View cameraButton = imageContainerView
                        .findViewById(R.id.custom_image_upload_overlay_add_btn);
                ImageView imageView = rootView.findViewById(imageDescriptorToIDMap.get(imageDescriptor));
                cameraButton.setVisibility(View.VISIBLE);
                view.setVisibility(View.GONE);
                imageDescriptorUriMap.remove(imageDescriptor);
                imageView.setImageResource(R.drawable.sell_image_placeholder);
            }
        });
    }

    public void loadImages() {
        // The cached descriptor-to-Uri map in currentSellingInfo takes priority over the listing's
        // image refs. Each entry goes through setImageURI with code 1003, so it is stored and
        // drawn without camera processing.
        if (SellActivity.currentSellingInfo.getImageDescriptorUriMap() != null) {
            Log.e(TAG, "loading user cache");
            for (Map.Entry<String, Uri> map : SellActivity.currentSellingInfo.getImageDescriptorUriMap().entrySet()) {
                String imgDescriptor = map.getKey();
                setImageURI(map.getValue(), 1003, imgDescriptor);
            }
        } else if (SellActivity.currentSellingInfo.getListing() != null) {
            ImageRef[] imgs = SellActivity.currentSellingInfo.getListing().getImageRefs();
            Log.e(TAG, "loading listing image " + imgs);
            if (imgs != null) {
                for (ImageRef imgRef : imgs) {
                    String imgDescriptor = imgRef.getImageDescriptor();
                    // Each remote image URL is parsed into a Uri and stored under the ref's
                    // descriptor, so restored listing images count toward validation in the same
                    // way as new ones.
                    setImageURI(Uri.parse(imgRef.getImageURL()), 1003, imgDescriptor);
                }
            }
        } else {
            Log.e(TAG, "loading from nothing");
        }
    }

    public boolean validateFields(boolean showErrorMessage) {
        //  Require at least 5 photos
        if (imageDescriptorUriMap.size() > 4) {
            return true;
        } else {
            if (showErrorMessage) {
                Toast.makeText(MApplication.getAppContext(), "Please upload at least 5 photos", Toast.LENGTH_SHORT).show();
            }
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Continues only when the first result is granted. For 1001, that is the CAMERA entry, the
        // first permission passed by the dialog.
        if (requestCode == 1001) {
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

    private void checkPermissions(int requestCode, String... permissions) {
        // When MApplication.hasPermissions reports the permissions as held, the action starts at
        // once. Otherwise the same request code is carried through requestPermissions into
        // onRequestPermissionsResult, which starts the same action.
        if (!MApplication.hasPermissions(permissions)) {
            requestPermissions(permissions, requestCode);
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

    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            try {
                // Create the File where the photo should go
                File photoFile = createImageFile(currentImageDescriptor);

                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // Up to KitKat, a plain file: Uri is passed. Newer releases reject file: Uris
                    // handed to other apps, so a FileProvider content: Uri is used instead, and
                    // its authority must match the provider declared for the app.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                        cameraFileUri = Uri.fromFile(photoFile);
                    } else {
                        cameraFileUri = FileProvider.getUriForFile(MApplication.getAppContext(),
                                "ltd.pte.houdini.driven.fileprovider", photoFile);
                    }
                    // With EXTRA_OUTPUT set, the camera writes the full image to this file and the
                    // result intent carries no Uri, which is why cameraFileUri is kept in a field.
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraFileUri);
                    startActivityForResult(takePictureIntent, 1001);
                } else {
                    Toast.makeText(MApplication.getAppContext(), "An error has occurred. Please try again!",
                            Toast.LENGTH_SHORT).show();
                }
            } catch (IOException e) {
                // Error occurred while creating the File
                Toast.makeText(MApplication.getAppContext(), "An error has occurred. Please try again!",
                        Toast.LENGTH_SHORT).show();
            }

        } else {
            Toast.makeText(MApplication.getAppContext(), "Camera not found.", Toast.LENGTH_LONG).show();
        }
    }

    private void dispatchPhotoGalleryIntent() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        Intent pickPictureIntent = Intent.createChooser(intent, "Select Picture");

        // Asks for read access to the picked content, plus persistable access on KitKat and later,
        // where that flag exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            pickPictureIntent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        }
        pickPictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(pickPictureIntent, 1002);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A gallery pick is accepted only if PathUtil can resolve it to a file path. A null path
        // shows an error, and the slot is left unchanged.
        if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            String path = PathUtil.getRealPath(getContext(), uri);
            if (path == null) {
                Toast.makeText(MApplication.getAppContext(), "The image you just selected cannot be loaded. " +
                        "Please select another image.", Toast.LENGTH_LONG).show();
            } else {
                setImageURI(uri, requestCode, currentImageDescriptor);
            }
        }

        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            // The camera result intent is not read; the Uri saved when the capture started is
            // used.
            setImageURI(cameraFileUri, requestCode, currentImageDescriptor);
        }

        if (requestCode == 1008 && resultCode == Activity.RESULT_OK) {
            // The editor returns the image Uri in the same extra key it was given on launch.
            Uri fileUri = data.getParcelableExtra("intent_photo_uri");
            setImageURI(fileUri, requestCode, currentImageDescriptor);
        }
    }

    /**
     * Names the file after the slot. For descriptor "rear" the prefix is "rear_" followed by the
     * yyyy-MM-dd_HH-mm-ss timestamp. createTempFile then adds random characters before ".png", so
     * two shots in the same second still get distinct files.
     */
    private File createImageFile(String imgDescriptor) throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());
        String imageFileName = imgDescriptor + "_" + timeStamp;
        File storageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        String fileExtensionTest = ".png";

        if (!storageDir.exists()) {
            //  Create if not found
            storageDir.mkdir();
        }

        File image = File.createTempFile(
                imageFileName,  /* prefix */
                fileExtensionTest,         /* suffix */
                storageDir      /* directory */
        );

        // Saved for ProcessImageAsyncTask, which registers this path with the media database once
        // the capture returns.
        cameraFileString = image.getAbsolutePath();
        return image;
    }

    /**
     * Runs Utility.addPhotoToMediaDatabase on a background thread and finishes the camera flow on
     * the UI thread. It captures the descriptor and Uri at creation, but reads the file path from
     * the shared cameraFileString field.
     */
    private class ProcessImageAsyncTask extends AsyncTask<String, Integer, Integer> {
        String imageDescriptor = "";
        Uri camFileUri;

        ProcessImageAsyncTask(String imageDescriptor, Uri camFileUri) {
            this.imageDescriptor = imageDescriptor;
            this.camFileUri = camFileUri;
        }

        @Override
        protected Integer doInBackground(String... strings) {
            Utility.addPhotoToMediaDatabase(getContext(), cameraFileString);
            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            // The map entry is added before the activity check, so the photo still counts even if
            // the fragment has been detached from its activity by then.
            imageDescriptorUriMap.put(imageDescriptor, camFileUri);
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            // Draws the real image over the placeholder and enables the submit button that
            // setImageURI disabled.
            loadImage(imageDescriptor, camFileUri);
            TextView nextButton = activity.findViewById(R.id.activity_sell_submit_tv);
            nextButton.setEnabled(true);
        }
    }

    /**
     * Describes one photo slot: its descriptor, an optional image URL, and the placeholder
     * drawable and caption used to build it.
     */
    public class ImageUploadContainer {
        String descriptor;
        String imageUrl;
        int placeholder_iv_drawable_res;
        String placeholder_tv_text;
    }
}
