package imageloader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import options.ImageOptions;

/**
 * Loads an image into a view through Glide: with(context).load(url).apply(options).into(view).
 */
public class ImageLoader {

    private final Context context;
    private RequestBuilder<Drawable> request;

    private ImageLoader(Context context) {
        this.context = context;
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(context);
    }

    public ImageLoader load(Object model) {
        request = Glide.with(context).load(model);
        return this;
    }

    public ImageLoader apply(ImageOptions options) {
        request = request.apply(options.requestOptions);
        return this;
    }

    public void into(ImageView view) {
        request.into(view);
    }
}
