package unnamed;

import android.graphics.BitmapFactory;
import android.widget.ImageView;

/** Part of the image-loader stand-in in stubs/: one image file on its way into an ImageView. */
public class ImageRequestBuilder<T> {
    private final String path;
    private boolean centerCrop;

    ImageRequestBuilder(String path) {
        this.path = path;
    }

    public ImageRequestBuilder<T> apply(ImageRequestOptions options) {
        centerCrop = options.centerCrop;
        return this;
    }

    /** Decodes the file and shows it. */
    public void into(ImageView imageView) {
        if (centerCrop) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        imageView.setImageBitmap(BitmapFactory.decodeFile(path));
    }
}
