/*
 * Draws the two opening pages of an EPUB book as bitmaps of the requested size. The first is a
 * cover page with the cover image scaled and drawn from the top-left corner, and the second is a
 * title page with the title centred above the authors. Both pages come from one metadata lookup.
 * If that lookup throws or returns null, prepareFirstPages returns an empty list, and a page whose
 * drawing fails is still returned, blank or partly drawn.
 */
package org.brinelia.managers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.brinelia.Brinelia;
import org.brinelia.objects.BookStyle;
import org.brinelia.objects.FileEntity;
import org.brinelia.objects.IStyle;
import org.brinelia.objects.book.Book;
import org.brinelia.render.SimpleSourceRenderer;
import org.brinelia.source.StringSource;
import org.brinelia.source.epub.EPUBMetadata;
import org.brinelia.utils.UI;
import org.brinelia.utils.Utils;
import org.lanleren.R;

public class BookManager {

	public List<Bitmap> prepareFirstPages(int width, int height, Book book) {
		List<Bitmap> images = new ArrayList<Bitmap>();
		try {
			EPUBMetadata metadata = EPUBMetadataManager.extract(book.sourcePath);
			if(metadata!=null) {
				images.add(createCoverPage(width, height, metadata));
				images.add(createTitlePage(width, height, metadata));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return images;
	}
	
	private Bitmap createCoverPage(int width, int height, EPUBMetadata metadata) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bitmap);
		// With no cover in the metadata, the page stays a blank transparent bitmap.
		if(metadata.cover!=null) {
			try {
				FileEntity fe = new FileEntity(metadata.cover.path);
				Bitmap cover = BitmapFactory.decodeStream(fe.getInputStream());
				fe.close();
				cover = Utils.resizeImageHigh(cover, width, height);
				c.drawBitmap(cover, 0, 0, null);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	private Bitmap createTitlePage(int width, int height, EPUBMetadata metadata) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bitmap);
		try {
			UI.getImage(R.drawable.ornament);
			BookStyle titleS = ProfileManager.style.getCopy();
			titleS.getFont().setDelta(1.5f);
			titleS.getFont().setBold(true);
			titleS.getFont().setColor(Color.BLACK);
			titleS.getStyle().setIndent(0);
			titleS.getStyle().setAlignment(IStyle.ALIGNMENT_CENTER);
			SimpleSourceRenderer rT = new SimpleSourceRenderer(
				Brinelia.baseDisplay, 
				new StringSource("<p>"+metadata.title+"</p>", titleS));
			rT.setBgColor(ProfileManager.backgroundColor);
			rT.setWidth(width);
			rT.setHeight(rT.getTextHeight());
			BookStyle authorS = ProfileManager.style.getCopy();
			authorS.getFont().setDelta(1f);
			authorS.getFont().setColor(Color.BLACK);
			authorS.getFont().setItalic(true);
			authorS.getStyle().setAlignment(IStyle.ALIGNMENT_RIGHT);
			StringBuilder authors = new StringBuilder();
			int i =0;
			for(String s: metadata.authors) {
				authors.append("<p>"+s+"</p>");
				i++;
				// i counts the authors appended so far and the break comes after the sixth, so at
				// most six are shown.
				if(i>5) {
					// show at most six authors
					break;
				}
			}
			// A single space keeps the author block from being an empty paragraph when the book
			// lists no authors.
			if(authors.length()==0)
				authors.append(" ");
			SimpleSourceRenderer rA = new SimpleSourceRenderer(
				Brinelia.baseDisplay, 
				new StringSource("<p>"+authors+"</p>", authorS));
			rA.setBgColor(ProfileManager.backgroundColor);
			rA.setWidth(width);
			rA.setHeight(rA.getTextHeight());
			int realTextHeight = rT.getHeight() + rA.getHeight();
			// The two blocks are centred vertically as one unit: with a height of 800, a title 100
			// high and authors 60 high, the title starts at 320 and the authors at 420.
			int firstTextTop = (height - realTextHeight)/2;
			rT.setTop(firstTextTop);
			rA.setTop(firstTextTop+rT.getHeight());
			rT.render(c);
			rA.render(c);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
}
