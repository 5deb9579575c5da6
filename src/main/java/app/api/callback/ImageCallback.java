package app.api.callback;

/**
 * Receives the address of an image once ImagePicker has uploaded it.
 */
public interface ImageCallback {
    void showImage(String url);
}
