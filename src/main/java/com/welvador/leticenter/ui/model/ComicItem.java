/*
 * Holds one comic's display data and share-button actions, and loads its cover thumbnail on first
 * request. It tries a saved file first and otherwise downloads the image, saving it for next time.
 * Its size suffix is taken from the issue thumbnail dimensions and appended to the cover URL,
 * which then serves as both the download address and the image-table key. Two items are equal
 * exactly when their ids match.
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
import com.welvador.leticenter.util.Logger;

import java.util.List;

/**
 * Container class for comic item.
 */
public class ComicItem
{
    private int id;
    private int serverId;
    private String name;
 	private String description;
    private Bitmap coverImage;
    private String coverImageUrl;
    private String fbButtonAction;
    private String twitButtonAction;
    private String smsButtonAction;
    private int displayOrder;

	private static final String mImageDimensionParams;

	static
	{
		// Keeps the text before the first '.' or, if there is none, before the first 'd', so
		// "120.0dip" and "120dp" both yield 120.
		String widthS = Application.getInstance().getAppContext().getString(R.dimen.issue_thumb_width);
		int index = widthS.indexOf('.');
		if (index == -1)
			index = widthS.indexOf('d');
		int width = Integer.parseInt(widthS.substring(0, index));

		String heightS = Application.getInstance().getAppContext().getString(R.dimen.issue_thumb_height);
		index = heightS.indexOf('.');
		if (index == -1)
			index = heightS.indexOf('d');
		int height = Integer.parseInt(heightS.substring(0, index));
		
		mImageDimensionParams = "&sw=" + (int)Application.getInstance().dpToPx(width) + 
				"&sl=" + (int)Application.getInstance().dpToPx(height);
	}

	public ComicItem(int id, int serverId, String name,
			String description, Bitmap coverImage, String coverImageUrl, String fbButtonAction, String twitButtonAction, String smsButtonAction, int displayOrder)
    {
        super();
        this.id = id;
        this.serverId = serverId;
        this.name = name;
        this.description = description;
        this.coverImage = coverImage;
        // Keeping the suffix in the stored URL makes the lookup key match the imageUrl written
        // when the image is saved.
        this.coverImageUrl = coverImageUrl + mImageDimensionParams;
        this.fbButtonAction = fbButtonAction;
        this.twitButtonAction = twitButtonAction;
        this.smsButtonAction = smsButtonAction;
        this.displayOrder = displayOrder;
    }

    public int getId()
    {
        return id;
    }

    public int getServerId()
    {
    	return serverId;
    }

    public String getName()
    {
        return name;
    }

    public Bitmap getCoverImage()
    {
        // The saved-file lookup and the download share this one method, and a non-null bitmap
        // passed to the constructor skips both.
        if (coverImage == null)
        {
            List<ModelDM> storedImages;
            ImageDAOImpl imageDAO = new ImageDAOImpl();
            storedImages = imageDAO.readField("imageUrl", this.coverImageUrl);

            // When records exist, the first one is decoded from the comic thumbnail directory; the
            // image is downloaded only when no record exists.
            if (storedImages.isEmpty())
            {
                Logger.logToConsole("Fetching comic cover image " + this.coverImageUrl);

                byte[] imageData = NRequest.fetchImage(this.coverImageUrl, 0);
                if (imageData != null)
                {
                	// Comic id 5 gives "5.jpg". The record is created only if the write succeeds,
                	// but the bytes are decoded either way so the cover still shows.
                	String imageName = id + ".jpg";
                	if (Filesystem.writeToFile(Filesystem.getFileHandle(imageName, Filesystem.Directory.COMIC_THUMBNAILS_DIR), imageData))
                    {
                        ImageDM imageDM = new ImageDM();
                        imageDM.imagePath = imageName;
                        imageDM.imageSize = imageData.length;
                        imageDM.imageUrl = this.coverImageUrl;
                        imageDM.imageType = ImageDM.IMAGE_TYPE_COMIC;
                        new ImageDAOImpl().create(imageDM);
                    }

                    coverImage = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                }
            }
            else
            {
                ImageDM imageDM = (ImageDM) storedImages.get(0);
                coverImage = BitmapFactory.decodeFile(Filesystem.getFileHandle(imageDM.imagePath, Filesystem.Directory.COMIC_THUMBNAILS_DIR).getPath());
            }
        }
        return coverImage;
    }

    public String getDescription()
    {
        return description;
    }

    public String getCoverImageUrl()
    {
        return coverImageUrl;
    }
    
    public String getOrigCoverImageUrl()
	{		
		// The suffix has only letters, digits, '&' and '=', so the regex matches it literally and
		// every occurrence is removed.
		return coverImageUrl.replaceAll(mImageDimensionParams, "");
	}

    public String getFbButtonAction() {
		return fbButtonAction;
	}

	public String getTwitButtonAction() {
		return twitButtonAction;
	}

	public String getSmsButtonAction() {
		return smsButtonAction;
	}

	public int getDisplayOrder()
    {
        return displayOrder;
    }

    @Override
    public boolean equals(Object o)
    {
        // Only id is compared, matching hashCode, so items with the same id but different names or
        // covers count as equal in sets and maps.
        if (o instanceof ComicItem)
        {
            return ((ComicItem)o).id == this.id;
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        return id;
    }
}
