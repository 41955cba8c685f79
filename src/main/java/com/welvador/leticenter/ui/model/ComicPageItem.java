/*
 * Holds one page thumbnail's data, including whether the page is locked, and turns it into JSON
 * text and back through toString and the string constructor. The cover image loads in two steps:
 * getSavedCoverImage tries the file recorded under the cover URL, and getCoverImage falls back to
 * a download that is saved and recorded. The size suffix comes from the page thumbnail dimensions,
 * not the issue ones.
 */
package com.welvador.leticenter.ui.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.welvador.leticenter.Application;
import com.welvador.leticenter.filesystem.Filesystem;
import com.welvador.leticenter.intel.R;
import com.welvador.leticenter.network.requests.NRequest;
import com.welvador.leticenter.persist.dao.impl.ImageDAOImpl;
import com.welvador.leticenter.persist.models.ImageDM;
import com.welvador.leticenter.persist.models.ModelDM;
import com.welvador.leticenter.util.ErrorHandler;
import com.welvador.leticenter.util.Logger;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Container class for comic page item.
 */
public class ComicPageItem
{
	private int id;
	private int comicIssueId;
	private int pageNo;
	private Bitmap coverImage;
	private String coverImageUrl;
	private String comicIssueName;
	private String comicName;
	private boolean locked;

	public boolean fetchingCoverImage;

    /**
     * These key names are shared by toString and the JSON constructor, so the two read and write
     * the same fields.
     */
    public static final String TAG  = "ComicPageItem";
    public static final String ID = "id";
    public static final String COMIC_ISSUE_ID = "comicIssueId";
    public static final String COMIC_ISSUE_NAME = "comicIssueName";
    public static final String PAGE_NO = "pageNo";
    public static final String COVER_IMAGE_URL = "coverImageUrl";
    public static final String COMIC_NAME = "comicName";
    public static final String LOCKED = "locked";

    private static final String mImageDimensionParams;

	static
	{
		// Keeps the text before the first '.' or, without one, before the first 'd', so "48.0dip"
		// and "48dp" both give 48.
		String widthS = Application.getInstance().getAppContext().getString(R.dimen.page_thumb_width);
		int index = widthS.indexOf('.');
		if (index == -1)
			index = widthS.indexOf('d');
		int width = Integer.parseInt(widthS.substring(0, index));

		String heightS = Application.getInstance().getAppContext().getString(R.dimen.page_thumb_height);
		index = heightS.indexOf('.');
		if (index == -1)
			index = heightS.indexOf('d');
		int height = Integer.parseInt(heightS.substring(0, index));
		
		mImageDimensionParams = "&sw=" + (int)Application.getInstance().dpToPx(width) + 
				"&sl=" + (int)Application.getInstance().dpToPx(height);
	}
	
	
	public ComicPageItem(int id, int comicIssueId, int pageNo, Bitmap coverImage,
			String coverImageUrl, String comicIssueName, String comicName, boolean locked)
	{
		this.id = id;
		this.comicIssueId = comicIssueId;
		this.pageNo = pageNo;
		this.coverImage = coverImage;
		// Only this constructor appends the suffix. The JSON constructor takes the URL as toString
		// wrote it, which already carries the suffix, so a round trip keeps exactly one suffix.
		this.coverImageUrl = coverImageUrl + mImageDimensionParams;
		this.comicIssueName = comicIssueName;
		this.comicName = comicName;
		this.locked = locked;
	}

    public ComicPageItem(String pageJS)
    {
        try
        {
            JSONObject pageJO = new JSONObject(pageJS);

            // toString writes the ids as numbers, and getString hands back their text, so 12 is
            // written as 12 and read as "12" before Integer.valueOf parses it.
            this.id = Integer.valueOf(pageJO.getString(ID));
            this.comicIssueId = Integer.valueOf(pageJO.getString(COMIC_ISSUE_ID));
            this.pageNo = Integer.valueOf(pageJO.getString(PAGE_NO));
            this.coverImageUrl = pageJO.getString(COVER_IMAGE_URL);
            // toString leaves out a null name, so a missing one reads back as null.
            this.comicIssueName = pageJO.optString(COMIC_ISSUE_NAME, null);
            this.comicName = pageJO.optString(COMIC_NAME, null);
            // coverImage is not part of the JSON, so a rebuilt item starts without a bitmap and
            // reloads it through getSavedCoverImage or getCoverImage.
            this.locked = pageJO.getBoolean(LOCKED);
        }
        catch (JSONException e)
        {
            // A parse failure is reported and construction still completes. Fields set before the
            // failing key keep their values, and the rest stay 0, null or false.
            ErrorHandler.handleError(TAG, 1, e);
        }
    }

	
	public String getComicName()
	{
		return comicName;
	}
	
	public int getId()
	{
		return id;
	}

	public int getComicIssueId()
	{
		return comicIssueId;
	}

	public int getPageNo()
	{
		return pageNo;
	}

	public Bitmap getSavedCoverImage()
	{
		if (isCoverImageEmpty())
		{
			List<ModelDM> storedImages;

			ImageDAOImpl imageDAO = new ImageDAOImpl();
			// The key is the suffixed URL that getCoverImage stores as imageUrl. The first
			// matching record wins, and a file that fails to decode leaves coverImage null.
			storedImages = imageDAO.readField("imageUrl", this.coverImageUrl);
			if (!storedImages.isEmpty())
			{
				ImageDM imageDM = (ImageDM) storedImages.get(0);
				coverImage = BitmapFactory.decodeFile(Filesystem.getFileHandle(imageDM.imagePath, Filesystem.Directory.COMIC_PAGE_THUMBNAILS_DIR).getPath());
			}
		}
		return coverImage;
	}
	
	public Bitmap getCoverImage()
	{
		if (getSavedCoverImage() == null)
		{
			Logger.logToConsole("Fetching comic page cover image " + coverImageUrl);

			// This call blocks until the fetch returns; a null result makes the method return
			// null.
			byte[] imageBytes = NRequest.fetchImage(coverImageUrl, 0);
			if (imageBytes != null)
			{
				// Issue 3, page 17 gives "3-17.jpg" in the page thumbnail directory. The record is
				// written only after the file is, while the bytes are decoded either way.
				String imageName = comicIssueId + "-" + id + ".jpg";

				if (Filesystem.writeToFile(Filesystem.getFileHandle(imageName, Filesystem.Directory.COMIC_PAGE_THUMBNAILS_DIR), imageBytes))
				{
					ImageDM imageDM = new ImageDM();

					imageDM.imagePath = imageName;
					imageDM.imageSize = imageBytes.length;
					imageDM.imageUrl = coverImageUrl;
					imageDM.imageType = ImageDM.IMAGE_TYPE_PAGE;

					ImageDAOImpl imageDAO = new ImageDAOImpl();
					imageDAO.create(imageDM);
				}

				coverImage = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
			}
		}
		return coverImage;
	}

	public boolean isCoverImageEmpty()
	{
		return coverImage == null;
	}

	public String getCoverImageUrl()
	{
		return coverImageUrl;
	}

	public String getComicIssueName()
	{
		return comicIssueName;
	}
	
    public boolean isLocked()
    {
        return locked;
    }

    public void setLocked(boolean locked)
    {
        this.locked = locked;
    }

    @Override
    public String toString()
    {
        JSONObject pageJO = new JSONObject();

        try
        {
            pageJO.put(ID, this.id);
            pageJO.put(COMIC_ISSUE_ID, this.comicIssueId);
            pageJO.put(COMIC_ISSUE_NAME, this.comicIssueName);
            pageJO.put(PAGE_NO, this.pageNo);
            pageJO.put(COVER_IMAGE_URL, this.coverImageUrl);
            pageJO.put(COMIC_NAME, this.comicName);
            pageJO.put(LOCKED, this.locked);
        }
        catch (JSONException e)
        {
            // The failure is reported, and the keys already added are still returned as text.
            ErrorHandler.handleError(TAG, 2, e);
        }

        return pageJO.toString();
    }
}
