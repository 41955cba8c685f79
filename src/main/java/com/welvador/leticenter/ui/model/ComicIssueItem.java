/*
 * Holds one comic issue's data for display and loads its cover thumbnail lazily. It tries the
 * bitmap in memory first, then a file recorded in the image table under the cover URL, then a
 * download that is saved to disk and recorded for next time. The static block builds a size suffix
 * that the constructor appends to that URL, so the suffixed URL is both the download address and
 * the lookup key. The constructor also reads the parent comic's name from the database.
 */
package com.welvador.leticenter.ui.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.welvador.leticenter.Application;
import com.welvador.leticenter.filesystem.Filesystem;
import com.welvador.leticenter.intel.R;
import com.welvador.leticenter.network.requests.NRequest;
import com.welvador.leticenter.persist.dao.impl.ComicDAOImpl;
import com.welvador.leticenter.persist.dao.impl.ImageDAOImpl;
import com.welvador.leticenter.persist.models.ComicDM;
import com.welvador.leticenter.persist.models.ImageDM;
import com.welvador.leticenter.persist.models.ModelDM;
import com.welvador.leticenter.util.Logger;

import java.util.List;

/**
 * Container class for comic issue item.
 */
public class ComicIssueItem
{
	private int id;
	private int serverId;
	private int comicId;
	private int issueNo;
	private double price;
	private double pricePerPage;

	private Bitmap coverImage;
	private String coverImageUrl;
	private String name;
	private String description;
	private int lastPageRead;

	private String comicName;

	public boolean fetchingCoverImage;
	
	private int noOfRaters;
	public boolean fetchingRating;

	private int rating;
	public boolean fetchedRating;

	private static final String mImageDimensionParams;

	static
	{
		// The dimension resource is read as text and only its leading integer is kept. "96.0dip"
		// is cut at the '.' (index 2), and "96dp", which has no '.', is cut at the 'd'; both give
		// 96. A string with neither character makes substring throw while the class loads.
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
		
		// dpToPx gives pixels and the int cast drops any fraction, so the result is a suffix such
		// as "&sw=144&sl=192".
		mImageDimensionParams = "&sw=" + (int)Application.getInstance().dpToPx(width) + 
				"&sl=" + (int)Application.getInstance().dpToPx(height);
	}
	
	public ComicIssueItem(int id, int serverId, int comicId, int issueNo, 
			double price, double pricePerPage, Bitmap coverImage, String coverImageUrl, 
			String name, String description, int lastPageRead)
	{
		super();
		this.id = id;
		this.serverId = serverId;
		this.comicId = comicId;
		this.issueNo = issueNo;
		this.price = price;
		this.pricePerPage = pricePerPage;
		this.coverImage = coverImage;
		this.coverImageUrl = coverImageUrl + mImageDimensionParams;
		this.name = name;
		this.description = description;
		this.lastPageRead = lastPageRead;

		// The comic is looked up by id and only its name is kept, so every construction costs one
		// database read on the calling thread.
		ComicDM comicDM = new ComicDM();
		comicDM.id = comicId;
		ComicDAOImpl comicDAO = new ComicDAOImpl();
		comicDAO.read(comicDM);
		this.comicName = comicDM.name;
	}

	public int getServerId()
	{
		return serverId;
	}
	
	public String getComicName()
	{
		return comicName;
	}

	public int getLastPageRead()
	{
		return lastPageRead;
	}

	public int getId()
	{
		return id;
	}

	public int getComicId()
	{
		return comicId;
	}

	public int getIssueNo()
	{
		return issueNo;
	}

	public double getPrice()
	{
		return price;
	}

	public double getPricePerPage()
	{
		return pricePerPage;
	}

	public Bitmap getSavedCoverImage()
	{
		if (isCoverImageEmpty())
		{
			List<ModelDM> storedImages;

			ImageDAOImpl imageDAO = new ImageDAOImpl();
			// The key is the suffixed URL, which is the same value getCoverImage stores as
			// imageUrl. Only the first match is used, and a file that fails to decode leaves
			// coverImage null.
			storedImages = imageDAO.readField("imageUrl", this.coverImageUrl);
			if (!storedImages.isEmpty())
			{
				ImageDM imageDM = (ImageDM) storedImages.get(0);
				coverImage = BitmapFactory.decodeFile(Filesystem.getFileHandle(imageDM.imagePath, Filesystem.Directory.COMIC_ISSUE_THUMBNAILS_DIR).getPath());
			}
		}
		
		return coverImage;
	}
	
	public Bitmap getCoverImage()
	{
		// Any saved file is tried first, so the network is used only when neither memory nor disk
		// gives a bitmap.
		if (getSavedCoverImage() == null)
		{
			Logger.logToConsole("Fetching comic issue cover image " + coverImageUrl);

			// The bytes come back directly, so this call blocks until the fetch ends; a null
			// result makes the method return null.
			byte[] imageBytes = NRequest.fetchImage(coverImageUrl, 0);
			if (imageBytes != null)
			{
				// Comic 7, issue 42 gives "7-42.jpg". The record is created only after the file is
				// written, while the bytes are decoded either way so the cover still shows.
				String imageName = comicId + "-" + id + ".jpg";

				if (Filesystem.writeToFile(Filesystem.getFileHandle(imageName, Filesystem.Directory.COMIC_ISSUE_THUMBNAILS_DIR), imageBytes))
				{
					ImageDM imageDM = new ImageDM();

					imageDM.imagePath = imageName;
					imageDM.imageSize = imageBytes.length;
					imageDM.imageUrl = coverImageUrl;
					imageDM.imageType = ImageDM.IMAGE_TYPE_ISSUE;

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

	public String getOrigCoverImageUrl()
	{		
		return coverImageUrl.replaceAll(mImageDimensionParams, "");
	}
	
	public String getName()
	{
		return name;
	}

	public String getDescription()
	{
		return description;
	}

	public void setRating (int rating)
	{
		this.rating = rating;
	}
	
	public int getRating ()
	{
		return rating;
	}
	
	public void setNoOfRaters(int noOfRaters)
	{
		this.noOfRaters = noOfRaters;
	}
	
	public int getNoOfRaters()
	{
		return noOfRaters;
	}
}
