/*
 * Shows a redeem confirmation card for a child and lets the user share it as an image. setData is
 * called before the fragment is shown and supplies the image, points text, note and child.
 * onViewCreated falls back to the arguments when those fields are empty, then fills the card.
 * About 300 ms later, captureScreen renders gift_layout to a JPEG and keeps its path in
 * shareImagePath. The share button publishes that file through MediaStore and opens a send
 * chooser, while the skip button only logs. Both buttons end by finishing the hosting
 * DetailActivity.
 */
package com.sellarel.sellarel.fragments;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.sellarel.sellarel.R;
import com.sellarel.sellarel.activities.DetailActivity;
import com.sellarel.sellarel.models.Child;
import com.sellarel.sellarel.utils.Database;
import com.sellarel.sellarel.utils.Logger;
import com.sellarel.sellarel.views.CustomTextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

public class Share extends Fragment {
    private static final String LOG_SHARE_SCREEN = "Share Screen";
    private static final String LOG_REDEEM_SHARE_SKIPPED = "Skipped Redeem Share";
    private static final String LOG_REDEEM_SHARE = "Redeem Share";
    /**
     * Appended to the shared text so recipients get the download address.
     */
    private static final String APP_DOWNLOAD_LINK = "https://play.google.com/store/apps/details?id=com.sellarel.sellarel";

    private CustomTextView redeemText;
    private ImageView imageView;
    private CustomTextView date;
    private CustomTextView redeemPointNoteText;
    private Bitmap image;
    /**
     * points is shown exactly as given, so any formatting must already be in the string.
     */
    private String points, shareImagePath,note;
    private Context context;
    private Child child;
    /**
     * Bound to the looper of the thread that constructs the fragment. It posts the delayed
     * capture.
     */
    private final Handler handler = new Handler();

    public static Share newInstance() {
        return new Share();
    }


    /**
     * image may be null, in which case the layout's own drawable is kept. The texts and the
     * child's name also go into the arguments, so a fragment the system rebuilds gets them back,
     * without the image.
     */
    public void setData(Bitmap image, String points, String note, Child child) {
        this.image = image;
        this.points = points;
        this.child = child;
        this.note = note;
        Bundle args = new Bundle();
        args.putString("points", points);
        args.putString("note", note);
        // child must be non-null here, because its name is read.
        args.putString("child-name", child.getName());
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_share, container, false);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onResume() {
        super.onResume();
        new Logger(context).logScreen(LOG_SHARE_SCREEN);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // child being null is the sign that the fields were lost, so points, note and child are
        // restored together.
        if (child == null) {
            points = requireArguments().getString("points");
            note = requireArguments().getString("note");
            child = Database.getChild(requireArguments().getString("child-name"));
        }
        initViews(view);
        // The delay lets gift_layout be measured first. captureScreen reads its width and height,
        // and a zero size would make createBitmap throw. Until the capture runs, shareImagePath
        // stays null.
        handler.postDelayed(() -> shareImagePath = captureScreen(view), 300);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A capture still pending would run on a view that is gone, where it throws.
        handler.removeCallbacksAndMessages(null);
    }


    private void initViews(View view) {
        redeemText = view.findViewById(R.id.redeem_text);
        imageView = view.findViewById(R.id.giftImage);
        date = view.findViewById(R.id.redeem_point_created_at);
        redeemPointNoteText = view.findViewById(R.id.redeem_point_note_text);
        if (image != null) imageView.setImageBitmap(image);
        redeemPointNoteText.setText(note);
        // Shows the time the view is built, not a time passed in through setData.
        date.setText(DateFormat.format("MMM dd, hh:mm a", new Date()));
        // For example, points "50" gives "50 Points redeemed by " followed by the child's name.
        redeemText.setText(points + " Points redeemed by " + child.getName());
        view.findViewById(R.id.share).setOnClickListener(this::showSharePopup);
        view.findViewById(R.id.skip_share).setOnClickListener(this::skipShare);
    }

    public void skipShare(View view) {
        // Logs the skip, then closes the host activity and this fragment with it.
        new Logger(context).logEvent(LOG_REDEEM_SHARE_SKIPPED, null);
        ((DetailActivity) context).finish();
    }

    public void showSharePopup(View v) {
        // Null when the capture has not run yet or has failed. In that case the tap skips sharing
        // and only finishes the activity.
        if (shareImagePath != null) {
            Intent share = new Intent(Intent.ACTION_SEND);
            // The wildcard type lets the receiving app take both the text and the image stream.
            share.setType("*/*");
            ContentValues values = new ContentValues();
            // Registers the already written file with MediaStore to obtain a content Uri for
            // EXTRA_STREAM. Android 10+ refuses a path (_data), so the entry is made by name and
            // the file's bytes are copied in.
            values.put(MediaStore.Images.Media.DISPLAY_NAME, new File(shareImagePath).getName());
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            try (OutputStream out = context.getContentResolver().openOutputStream(uri);
                 FileInputStream in = new FileInputStream(shareImagePath)) {
                byte[] buffer = new byte[8192];
                // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            } catch (IOException ignored) {
                // The chooser still opens, with the text alone.
            }
            share.putExtra(Intent.EXTRA_TEXT, "Download Sellarel " + APP_DOWNLOAD_LINK);
            // The receiving app is given the content Uri, not the file path.
            share.putExtra(Intent.EXTRA_STREAM, uri);
            new Logger(context).logEvent(LOG_REDEEM_SHARE, null);
            // Started before the activity finishes, because the chooser is launched from it.
            startActivity(Intent.createChooser(share, "Share Image"));
        }
        ((DetailActivity) context).finish();
    }

    /**
     * Renders gift_layout through the drawing cache and writes it as a quality-100 JPEG under
     * Pictures/Sellarel. Returns the path, or null after an IOException.
     */
    private String captureScreen(View v) {
        View giftLayout = v.findViewById(R.id.gift_layout);
        // The cache is read while it is enabled and copied into bp, then turned off again.
        giftLayout.setDrawingCacheEnabled(true);
        int w = giftLayout.getWidth();
        int h = giftLayout.getHeight();
        Bitmap bp = Bitmap.createBitmap(giftLayout.getDrawingCache(), 0, 0, w, h);
        giftLayout.setDrawingCacheEnabled(false);
        FileOutputStream fout;
        try {
            File imageFileFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath(), "/Sellarel");
            // The result of mkdirs is not checked. If the folder is missing, FileOutputStream
            // throws FileNotFoundException, which is an IOException, and the snackbar branch runs.
            imageFileFolder.mkdirs();
            // The millisecond suffix gives each capture its own name, for example the child's
            // name, a space, 123456 and .jpg.
            File file = new File(imageFileFolder.getPath(), child.getName() + " " + System.currentTimeMillis() + ".jpg");
            fout = new FileOutputStream(file);
            // Quality 100 is the highest JPEG setting. flush and close run before the path is
            // returned, so the file is complete when it is shared.
            bp.compress(Bitmap.CompressFormat.JPEG, 100, fout);
            fout.flush();
            fout.close();
            return file.toString();
        } catch (IOException e) {
            // After the snackbar, control falls through to return null, which leaves sharing
            // disabled.
            showSnackBar("Please grant storage permission to Sellarel app for sharing this with friends. " +
                    "You can set this from App info -> App permissions");
        }
        return null;
    }

    private void showSnackBar(String msg) {
        // Anchored to the activity's content root, so the host must be a DetailActivity.
        Snackbar.make(((DetailActivity)context).findViewById(android.R.id.content), msg, Snackbar.LENGTH_LONG)
                .setAction("Action", null).show();
    }
}
