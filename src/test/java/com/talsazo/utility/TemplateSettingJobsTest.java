/*
 * Robolectric tests that walk the app's Settings tab, template list and template editor through a
 * Phone object, then check both what is on screen and what LitePal stored. Each test starts the
 * phone with open(), which runs step strings such as "tap:id", "type:id=text", "choose:item",
 * "wait:1500" or "back", and later phone.step calls go on from the screen the last step left open.
 * Screens are checked through phone.text, phone.find and phone.top, while stored data is read back
 * with template(name), the DAO queries and file lengths. Each test gets its own Phone, stopped
 * after it.
 */
package com.talsazo.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.talsazo.utility.bean.Template;
import com.talsazo.utility.bean.TemplateDetail;
import com.talsazo.utility.dao.GoodsDao;
import com.talsazo.utility.dao.TemplateDao;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.GZIPInputStream;

/**
 * The Settings tab, the template list and the template editor, driven as a user drives them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class TemplateSettingJobsTest {
    /**
     * JUnit 4 builds a new test instance for each test method, so every test drives its own Phone;
     * stop() below ends it after each test, also when an assertion failed.
     */
    private final Phone phone = new Phone();

    @After
    public void stop() {
        phone.stop();
    }

    /**
     * Every test calls this first: the phone is started before the first step, and the steps run
     * in the order given, each acting on whatever screen the previous one left.
     */
    private void open(String... steps) {
        phone.start();
        for (String step : steps) {
            phone.step(step);
        }
    }

    /**
     * Reads the template row by exact name straight from LitePal, bypassing the screens; gives the
     * first match or null when none exists, which the delete checks rely on. If two templates
     * shared a name, only one of them would be seen.
     */
    private static Template template(String name) {
        List<Template> list = LitePal.where("name = ?", name).find(Template.class);
        return list.isEmpty() ? null : list.get(0);
    }

    @Test
    public void settingsTabShowsWifiAndOpensItsScreens() {
        // Each sub-screen is left with its own back control before the next settings row is
        // tapped, so every later tap starts from the Settings tab again.
        open("tap:tab_settings");
        assertEquals("ShopWifi", phone.text("tv_label"));
        assertEquals("127.0.0.1", phone.text("tv_value"));
        assertEquals("1.0", phone.text("tv_version"));
        // The version on the Settings tab and on the version history screen must agree, here both
        // 1.0.
        phone.step("tap:ll_btn_sysparam_about_version");
        assertTrue(phone.top() instanceof VersionHistoryActivity);
        assertEquals("1.0", ((TextView) phone.top().findViewById(R.id.tv_version)).getText().toString());
        phone.step("tap:iv_version_history_back");
        phone.step("tap:ll_btn_sysparam_image");
        assertEquals("Pictures", phone.text("tv_media_title"));
        phone.step("tap:iv_media_back");
        phone.step("tap:ll_btn_sysparam_video");
        assertEquals("Videos", phone.text("tv_media_title"));
        phone.step("tap:iv_media_back");
        phone.step("tap:ll_btn_sysparam_template");
        assertTrue(phone.top() instanceof TemplatesActivity);
        // The list entry is found by its text, and its preview ImageView must hold a drawable, so
        // the template image was actually loaded.
        assertNotNull(phone.find("Video + 1 good"));
        assertNotNull(((ImageView) phone.find("iv_template_image")).getDrawable());
    }

    @Test
    public void backupRestoreExportAndImportGoThroughTheirDialogs() {
        // Import is tried before any export exists; the wait:1500 step gives it time to finish
        // before its result dialog is read.
        open("tap:tab_settings", "tap:ll_btn_sysparam_data_import", "tap:confirm_button", "wait:1500");
        // nothing exported yet: the import fails and leaves the database as it was
        assertEquals("Import failed", phone.text("title_text"));
        // Baseline for the import check below; it has to be above zero so that deleting one row
        // and importing again can show a difference.
        int templates = TemplateDao.countTemplates();
        assertTrue(templates > 0);
        phone.step("tap:confirm_button");

        // Backup, export and the live database are compared by file length only: an equal length
        // is taken as a full copy of utility.db.
        File downloads = phone.app().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        File database = phone.app().getDatabasePath("utility.db");
        phone.step("tap:ll_btn_sysparam_data_backup");
        phone.step("tap:confirm_button");
        phone.step("wait:1500");
        assertEquals("Backed up", phone.text("title_text"));
        // Backup goes to the app's external "backup" folder under the database's own file name.
        assertEquals(database.length(), new File(phone.app().getExternalFilesDir("backup"), "utility.db").length());
        phone.step("tap:confirm_button");

        phone.step("tap:ll_btn_sysparam_data_export");
        // Export and import first show a confirmation message; the work runs only after
        // confirm_button and is awaited like the backup.
        assertEquals(phone.app().getString(R.string.msg_data_export), phone.text("content_text"));
        phone.step("tap:confirm_button");
        phone.step("wait:1500");
        assertEquals("Exported", phone.text("title_text"));
        assertEquals(database.length(), new File(downloads, "utility.db").length());
        phone.step("tap:confirm_button");

        // Removed after the export, so the exported file still holds "Sample 1": importing it must
        // bring the count from templates - 1 back to templates. The next assertion also needs a
        // template of exactly that name to have existed.
        LitePal.deleteAll(Template.class, "name = ?", "Sample 1");
        assertEquals(templates - 1, TemplateDao.countTemplates());
        phone.step("tap:ll_btn_sysparam_data_import");
        assertEquals(phone.app().getString(R.string.msg_data_import), phone.text("content_text"));
        phone.step("tap:confirm_button");
        phone.step("wait:1500");
        assertEquals("Imported", phone.text("title_text"));
        assertEquals(templates, TemplateDao.countTemplates());
        phone.step("tap:confirm_button");

        // restore puts the backup back: a change made after it is undone
        LitePal.deleteAll(Template.class, "name = ?", "Video");
        phone.step("tap:ll_btn_sysparam_data_recovery");
        assertEquals(phone.app().getString(R.string.msg_data_recovery), phone.text("content_text"));
        // Restore is started with cancel_button of this dialog, not confirm_button, as the
        // "Restored" title after the wait shows.
        phone.step("tap:cancel_button");
        phone.step("wait:1500");
        assertEquals("Restored", phone.text("title_text"));
        // Found again because the backup was taken before the row was deleted.
        assertNotNull(template("Video"));
    }

    @Test
    public void templateFieldsColourAndBackgroundAreSaved() {
        // The first tap on the info title hides its rows, so the name row is not found; the second
        // tap shows them again before the width row is tapped.
        open("tap:tab_settings", "tap:ll_btn_sysparam_template", "choose:Video + 1 good", "tap:ll_template_info_title");
        assertNull(phone.find("ll_template_name"));
        phone.step("tap:ll_template_info_title");
        phone.step("tap:ll_template_tag_w");
        phone.step("type:edt_dialog_single=801");
        phone.step("tap:btn_dialog_single_save");
        // wider than the 800 px screen: refused, the dialog stays open
        assertTrue(phone.text("content_text").endsWith("[800]"));
        // Dismissing the refusal message leaves the single-value dialog open, so the next value is
        // typed into it without tapping the width row again.
        phone.step("tap:confirm_button");
        phone.step("type:edt_dialog_single=700");
        phone.step("tap:btn_dialog_single_save");
        // ten nines do not fit an int: the field takes nine digits
        phone.step("tap:ll_template_tag_x");
        phone.step("type:edt_dialog_single=9999999999");
        phone.step("tap:btn_dialog_single_save");
        phone.step("tap:ll_template_tag_direction");
        // The direction entry "Upside down" is stored as 180, as checked below.
        phone.step("choose:Upside down");
        phone.step("tap:ll_template_background_color");
        // the picker takes a typed colour only while its hex field has the focus
        phone.find("cpv_hex").requestFocus();
        phone.step("type:cpv_hex=FFFF0000");
        // The picker's button is addressed by its label text rather than an id; FFFF0000 is opaque
        // red, equal to Color.RED.
        phone.step("tap:Select");
        phone.step("tap:ll_template_background_image");
        // Picks the first item of the media library; the done icon returns to the editor with its
        // name shown in tv_template_background_image.
        phone.step("choose:0");
        phone.step("tap:iv_media_done");
        // The shown name is kept so the saved media can be compared to it, since the test does not
        // fix which file comes first.
        String image = phone.text("tv_template_background_image");
        phone.step("tap:tv_template_detail_save");

        // Values are read back from the database after saving, so they show what was stored: 700
        // for width, the nine-digit 999999999 for x, 180 for direction.
        Template saved = template("Video + 1 good");
        assertEquals(700, saved.getTag_w());
        assertEquals(999999999, saved.getTag_x());
        assertEquals(180, saved.getTag_direction());
        assertEquals(Color.RED, saved.getBackground_color());
        assertEquals(image, saved.getMedia().getName());
    }

    @Test
    public void detailRowsAreEditedAndExitAsksFirst() {
        // Builds the whole edit in one open() call: 3 goods rows, then on the first detail row x =
        // 55, centre alignment, underline and the colour picker.
        open("tap:tab_settings", "tap:ll_btn_sysparam_template", "choose:Video + 1 good",
                "tap:ll_template_goods_rows", "choose:3",
                "tap:ll_template_detail_x", "type:edt_dialog_single=55", "tap:btn_dialog_single_save",
                "tap:ll_template_detail_align", "choose:Center",
                "tap:cb_template_detail_underline", "tap:cpv_template_detail_color");
        phone.find("cpv_hex").requestFocus();
        // FF00FF00 is opaque green, which equals Color.GREEN in the check below.
        phone.step("type:cpv_hex=FF00FF00");
        phone.step("tap:Select");
        // row 1 is an image: its text is a picture from the media library
        phone.step("tap:ll_template_detail_text");
        phone.step("choose:1");
        phone.step("tap:iv_media_done");
        phone.step("tap:tv_template_detail_save");
        // Saving is followed by a dialog, which confirm_button closes before the database is read.
        phone.step("tap:confirm_button");
        Template saved = template("Video + 1 good");
        assertEquals(3, saved.getRows());
        // This row object keeps the values read now; it is compared below with a fresh read after
        // an unsaved edit. Center is stored as align 1.
        TemplateDetail row = saved.getTemplateDetails().get(0);
        assertEquals("image", row.getType());
        assertEquals(55, row.getX());
        assertEquals(1, row.getAlign());
        assertTrue(row.isUnderline());
        assertEquals(Color.GREEN, row.getColor());
        // The image row keeps its picture as digits in the text field; the check only needs them
        // to parse as a positive long.
        assertTrue(Long.parseLong(row.getText()) > 0);

        phone.step("tap:ll_template_detail_y");
        phone.step("type:edt_dialog_single=66");
        phone.step("tap:btn_dialog_single_save");
        // y = 66 was set but not saved, so going back raises the modified-data question instead of
        // closing.
        phone.step("back");
        assertEquals(phone.app().getString(R.string.msg_data_has_modified), phone.text("title_text"));
        // Exit leaves without saving: y in a fresh read equals y of the row read before the edit,
        // so 66 never reached the database.
        phone.step("tap:Exit");
        assertTrue(phone.top() instanceof TemplatesActivity);
        assertEquals(row.getY(), template("Video + 1 good").getTemplateDetails().get(0).getY());
    }

    @Test
    public void addTemplateAndDeleteOnlyUnusedOnes() {
        // Delete is refused for a template that a good uses; after the message the template is
        // still stored.
        open("tap:tab_settings", "tap:ll_btn_sysparam_template", "choose:Video + 1 good",
                "tap:iv_template_detail_more", "choose:Delete template");
        assertEquals("Template in use cannot be deleted", phone.text("content_text"));
        phone.step("tap:confirm_button");
        assertNotNull(template("Video + 1 good"));

        phone.step("tap:iv_template_detail_back");
        // The add screen starts from an empty form; only the name is typed before saving.
        phone.step("tap:iv_templates_add");
        assertEquals("Add template", phone.text("tv_template_titel"));
        phone.step("tap:ll_template_name");
        phone.step("type:edt_dialog_single=Shelf");
        phone.step("tap:btn_dialog_single_save");
        phone.step("tap:tv_template_detail_save");
        phone.step("tap:confirm_button");
        // The width was never set, so 800 here is the width a new template gets by default.
        assertEquals(800, template("Shelf").getScreen_w());

        phone.step("tap:iv_template_detail_back");
        // Precondition for the delete: no good refers to "Video" by its template uuid.
        assertTrue(GoodsDao.getByTemplateUuid(template("Video").getTemplate_uuid()).isEmpty());
        phone.step("choose:Video");
        phone.step("tap:iv_template_detail_more");
        phone.step("choose:Delete template");
        phone.step("tap:confirm_button");
        // After a successful delete the editor closes back to the list and the row is gone.
        assertTrue(phone.top() instanceof TemplatesActivity);
        assertNull(template("Video"));
    }

    @Test
    public void exportWritesQrSheetOfTheTemplate() throws Exception {
        // Collects the PNG the export writes, so it can be decoded in memory.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        open("tap:tab_settings", "tap:ll_btn_sysparam_template", "choose:Video + 1 good");
        ShadowContentResolver resolver = shadowOf(phone.top().getContentResolver());
        // The export inserts into MediaStore Downloads and writes to the uri it gets back; the
        // test expects that uri to end in /1, so the stream registered here receives the bytes.
        resolver.registerOutputStream(Uri.parse(MediaStore.Downloads.EXTERNAL_CONTENT_URI + "/1"), png);
        phone.step("tap:iv_template_detail_more");
        phone.step("choose:Save template as QR code");
        assertEquals("Exported", phone.text("title_text"));

        Template template = template("Video + 1 good");
        // The first insert carries the file's metadata: template_<uuid>.png under
        // Download/PriceTag.
        ContentValues values = resolver.getInsertStatements().get(0).getContentValues();
        assertEquals("template_" + template.getTemplate_uuid() + ".png", values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        assertEquals("Download/PriceTag", values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        Bitmap sheet = BitmapFactory.decodeByteArray(png.toByteArray(), 0, png.size());
        assertEquals(800, sheet.getWidth());
        assertEquals(1200, sheet.getHeight());
        // getPixels copies the whole 800 × 1200 sheet row by row (stride 800) into one ARGB int
        // array, the form RGBLuminanceSource takes.
        int[] pixels = new int[800 * 1200];
        sheet.getPixels(pixels, 0, 800, 0, 0, 800, 1200);
        // QRCodeReader looks for one QR code on the whole sheet and throws when none is found,
        // which fails the test.
        String qr = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(800, 1200, pixels)))).getText();
        // The QR text is undone in reverse of how it was built: Base64 decoded, gunzipped, then
        // read as UTF-8 JSON.
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.decode(qr, Base64.DEFAULT)));
        String json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        // The JSON is the assertion message so a failure prints it; only the uuid and the
        // templateDetails key are required, not exact content.
        assertTrue(json, json.contains(template.getTemplate_uuid()) && json.contains("\"templateDetails\""));
    }

    @Test
    public void goodPicksItsTemplateFromTheList() {
        // Opens the template picker from the detail screen of the good Strawberry.
        open("tap:tab_goods", "choose:Strawberry", "tap:ll_btn_good_detail_template");
        // goods show no video-only template
        assertNull(phone.find("Video"));
        // Done with nothing picked just closes the list.
        phone.step("tap:iv_templates_done");
        // nothing picked: the good keeps its template
        assertTrue(phone.top() instanceof GoodDetailActivity);
        phone.step("tap:ll_btn_good_detail_template");
        phone.step("choose:Price tag");
        phone.step("tap:iv_templates_done");
        assertTrue(phone.top() instanceof GoodDetailActivity);
        // After picking, the good's detail screen shows the chosen template name.
        assertNotNull(phone.find("Price tag"));
    }
}
