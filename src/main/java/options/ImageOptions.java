package options;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.RequestOptions;

/**
 * Options for ImageLoader: a bitmap transformation and a placeholder, kept as Glide RequestOptions.
 */
public class ImageOptions {

    public RequestOptions requestOptions;

    private ImageOptions(RequestOptions requestOptions) {
        this.requestOptions = requestOptions;
    }

    public static ImageOptions ofTransform(Transformation<Bitmap> transformation) {
        return new ImageOptions(RequestOptions.bitmapTransform(transformation));
    }

    public static ImageOptions bitmapTransform(Transformation<Bitmap> transformation) {
        return ofTransform(transformation);
    }

    public static ImageOptions withTransform(Transformation<Bitmap> transformation) {
        return ofTransform(transformation);
    }

    public static ImageOptions transform(Transformation<Bitmap> transformation) {
        return ofTransform(transformation);
    }

    public ImageOptions placeholder(int resourceId) {
        requestOptions = requestOptions.placeholder(resourceId);
        return this;
    }
}
