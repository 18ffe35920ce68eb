package platform.photo.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the album's photo list and the tapped position over to the preview screen.
 */
public class PhotoStore {

    /**
     * One process-wide instance, so the data outlives the album screen that filled it.
     */
    private static final PhotoStore INSTANCE = new PhotoStore();

    private List<PreviewItem> photos = new ArrayList<>();
    private int currentIndex;

    public static PhotoStore getInstance() {
        return INSTANCE;
    }

    public void setItems(List<PreviewItem> items) {
        // Stores the caller's list itself; later changes to it are seen by the preview.
        photos = items;
    }

    public List<PreviewItem> getPhotos() {
        return photos;
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }
}
