/*
 * Base for loaders that fetch a bitmap for an image block. Subclasses supply getImage, and
 * extractImage calls it when the image-quality setting allows, attaching any non-null result to
 * the block. resizeImage scales a bitmap to fit the screen.
 */
package org.brinelia.source.imageloader;

import android.graphics.Bitmap;

import org.brinelia.Brinelia;
import org.brinelia.components.ImageBlock;
import org.brinelia.managers.SettingsManager;
import org.brinelia.objects.Settings;
import org.brinelia.utils.Utils;

public abstract class ImageLoader {

    public ImageLoader() {
        super();
    }
    
    public Bitmap resizeImage(Bitmap image, int maxWidth) throws Exception {

	int width;
        int height;
        int secondSize;
        int maxSize;

        // The bound is the smaller of maxWidth and the display height, less a tenth. For example,
        // maxWidth 800 on a 1280-high display gives 800 - 80 = 720.
        maxSize = Math.min(maxWidth, Brinelia.baseDisplay.getHeight());
        maxSize -= maxSize / 10;

        Bitmap img = image;
        int max = Math.max(image.getWidth(), image.getHeight());
        if (max > maxSize) {
            secondSize = Math.min(image.getWidth(), image.getHeight());
            // The longer side becomes maxSize and the shorter side scales in proportion, so
            // 1440x960 with a bound of 720 gives 720x480. Images already within the bound are
            // returned unchanged.
            secondSize = secondSize * maxSize / max;

            if (image.getWidth() > image.getHeight()) {
                width = maxSize;
            } else {
                width = secondSize;
            }

            if (image.getWidth() < image.getHeight()) {
                height = maxSize;
            } else {
                height = secondSize;
            }
            if (SettingsManager.instance.getSettings().imageQuality == Settings.IMAGE_QUALITY_HIGH) {
                img = Utils.resizeImageHigh(image, width, height);
            } else {
                img = Utils.resizeImageHigh(image, width, height);
            }
        }

        return img;
    }

    protected abstract Bitmap getImage(ImageBlock img) throws Exception;

    public void extractImage(ImageBlock imageBlock) {
        try {
            // IMAGE_QUALITY_NO skips loading. Any failure is printed, and the block is left without an
            // image.
            if (SettingsManager.instance.getSettings().imageQuality != Settings.IMAGE_QUALITY_NO) {
                Bitmap image = getImage(imageBlock);
                if (image != null)
                    imageBlock.setImage(image);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
