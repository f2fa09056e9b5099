/*
 * Decodes the reply bytes into a Bitmap on the worker thread and scales it down, keeping its
 * aspect ratio, when it exceeds a positive width or height limit. Smaller images are never
 * enlarged. A body that does not decode becomes a ParseError for the error listener.
 */
package cn.garrotro.quanjia.http.volley.toolbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.garrotro.quanjia.http.volley.NetworkResponse;
import cn.garrotro.quanjia.http.volley.ParseError;
import cn.garrotro.quanjia.http.volley.Request;
import cn.garrotro.quanjia.http.volley.Response;

/**
 * Fetches an image and decodes it, scaled down to fit maxWidth x maxHeight (0 means no limit).
 */
public class ImageRequest extends Request<Bitmap> {

    private final Response.Listener<Bitmap> mListener;
    private final int mMaxWidth;
    private final int mMaxHeight;
    private final Bitmap.Config mDecodeConfig;

    public ImageRequest(String url, Response.Listener<Bitmap> listener, int maxWidth, int maxHeight,
            Bitmap.Config decodeConfig, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        mListener = listener;
        mMaxWidth = maxWidth;
        mMaxHeight = maxHeight;
        mDecodeConfig = decodeConfig;
    }

    @Override
    protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = mDecodeConfig;
        // The whole image is decoded at full size first; scaling happens afterwards.
        Bitmap bitmap = BitmapFactory.decodeByteArray(response.data, 0, response.data.length, options);
        if (bitmap == null) {
            return Response.error(new ParseError(new IllegalArgumentException("not an image")));
        }
        float scale = 1f;
        if (mMaxWidth > 0 && bitmap.getWidth() > mMaxWidth) {
            // One scale factor serves both sides so the aspect ratio holds. A 2000x1000 image with
            // limits 500x500 gets 0.25 from the width and 0.5 from the height, keeps 0.25, and
            // ends as 500x250.
            scale = Math.min(scale, (float) mMaxWidth / bitmap.getWidth());
        }
        if (mMaxHeight > 0 && bitmap.getHeight() > mMaxHeight) {
            scale = Math.min(scale, (float) mMaxHeight / bitmap.getHeight());
        }
        if (scale < 1f) {
            // Truncation can reach 0 for thin images, so each side is at least 1: a 1000x2 image
            // at 0.25 becomes 250x1.
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                    Math.max(1, (int) (bitmap.getHeight() * scale)), true);
        }
        return Response.success(bitmap, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(Bitmap response) {
        mListener.onResponse(response);
    }
}
