/*
 * Lets the user spend a child's points, either a free amount with a note or the fixed cost of a
 * wish-list item, with an optional cropped photo. initViews may load an interstitial ad and fills
 * in the form. pickImage, onActivityResult and onCropFinish take a picked image through a square
 * crop into the preview and the image field. validate checks the input against the child's total,
 * then writes a "redeem" record, the new totals and the wish state to Database, and opens the
 * share page.
 */
package com.sellarel.sellarel.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.features.ReturnMode;
import com.esafirm.imagepicker.model.Image;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.sellarel.sellarel.GlideApp;
import com.sellarel.sellarel.Sellarel;
import com.sellarel.sellarel.R;
import com.sellarel.sellarel.activities.DetailActivity;
import com.sellarel.sellarel.models.Child;
import com.sellarel.sellarel.models.Wish;
import com.sellarel.sellarel.utils.Database;
import com.sellarel.sellarel.utils.Logger;
import com.sellarel.sellarel.views.CustomEditText;
import com.sellarel.sellarel.views.CustomTextView;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class Redeem extends Fragment implements EasyPermissions.PermissionCallbacks {

    /**
     * Request code for the camera intent launched once camera permission is granted.
     */
    private static final int CAMERA_REQUEST = 1888;
    private CustomTextView cameraIntentText, warnText;
    private Context context;
    private ImageView imageview;
    private CustomEditText noteText, pointText;
    private Child child;
    private Wish wish;
    /**
     * Both stay null until a crop finishes; validate passes image on as it is, so a redeem without
     * a photo stores and shares a null image.
     */
    private String imagePath;
    private Bitmap image;
    private ImageView editButton;

    /**
     * The wish may be null for a free redeem. Both values live in fields, and the child's name and
     * the wish's id, name and points in the arguments, so a rebuilt fragment gets them back.
     */
    public static Redeem newInstance(Child child, Wish wish) {
        Redeem f = new Redeem();
        f.setArgs(child, wish);
        return f;
    }

    private void setArgs(Child child, Wish wish) {
        this.child = child;
        this.wish = wish;
        Bundle args = new Bundle();
        args.putString("child-name", child == null ? null : child.getName());
        if (wish != null) {
            args.putInt("id", wish.getId());
            args.putString("wish-name", wish.getName());
            args.putInt("wish-points", wish.getPoint());
        }
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_redeem, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;
    }

    @Override
    public void onResume() {
        super.onResume();
        new Logger(context).logScreen("Redeem Screen");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A null child field means the fragment was rebuilt, and "id" is in the arguments only
        // when a wish was given, so the wish is recreated only from the three saved values.
        if (child == null && requireArguments().containsKey("id")) {
            wish = new Wish();
            wish.setId(requireArguments().getInt("id"));
            wish.setName(requireArguments().getString("wish-name"));
            wish.setPoint(requireArguments().getInt("wish-points"));
        }
        if (child == null)
            child = Database.getChild(requireArguments().getString("child-name"));
        if (child == null)
            ((DetailActivity) context).setOkAndFinish(false);
        else initViews(view);

    }

    private void initViews(View view) {
        // Only users who are not pro, and only when the interval check passes; the activity shows
        // the ad once onAdLoaded fires.
        if (!Sellarel.getInstance().isIsProUser(context) && Sellarel.getInstance().checkAdInterval(context)) {
            InterstitialAd mInterstitialAd = new InterstitialAd(context);
            mInterstitialAd.setAdUnitId(context.getString(R.string.ad_init_id_interstitial));
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
            mInterstitialAd.setAdListener(new AdListener() {
                public void onAdLoaded() {
                    ((DetailActivity) context).showLoadedAd(mInterstitialAd);
                }
            });
        }

        imageview = view.findViewById(R.id.image_view);
        cameraIntentText = view.findViewById(R.id.camera_button);
        warnText = view.findViewById(R.id.warn_text);
        noteText = view.findViewById(R.id.note_text);
        pointText = view.findViewById(R.id.point_input);
        editButton = view.findViewById(R.id.edit_image);

        view.findViewById(R.id.redeem_button).setOnClickListener(v -> validate());

        cameraIntentText.setOnClickListener(v -> pickImage());

        editButton.setOnClickListener(v -> pickImage());

        // In wish mode the cost is fixed: the points field is filled and disabled, and the note is
        // filled but hidden.
        if (wish != null) {
            pointText.setText(String.valueOf(wish.getPoint()));
            // Filling the hidden note lets validate's empty-field check pass in wish mode.
            noteText.setText("Redeemed wish list item " + '\"' + wish.getName() + '\"');
            noteText.setVisibility(View.GONE);
            pointText.setEnabled(false);
            pointText.setBackgroundColor(Color.TRANSPARENT);
            noteText.setBackgroundColor(Color.TRANSPARENT);

            ((TextView) view.findViewById(R.id.wish_item_name)).setText(wish.getName());
            view.findViewById(R.id.wish_item_1).setVisibility(View.VISIBLE);
            view.findViewById(R.id.wish_item_2).setVisibility(View.VISIBLE);

            ((TextView) view.findViewById(R.id.subtitle_redeem)).setText(R.string.redeeming_wish_list_item);
            view.findViewById(R.id.some_title).setVisibility(View.GONE);
        }
    }

    /**
     * The activity is flagged as manually paused before the picker screen covers it.
     */
    private void pickImage() {
        ((DetailActivity) context).setManuallyPaused(true);
        // Picks at most one image with no video; the result comes back to onActivityResult of this
        // fragment.
        ImagePicker.create(this)
                .returnMode(ReturnMode.ALL)
                .folderMode(true)
                .includeVideo(false)
                .limit(1)
                .theme(R.style.AppTheme)
                .single()
                .start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }


    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        ((DetailActivity) context).setManuallyPaused(true);
        startActivityForResult(cameraIntent, CAMERA_REQUEST);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {

        // The settings dialog appears only when a permission was denied for good; an ordinary
        // denial does nothing.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, list)) {
            new AppSettingsDialog.Builder(this)
                    .setTitle("Permissions Required")
                    .setPositiveButton("Settings")
                    .setNegativeButton("Cancel")
                    .setRequestCode(5)
                    .build()
                    .show();
        }
    }


    /**
     * Reads the cropped file's path from the UCrop result, swaps the camera button for the edit
     * button, shows the preview and decodes the file into image for validate.
     */
    public void onCropFinish(Intent result) {
        Uri resultUri = UCrop.getOutput(result);
        imagePath = resultUri.getPath();
        // Every crop writes to the same "cropped" file, so both Glide caches are skipped; a cached
        // load would show the earlier crop under the same path.
        GlideApp.with(this).load(resultUri.getPath()).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).centerCrop().into(imageview);
        cameraIntentText.setVisibility(View.GONE);
        editButton.setVisibility(View.VISIBLE);
        imageview.setVisibility(View.VISIBLE);
        image = BitmapFactory.decodeFile(imagePath);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            Image finalImage = ImagePicker.getFirstImageOrNull(data);
            if (finalImage != null) {
                // The crop starts on the activity, so its result goes to the activity, not to this
                // fragment's onActivityResult; the output overwrites "cropped" in the cache
                // folder.
                UCrop.of(Uri.fromFile(new File(finalImage.getPath())), Uri.fromFile(new File(context.getCacheDir(), "cropped")))
                        .withAspectRatio(1, 1)
                        .start((DetailActivity) context);
                ((DetailActivity) context).setManuallyPaused(true);
            }
        }
    }

    private void validate() {
        String note = noteText.getText().toString().trim();
        String point = pointText.getText().toString().trim();

        // Both fields are trimmed first, so text that is only spaces counts as empty.
        if (note.isEmpty() || point.isEmpty()) {
            warnText.setText(R.string.some_fields_are_empty);
            warnText.setVisibility(View.VISIBLE);
        } else {
            warnText.setVisibility(View.INVISIBLE);
            // Text that is no whole number in int range gets the maximum warning below, as digits
            // out of int range are more than any total.
            int redeemPoint;
            try {
                redeemPoint = Integer.valueOf(point);
            } catch (NumberFormatException e) {
                redeemPoint = Integer.MAX_VALUE;
            }
            // Example: with a total of 40, entering 50 shows the maximum warning with 40 and
            // writes nothing.
            if (redeemPoint > child.getTotalPoints()) {
                warnText.setVisibility(View.VISIBLE);
                // A negative total is shown as 0 in the warning.
                int totalP = child.getTotalPoints() < 0 ? 0 : child.getTotalPoints();
                warnText.setText(String.format("%s %s", getString(R.string.maximum_redeem_point), totalP));

            } else {
                // The wish is marked redeemed before the point record is written.
                if (wish != null) {
                    Database.wishRedeemed(wish.getId());
                }
                Database.addPoint(child.getName(), redeemPoint, "redeem", note, image);
                // Both updates use the child's values as they are now. Example: total 120 and
                // redeem points 30, redeeming 50, give a total of 70 and redeem points of 80.
                Database.updateTotalPoint(child, child.getTotalPoints() - redeemPoint);
                Database.updateRedeemPoint(child, child.getRedeemPoints() + redeemPoint);

                new Logger(context).logEvent("Redeemed Points", null);

                ((DetailActivity) context).gotoSharePage(image, point, note, child);
            }
        }
    }
}
