// Stand-in for the uCrop crop screen: no UI; centre-crops the source to the requested aspect
// ratio (whole image if none), writes a JPEG to the output Uri and returns it.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri source = intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri output = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        float x = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0);
        float y = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0);
        setResult(RESULT_CANCELED);
        try (InputStream in = getContentResolver().openInputStream(source)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap != null) {
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();
                float ratio = x > 0 && y > 0 ? x / y : (float) w / h;
                int cw = Math.min(w, Math.round(h * ratio));
                int ch = Math.min(h, Math.round(w / ratio));
                Bitmap cropped = Bitmap.createBitmap(bitmap, (w - cw) / 2, (h - ch) / 2, cw, ch);
                try (OutputStream out = getContentResolver().openOutputStream(output)) {
                    if (out != null && cropped.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                        setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
                    }
                }
            }
        } catch (Exception e) {
            // Any failure ends as RESULT_CANCELED here; uCrop reports failures with
            // UCrop.RESULT_ERROR and an error extra instead.
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
