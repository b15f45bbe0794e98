/*
 * Lets the user add a child with a name and a square-cropped photo, or edit an existing child's
 * name and photo. newInstance hands over the edit flag and child, and onViewCreated reloads the
 * child by name when the field is lost, then gathers the other children's names for the duplicate
 * check. Tapping either image control opens the picker, and onActivityResult sends the chosen file
 * to UCrop, started on the hosting DetailActivity. onCropFinish takes that crop result, stores its
 * path and shows the preview. validate checks the name, the image and uniqueness before writing
 * through Database and asking DetailActivity to finish.
 */
package com.sellarel.sellarel.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.features.ReturnMode;
import com.esafirm.imagepicker.model.Image;
import com.github.abdularis.civ.CircleImageView;
import com.sellarel.sellarel.GlideApp;
import com.sellarel.sellarel.R;
import com.sellarel.sellarel.activities.DetailActivity;
import com.sellarel.sellarel.models.Child;
import com.sellarel.sellarel.utils.Database;
import com.sellarel.sellarel.utils.Logger;
import com.sellarel.sellarel.views.CustomButton;
import com.sellarel.sellarel.views.CustomEditText;
import com.sellarel.sellarel.views.CustomTextView;
import com.yalantis.ucrop.UCrop;

import io.realm.RealmResults;

import java.io.File;
import java.util.ArrayList;

public class AddChild extends Fragment implements View.OnClickListener {

    private CircleImageView childImage;
    private Context context;
    private CustomEditText childName;
    private CustomTextView warnText;
    /**
     * Names of the stored children the entered name must not match; filled in onViewCreated and
     * read only by validate.
     */
    private ArrayList<Object> names;
    private Child child;
    private boolean isEdit;
    private FrameLayout imageContainer;
    /**
     * Path of the latest cropped image; stays null until onCropFinish runs, and in edit mode null
     * means the stored image is kept.
     */
    private String imagePath;
    private AppCompatImageButton imagePicker;

    /**
     * isEdit and child are held in fields, and in the Bundle so a rebuilt fragment gets them back.
     * When isEdit is true, child must be non-null, because its name and image are read during view
     * setup.
     */
    public static AddChild newInstance(boolean isEdit, Child child) {
        AddChild addChild = new AddChild();

        Bundle args = new Bundle();
        args.putBoolean("is-edit", isEdit);
        args.putString("child-name", child == null ? null : child.getName());
        addChild.setArguments(args);
        addChild.setParams(isEdit, child);

        return addChild;
    }

    private void setParams(boolean isEdit, Child child) {
        this.isEdit = isEdit;
        this.child = child;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_child, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fields do not survive the fragment being rebuilt, so the child is looked up again by the
        // name saved in the arguments.
        if (child == null)
            setParams(requireArguments().getBoolean("is-edit"), Database.getChild(requireArguments().getString("child-name")));
        initViews(view);

        names = new ArrayList<>();

        RealmResults<Child> childList = Database.getChilds();
        for (int i = 0; i < childList.size(); i++) {
            // In edit mode the child's own current name is left out, so keeping it unchanged
            // passes the check. Example: children "Ann" and "Ben", editing Ann gives names =
            // ["Ben"]; saving "Ann" passes, while renaming to "Ben" is rejected.
            if (!isEdit || !child.getName().equals(childList.get(i).getName())) {
                names.add(childList.get(i).getName());
            }
        }
    }

    private void initViews(View view) {

        childName = view.findViewById(R.id.child_name);
        childImage = view.findViewById(R.id.image_child);
        imagePicker = view.findViewById(R.id.image_picker);
        warnText = view.findViewById(R.id.pin_warn_text);
        imageContainer = view.findViewById(R.id.image_container);
        CustomButton done = view.findViewById(R.id.add_child);
        View editImage = view.findViewById(R.id.edit_image);

        editImage.setOnClickListener(this);
        done.setOnClickListener(this);
        imagePicker.setOnClickListener(this);
        // Edit mode shows the stored image in place of the picker button and relabels the submit
        // button as an update.
        if (isEdit) {
            GlideApp.with(this)
                    .load(child.getImage())
                    .centerCrop()
                    .into(childImage);
            imageContainer.setVisibility(View.VISIBLE);
            imagePicker.setVisibility(View.GONE);
            childName.setText(child.getName());
            done.setText(getString(R.string.update_sellarel));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger logger = new Logger(context);
        logger.logScreen("Add Child Screen");
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        // Both image controls open the same picker; the submit button runs validation.
        switch (view.getId()) {
            case R.id.add_child : {
                validate();
                break;
            }
            case R.id.edit_image :
            case R.id.image_picker : {
                pickImage();
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // shouldHandle lets through only results that belong to the image picker; other request
        // codes are ignored here.
        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            Image image = ImagePicker.getFirstImageOrNull(data);

            if (image != null) {
                // The crop always writes to the same "cropped" file in the cache directory, so
                // each crop replaces the last one. It is started on the activity, so the crop
                // result goes to the activity rather than to this fragment.
                UCrop.of(Uri.fromFile(new File(image.getPath())), Uri.fromFile(new File(context.getCacheDir(), "cropped")))
                        .withAspectRatio(1, 1)
                        .start((DetailActivity) context);

                ((DetailActivity)context).setManuallyPaused(true);
            }
        }
    }

    /**
     * Glide's disk and memory caches are skipped because every crop reuses one file path, and a
     * cached bitmap would show the previous crop.
     */
    public void onCropFinish(Intent data) {
        Uri imageUri = UCrop.getOutput(data);
        imagePath = imageUri.getPath();
        GlideApp.with(this)
                .load(imageUri.getPath())
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .centerCrop()
                .into(childImage);
        imageContainer.setVisibility(View.VISIBLE);
        imagePicker.setVisibility(View.GONE);
    }

    /**
     * Allows a single still image with folder browsing; the activity is flagged as manually paused
     * before the picker screen opens.
     */
    private void pickImage() {
        ((DetailActivity)context).setManuallyPaused(true);
        ImagePicker.create(this)
                .returnMode(ReturnMode.ALL)
                .folderMode(true)
                .includeVideo(false)
                .limit(1)
                .theme(R.style.AppTheme)
                .single()
                .start();
    }

    private void validate() {

        // Clears any earlier warning so that only the current failure is shown.
        warnText.setVisibility(View.INVISIBLE);

        if (childName.getText() == null || childName.getText().toString().trim().isEmpty()) {
            warnText.setText(R.string.name_missing);
            warnText.setVisibility(View.VISIBLE);
            return;
        }

        if (childImage.getDrawable() == null) {
            if (warnText.getVisibility() == View.INVISIBLE) {
                warnText.setText(R.string.image_missing);
                warnText.setVisibility(View.VISIBLE);
            }
            return;
        } else {
            warnText.setVisibility(View.INVISIBLE);
        }

        // The name is trimmed both for the empty check and for storage, so " Ann " is saved as
        // "Ann".
        String name = childName.getText().toString().trim();

        // Despite its name, this flag becomes true when a duplicate is found. The match is exact
        // and case-sensitive, so "ann" does not clash with "Ann".
        boolean uniqueName = false;

        for (int i = 0; i < names.size(); i++) {
            if (names.get(i).equals(name)) {
                uniqueName = true;
            }
        }

        if (uniqueName) {
            warnText.setVisibility(View.VISIBLE);
            warnText.setText(R.string.already_added_child_name);
        } else {
            // Editing renames the child and replaces the image only if a new crop exists, then
            // finishes with false. Adding stores both and finishes with true.
            if (isEdit) {
                Database.updateChildName(child, name);
                if (imagePath != null) {
                    Database.updateImage(child, imagePath);
                }
                gotoMainFragment(false);
            } else {
                Database.addChild(imagePath, name);
                gotoMainFragment(true);
            }
        }
    }

    /**
     * Passes reflectChange on to the activity, which then finishes.
     */
    private void gotoMainFragment(boolean reflectChange) {
        ((DetailActivity)context).setOkAndFinish(reflectChange);
    }
}
