/*
 * Each test writes state into the app's shared preferences or CSV folder, starts MainActivity,
 * then drives it through spinner choices, menu ids, clicks on visible text and typed fields, and
 * asserts on the browser shadow, toasts and stored preferences. The helpers find views by walking
 * only the shown part of the window, so each lookup sees only the screen currently on top. Every
 * action is followed by a short idle of the paused main looper, which runs work the app posted.
 * Tests that depend on timed reloads mix real sleeps with idles.
 */
package jp.eldeza.apli.crawlingbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

// Each test starts MainActivity as the launcher does and drives it as a user would.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1200dp")
public class MainActivityTest {
    /**
     * Replaced by every launch(); all view and menu helpers act on the most recently launched
     * activity.
     */
    private MainActivity activity;

    @Test
    public void startShowsBrowserOnSavedStartPage() {
        // Preferences are written before launch() so the activity finds them when it starts.
        prefs().edit().putString("StartPage", "http://start.example/").commit();
        launch();
        assertTrue(view("←").isShown() && view("Go").isShown() && view("→").isShown());
        assertEquals("停止", views(Spinner.class).get(0).getSelectedItem());
        assertEquals("http://start.example/", web().getLastLoadedUrl());
        assertEquals("http://start.example/", field(0));
    }

    @Test
    public void goButtonAndEnterKeyOpenTypedUrl() {
        launch();
        type(0, "http://a.example/");
        click("Go");
        assertEquals("http://a.example/", web().getLastLoadedUrl());
        type(0, "http://b.example/");
        EditText urlEdit = views(EditText.class).get(0);
        // ACTION_DOWN alone must not load anything; the typed URL is opened only on the matching
        // ACTION_UP.
        urlEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("http://a.example/", web().getLastLoadedUrl());
        urlEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals("http://b.example/", web().getLastLoadedUrl());
    }

    @Test
    public void backAndForwardWalkTheHistory() {
        launch();
        click("←");
        // With no history the back button calls goBack zero times; after two pushed entries it
        // calls it once.
        assertEquals(0, web().getGoBackInvocations());
        web().pushEntryToHistory("http://a.example/");
        web().pushEntryToHistory("http://b.example/");
        click("←");
        assertEquals(1, web().getGoBackInvocations());
        click("→");
        assertEquals(1, web().getGoForwardInvocations());
    }

    @Test
    public void spinnerOpensStartPageAndReloads() {
        prefs().edit().putString("StartPage", "http://start.example/").commit();
        launch();
        type(0, "http://a.example/");
        click("Go");
        // Spinner position 1 opens the saved start page, copies it into the URL field and returns
        // the spinner to position 0; position 2 reloads.
        choose(1);
        assertEquals("http://start.example/", web().getLastLoadedUrl());
        assertEquals("http://start.example/", field(0));
        assertEquals(0, views(Spinner.class).get(0).getSelectedItemPosition());
        choose(2);
        assertEquals(1, web().getReloadInvocations());
    }

    @Test
    public void continuousReloadsEveryIntervalUntilStopped() throws Exception {
        // An interval of 1 keeps repeats short enough for waitFor's roughly five-second limit.
        prefs().edit().putInt("num_saiyomikomi", 1).commit();
        launch();
        choose(3);
        waitFor(() -> web().getReloadInvocations() >= 2);
        choose(0);
        // After stopping, two real pauses with idles in between must add no reloads.
        Thread.sleep(1500);
        idle();
        int reloads = web().getReloadInvocations();
        Thread.sleep(1500);
        idle();
        assertEquals(reloads, web().getReloadInvocations());
    }

    @Test
    public void sequentialVisitsSurfingListInTurnAndWraps() throws Exception {
        prefs().edit().putString("StartPage", "http://start.example/").putInt("num_saiyomikomi", 1).commit();
        launch();
        choose(4);
        // With an empty surfing list, position 4 only shows a toast, and after more than one
        // interval the browser is still on the start page.
        assertEquals("サーフィンリストが未設定です", ShadowToast.getTextOfLatestToast());
        Thread.sleep(1500);
        idle();
        assertEquals("http://start.example/", web().getLastLoadedUrl());

        putList("surfing", "A", "http://a.example/", "B", "http://b.example/");
        // A fresh activity is launched so it reads the list just written by putList.
        launch();
        choose(4);
        assertEquals("http://a.example/", web().getLastLoadedUrl());
        waitFor(() -> "http://b.example/".equals(web().getLastLoadedUrl()));
        // Loads go A, then B, then wrap back to A.
        waitFor(() -> "http://a.example/".equals(web().getLastLoadedUrl()));
        // web() only finds a shown WebView, so the shadow is taken now, before the list screen
        // covers the browser.
        ShadowWebView browser = web();
        menu(4);
        click("クリア");
        // A real pause longer than one interval while the list is empty; the run must still pick
        // up C once it is added.
        Thread.sleep(1500);
        click("追加");
        type(0, "C");
        type(1, "http://c.example/");
        click("決定");
        waitFor(() -> "http://c.example/".equals(browser.getLastLoadedUrl()));
        click("戻る");
        click("戻る");
    }

    @Test
    public void menuBookmarksCurrentPage() {
        prefs().edit().putString("StartPage", "http://start.example/").commit();
        launch();
        menu(1);
        assertEquals("お気に入り登録：http://start.example/", ShadowToast.getTextOfLatestToast());
        // The max counter is one past the last stored index, so one entry gives 2.
        assertEquals(2, prefs().getInt("okini_max", 0));
        assertEquals("http://start.example/", prefs().getString("okini_KoumokuNaiyou_1", null));
    }

    @Test
    public void bookmarkingKnownUrlAsksAndOverwritesFirstMatch() {
        prefs().edit().putString("StartPage", "http://a.example/").commit();
        putList("okini", "one", "http://a.example/", "two", "http://a.example/");
        launch();
        menu(1);
        assertEquals("重複URL", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // Until the duplicate dialog is confirmed, nothing changes: max stays 3 for two entries.
        assertEquals(3, prefs().getInt("okini_max", 0));
        ok();
        assertEquals("上書きしました", ShadowToast.getTextOfLatestToast());
        assertEquals(3, prefs().getInt("okini_max", 0));
        // Only the first matching entry, index 1, is overwritten (here with an empty name); index
        // 2 keeps its name.
        assertEquals("", prefs().getString("okini_KoumokuMei_1", null));
        assertEquals("two", prefs().getString("okini_KoumokuMei_2", null));
        menu(2);
        click("追加");
        type(0, "typed");
        type(1, "http://a.example/");
        click("決定");
        // A duplicate URL typed on the add screen also asks first, and confirming it overwrites
        // index 1 with the typed name.
        ok();
        assertEquals("typed", prefs().getString("okini_KoumokuMei_1", null));
    }

    @Test
    public void bookmarkListReordersDeletesAndOpens() {
        putList("okini", "A", "http://a.example/", "B", "http://b.example/");
        launch();
        menu(2);
        assertEquals(List.of("A", "B"), rows(R.id.tvKoumoku));
        // Row 1's down button swaps it with row 2, and the new order is written to preferences at
        // once.
        clickRow(1, R.id.btnDwn);
        assertEquals(List.of("B", "A"), rows(R.id.tvKoumoku));
        assertEquals("B", prefs().getString("okini_KoumokuMei_1", null));
        clickRow(2, R.id.btnUp);
        assertEquals(List.of("A", "B"), rows(R.id.tvKoumoku));
        clickRow(1, R.id.btnDel);
        ok();
        assertEquals(List.of("B"), rows(R.id.tvKoumoku));
        // Deleting one of two entries lowers max from 3 to 2, with no toast shown.
        assertEquals(2, prefs().getInt("okini_max", 0));
        assertNull(ShadowToast.getTextOfLatestToast());
        // Tapping an entry's name opens its URL in the browser.
        click("B");
        assertEquals("http://b.example/", web().getLastLoadedUrl());
    }

    @Test
    public void upOnFirstAndDownOnLastChangeNothing() {
        putList("surfing", "A", "http://a.example/", "B", "http://b.example/");
        launch();
        menu(4);
        // Up on the first row and down on the last row are no-ops in both the list and
        // preferences.
        clickRow(1, R.id.btnUp);
        clickRow(2, R.id.btnDwn);
        assertEquals(List.of("A", "B"), rows(R.id.tvKoumoku));
        assertEquals("A", prefs().getString("surfing_KoumokuMei_1", null));
    }

    @Test
    public void menuAddsCurrentPageToSurfingList() {
        prefs().edit().putString("StartPage", "http://start.example/").commit();
        launch();
        menu(3);
        assertEquals("ネットサーフィン登録：http://start.example/", ShadowToast.getTextOfLatestToast());
        assertEquals(2, prefs().getInt("surfing_max", 0));
        assertEquals("http://start.example/", prefs().getString("surfing_KoumokuNaiyou_1", null));
    }

    @Test
    public void surfingListDeletesAndClears() {
        putList("surfing", "A", "http://a.example/", "B", "http://b.example/");
        launch();
        menu(4);
        clickRow(1, R.id.btnDel);
        ok();
        assertEquals(List.of("B"), rows(R.id.tvKoumoku));
        assertEquals(2, prefs().getInt("surfing_max", 0));
        // Deleting an entry must not create a CSV file named null in the app's folder.
        assertFalse(csvFile("null").exists());
        click("クリア");
        assertEquals(List.of(), rows(R.id.tvKoumoku));
        // Clearing leaves an empty list and max 1.
        assertEquals(1, prefs().getInt("surfing_max", 0));
        click("戻る");
        assertTrue(view("Go").isShown());
    }

    @Test
    public void urlScreenAddsEditsAndDeletes() {
        launch();
        menu(2);
        click("追加");
        type(0, "A");
        type(1, "http://a.example/");
        click("決定");
        assertEquals("お気に入り登録：http://a.example/", ShadowToast.getTextOfLatestToast());
        click("戻る");
        assertEquals(List.of("A"), rows(R.id.tvKoumoku));
        // The edit button opens the URL screen filled from the entry; field 1 is the URL.
        clickRow(1, R.id.btnEdt);
        assertEquals("http://a.example/", field(1));
        type(0, "A2");
        click("決定");
        assertEquals("編集しました", ShadowToast.getTextOfLatestToast());
        assertEquals("A2", prefs().getString("okini_KoumokuMei_1", null));
        click("削除");
        ok();
        assertEquals(List.of(), rows(R.id.tvKoumoku));
        assertEquals(1, prefs().getInt("okini_max", 0));
    }

    @Test
    public void urlScreenRefusesEmptyNameThenEmptyUrl() {
        launch();
        menu(4);
        click("追加");
        type(1, "http://a.example/");
        click("決定");
        assertEquals("ページ名欄が空です", ShadowToast.getTextOfLatestToast());
        type(0, "A");
        type(1, "");
        click("決定");
        assertEquals("URL欄が空です", ShadowToast.getTextOfLatestToast());
        // Both refusals store nothing, so surfing_max stays at the default the getInt call
        // supplies.
        assertEquals(0, prefs().getInt("surfing_max", 0));
    }

    @Test
    public void deletionFromUrlScreenSurvivesRestart() {
        putList("surfing", "A", "http://a.example/");
        launch();
        menu(4);
        // Deleting from the edit screen must persist, so a fresh launch shows an empty list.
        clickRow(1, R.id.btnEdt);
        click("削除");
        ok();
        launch();
        menu(4);
        assertEquals(List.of(), rows(R.id.tvKoumoku));
    }

    @Test
    public void saveWritesSurfingListToNewAndExistingCsv() throws Exception {
        csv("old", "0,X,http://x.example/,\n");
        putList("surfing", "A", "http://a.example/");
        launch();
        menu(4);
        click("保存");
        // File rows show their name after two leading spaces, and click() matches the exact text.
        click("  old.csv");
        assertEquals("保存しました", ShadowToast.getTextOfLatestToast());
        // Saving replaces the whole file: the old X line is gone and one line per entry is written
        // as check, name, URL and an empty last field.
        assertEquals("0,A,http://a.example/,\n", read("old"));
        click("保存");
        click("新規");
        type(0, "new");
        // The typed name gets .csv appended, and the list is still shown after saving.
        click("生　成");
        assertEquals("0,A,http://a.example/,\n", read("new"));
        assertEquals(List.of("A"), rows(R.id.tvKoumoku));
    }

    @Test
    public void saveRefusesCommaAndKeepsOldFile() throws Exception {
        csv("old", "0,X,http://x.example/,\n");
        // A name holding a comma would add a CSV field, so saving must fail and leave the old file
        // byte for byte.
        putList("surfing", "A,1", "http://a.example/");
        launch();
        menu(4);
        click("保存");
        click("  old.csv");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("ファイル書き込みに失敗しました"));
        assertEquals("0,X,http://x.example/,\n", read("old"));
    }

    @Test
    public void loadReadsCsvIntoSurfingList() throws Exception {
        // Two four-field lines are read: check 0 with a URL, and check 1 with an empty URL, which
        // still loads as a row.
        csv("good", "0,A,http://a.example/,\n1,B,,\n");
        launch();
        menu(4);
        click("読込");
        click("  good.csv");
        assertEquals(List.of("A", "B"), rows(R.id.tvKoumoku));
        // Two loaded rows give max 3, following the same one-past-last rule.
        assertEquals(3, prefs().getInt("surfing_max", 0));
        assertEquals("http://a.example/", prefs().getString("surfing_KoumokuNaiyou_1", null));
        // A file with an upper-case .CSV extension must also be listed and readable.
        Files.write(new File(csvFile("good").getParentFile(), "upper.CSV").toPath(), "0,U,http://u.example/,\n".getBytes(StandardCharsets.UTF_8));
        launch();
        menu(4);
        click("読込");
        click("  upper.CSV");
        assertEquals(List.of("U"), rows(R.id.tvKoumoku));
    }

    @Test
    public void loadOfMalformedCsvKeepsListAndSaysSo() throws Exception {
        // A non-empty fourth field or a non-numeric first field must fail the load and leave the
        // current list untouched.
        csv("fields", "0,A,http://a.example/,x\n");
        csv("number", "x,A,http://a.example/,\n");
        putList("surfing", "S", "http://s.example/");
        launch();
        for (String file : new String[]{"  fields.csv", "  number.csv"}) {
            // Cleared each round so the toast assertion sees only this round's message.
            ShadowToast.reset();
            menu(4);
            click("読込");
            click(file);
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("ファイル読み込みに失敗しました"));
            assertEquals(List.of("S"), rows(R.id.tvKoumoku));
        }
    }

    @Test
    public void fileListDeletesCsvAfterConfirmation() throws Exception {
        File file = csv("old", "");
        launch();
        menu(4);
        click("保存");
        ListView list = views(ListView.class).get(0);
        View header = list.getChildAt(0), fileRow = list.getChildAt(1);
        // A scrolled list hands a file row's view back for the header, and the header's for a file.
        assertTrue(list.getAdapter().getView(0, fileRow, list).findViewById(R.id.btnRet).isShown());
        assertTrue(list.getAdapter().getView(1, header, list).findViewById(R.id.btnFileDel).isShown());
        // The file screen is reopened so its rows are laid out afresh after the direct getView
        // calls.
        menu(4);
        click("保存");
        clickRow(1, R.id.btnFileDel);
        // The file stays until the confirmation dialog is accepted.
        assertTrue(file.exists());
        ok();
        assertFalse(file.exists());
        assertEquals(List.of(), rows(R.id.tvFileName));
    }

    @Test
    public void intervalScreenRefusesEmptyAndOutOfRangeAndSaves() {
        launch();
        menu(5);
        type(0, "");
        click("決定");
        assertEquals("間隔欄が空です", ShadowToast.getTextOfLatestToast());
        type(0, "5");
        click("決定");
        // With unit position 0, 5 is out of range; after choosing unit position 1 the same 5 is
        // accepted and both values are stored.
        assertEquals("設定値が範囲外です", ShadowToast.getTextOfLatestToast());
        choose(1);
        click("決定");
        assertEquals("設定しました", ShadowToast.getTextOfLatestToast());
        assertEquals(5, prefs().getInt("num_saiyomikomi", 0));
        assertEquals(1, prefs().getInt("tani_saiyomikomi", 0));
        assertTrue(view("Go").isShown());
    }

    @Test
    public void startPageScreenRefusesEmptyAndSavesTypedOrCurrentUrl() {
        launch();
        type(0, "http://now.example/");
        click("Go");
        menu(6);
        // The clear button empties the field, and an empty field is refused.
        click("クリア");
        click("決定");
        assertEquals("入力欄が空です", ShadowToast.getTextOfLatestToast());
        type(0, "http://typed.example/");
        click("決定");
        assertEquals("http://typed.example/", prefs().getString("StartPage", null));
        menu(6);
        // The first radio button stores the current page rather than the typed field.
        views(RadioButton.class).get(0).performClick();
        click("決定");
        assertEquals("http://now.example/", prefs().getString("StartPage", null));
    }

    @Test
    public void menuOpensPrivacyPolicyAndHomePage() {
        launch();
        // Menu ids 7 and 8 each load a fixed page.
        menu(7);
        assertEquals("https://apps.example/android_appli/ex/privacy_policy.html", web().getLastLoadedUrl());
        menu(8);
        assertEquals("https://apps.example/home/", web().getLastLoadedUrl());
    }

    @Test
    public void listsStartPageAndIntervalSurviveRestart() {
        // Bookmarks, surfing entry, interval and start page are set in one run, then read back
        // after a relaunch.
        launch();
        type(0, "http://a.example/");
        click("Go");
        menu(1);
        menu(3);
        menu(5);
        type(0, "30");
        click("決定");
        menu(6);
        views(RadioButton.class).get(0).performClick();
        click("決定");
        launch();
        assertEquals("http://a.example/", web().getLastLoadedUrl());
        menu(2);
        assertEquals(1, rows(R.id.tvKoumoku).size());
        menu(4);
        assertEquals(1, rows(R.id.tvKoumoku).size());
        menu(5);
        assertEquals("30", field(0));
    }

    // ---- helpers ----

    private SharedPreferences prefs() {
        // The same preferences file the activity uses; it persists across launches within one
        // test.
        return RuntimeEnvironment.getApplication().getSharedPreferences("CrawlingBrowser", Context.MODE_PRIVATE);
    }

    private void putList(String prefix, String... nameUrl) {
        // Entries are stored from index 1, and max is one past the last index, so two pairs store
        // indexes 1 and 2 with max 3.
        SharedPreferences.Editor editor = prefs().edit().putInt(prefix + "_max", nameUrl.length / 2 + 1);
        for (int i = 0; i < nameUrl.length; i += 2) {
            editor.putString(prefix + "_KoumokuMei_" + (i / 2 + 1), nameUrl[i]);
            editor.putString(prefix + "_KoumokuNaiyou_" + (i / 2 + 1), nameUrl[i + 1]);
        }
        editor.commit();
    }

    // The file that the app keeps under CrawlingBrowser/ in its external files directory.
    private File csvFile(String name) {
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "CrawlingBrowser/" + name + ".csv");
    }

    private File csv(String name, String text) throws Exception {
        File file = csvFile(name);
        // The CSV folder may not exist yet in a fresh test, so it is created first.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private String read(String name) throws Exception {
        return new String(Files.readAllBytes(csvFile(name).toPath()), StandardCharsets.UTF_8);
    }

    private void menu(int id) {
        // Ids are the activity's options-menu item ids, 1 to 8 in these tests.
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    private void ok() {
        // Confirms whatever alert dialog was shown last.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void clickRow(int row, int id) {
        // Row 0 of the list is the header, so entry n is child n.
        views(ListView.class).get(0).getChildAt(row).findViewById(id).performClick();
        idle();
    }

    // The texts of the list's entry rows, below its header row.
    private List<String> rows(int textId) {
        ListView list = views(ListView.class).get(0);
        List<String> texts = new ArrayList<>();
        // Starts at 1 to skip the header; trim drops the spaces that file rows carry before their
        // names.
        for (int i = 1; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString().trim());
        }
        return texts;
    }

    private void launch() {
        // A new activity each time; preferences and files written earlier in the same test are
        // still there.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    private void idle() {
        // Advances the paused main looper by 100 ms, running every task posted or due within that
        // window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Tries up to 100 times with 50 ms real sleeps, about five seconds, then fails if the
        // condition still does not hold.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private <T extends View> List<T> views(Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), type, found);
        return found;
    }

    private <T extends View> void collect(View view, Class<T> type, List<T> found) {
        // isShown also checks ancestors, so hidden screens and their subtrees are skipped
        // entirely.
        if (!view.isShown()) return;
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), type, found);
        }
    }

    private TextView view(String text) {
        // Returns the first shown text view whose text matches exactly, in depth-first order,
        // including buttons and edit fields.
        for (TextView view : views(TextView.class)) {
            if (text.equals(view.getText().toString())) return view;
        }
        throw new AssertionError("not shown: " + text);
    }

    private void click(String text) {
        view(text).performClick();
        idle();
    }

    private void type(int field, String text) {
        // Only sets the text; nothing is submitted until a button or key acts on it.
        views(EditText.class).get(field).setText(text);
    }

    private String field(int field) {
        return views(EditText.class).get(field).getText().toString();
    }

    private void choose(int position) {
        // The idle lets the app handle the new selection before the test goes on.
        views(Spinner.class).get(0).setSelection(position);
        idle();
    }

    private ShadowWebView web() {
        // The first shown WebView; this throws IndexOutOfBoundsException when the browser is
        // hidden.
        return shadowOf(views(WebView.class).get(0));
    }
}
