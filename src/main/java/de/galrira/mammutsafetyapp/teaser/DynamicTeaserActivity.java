/*
 * Teaser screen filled from the DynamicTeaser passed in the intent. Headline, paragraph and button
 * label are set directly, and the button opens its URL through NavigationHelper with tracking. The
 * image is fetched over HTTP by a background task, which puts the decoded bitmap into the
 * ImageView once it arrives. The tracking name includes the teaser id, so each teaser is counted
 * on its own.
 */
package de.galrira.mammutsafetyapp.teaser;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import de.galrira.mammutsafetyapp.R;
import de.galrira.mammutsafetyapp.helper.NavigationHelper;
import de.galrira.mammutsafetyapp.teaser.types.DynamicTeaser;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Teaser screen built from a DynamicTeaser: image, headline, paragraph and a button to its URL.
 */
public class DynamicTeaserActivity extends AbstractTeaserActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teaser_dynamic);

        // Requires EXTRA_TEASER to be a DynamicTeaser; any other teaser type fails here with a
        // ClassCastException.
        DynamicTeaser dynamicTeaser = (DynamicTeaser)teaser;

        ImageView image = (ImageView)findViewById(R.id.dynamic_teaser_image);
        // Set before loading, so the image has its description while it is still empty and also
        // when loading fails.
        image.setContentDescription(dynamicTeaser.getImageAltText());
        new ImageLoadTask(image).execute(dynamicTeaser.getImageUrl());

        ((TextView)findViewById(R.id.dynamic_teaser_headline)).setText(dynamicTeaser.getHeadline());
        ((TextView)findViewById(R.id.dynamic_teaser_paragraph)).setText(dynamicTeaser.getParagraph());

        Button button = (Button)findViewById(R.id.dynamic_teaser_button);
        button.setText(dynamicTeaser.getButtonLabel());
        NavigationHelper.linkToUrlWithTracking(this, button, dynamicTeaser.getButtonUrl(), dynamicTeaser.getButtonLabel());
    }

    @Override
    public String getTrackingName() {
        return "Teaser - " + teaser.getId();
    }

    /**
     * Loads the image in the background; on any error the view stays empty.
     */
    private static class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {

        private ImageView imageView;

        ImageLoadTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            try {
                // Runs off the main thread, where network access is not allowed; only the first
                // URL passed to execute is used.
                HttpURLConnection connection = (HttpURLConnection)new URL(urls[0]).openConnection();
                InputStream in = connection.getInputStream();
                try {
                    // decodeStream returns null for data it cannot decode, which onPostExecute
                    // handles the same way as an I/O failure.
                    return BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Null from a failed download or decode leaves the ImageView unchanged.
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
