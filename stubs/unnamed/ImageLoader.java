package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;

/** Stand-in for the image-loading library: loads an image file into an ImageView. */
public class ImageLoader {

    public static ImageLoader with(Context context) {
        return new ImageLoader();
    }

    public ImageRequestBuilder<Drawable> load(String path) {
        return new ImageRequestBuilder<>(path);
    }
}
