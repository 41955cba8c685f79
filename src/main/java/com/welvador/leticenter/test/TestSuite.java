/*
 * Seeds the local database with one fixed sample comic: one comic, one issue, two pages, thirteen
 * panels, fourteen dialogue lines and six dialogue heads, held in string tables whose numbers are
 * stored as text. loadData is the entry point. It returns at once if any comic row exists;
 * otherwise it runs each create method, which parses its table row by row into a model and hands
 * that model to its DAO's create. Rows point to each other by server id: an issue names its comic,
 * a page its issue, a panel its page, and a dialogue line its page, panel and head. Image rows are
 * added last, and only for image files found on disk.
 */
package com.welvador.leticenter.test;

import com.welvador.leticenter.filesystem.Filesystem;
import com.welvador.leticenter.persist.dao.ComicDAO;
import com.welvador.leticenter.persist.dao.ComicIssueDAO;
import com.welvador.leticenter.persist.dao.ComicPageDAO;
import com.welvador.leticenter.persist.dao.ComicPanelDAO;
import com.welvador.leticenter.persist.dao.DialogHeadDAO;
import com.welvador.leticenter.persist.dao.DialogLineDAO;
import com.welvador.leticenter.persist.dao.ImageDAO;
import com.welvador.leticenter.persist.dao.impl.ComicDAOImpl;
import com.welvador.leticenter.persist.dao.impl.ComicIssueDAOImpl;
import com.welvador.leticenter.persist.dao.impl.ComicPageDAOImpl;
import com.welvador.leticenter.persist.dao.impl.ComicPanelDAOImpl;
import com.welvador.leticenter.persist.dao.impl.DialogHeadDAOImpl;
import com.welvador.leticenter.persist.dao.impl.DialogLineDAOImpl;
import com.welvador.leticenter.persist.dao.impl.ImageDAOImpl;
import com.welvador.leticenter.persist.models.ComicDM;
import com.welvador.leticenter.persist.models.ModelDM;
import com.welvador.leticenter.persist.models.ComicIssueDM;
import com.welvador.leticenter.persist.models.ComicPageDM;
import com.welvador.leticenter.persist.models.ComicPanelDM;
import com.welvador.leticenter.persist.models.DialogHeadDM;
import com.welvador.leticenter.persist.models.DialogLineDM;
import com.welvador.leticenter.persist.models.ImageDM;

import java.io.File;
import java.util.List;

/**
 * Test suite for creating new table entries.
 */
public class TestSuite
{
    public static final String TAG = "TestSuite";

    /**
     * Columns are server id, name, description and cover image file name; createComics reads them
     * in that order, and createImageDMs reads the file name column.
     */
    public static final String[][] comics = { { "1", "ananse-origins", "", "ananse-origins.jpg" } };

    /**
     * Columns are server id, comic server id, price, cover image file name, page count and name;
     * the page count of 2 matches the two rows of comicIssuePages.
     */
    public static final String[][] comicIssues = { { "1", "1", "120", "issue-1.jpg", "2", "issue 1" } };

    /**
     * Columns are server id, issue server id, image file name, dialogue count and panel count.
     * Page 1 lists 7 dialogues and 7 panels, matching dialogue rows 1 to 7 and panel rows 1 to 7;
     * page 2 lists 7 and 6, matching dialogue rows 8 to 14 and panel rows 8 to 13.
     */
    public static final String[][] comicIssuePages =
        { { "1", "1", "28.png", "7", "7" }, { "2", "1", "29.png", "7", "6" } };

    /**
     * Columns are server id, page server id and image file name.
     */
    public static final String[][] comicIssuePanels =
        { { "1", "1", "28-1.png" }, { "2", "1", "28-2.png" }, { "3", "1", "28-3.png" },
                { "4", "1", "28-4.png" }, { "5", "1", "28-5.png" }, { "6", "1", "28-6.png" },
                { "7", "1", "28-7.png" }, { "8", "2", "29-1.png" }, { "9", "2", "29-2.png" },
                { "10", "2", "29-3.png" }, { "11", "2", "29-4.png" }, { "12", "2", "29-5.png" },
                { "13", "2", "29-6.png" } };

    /**
     * Columns are server id, page server id, panel server id, dialogue head server id, text and
     * duration. Rows 12 and 13 share panel 12, so a panel can carry more than one line.
     */
    public static final String[][] comicIssueDialogues =
        { { "1", "1", "1", "1", "Who son? Tell me ...", "7000" },
                { "2", "1", "3", "1", "I'm afraid, his temperature keeps increasing!", "7000" },
                { "3", "1", "2", "2",
                        "He's hallucinating. If it gets worse I'll have to alert his psychologist.",
                        "7000" },
                { "4", "1", "4", "1", "Not again, where did I ever go wrong as a mother?", "7000" },
                { "5", "1", "5", "1", "It's certainly too much for a sixteen year old.", "7000" },
                { "6",
                        "1",
                        "6",
                        "2",
                        "This is not the first time he has suffered this, you need to be strong for him.",
                        "7000" }, { "7", "1", "7", "6", "He's here! Yes! I see evil men. We have to stop them all.", "7000" },
                { "8", "2", "8", "1", "He's never been the same after witnessing his father's murder.", "7000" },
                { "9", "2", "9", "2", "I'll take my leave now, Mrs. Rockson. Have a good day.",
                        "7000" }, { "10", "2", "10", "5", "Selasi get's a visitor... ", "7000" },
                { "11", "2", "11", "5", "It's Doctor Alhasan, his psychologist. ", "7000" },
                { "12", "2", "12", "3", "Hello Mrs.Rockson. ", "7000" },
                { "13", "2", "12", "1", "Welcome Doc. ", "7000" },
                { "14", "2", "13", "3", "Thank you madam.", "7000" }

        };

    /**
     * Columns are server id, a second column, character name and image file name;
     * createComicDialogueHeads reads every column except the second.
     */
    public static final String[][] comicDialogueHeads =
        { { "1", "1", "Mrs. Rockson", "1.png" }, { "2", "1", "second son", "2.png" },
                { "3", "1", "Dr. Alhasan", "3.png" }, { "4", "1", "Some other guy", "4.png" },
                { "5", "1", "blank", "5.png" }, { "6", "1", "Selasi", "6.png" } };

    public static void createComics()
    {
        final ComicDAO dao = new ComicDAOImpl();

        for (int i = 0; i < comics.length; i++)
        {
            final ComicDM model = new ComicDM();
            model.serverId = Integer.parseInt(comics[i][0]);
            model.name = comics[i][1];
            model.description = comics[i][2];
            model.coverImageUrl = comics[i][3];
            model.fbButtonAction = "";
            model.twitButtonAction = "";
            model.smsButtonAction = "";

            // Each row gets its own create call, so a row that fails Integer.parseInt throws
            // NumberFormatException after the earlier rows are already stored.
            dao.create(model);
        }
    }

    public static void createComicIssues()
    {
        final ComicIssueDAO dao = new ComicIssueDAOImpl();

        for (int i = 0; i < comicIssues.length; i++)
        {
            final ComicIssueDM model = new ComicIssueDM();

            model.serverId = Integer.parseInt(comicIssues[i][0]);
            model.comicId = Integer.parseInt(comicIssues[i][1]);
            // Double.parseDouble turns the text "120" into 120.0.
            model.price = Double.parseDouble(comicIssues[i][2]);
            model.coverImageUrl = comicIssues[i][3];
            model.pageCount = Integer.parseInt(comicIssues[i][4]);
            model.name = comicIssues[i][5];
            model.description = "";

            dao.create(model);
        }
    }

    public static void createComicIssuePages()
    {
        final ComicPageDAO dao = new ComicPageDAOImpl();

        for (int i = 0; i < comicIssuePages.length; i++)
        {
            final ComicPageDM model = new ComicPageDM();
            // Column 3 is read as the dialogue count and column 4 as the panel count, which is the
            // reverse of their order in the ComicPageDM field names' pairing with the table.
            model.serverId = Integer.parseInt(comicIssuePages[i][0]);
            model.comicIssueId = Integer.parseInt(comicIssuePages[i][1]);
            model.coverImageUrl = comicIssuePages[i][2];
            model.dialogueCount = Integer.parseInt(comicIssuePages[i][3]);
            model.panelCount = Integer.parseInt(comicIssuePages[i][4]);

            dao.create(model);
        }
    }

    public static void createComicIssuePanels()
    {
        final ComicPanelDAO dao = new ComicPanelDAOImpl();

        for (int i = 0; i < comicIssuePanels.length; i++)
        {
            final ComicPanelDM model = new ComicPanelDM();
            model.serverId = Integer.parseInt(comicIssuePanels[i][0]);
            model.comicPageId = Integer.parseInt(comicIssuePanels[i][1]);
            model.imageUrl = comicIssuePanels[i][2];

            dao.create(model);
        }
    }

    public static void createComicIssueDialogues()
    {
        final DialogLineDAO dao = new DialogLineDAOImpl();

        for (int i = 0; i < comicIssueDialogues.length; i++)
        {
            final DialogLineDM model = new DialogLineDM();
            model.serverId = Integer.parseInt(comicIssueDialogues[i][0]);
            model.comicPageId = Integer.parseInt(comicIssueDialogues[i][1]);
            model.comicPanelId = Integer.parseInt(comicIssueDialogues[i][2]);
            model.dialogHeadId = Integer.parseInt(comicIssueDialogues[i][3]);
            // Lines are stored in upper case, so "Welcome Doc. " becomes "WELCOME DOC. ", with the
            // trailing space kept.
            model.line = comicIssueDialogues[i][4].toUpperCase();
            model.duration = Integer.parseInt(comicIssueDialogues[i][5]);

            dao.create(model);
        }
    }

    public static void createComicDialogueHeads()
    {
        final DialogHeadDAO dao = new DialogHeadDAOImpl();

        for (int i = 0; i < comicDialogueHeads.length; i++)
        {
            final DialogHeadDM model = new DialogHeadDM();
            model.serverId = Integer.parseInt(comicDialogueHeads[i][0]);
            // Column 1 of each head row is not read, so the model gets only server id, name and
            // image.
            model.name = comicDialogueHeads[i][2];
            model.imageUrl = comicDialogueHeads[i][3];

            dao.create(model);
        }
    }

    /**
     * Create a database entry for each test image file that exists on disk.
     */
    public static void createImageDMs()
    {
        // imageType follows the directory: comic covers, issue covers, pages, panels, dialogue
        // heads.
        for (int i = 0; i < comics.length; i++)
        {
            final int imageType = ImageDM.IMAGE_TYPE_COMIC;
            final Filesystem.Directory imageDir = Filesystem.Directory.COMIC_THUMBNAILS_DIR;

            // For comics the file name is column 3, for example "ananse-origins.jpg".
            final String imageName = comics[i][3];
            createImageDM(imageName, imageType, imageDir);
        }

        for (int i = 0; i < comicIssues.length; i++)
        {
            final int imageType = ImageDM.IMAGE_TYPE_ISSUE;
            final Filesystem.Directory imageDir = Filesystem.Directory.COMIC_ISSUE_THUMBNAILS_DIR;

            final String imageName = comicIssues[i][3];
            createImageDM(imageName, imageType, imageDir);
        }

        for (int i = 0; i < comicIssuePages.length; i++)
        {
            final int imageType = ImageDM.IMAGE_TYPE_PAGE;
            final Filesystem.Directory imageDir = Filesystem.Directory.COMIC_PAGE_THUMBNAILS_DIR;

            // Pages keep their file name in column 2, not column 3 as comics and issues do.
            final String imageName = comicIssuePages[i][2];
            createImageDM(imageName, imageType, imageDir);
        }

        for (int i = 0; i < comicIssuePanels.length; i++)
        {
            final int imageType = ImageDM.IMAGE_TYPE_PANEL;
            final Filesystem.Directory imageDir = Filesystem.Directory.COMIC_PANELS_DIR;

            // Panel file names such as "28-1.png" are looked up in the panels directory.
            final String imageName = comicIssuePanels[i][2];
            createImageDM(imageName, imageType, imageDir);
        }

        for (int i = 0; i < comicDialogueHeads.length; i++)
        {
            final int imageType = ImageDM.IMAGE_TYPE_HEAD;
            final Filesystem.Directory imageDir = Filesystem.Directory.COMIC_DIALOG_HEAD_DIR;

            final String imageName = comicDialogueHeads[i][3];
            createImageDM(imageName, imageType, imageDir);
        }
    }

    /**
     * Create a database entry for the given image of a certain type stored at a specified directory.
     */
    public static int createImageDM(final String imageName, final int imageType, final Filesystem.Directory imageDir)
    {
        // The file is looked up by name inside imageDir; whether a row is created depends only on
        // whether that file exists.
        final File imageFile = Filesystem.getFileHandle(imageName, imageDir);
        if (!imageFile.exists())
        {
            // A missing file creates no row and returns 0; createImageDMs ignores the return
            // value, so missing images are skipped without notice.
            return 0;
        }
        else
        {
            final ImageDM imageModel = new ImageDM();
            imageModel.imagePath = imageName;
            // The cast applies to length() before the division, and the division is integer
            // division, so a 2,500-byte file gives an imageSize of 2 and a file under 1,000 bytes
            // gives 0.
            imageModel.imageSize = (int) imageFile.length() / 1000;
            // imagePath and imageUrl both get the bare file name from the table.
            imageModel.imageUrl = imageName;
            imageModel.imageType = imageType;

            final ImageDAO imageDAO = new ImageDAOImpl();
            imageDAO.create(imageModel);

            // Returns whatever id the model holds after the DAO's create call.
            return imageModel.id;
        }
    }

    public static void loadData()
    {
        final ComicDAO dao = new ComicDAOImpl();

        // Any existing comic row counts as already loaded, so nothing at all is inserted, even
        // when the other tables are empty.
        final List<ModelDM> models = dao.readAll();
        if (!models.isEmpty())
        {
            return;
        }

        // Each table is filled before any table whose rows name its ids: dialogue heads come
        // before dialogue lines, and comics, issues, pages and panels come in parent order. Images
        // come last because they depend only on files on disk.
        createComics();
        createComicDialogueHeads();
        createComicIssues();
        createComicIssuePages();
        createComicIssuePanels();
        createComicIssueDialogues();
        createImageDMs();
    }
}
