/*
 * Releases a camera on a background thread and then, back on the UI thread, removes the camera
 * preview from its wrapper layout.
 */
package de.galrira.mammutsafetyapp.providers;

import android.hardware.Camera;
import android.os.AsyncTask;
import android.widget.RelativeLayout;

import de.galrira.mammutsafetyapp.providers.views.CameraPreview;

public class CloseCameraAsyncTask extends AsyncTask<Camera, Void, Void> {

    private RelativeLayout wrapper;
    private CameraPreview preview;

    public CloseCameraAsyncTask(RelativeLayout wrapper, CameraPreview preview) {
        this.wrapper = wrapper;
        this.preview = preview;
    }

    @Override
    protected Void doInBackground(Camera... params) {
        Camera camera = params[0];
        // A null camera is skipped, but the preview is still removed afterwards.
        if (camera != null) camera.release();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        wrapper.removeView(preview);
    }
}
