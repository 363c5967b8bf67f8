package unnamed;

/** Part of the image-loader stand-in in stubs/: how a loaded image is shown. */
public class ImageRequestOptions {
    boolean centerCrop;

    public ImageRequestOptions centerCrop() {
        centerCrop = true;
        return this;
    }
}
