package de.galrira.mammutsafetyapp.providers;

import android.hardware.Camera;
import android.os.AsyncTask;

/**
 * Uses a background thread to open camera.
 */
public class OpenCameraAsyncTask extends AsyncTask<Void, Void, Camera> {

    /**
     * Called on the UI thread with the opened camera, or with null if opening failed.
     */
    public interface OnCameraOpenedListener {
        void onCameraOpened(Camera camera);
    }

    private Camera camera = null;
    private OnCameraOpenedListener listener;

    public OpenCameraAsyncTask(OnCameraOpenedListener listener) {
        this.listener = listener;
    }

    @Override
    protected Camera doInBackground(Void... params) {
        // Camera.open() without an id returns null when there is no back-facing camera, and any
        // exception also yields null.
        return getCameraInstance();
    }

    private Camera getCameraInstance(){
        // Reset so that a failed open reports null rather than an earlier instance.
        camera = null;
        try {
            // Attempt to get a Camera instance
            camera = Camera.open();
        }
        catch (Exception e){
            // Camera is not available (in use or does not exist)
            // Camera is null and fully handled in listener
        }
        return camera;
    }

    @Override
    protected void onPostExecute(Camera result) {
        listener.onCameraOpened(camera);
    }
}
