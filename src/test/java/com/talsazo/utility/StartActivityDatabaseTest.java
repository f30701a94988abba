/*
 * Exercises StartActivity.initDataBase on a LitePal database through an activity that Robolectric
 * builds but never creates. The first test seeds an empty database, checks the version-11 state,
 * then calls the method again and expects every row count to stay the same. The second test seeds,
 * saves the counts, and rolls the rows back to a version-7 state by deleting what steps 9 to 11
 * wrote and setting db_version to "7". It then expects a new call to reach the same counts as
 * before.
 */
package com.talsazo.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talsazo.utility.bean.Good;
import com.talsazo.utility.bean.GoodDetail;
import com.talsazo.utility.bean.Media;
import com.talsazo.utility.bean.Style;
import com.talsazo.utility.bean.SysParam;
import com.talsazo.utility.bean.Template;
import com.talsazo.utility.bean.TemplateDetail;
import com.talsazo.utility.dao.GoodsDao;
import com.talsazo.utility.dao.MediaDao;
import com.talsazo.utility.dao.SysParamDao;
import com.talsazo.utility.dao.TemplateDao;
import com.talsazo.utility.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * StartActivity's database set-up: first-run seed plus every upgrade step, a second start, and an
 * upgrade of a database left at version 7.
 */
@RunWith(RobolectricTestRunner.class)
public class StartActivityDatabaseTest {
    /** Templates written by upgrade steps 9, 10 and 11. */
    private static final String[] LATER_TEMPLATES = {"9a6c3e743b8711f0bd695b2b1d13485c",
            "a7a8e1bbe9324484bc6f79b26bcb8907", "b5f3c8d9e1a244d8a6f2e7b3c9d0a1b2",
            "d8e9f0a1b2c34e5f9a8b7c6d5e4f3a2b", "c4a3b2d1e0f946789a5b4c3d2e1f0a9b"};

    /**
     * Obtained with get() and no create(), so no lifecycle callbacks run and only initDataBase is
     * driven; JUnit builds a new test object, and so a new activity, for each test method.
     */
    private final StartActivity activity = Robolectric.buildActivity(StartActivity.class).get();

    /**
     * Joins the counts of seven tables with spaces, so that comparing two snapshots as strings
     * detects a change in any one table.
     */
    private static String counts() {
        return LitePal.count(Media.class) + " " + LitePal.count(Style.class) + " " + LitePal.count(Template.class)
                + " " + LitePal.count(TemplateDetail.class) + " " + LitePal.count(Good.class)
                + " " + LitePal.count(GoodDetail.class) + " " + LitePal.count(SysParam.class);
    }

    private static void assertAtVersion11() {
        assertEquals("11", SysParamDao.getValue("db_version"));
        // bluebackup.png and the 10 default media; 8 styles; templates 1-6, 9a6c, a7a8 and the
        // three of step 11; goods 1-4 with 9 details each, goods 9 and 10 with 10 each
        assertEquals(11, LitePal.count(Media.class));
        assertEquals(8, LitePal.count(Style.class));
        assertEquals(11, LitePal.count(Template.class));
        assertEquals(6, LitePal.count(Good.class));
        // Four goods with 9 details each plus two with 10 each gives 36 + 20 = 56.
        assertEquals(56, LitePal.count(GoodDetail.class));
        assertEquals(3, LitePal.count(SysParam.class));
        // The template's uuid is the failure message, so a sellable template with no details is
        // named when the test fails.
        for (Object o : TemplateDao.findSellableTemplates()) {
            Template template = (Template) o;
            assertFalse(template.getTemplate_uuid(), template.getTemplateDetails().isEmpty());
        }
        // The set-up must also leave this video as a regular file at the path FileUtils builds,
        // not just rows in the tables.
        assertTrue(new File(FileUtils.getFilePath("videos", "JohnnieWalker.mp4")).isFile());
    }

    @Test
    public void firstRunSeedsAndUpgradesOnce() {
        activity.initDataBase();
        assertAtVersion11();

        String seeded = counts();
        // db_version already reads "11" here, so a second call must add no rows to any of the
        // seven tables.
        activity.initDataBase();
        assertEquals(seeded, counts());
    }

    @Test
    public void upgradeFromVersion7AddsOnlyTheLaterSteps() {
        activity.initDataBase();
        String full = counts();
        // back to version 7: what steps 9 to 11 wrote is removed
        for (String uuid : LATER_TEMPLATES) {
            // Details are matched by good_id and not by template uuid, so they are removed through
            // each good's id before the goods themselves are deleted.
            for (Object good : GoodsDao.getByTemplateUuid(uuid)) {
                LitePal.deleteAll(GoodDetail.class, "good_id = ?", String.valueOf(((Good) good).getId()));
            }
            LitePal.deleteAll(Good.class, "template_uuid = ?", uuid);
            LitePal.deleteAll(TemplateDetail.class, "template_uuid = ?", uuid);
            LitePal.deleteAll(Template.class, "template_uuid = ?", uuid);
        }
        // Default media are matched by filename, so rows whose filenames are not in the default
        // list stay in place.
        for (Object media : MediaDao.buildDefaultMediaList()) {
            LitePal.deleteAll(Media.class, "filename = ?", ((Media) media).getFilename());
        }
        // With the version lowered, the next call should rerun only the steps above 7; equal
        // counts show those steps rebuild exactly what was deleted.
        SysParamDao.saveValue("db_version", "7");

        activity.initDataBase();
        assertAtVersion11();
        assertEquals(full, counts());
    }
}
