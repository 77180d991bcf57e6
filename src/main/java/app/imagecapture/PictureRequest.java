/*
 * Pairs a picture request's callback with the executor it runs on; the callback interface covers
 * the captured image, the saved output, a postview bitmap and the capture failure.
 */
package app.imagecapture;

import android.graphics.Bitmap;
import app.capture.CaptureFailure;
import app.capture.CapturedImage;
import app.capture.SavedImageOutput;
import java.util.concurrent.Executor;

/** A picture request: the app's callback (may be null), run on the callback executor. */
public final class PictureRequest {
    public final Executor callbackExecutor;
    /**
     * May be null; ImageCapturedTask throws IllegalStateException when it is.
     */
    public final Callback callback;

    public PictureRequest(Executor callbackExecutor, Callback callback) {
        this.callbackExecutor = callbackExecutor;
        this.callback = callback;
    }

    public interface Callback {
        void onCaptureSuccess(CapturedImage image);

        void onImageSaved(SavedImageOutput output);

        void onPostviewBitmapAvailable(Bitmap bitmap);

        void onError(CaptureFailure failure);
    }
}
