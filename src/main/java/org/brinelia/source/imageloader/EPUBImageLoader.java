/*
 * Loads the picture for an image block: it finds the EPUB file entry whose href appears, ignoring
 * case, inside the block's href, then decodes that file into a bitmap.
 */
package org.brinelia.source.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.List;

import org.brinelia.components.ImageBlock;
import org.brinelia.objects.FileEntity;
import org.brinelia.source.epub.EPUBFile;
import org.brinelia.source.epub.EPUBMetadata;

public class EPUBImageLoader extends ImageLoader {

	private EPUBMetadata meta;
	
	public EPUBImageLoader(EPUBMetadata meta) {
	    this.meta = meta;
        }

    @Override
    public Bitmap getImage(ImageBlock img) throws Exception {
	List<EPUBFile> allFiles = meta.getAllFiles();
	String path = "";
	for (EPUBFile epubFile : allFiles) {
	    // The first matching entry wins. For example, entry "images/a.png" matches block href
	    // "../images/a.png". With no match the path stays empty and null is returned.
	    if(img.href.toLowerCase().indexOf(epubFile.href.toLowerCase())!=-1){
		path = epubFile.path.replace("%20", " ");
		break;
	    }
	}
	Bitmap b = null;
	if(!"".equals(path)){
		FileEntity file = new FileEntity(path);
		 b = BitmapFactory.decodeStream(file.getInputStream());
		 file.close();
	}
	return b;
    }

}
