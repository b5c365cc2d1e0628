/*
 * Runs a single-activity web browser that can reload the current page on a timer or step through a
 * saved list of URLs on a timer. Each screen is built in code by one of the dsp methods, which
 * call setContentView with a new view tree, so views held in fields such as urlEdit belong to
 * whichever screen was built last. The bookmark list and the cycling list are ArrayLists whose
 * index 0 holds null, which the list adapters draw as a header row. Both lists are mirrored into
 * SharedPreferences as a count plus per-index keys. The cycling list can also be saved to and
 * loaded from comma-separated files under the app's external files directory, and a background
 * thread drives the timed modes by posting WebView calls through a Handler.
 */
package jp.eldeza.apli.crawlingbrowser;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;

// メインアクテビティ
public class MainActivity extends AppCompatActivity {
    /**
     * Shorthands for the two layout sizes used when building every screen in code.
     */
    private static final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;
    private static final int FP = LinearLayout.LayoutParams.FILL_PARENT;
    /**
     * Smallest interval, in seconds, that the interval screen accepts when the unit is seconds. It
     * is also the stored default, so a fresh install reloads every 10 seconds.
     */
    private static final int MIN_SLEEP_SECOND = 10;
    /**
     * Values of swt_list. They record which list screen was shown last, so the edit screen knows
     * which list to change, which preferences to save and where its back button returns.
     */
    private static final int LIST_OKINIIRI = 0;
    private static final int LIST_SURFING = 1;
    /**
     * Values of swt_file. They decide whether tapping a file in the file list writes the cycling
     * list into it or reads the file into the cycling list.
     */
    private static final int FILE_SAVE = 0;
    private static final int FILE_LOAD = 1;
    /**
     * Unit labels for the interval spinner. The position is what tani_saiyomikomi stores: 0 makes
     * the reload thread count the number as seconds, 1 multiplies it by 60.
     */
    private static final String[] LIST_TANI = {"秒", "分"};

    /**
     * Fetched in onResume and read in onPause to clear the keep-screen-on flag, so onPause depends
     * on onResume having run first.
     */
    private Window window = null;
    private LinearLayout mainLayout = null;
    private WebView webView = null;
    private Button button = null;
    private Button buttonReload = null;
    private EditText urlEdit = null;
    private EditText nameEdit = null;
    private EditText numEdit = null;
    private AlertDialog.Builder alertDialog = null;
    /**
     * Outer activity reference for Toast calls made inside anonymous listeners, where this would
     * be the listener.
     */
    private AppCompatActivity activity = this;
    private LinearLayout layout_2 =null;
    private RadioButton radio1 = null;
    private RadioButton radio2 = null;

    private int SCREEN_WIDTH = 0;
    /**
     * Preferences file holding the start page, the interval and both URL lists. The single editor
     * below is shared by every write, and each write ends with commit.
     */
    private SharedPreferences sharedPreferences = null;
    private SharedPreferences.Editor editor = null;
    /**
     * Created in onCreate on the main thread, so Runnables posted to it from the reload thread run
     * on the main thread, where the WebView may be used.
     */
    private Handler handler = null;

    /**
     * Thread for spinner modes 3 and 4. reloadFlg is written by the spinner on the UI thread and
     * polled once a second by this thread to decide whether to keep running.
     */
    private Thread reloadThread = null;
    private boolean reloadFlg = true;
    private boolean reloadSwt = true;

    /**
     * Exchange buffer for the file methods. writeDataFile writes whatever list it points to, and
     * readDataFile leaves the parsed list in it, or null on failure.
     */
    private ArrayList<Koumoku> FileKoumokus = null;
    /**
     * The list whose edit button opened the edit screen. The delete dialog compares it by identity
     * to choose which list to redraw and save.
     */
    private ArrayList<Koumoku> Koumokus = null;
    /**
     * Bookmarks and cycling URLs. Index 0 is always a null placeholder, so real entries start at
     * 1. Every loop and preference key in this class counts from 1.
     */
    private ArrayList<Koumoku> OkiniiriUrls = null;
    private ArrayList<Koumoku> SurfingUrls = null;
    private String StartPage = null;

    /**
     * Position handed to the edit screen and the delete dialogs. 0 means the edit screen adds a
     * new entry, and 1 or more means it replaces that entry.
     */
    private int delPos = 0;
    /**
     * Index of the duplicate found by checkOkiniiriUrls, read later by its overwrite dialog.
     */
    private int selPos = 0;
    /**
     * Stream fields shared by the file methods. Their catch blocks close whichever of them are
     * non-null.
     */
    private FileOutputStream fos = null;
    private OutputStreamWriter osw = null;
    private PrintWriter pw = null;
    private FileInputStream fis = null;
    private InputStreamReader isr = null;
    private BufferedReader br = null;
    /**
     * Files listed on the file screen. Index 0 is a null placeholder that becomes the header row,
     * matching the layout of the URL lists.
     */
    private ArrayList<File> allCsvFiles = null;

    /**
     * 0 makes the start-page screen save the page currently shown (nowUrl), and 1 makes it save
     * the text of the address field.
     */
    private int swt_start = 0;
    private int swt_list = 0;
    private int swt_file = 0;
    /**
     * Current spinner mode. It is 3 or 4 while a timed thread runs and is reset to 0 by the stop
     * branch, which also runs after each one-shot mode resets the spinner.
     */
    private int sel_reload = 0;
    /**
     * Index in SurfingUrls of the next entry the cycling thread will load.
     */
    private int cnt_reload = 0;
    /**
     * Unit chosen on the interval screen but not yet confirmed. Only the confirm button copies it
     * into tani_saiyomikomi.
     */
    private int sel_saiyomikomi = 0;
    private int num_saiyomikomi = 0;
    private int tani_saiyomikomi = 0;

    /**
     * Page the browser shows. onPageStarted keeps it current, and list taps and menu items set it
     * before calling dspBrowser, which loads it.
     */
    private String nowUrl = "";
    /**
     * Title of the last fully loaded page. Used as the entry name when the current page is added
     * from the menu, and empty until a first page finishes.
     */
    private String nowPageName = "";
    /**
     * Base name, without ".csv", of the last file created, saved to or loaded from. The surfing
     * delete dialog rewrites this file, and does nothing with it while it is null.
     */
    private String FileName = null;

    private EditText etKoumokuMei1 = null;
    private EditText etKoumokuMei2 = null;

    //アクティビティ生成時処理
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 画面フラグ設定
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        // These window settings are made before dspBrowser sets any content, which
        // requestWindowFeature needs in order to take effect.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setTheme(android.R.style.Theme_Holo);
        // Keeps the soft keyboard closed when the screen opens, even though the address field can
        // take focus.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        SCREEN_WIDTH = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getWidth();

        // プリファレンス取得
        sharedPreferences = getSharedPreferences("CrawlingBrowser", MODE_PRIVATE);
        editor = sharedPreferences.edit();

        // ハンドラ生成
        handler = new Handler();

        // パーミッションチェック
        checkPermission();

        // CSVファイル一覧準備
        allCsvFiles = new ArrayList<>();
        // Slot 0 becomes the header row of the file list before the scan appends the files it
        // finds.
        allCsvFiles.add(null);
        searchAllCsvFiles(getDir());

        tani_saiyomikomi = sharedPreferences.getInt("tani_saiyomikomi", 0);
        // The default of MIN_SLEEP_SECOND with unit 0 means 10 seconds. That is the smallest value
        // the interval screen accepts for seconds.
        num_saiyomikomi = sharedPreferences.getInt("num_saiyomikomi", MIN_SLEEP_SECOND);

        // お気に入りブックマーク読み込み
        StartPage = sharedPreferences.getString("StartPage","");
        OkiniiriUrls = new ArrayList<>();
        // okini_max stores the list size including the placeholder, so the loop reads indexes 1 to
        // cnt-1. A stored 3 gives two entries, and a missing key gives 0, leaving only the
        // placeholder.
        OkiniiriUrls.add(null);
        int cnt = sharedPreferences.getInt("okini_max", 0);
        for (int i = 1; i < cnt; i++) {
            Koumoku koumoku = new Koumoku();
            koumoku.setKoumokuMei(sharedPreferences.getString("okini_KoumokuMei_" + i, ""));
            koumoku.setKoumokuNaiyou(sharedPreferences.getString("okini_KoumokuNaiyou_" + i, ""));
            OkiniiriUrls.add(koumoku);
        }

        // サーフィンリスト読み込み
        SurfingUrls = new ArrayList<>();
        // Same layout as the bookmarks, under surfing_max and the surfing_ key prefixes.
        SurfingUrls.add(null);
        cnt = sharedPreferences.getInt("surfing_max", 0);
        for (int i = 1; i < cnt; i++) {
            Koumoku koumoku = new Koumoku();
            koumoku.setKoumokuMei(sharedPreferences.getString("surfing_KoumokuMei_" + i, ""));
            koumoku.setKoumokuNaiyou(sharedPreferences.getString("surfing_KoumokuNaiyou_" + i, ""));
            SurfingUrls.add(koumoku);
        }

        // 初期画面表示
        dspBrowser();

        // dspBrowser loaded nowUrl while it was still empty, so the start page is loaded here on
        // the WebView it just created and copied into its address field.
        nowUrl = StartPage;
        webView.loadUrl(nowUrl);
        urlEdit.setText(nowUrl);

    }

    //アクティビティ開始時処理
    @Override
    protected void onStart() {
        super.onStart();
    }

    //アクティビティインスタンス復元時処理
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    //アクティビティ再開時処理
    @Override
    protected void onResume() {
        super.onResume();

        // ウィンドウフラグ取得＆画面ロック無効化
        window = this.getWindow();
        // Keeps the display on while the activity is in front, for example while a timed mode is
        // cycling pages.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    //アクティビティインスタンス保存時処理
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

    }

    //アクティビティ中断時処理
    @Override
    protected void onPause() {
        super.onPause();

        // ウィンドウフラグ取得＆画面ロック有効化取、プロセス停止
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        finish();
    }

    //アクティビティ停止時処理
    @Override
    protected void onStop() {
        super.onStop();
    }

    //アクティビティ破棄時処理
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //アクティビティ再始動時処理
    @Override
    protected void onRestart() {
        super.onRestart();
    }


    // ブラウザ 画面
    public void dspBrowser() {
        // ルートビュー生成
        mainLayout = new LinearLayout(MainActivity.this);
        // Builds the browser screen from scratch: a row with back, address, go, forward and the
        // mode spinner, then a WebView filling the rest. Each call creates a new WebView, so back
        // and forward history from an earlier call is not kept.
        mainLayout.setBackgroundColor(Color.BLACK);
        mainLayout.setGravity(Gravity.CENTER);
        mainLayout.setOrientation(LinearLayout.VERTICAL);  // 縦並び指定

        TableLayout layout_1 = new TableLayout(this);
        layout_1.setOrientation(LinearLayout.VERTICAL);  // 縦並び指定
        layout_1.setGravity(Gravity.CENTER);
        layout_1.setBackgroundColor(Color.BLACK);
        mainLayout.addView(layout_1);

        // テーブルの行を作成
        TableRow tableRow = new TableRow(this);

        // Back Bボタン生成
        Button buttonBack = new Button(this);
        buttonBack.setText("←");
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing on the first page of this WebView's history.
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });
        tableRow.addView(buttonBack, new TableRow.LayoutParams(FP, WC));

        // アドレス欄生成
        urlEdit = new EditText(this);
        urlEdit.setMaxLines(1);
        urlEdit.setText(nowUrl);
        // Width is in pixels. The table row lays out the other controls around it.
        urlEdit.setWidth(200);
        urlEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        urlEdit.setTextColor(Color.BLACK);
        urlEdit.setBackgroundColor(Color.WHITE);
        urlEdit.setEnabled(true);
        urlEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                //リターンキーチェック
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    //ボタンがリリースされた時だけ処理
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        // URL取得
                        SpannableStringBuilder sb = (SpannableStringBuilder) urlEdit.getText();
                        // The typed text is loaded as it stands, with no trimming and no scheme
                        // added, and becomes nowUrl before the page reports its own URL.
                        nowUrl = sb.toString();
                        webView.loadUrl(nowUrl);
                    }
                    //イベントを消費
                    return true;
                }
                // Anything other than the Enter key is left to default handling. This includes the
                // keyboard's own action button, which arrives with a null event.
                return false;
            }
        });
        tableRow.addView(urlEdit, new TableRow.LayoutParams(FP, WC));


        // Goボタン生成
        Button buttonGo = new Button(this);
        buttonGo.setText("Go");
        buttonGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same load path as pressing Enter in the address field.
                SpannableStringBuilder sb = (SpannableStringBuilder) urlEdit.getText();
                nowUrl = sb.toString();
                webView.loadUrl(nowUrl);
            }
        });
        tableRow.addView(buttonGo, new TableRow.LayoutParams(FP, WC));


        // Next Bボタン生成
        Button buttonNext = new Button(this);
        buttonNext.setText("→");
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing when there is no forward history.
                if (webView.canGoForward()) {
                    webView.goForward();
                }
            }
        });
        tableRow.addView(buttonNext, new TableRow.LayoutParams(FP, WC));


        // スピナーの生成
        String spinnerItem[] = {"停止", "最初", "更新", "連続", "順次"};
        Spinner spinner = new Spinner(this);
        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, spinnerItem);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // One-shot modes 1 and 2 set the spinner back to 0 after acting, so it works as a
                // command menu. That setSelection calls this listener again with 0, which runs the
                // stop branch and resets sel_reload.
                Spinner spinner = (Spinner) parent;
                switch (position) {
                    // Setting reloadFlg false and interrupting its sleep ends a running reload
                    // thread at once, before a new mode can set the flag again. The reference is
                    // dropped and the thread is not joined.
                    case 0:
                        // 停止
                        sel_reload = position;
                        reloadFlg = false;
                        if (reloadThread != null) reloadThread.interrupt();
                        reloadThread = null;
                        break;
                    case 1:
                        // 最初
                        if (sel_reload == 3 || sel_reload == 4) {
                            // While mode 3 or 4 is running, choosing 1 or 2 puts the spinner back
                            // on the running mode and does nothing else. A timed mode has to be
                            // stopped first.
                            spinner.setSelection(sel_reload);
                        } else {
                            nowUrl = StartPage;
                            webView.loadUrl(nowUrl);
                            urlEdit.setText(nowUrl);
                            spinner.setSelection(0);
                        }
                        break;
                    case 2:
                        // 更新
                        if (sel_reload == 3 || sel_reload == 4) {
                            spinner.setSelection(sel_reload);
                        } else {
                            webView.reload();
                            spinner.setSelection(0);
                        }
                        break;
                    case 3:
                        // 連続
                        if (sel_reload == 3 || sel_reload == 4) {
                            // Picking 3 again while 3 runs does nothing. Picking it while 4 runs
                            // restores 4, so switching between the two timed modes needs a stop in
                            // between.
                            if (sel_reload == 4) spinner.setSelection(sel_reload);
                        } else {
                            sel_reload = position;
                            reloadThread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // The flag is set inside the thread, so it becomes true only
                                    // once the thread runs, after the spinner listener has
                                    // returned.
                                    reloadFlg = true;
                                    Log.e("!!!!!!!!!!!!!!!!!", "0 reloadFlg:" + reloadFlg);
                                    while (reloadFlg) {
                                        try {
                                            // Wait length in one-second steps: number 10 with unit
                                            // 0 gives 10, and number 2 with unit 1 gives 120. The
                                            // interval screen keeps the number at 1 or more, so
                                            // the countdown reaches 0.
                                            int cnt = 0;
                                            switch (tani_saiyomikomi) {
                                                case 0: // 秒
                                                    cnt = num_saiyomikomi;
                                                    break;
                                                case 1: // 分
                                                    cnt = num_saiyomikomi * 60;
                                                    break;
                                            }
                                            Log.e("!!!!!!!!!!!!!!!!!", "1 reloadFlg:" + reloadFlg + " cnt:" + cnt);
                                            do {
                                                // Checking the flag every second lets a stop end the
                                                // wait within a second even if the interrupt is
                                                // missed.
                                                if (!reloadFlg) break;
                                                cnt--;
                                                Thread.sleep(1000);
                                            } while (cnt != 0);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        if (reloadFlg) {
                                            Log.e("!!!!!!!!!!!!!!!!!", "2");
                                            // reload posts to the main thread, because the WebView
                                            // cannot be called from this thread.
                                            reload();
                                        }
                                    }
                                }
                            });
                            reloadThread.start();
                        }
                        break;
                    case 4:
                        // 順次
                        if (sel_reload == 3 || sel_reload == 4) {
                            if (sel_reload == 3) spinner.setSelection(sel_reload);
                        } else {
                            // A size of 1 means the list holds only the placeholder, so the mode
                            // is refused and sel_reload stays unchanged.
                            if (SurfingUrls.size() <= 1) {
                                displayMessage("サーフィンリストが未設定です");
                            } else {
                                sel_reload = position;
                                // The first entry is loaded at once, and cnt_reload then points at
                                // entry 2, which the thread loads after one interval.
                                cnt_reload = 1;
                                loadUrl(SurfingUrls.get(cnt_reload).getKoumokuNaiyou());
                                cnt_reload++;
                                reloadThread = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Same wait as in mode 3, except that each pass ends by
                                        // loading the next list entry instead of reloading the
                                        // page.
                                        reloadFlg = true;
                                        while (reloadFlg) {
                                            try {
                                                int cnt = 0;
                                                switch (tani_saiyomikomi) {
                                                    case 0: // 秒
                                                        cnt = num_saiyomikomi;
                                                        break;
                                                    case 1: // 分
                                                        cnt = num_saiyomikomi * 60;
                                                        break;
                                                }
                                                do {
                                                    if (!reloadFlg) break;
                                                    cnt--;
                                                    Thread.sleep(1000);
                                                } while (cnt != 0);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                            if (reloadFlg) {
                                                // The index wraps back to 1 after the last entry, so
                                                // with three entries (size 4) the order is 1, 2, 3,
                                                // 1, 2 and so on. The size is read on every pass, so
                                                // entries added or removed while cycling are picked
                                                // up, and a list left with only the placeholder
                                                // loads nothing.
                                                if (cnt_reload >= SurfingUrls.size())
                                                    cnt_reload = 1;
                                                if (cnt_reload < SurfingUrls.size()) {
                                                    loadUrl(SurfingUrls.get(cnt_reload).getKoumokuNaiyou());
                                                    cnt_reload++;
                                                }
                                            }
                                        }
                                    }
                                });
                                reloadThread.start();
                            }
                        }
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        TableRow.LayoutParams params;
        params = new TableRow.LayoutParams(FP, WC);
        tableRow.addView(spinner, params);
        layout_1.addView(tableRow);

        // WebView生成
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // Returning the default from shouldOverrideUrlLoading lets this WebView load clicked links
        // itself.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Redirects and link clicks update the address field and nowUrl as each load
                // starts, so bookmarking and the start-page screen use the page actually shown.
                urlEdit.setText(url);
                nowUrl = url;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The title is taken only when loading finishes, since it may not be known when
                // loading starts.
                nowPageName = webView.getTitle();
            }
        });
        // Loads whatever the caller put in nowUrl, such as a tapped list entry or a menu page.
        webView.loadUrl(nowUrl);
        // The WebView takes all the height left below the control row.
        params = new TableRow.LayoutParams(FP, FP);
        mainLayout.addView(webView, params);

        // ビュー設定
        setContentView(mainLayout);
    }

    // 開始ページ設定 画面
    public void dspScrn2() {
        // ルートビュー生成
        mainLayout = new LinearLayout(MainActivity.this);
        mainLayout.setBackgroundColor(Color.BLACK);
        mainLayout.setGravity(Gravity.CENTER);
        mainLayout.setOrientation(LinearLayout.VERTICAL);  // 縦並び指定

        TableLayout layout_1 = new TableLayout(this);
        layout_1.setOrientation(LinearLayout.VERTICAL);  // 縦並び指定
        layout_1.setGravity(Gravity.CENTER);
        layout_1.setBackgroundColor(Color.BLACK);
        mainLayout.addView(layout_1);

        // Start-page screen. It lets the user choose either the page shown when the screen opened
        // or the text typed in an address field, and saves the choice as the start page.
        TableRow tr1, tr2, tr3;
        TextView tv;
        Button button;
        tr1 = new TableRow(this);
        tv = new TextView(this);
        tv.setText("");
        tr1.addView(tv, new TableRow.LayoutParams(FP, WC));

        tv = new TextView(this);
        tv.setText("開始ページ設定");
        TableRow.LayoutParams tableParams = new TableRow.LayoutParams(FP, WC);
        tableParams.weight = 1;
        tr1.addView(tv, tableParams);

        button = new Button(this);
        button.setText("戻る");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dspBrowser();
            }
        });
        tr1.addView(button, new TableRow.LayoutParams(FP, WC));

        layout_1.addView(tr1);

        tr2 = new TableRow(this);

        // Each radio button is added straight to a table row rather than to a group, so the groups
        // do nothing. Each click listener clears the other button by hand to keep the two
        // exclusive.
        RadioGroup radioGroup1 = new RadioGroup(this);
        radioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
            }
        });

        radio1 = new RadioButton(this);
        radio1.setId(1);
        radio1.setEnabled(true);
        radio1.setText("");
        radio1.setChecked(false);
        // Starts as 1 to match radio2, which is checked by default, so confirming without touching
        // the radios saves the typed field.
        swt_start = 1;
        radio1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radio1.setChecked(true);
                radio2.setChecked(false);

                // Choosing the current page greys out the address field, and swt_start 0 makes the
                // confirm button use nowUrl.
                urlEdit.setEnabled(false);
                swt_start = 0;
            }
        });
        radioGroup1.setOrientation(LinearLayout.VERTICAL);
        tr2.addView(radio1);


        tv = new TextView(this);
        // The red text shows the page nowUrl held when this screen was built.
        tv.setText(nowUrl);
        tv.setTextColor(Color.RED);
        tableParams = new TableRow.LayoutParams(FP, FP);
        tableParams.weight = 1;
        tableParams.span = 2;

        tr2.addView(tv, tableParams);
        layout_1.addView(tr2);

        // テーブルの行を作成
        tr1 = new TableRow(this);

        RadioGroup radioGroup2 = new RadioGroup(this);
        radioGroup2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
            }
        });

        radio2 = new RadioButton(this);
        radio2.setId(2);
        radio2.setEnabled(true);
        radio2.setText("");
        radio2.setChecked(true);
        radio2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radio1.setChecked(false);
                radio2.setChecked(true);

                urlEdit.setEnabled(true);
                swt_start = 1;
            }
        });
        radioGroup2.setOrientation(LinearLayout.VERTICAL);
        tr1.addView(radio2);


        // アドレス欄生成
        urlEdit = new EditText(this);
        urlEdit.setMaxLines(1);
        urlEdit.setText(StartPage);
        urlEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        urlEdit.setTextColor(Color.BLACK);
        urlEdit.setBackgroundColor(Color.WHITE);
        urlEdit.setEnabled(true);
        tableParams = new TableRow.LayoutParams(FP, WC);
        tableParams.weight = 1;
        tableParams.span = 2;
        tr1.addView(urlEdit, tableParams);


        button = new Button(this);
        button.setText("クリア");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                urlEdit.setText("");
            }
        });
        tr1.addView(button, new TableRow.LayoutParams(WC, WC));

        layout_1.addView(tr1);

        // テーブルの行を作成
        tr3 = new TableRow(this);

        tv = new TextView(this);
        tv.setText("");
        tr3.addView(tv, new TableRow.LayoutParams(WC, WC));

        button = new Button(this);
        button.setText("決定");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = null;
                switch (swt_start) {
                    case 0:
                        // 最初のURL登録
                        url = nowUrl;
                        break;
                    case 1:
                        // アドレス欄のURL登録
                        // 登録値取得
                        SpannableStringBuilder sb = (SpannableStringBuilder) urlEdit.getText();
                        url = sb.toString();
                        // Full-width spaces are turned into ASCII spaces and then all spaces are
                        // removed, so input made only of either kind of space is refused. trim
                        // then strips ASCII whitespace from both ends of the accepted text.
                        if ("".equals(url.replaceAll("　", " ").replaceAll(" ", ""))) {
                            displayMessage("入力欄が空です");
                            return;
                        }
                        url = url.trim();
                        break;
                }
                // The start page is stored and committed, and the browser is rebuilt. It loads
                // nowUrl, so the page shown does not change until the start page is opened.
                StartPage = url;
                editor.putString("StartPage", StartPage);
                editor.commit();
                dspBrowser();
                displayMessage("開始ページ：" + url);
            }
        });
        tr3.addView(button, new TableRow.LayoutParams(FP, WC));

        tv = new TextView(this);
        tv.setText("");
        tr3.addView(tv, new TableRow.LayoutParams(FP, WC));

        layout_1.addView(tr3);

        // ビュー設定
        setContentView(mainLayout);
    }

    // お気に入りorサーフィンURL設定 画面
    public void dspScrn3(Koumoku organData, int pos) {
        // Stored for the confirm button: 0 means organData is null and a new entry is added, and 1
        // or more is the index of the entry being edited.
        delPos = pos;
        // ルートビュー生成
        mainLayout = new LinearLayout(MainActivity.this);
        mainLayout.setBackgroundColor(Color.BLACK);
        mainLayout.setGravity(Gravity.CENTER);
        mainLayout.setOrientation(LinearLayout.VERTICAL);  // 縦並び指定

        TableLayout layout_1 = new TableLayout(this);
        layout_1.setOrientation(LinearLayout.VERTICAL);  // 縦並び指定
        layout_1.setGravity(Gravity.CENTER);
        layout_1.setBackgroundColor(Color.BLACK);
        mainLayout.addView(layout_1);

        TableRow tr1, tr2, tr3;
        TextView tv;
        Button button;
        tr1 = new TableRow(this);
        tv = new TextView(this);
        tv.setText("");
        tr1.addView(tv, new TableRow.LayoutParams(FP, WC));

        tv = new TextView(this);
        tv.setText("ページURL設定");
        TableRow.LayoutParams tableParams = new TableRow.LayoutParams(FP, WC);
        tableParams.weight = 1;
        tr1.addView(tv, tableParams);

        button = new Button(this);
        button.setText("戻る");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the list this screen was opened from, as recorded by the last list
                // screen shown.
                switch (swt_list) {
                    case LIST_OKINIIRI:
                        dspOkiniiriList();
                        break;
                    case LIST_SURFING:
                        dspSurfingList();
                        break;
                }
            }
        });
        tr1.addView(button, new TableRow.LayoutParams(FP, WC));

        layout_1.addView(tr1);

        tr2 = new TableRow(this);

        tv = new TextView(this);
        tv.setText("ページ名");
        tr2.addView(tv, new TableRow.LayoutParams(FP, WC));

        // ページ名欄生成
        nameEdit = new EditText(this);
        nameEdit.setMaxLines(1);
        // Adding starts with empty fields, and editing fills them from the entry.
        if (organData == null) {
            nameEdit.setText("");
        } else {
            nameEdit.setText(organData.getKoumokuMei());
        }
        nameEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        nameEdit.setTextColor(Color.BLACK);
        nameEdit.setBackgroundColor(Color.WHITE);
        nameEdit.setEnabled(true);
        tableParams = new TableRow.LayoutParams(FP, WC);
        tableParams.weight = 1;
        tableParams.span = 2;
        tr2.addView(nameEdit, tableParams);


        button = new Button(this);
        button.setText("クリア");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameEdit.setText("");
            }
        });
        tr2.addView(button, new TableRow.LayoutParams(WC, WC));

        layout_1.addView(tr2);

        // テーブルの行を作成
        tr2 = new TableRow(this);

        tv = new TextView(this);
        tv.setText("URL");
        tr2.addView(tv, new TableRow.LayoutParams(FP, WC));

        // URL欄生成
        urlEdit = new EditText(this);
        urlEdit.setMaxLines(1);
        if (organData == null) {
            urlEdit.setText("");
        } else {
            urlEdit.setText(organData.getKoumokuNaiyou());
        }
        urlEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        urlEdit.setTextColor(Color.BLACK);
        urlEdit.setBackgroundColor(Color.WHITE);
        urlEdit.setEnabled(true);
        tableParams = new TableRow.LayoutParams(FP, WC);
        tableParams.weight = 1;
        tableParams.span = 2;
        tr2.addView(urlEdit, tableParams);


        button = new Button(this);
        button.setText("クリア");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                urlEdit.setText("");
            }
        });
        tr2.addView(button, new TableRow.LayoutParams(WC, WC));

        layout_1.addView(tr2);

        // テーブルの行を作成
        tr3 = new TableRow(this);

        tv = new TextView(this);
        tv.setText("");
        tr3.addView(tv, new TableRow.LayoutParams(WC, WC));

        button = new Button(this);
        button.setText("決定");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = null;
                String url = null;
                // ページ名取得
                // 登録値取得
                SpannableStringBuilder sb = (SpannableStringBuilder) nameEdit.getText();
                name = sb.toString();
                // Same blank test as on the start-page screen. A name or URL made only of half- or
                // full-width spaces is refused, while the accepted text is stored untrimmed.
                if ("".equals(name.replaceAll("　", " ").replaceAll(" ", ""))) {
                    displayMessage("ページ名欄が空です");
                    return;
                }
                // URL取得
                // 登録値取得
                sb = (SpannableStringBuilder) urlEdit.getText();
                url = sb.toString();
                if ("".equals(url.replaceAll("　", " ").replaceAll(" ", ""))) {
                    displayMessage("URL欄が空です");
                    return;
                }
                // プリファレンス登録

                switch (swt_list) {
                    case LIST_OKINIIRI:
                        if (delPos == 0) {
                            if (checkOkiniiriUrls(name, url)) return;
                            Koumoku data = new Koumoku();
                            data.setKoumokuMei(name);
                            data.setKoumokuNaiyou(url);
                            OkiniiriUrls.add(data);
                            displayMessage("お気に入り登録：" + url);
                        } else {
                            Koumoku data = new Koumoku();
                            data.setKoumokuMei(name);
                            data.setKoumokuNaiyou(url);
                            // Editing replaces the entry at its own position, so the order of the
                            // list is kept.
                            OkiniiriUrls.set(delPos, data);
                            displayMessage("編集しました");
                        }
                        // The whole list is written back to preferences. The screen stays as it
                        // is, and the updated list is shown only after the back button.
                        setSharedPrefOkiniiriUrls();
                        break;
                    case LIST_SURFING:
                        if (delPos == 0) {
                            Koumoku data = new Koumoku();
                            data.setKoumokuMei(name);
                            data.setKoumokuNaiyou(url);
                            SurfingUrls.add(data);
                            displayMessage("ネットサーフィン登録：" + url);
                        } else {
                            Koumoku data = new Koumoku();
                            data.setKoumokuMei(name);
                            data.setKoumokuNaiyou(url);
                            SurfingUrls.set(delPos, data);
                            displayMessage("編集しました");
                        }
                        setSharedPrefSurfingUrls();
                        break;
                }
            }
        });
        tr3.addView(button, new TableRow.LayoutParams(FP, WC));

        // The delete button exists only when an entry is being edited.
        if (organData == null) {
            tv = new TextView(this);
            tv.setText("");
            tr3.addView(tv, new TableRow.LayoutParams(WC, WC));
        } else {
            button = new Button(this);
            button.setText("削除");
            button.setOnClickListener(new View.OnClickListener() {
                // The position is copied when the button is built, so later changes to delPos do
                // not change which entry this button deletes.
                private int pos = delPos;

                @Override
                public void onClick(View v) {
                    // dspDialogDelData removes from Koumokus, which the edit button that opened
                    // this screen set to the right list.
                    dspDialogDelData(pos);
                }
            });
            tr3.addView(button, new TableRow.LayoutParams(FP, WC));
        }

        layout_1.addView(tr3);

        // ビュー設定
        setContentView(mainLayout);
    }

    // 再読込間隔設定 画面
    public void dspScrn4() {
        // ルートビュー生成
        mainLayout = new LinearLayout(MainActivity.this);
        mainLayout.setBackgroundColor(Color.BLACK);
        mainLayout.setGravity(Gravity.CENTER);
        mainLayout.setOrientation(LinearLayout.VERTICAL);  // 縦並び指定

        TableLayout layout_1 = new TableLayout(this);
        layout_1.setOrientation(LinearLayout.VERTICAL);  // 縦並び指定
        layout_1.setGravity(Gravity.CENTER);
        layout_1.setBackgroundColor(Color.BLACK);
        // The settings table is kept 400 pixels wide inside the centred root layout.
        TableRow.LayoutParams params = new TableRow.LayoutParams(WC, WC);
        params.width = 400;
        mainLayout.addView(layout_1, params);

        TableRow tr1, tr2, tr3;
        TextView tv;
        Button button;
        tr1 = new TableRow(this);
        tv = new TextView(this);
        tv.setText("");
        tr1.addView(tv, new TableRow.LayoutParams(FP, WC));

        tv = new TextView(this);
        tv.setText("再読込間隔設定");
        TableRow.LayoutParams tableParams = new TableRow.LayoutParams(FP, WC);
        tableParams.weight = 1;
        tr1.addView(tv, tableParams);

        button = new Button(this);
        button.setText("戻る");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dspBrowser();
            }
        });
        tr1.addView(button, new TableRow.LayoutParams(FP, WC));

        layout_1.addView(tr1);

        // テーブルの行を作成
        tr1 = new TableRow(this);

        tv = new TextView(this);
        tv.setText("間隔");
        tr1.addView(tv, new TableRow.LayoutParams(FP, WC));

        // 間隔欄生成
        numEdit = new EditText(this);
        numEdit.setMaxLines(1);
        // Shows the number in use. The numeric input type limits typing to digits.
        numEdit.setText("" + num_saiyomikomi);
        numEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        numEdit.setTextColor(Color.BLACK);
        numEdit.setBackgroundColor(Color.WHITE);
        numEdit.setEnabled(true);
        tableParams = new TableRow.LayoutParams(FP, WC);
        tableParams.weight = 1;
        tableParams.span = 2;
        tr1.addView(numEdit, tableParams);


        // スピナーの生成
        Spinner spinner = new Spinner(this);
        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, LIST_TANI);
        spinner.setAdapter(adapter);
        // The unit spinner starts on the stored unit, and its listener only records the choice in
        // sel_saiyomikomi until confirm.
        spinner.setSelection(tani_saiyomikomi);
        spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                sel_saiyomikomi = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        tr1.addView(spinner, new TableRow.LayoutParams(FP, WC));

        layout_1.addView(tr1);

        // テーブルの行を作成
        tr2 = new TableRow(this);

        tv = new TextView(this);
        tv.setText("");
        tr2.addView(tv, new TableRow.LayoutParams(WC, WC));

        button = new Button(this);
        button.setText("決定");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 間隔取得
                // 登録値取得
                SpannableStringBuilder sb = (SpannableStringBuilder) numEdit.getText();
                String kankaku = sb.toString();
                // Half- and full-width spaces are removed before the checks, so " 3 0" is read as
                // 30.
                kankaku = kankaku.replaceAll("　", " ").replaceAll(" ", "");
                if ("".equals(kankaku)) {
                    displayMessage("間隔欄が空です");
                    return;
                }
                // The interval must be at least 1 in any unit, and at least MIN_SLEEP_SECOND when
                // the unit is seconds: 5 seconds is refused, 5 minutes is accepted. A number too
                // large for an int is refused the same way.
                try {
                    if (Integer.parseInt(kankaku) < 1 || (Integer.parseInt(kankaku) < MIN_SLEEP_SECOND && sel_saiyomikomi == 0)) {
                        displayMessage("設定値が範囲外です");
                        return;
                    }
                } catch (NumberFormatException e) {
                    displayMessage("設定値が範囲外です");
                    return;
                }

                // Parsed again after the checks above have passed, then stored together with the
                // unit chosen on this screen.
                num_saiyomikomi = Integer.parseInt(kankaku);
                tani_saiyomikomi = sel_saiyomikomi;

                // Committed right away. A running reload thread uses the new values when it starts
                // its next wait.
                editor.putInt("tani_saiyomikomi", tani_saiyomikomi);
                editor.putInt("num_saiyomikomi", num_saiyomikomi);
                editor.commit();

                dspBrowser();
                displayMessage("設定しました");
            }
        });
        tr2.addView(button, new TableRow.LayoutParams(FP, WC));

        layout_1.addView(tr2);

        // ビュー設定
        setContentView(mainLayout);
    }

    // お気に入りURL一覧 表示
    private void dspOkiniiriList() {
        // Recorded so the edit screen, opened from this list, saves to the bookmarks and returns
        // here.
        swt_list = LIST_OKINIIRI;

        // レイアウト生成
        layout_2 = new LinearLayout(this);
        layout_2.setOrientation(LinearLayout.VERTICAL);
        layout_2.setGravity(Gravity.TOP);

        OkiniiriListArrayAdapter okiniiriListArrayAdapter = new OkiniiriListArrayAdapter(this, R.layout.listview2);
        // Every element is added, including the null at index 0, which the adapter draws as the
        // header row. Each change to the list calls this method again to rebuild the whole view.
        for (int i = 0; i < OkiniiriUrls.size(); i++) {
            okiniiriListArrayAdapter.add(OkiniiriUrls.get(i));
        }
        ListView listView_2 = new ListView(this);
        listView_2.setAdapter(okiniiriListArrayAdapter);
        layout_2.addView(listView_2);

        setContentView(layout_2);
    }

    // サーフィンURL一覧 表示
    private void dspSurfingList() {
        // Same as the bookmark list, but for the cycling list. Its header also has clear, save and
        // load buttons.
        swt_list = LIST_SURFING;

        // レイアウト生成
        layout_2 = new LinearLayout(this);
        layout_2.setOrientation(LinearLayout.VERTICAL);
        layout_2.setGravity(Gravity.TOP);

        SurfingListArrayAdapter surfingListArrayAdapter = new SurfingListArrayAdapter(this, R.layout.listview2);
        for (int i = 0; i < SurfingUrls.size(); i++) {
            surfingListArrayAdapter.add(SurfingUrls.get(i));
        }
        ListView listView_2 = new ListView(this);
        listView_2.setAdapter(surfingListArrayAdapter);
        layout_2.addView(listView_2);

        setContentView(layout_2);
    }

    // ファイル一覧 表示
    private void dspFileIchiran() {
        // ファイル一覧準備
        FileIchiranArrayAdapter fileIchiranArrayAdapter = new FileIchiranArrayAdapter(this, R.layout.listview_file);
        // Element 0 is null and becomes the header. swt_file, set by the save or load button,
        // decides what the header offers and what tapping a file does.
        for (int i = 0; i < allCsvFiles.size(); i++) {
            fileIchiranArrayAdapter.add(allCsvFiles.get(i));
        }
        ListView listView_3 = new ListView(this);
        listView_3.setAdapter(fileIchiranArrayAdapter);
        setContentView(listView_3);
    }

    // 新規ファイル生成 表示
    private void dspNewFile() {
        // レイアウト生成
        LinearLayout linearLayout_3 = new LinearLayout(this);
        linearLayout_3.setOrientation(LinearLayout.VERTICAL);
        // 項目文字列
        TextView tvKoumoku1 = new TextView(this);
        tvKoumoku1.setText("新規ファイル名");
        // Field for the new file's base name. getPath appends ".csv".
        etKoumokuMei1 = new EditText(this);
        etKoumokuMei1.setMaxLines(1);
        etKoumokuMei1.setInputType(InputType.TYPE_CLASS_TEXT);
        // ボタン生成
        Button buttonKesu = new Button(this);
        buttonKesu.setText("消去");
        buttonKesu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etKoumokuMei1.setText("");
            }
        });
        //ルートテーブル
        TableLayout rootLayout = new TableLayout(this);
        rootLayout.setGravity(Gravity.CENTER);
        //テーブル行準備
        TableRow rootRow = new TableRow(this);
        rootRow.addView(tvKoumoku1);
        rootRow.addView(buttonKesu);
        //テーブルにレイアウトを追加
        rootLayout.addView(rootRow);
        linearLayout_3.addView(rootLayout);
        linearLayout_3.addView(etKoumokuMei1);

        // ボタン生成
        Button buttonBack = new Button(this);
        buttonBack.setText("戻　る");
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dspFileIchiran();
            }
        });
        Button buttonMake = new Button(this);
        buttonMake.setText("生　成");
        buttonMake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // アドレス取得
                SpannableStringBuilder sb = (SpannableStringBuilder) etKoumokuMei1.getText();
                // The name is taken as typed, with no check for spaces or a leading or trailing
                // dot.
                FileName = sb.toString();
                try {
                    // An empty file is created first, and an existing file of that name is
                    // truncated, since append is false. If this fails, a toast is shown and the
                    // file list comes back.
                    fos = new FileOutputStream(getPath(FileName), false);
                    osw = new OutputStreamWriter(fos, "UTF-8");
                    PrintWriter pw = new PrintWriter(osw);
                    pw.append("");
                    pw.close();
                    osw.close();
                    fos.close();

                } catch (Exception e) {
                    e.printStackTrace();
                    if (pw != null) pw.close();
                    if (osw != null) {
                        try {
                            osw.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                    Toast.makeText(activity, "ファイル生成に失敗しました。\nスマホの「設定」から「アプリの権限」を選択し、当アプリの「ストレージ」をＯＮにしてください。", Toast.LENGTH_LONG).show();
                    dspFileIchiran();
                    return;
                }
                // The new file is added to the in-memory list without a rescan, and the current
                // cycling list is written into it. FileName now names this file for later deletes.
                allCsvFiles.add(getPath(FileName));
                FileKoumokus = SurfingUrls;
                writeDataFile(FileName);

                dspSurfingList();
            }
        });
        //ルートテーブル
        TableLayout rootLayout2 = new TableLayout(this);
        rootLayout2.setGravity(Gravity.CENTER);
        //テーブル行準備
        TableRow rootRow2 = new TableRow(this);
        rootRow2.addView(buttonBack);
        rootRow2.addView(buttonMake);
        //テーブルにレイアウトを追加
        rootLayout2.addView(rootRow2);

        // レイアウトに変更を追加
        linearLayout_3.addView(rootLayout2);
        setContentView(linearLayout_3);
    }

    // CSVファイル一覧取得
    private void searchAllCsvFiles(File dir) {
        // Walks the folder tree depth first, so CSV files in subfolders are listed too. listFiles
        // returns null for a folder that cannot be read, which ends that branch.
        if (dir.isDirectory()) {
            File files[] = dir.listFiles();
            if (files == null) return;
            for (File file : files) {
                searchAllCsvFiles(file);
            }
        } else {
            // The test is on the suffix ".csv" in any letter case, so "data.CSV" is found too.
            if (dir.getName().toLowerCase().endsWith(".csv")) {
                allCsvFiles.add(dir);
            }
        }
    }

    // CSVファイル書き込み
    private void writeDataFile(String filename) {
        try {
            Koumoku csvData = null;
            // The entries are checked before the file is opened, so a comma in a name or URL
            // aborts with the toast and leaves the existing file untouched rather than truncated.
            for (int i = 1; i < FileKoumokus.size(); i++) {
                csvData = FileKoumokus.get(i);
                if (
                        (csvData.getKoumokuMei() != null && csvData.getKoumokuMei().indexOf(",") != -1)
                                || (csvData.getKoumokuNaiyou() != null && csvData.getKoumokuNaiyou().indexOf(",") != -1)) {
                    throw new Exception();
                }
            }
            // The file is opened with append false, so its previous content is replaced by the
            // whole list.
            fos = new FileOutputStream(getPath(filename), false);
            osw = new OutputStreamWriter(fos, "UTF-8");
            pw = new PrintWriter(osw);
            for (int i = 1; i < FileKoumokus.size(); i++) {
                csvData = FileKoumokus.get(i);
                // One line per entry, from index 1, in the form check,name,url with a trailing
                // comma. Three entries give three lines, and the placeholder is not written.
                pw.append(csvData.getCheck() + "," + csvData.getKoumokuMei() + "," + csvData.getKoumokuNaiyou() + "," + "\n");
            }
            pw.close();
            osw.close();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (pw != null) pw.close();
            if (osw != null) {
                try {
                    osw.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            Toast.makeText(activity, "ファイル書き込みに失敗しました。(半角カンマ(,)が入っていないか確認してください)\n" +
                            "また、スマホの「設定」から「アプリの権限」を選択し、当アプリの「ストレージ」をＯＮにしてください。",
                    Toast.LENGTH_LONG).show();
            return;
        }
    }

    // CSVファイル読み込み
    private void readDataFile(int position) {
        try {
            // ファイル読込準備
            fis = new FileInputStream(allCsvFiles.get(position));
            isr = new InputStreamReader(fis, "UTF-8");
            br = new BufferedReader(isr);

            // ファイル読み込み
            String line = "";
            String[] csvData = null;
            Koumoku data = null;
            ArrayList<Koumoku> tmpData = new ArrayList<>();
            // The parsed list gets its own placeholder and replaces FileKoumokus only after every
            // line is read. A failure part way leaves FileKoumokus null instead of half filled.
            tmpData.add(null);
            while ((line = br.readLine()) != null) {
                // split drops trailing empty fields, so "0,Top,u," gives 3 parts and "0,Top,,"
                // gives 2, which makes an entry with a name and no URL. A blank line gives 1 part
                // and aborts the whole read, as does a first field that is not an integer.
                csvData = line.split(",");
                switch (csvData.length) {
                    case 3:
                        data = new Koumoku();
                        data.setCheck(Integer.parseInt(csvData[0]));
                        data.setKoumokuMei(csvData[1]);
                        data.setKoumokuNaiyou(csvData[2]);
                        tmpData.add(data);
                        break;
                    case 2:
                        data = new Koumoku();
                        data.setCheck(Integer.parseInt(csvData[0]));
                        data.setKoumokuMei(csvData[1]);
                        tmpData.add(data);
                        break;
                    default:
                        throw new Exception();
                }
            }
            FileKoumokus = tmpData;
            br.close();
            isr.close();
            fis.close();
        } catch (Exception e) {
            // Any failure, whether the file cannot be opened, a bad line or a bad number, ends
            // here with FileKoumokus null, so the caller keeps the list it has.
            Toast.makeText(activity, "ファイル読み込みに失敗しました。\nスマホの「設定」から「アプリの権限」を選択し、当アプリの「ストレージ」をＯＮにしてください。", Toast.LENGTH_LONG).show();
            FileKoumokus = null;
            e.printStackTrace();
            if (br != null) {
                try {
                    br.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            if (isr != null) {
                try {
                    isr.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            return;
        }
    }

    // ファイルPATH取得
    private File getPath(String filename) {
        // mkdir creates only the last folder. Its parent is the app's external files folder, which
        // getExternalFilesDir supplies.
        String targetPath = this.getExternalFilesDir(null).getPath() + "/CrawlingBrowser";
        File dirFile = new File(targetPath);
        if (!dirFile.exists()) {
            dirFile.mkdir();
        }
        // A base name such as list becomes the file list.csv inside that folder.
        targetPath = this.getExternalFilesDir(null).getPath() + "/CrawlingBrowser/" + filename + ".csv";
        return new File(targetPath);
    }

    // ファイルPATH取得
    private File getDir() {
        // Same folder as getPath, but without creating it. If the folder is missing,
        // searchAllCsvFiles finds no directory and adds nothing.
        String targetPath = this.getExternalFilesDir(null).getPath() + "/CrawlingBrowser";
        return new File(targetPath);
    }

    // 重複チェック(お気に入りブックマーク)
    private boolean checkOkiniiriUrls(String mei, String naiyou) {
        // With only the placeholder there is nothing to compare against, so no duplicate.
        if (OkiniiriUrls.size() <= 1) return false;
        boolean f = false;
        for (int i = 1; i < OkiniiriUrls.size(); i++) {

            // Only URLs are compared, with exact string equality, so the same page under a
            // different name counts as a duplicate, while a URL differing by a trailing slash does
            // not.
            if (OkiniiriUrls.get(i).getKoumokuNaiyou().equals(naiyou)) {
                f = true;
                selPos = i;
                break;
            }
        }
        if (f) {
            alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle("重複URL");
            alertDialog.setMessage("既にURLが登録されています。\n" +
                    "上書きしますか？");
            alertDialog.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // On OK the matching entry is replaced with the name and URL being
                            // registered, and saved.
                            Koumoku data = new Koumoku();
                            data.setKoumokuMei(mei);
                            data.setKoumokuNaiyou(naiyou);
                            OkiniiriUrls.set(selPos, data);
                            Toast.makeText(activity, "上書きしました", Toast.LENGTH_SHORT).show();
                            setSharedPrefOkiniiriUrls();
                        }
                    }
            );
            alertDialog.setNegativeButton("CANCEL",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }
            );
            alertDialog.show();
        }
        // Returns true as soon as a match is found, before the user answers. Callers then stop
        // their own add, and an OK in the dialog does the overwrite at selPos.
        return f;
    }

    // お気に入りリスト削除 確認ＤＬＧ
    private void dspDialogDelOkiniiriUrls(int pos) {
        // delPos is set and then copied into the OK listener, so that listener keeps its own
        // position.
        delPos = pos;
        // 確認ダイヤログはAlertDialog.Builderクラスを使う
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setTitle("削除確認");
        ad.setMessage("削除します。\nよろしいですか？");

        ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            private int pos = delPos;

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Removing shifts later entries down by one. Redrawing the list rebuilds every
                // row, so the rows' captured positions match the list again.
                OkiniiriUrls.remove(pos);
                dspOkiniiriList();
                // プリファレンス更新
                setSharedPrefOkiniiriUrls();
            }
        });
        ad.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        // アラートダイアログを表示
        ad.show();
    }

    // サーフィンリスト削除 確認ＤＬＧ
    private void dspDialogDelSurfingUrls(int pos) {
        delPos = pos;
        // 確認ダイヤログはAlertDialog.Builderクラスを使う
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setTitle("削除確認");
        ad.setMessage("削除します。\nよろしいですか？");

        ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            private int pos = delPos;

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                SurfingUrls.remove(pos);
                // Points the file writer at the cycling list, so the current file is rewritten
                // without the deleted entry.
                FileKoumokus = SurfingUrls;
                // Until a file has been saved or loaded there is no file to update.
                if (FileName != null) writeDataFile(FileName);
                dspSurfingList();
                // プリファレンス更新
                setSharedPrefSurfingUrls();
            }
        });
        ad.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        // アラートダイアログを表示
        ad.show();
    }

    // 一覧 削除Ｄｌｇ表示
    private void dspDialogDelData(int position) {
        // Called from the edit screen. The position is the entry being edited in the list held by
        // Koumokus.
        delPos = position;
        // 確認ダイヤログはAlertDialog.Builderクラスを使う
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setTitle("削除確認");
        ad.setMessage("削除します。\nよろしいですか？");
        // OK（肯定）ボタンの設定
        ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            private int pos = delPos;

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Koumokus is the list whose 編集 button opened the edit screen. Comparing by
                // identity decides which list to redraw and save.
                Koumokus.remove(pos);
                if (Koumokus == OkiniiriUrls) {
                    dspOkiniiriList();
                    setSharedPrefOkiniiriUrls();
                } else {
                    dspSurfingList();
                    setSharedPrefSurfingUrls();
                }
            }
        });

        // Cancel（否定）ボタンの設定
        ad.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        // アラートダイアログを表示
        ad.show();
    }

    // ファイル 削除Ｄｌｇ表示
    private void dspDialogDelFile(int position) {
        delPos = position;
        // 確認ダイヤログはAlertDialog.Builderクラスを使う
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setTitle("削除確認");
        ad.setMessage("削除します。\nよろしいですか？");
        // OK（肯定）ボタンの設定
        ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            private int pos = delPos;

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The entry is removed from the in-memory list first and then deleted from
                // storage. The redraw renumbers the rows.
                File tmp = allCsvFiles.remove(pos);
                tmp.delete();
                dspFileIchiran();
            }
        });

        // Cancel（否定）ボタンの設定
        ad.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        // アラートダイアログを表示
        ad.show();
    }

    // プリファレンス書き込み(お気に入りＵＲＬ)
    private void setSharedPrefOkiniiriUrls() {
        // The size includes the placeholder, so three entries store okini_max 4 and keys 1 to 3.
        // Keys above the new size stay in the file after a delete, but loading stops at okini_max
        // and never reads them.
        int max = OkiniiriUrls.size();
        editor.putInt("okini_max", max);
        for (int i = 1; i < max; i++) {
            Koumoku data = OkiniiriUrls.get(i);
            editor.putString("okini_KoumokuMei_" + i, data.getKoumokuMei());
            editor.putString("okini_KoumokuNaiyou_" + i, data.getKoumokuNaiyou());
        }
        editor.commit();
    }

    // プリファレンス書き込み(サーフィンＵＲＬ)
    private void setSharedPrefSurfingUrls() {
        // Same scheme as the bookmarks, using the surfing_ keys.
        int max = SurfingUrls.size();
        editor.putInt("surfing_max", max);
        for (int i = 1; i < max; i++) {
            Koumoku data = SurfingUrls.get(i);
            editor.putString("surfing_KoumokuMei_" + i, data.getKoumokuMei());
            editor.putString("surfing_KoumokuNaiyou_" + i, data.getKoumokuNaiyou());
        }
        editor.commit();
    }

    // URLロード
    private void loadUrl(final String url) {
        // Safe to call from the reload thread, because the Runnable runs on the main thread. When
        // called from the UI thread, the load happens after the current callback returns.
        handler.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        });
    }

    // 再読込み
    private void reload() {
        // Used by the mode-3 thread, posting to the main thread for the same reason as loadUrl.
        handler.post(new Runnable() {
            @Override
            public void run() {
                webView.reload();
            }
        });
    }

    // トーストメッセージ表示
    public void displayMessage(String s) {
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
    }


    // オプションメニュー作成処理
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids 1 to 8 are the cases handled in onOptionsItemSelected.
        super.onCreateOptionsMenu(menu);
        menu.add(0, 1, 0, "現在のページをお気に入りに登録");
        menu.add(0, 2, 0, "お気に入りリスト");
        menu.add(0, 3, 0, "現在のページをネットサーフィンに登録");
        menu.add(0, 4, 0, "ネットサーフィンリスト");
        menu.add(0, 5, 0, "再読込間隔設定");
        menu.add(0, 6, 0, "開始ページ設定");
        menu.add(0, 7, 0, "プライバシーポリシー");
        menu.add(0, 8, 0, "Sample Apps Home Page");
        return true;
    }

    // オプションメニュー表示処理
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is cleared and built again every time it opens, with the same items and ids as
        // in onCreateOptionsMenu.
        menu.clear();
        menu.add(0, 1, 0, "現在のページをお気に入りに登録");
        menu.add(0, 2, 0, "お気に入りリスト");
        menu.add(0, 3, 0, "現在のページをネットサーフィンに登録");
        menu.add(0, 4, 0, "ネットサーフィンリスト");
        menu.add(0, 5, 0, "再読込間隔設定");
        menu.add(0, 6, 0, "開始ページ設定");
        menu.add(0, 7, 0, "プライバシーポリシー");
        menu.add(0, 8, 0, "Sample Apps Home Page");
        return true;
    }

    // オプションメニューのアイテム選択時の処理
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Koumoku data = null;
        switch (item.getItemId()) {
            // When checkOkiniiriUrls finds the URL, break leads to return false and the overwrite
            // dialog does the rest. Otherwise the shown page is added under its title.
            case 1:
                // 現在のPageをお気に入りに登録
                if (checkOkiniiriUrls(nowPageName, nowUrl)) break;
                data = new Koumoku();
                data.setKoumokuMei(nowPageName);
                data.setKoumokuNaiyou(nowUrl);
                OkiniiriUrls.add(data);
                setSharedPrefOkiniiriUrls();
                displayMessage("お気に入り登録：" + nowUrl);
                return true;
            case 2:
                dspOkiniiriList();
                return true;
            // The cycling list takes the current page without a duplicate check.
            case 3:
                // 現在のPageをネットサーフィンに登録
                data = new Koumoku();
                data.setKoumokuMei(nowPageName);
                data.setKoumokuNaiyou(nowUrl);
                SurfingUrls.add(data);
                setSharedPrefSurfingUrls();
                displayMessage("ネットサーフィン登録：" + nowUrl);
                return true;
            case 4:
                dspSurfingList();
                return true;
            case 5:
                dspScrn4();
                return true;
            case 6:
                dspScrn2();
                return true;
            // Setting nowUrl and rebuilding the browser makes dspBrowser load this page.
            case 7:
                nowUrl="https://apps.example/android_appli/ex/privacy_policy.html";
                dspBrowser();
                return true;
            // Same path as item 7, with another page.
            case 8:
                nowUrl="https://apps.example/home/";
                dspBrowser();
                return true;
        }
        // Ids not handled above report the item as unhandled.
        return false;
    }


    // パーミッションチェック（処理なし）
    private void checkPermission() {
    }

    //　オリジナルArrayAdapter
    private class OkiniiriListArrayAdapter extends ArrayAdapter<Koumoku> {
        /**
         * Draws the bookmark list from one row layout for both the header and the entries. Each
         * branch sets every button's visibility and listener, because a recycled convertView may
         * come from the other kind of row.
         */
        private LayoutInflater inflater;
        private int layout;
        /**
         * Holds the position only while a row's listeners are built. Each listener copies it into
         * its own pos field, so taps act on the row's position at build time.
         */
        private int selKoumokuNum = 0;


        public OkiniiriListArrayAdapter(Context context, int viewResourceId) {
            super(context, viewResourceId);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layout = viewResourceId;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            if (convertView != null) {
                view = convertView;
            } else {
                view = inflater.inflate(layout, null);
            }
            // Row 0 is the header, holding only the back and add buttons and a title.
            if (position == 0) {
                ((Button) view.findViewById(R.id.btnUp)).setEnabled(false);
                ((Button) view.findViewById(R.id.btnUp)).setVisibility(View.INVISIBLE);
                ((Button) view.findViewById(R.id.btnDwn)).setEnabled(false);
                ((Button) view.findViewById(R.id.btnDwn)).setVisibility(View.INVISIBLE);

                ((Button) view.findViewById(R.id.btnRet)).setEnabled(true);
                ((Button) view.findViewById(R.id.btnRet)).setVisibility(View.VISIBLE);
                ((Button) view.findViewById(R.id.btnRet)).setText("戻る");
                ((Button) view.findViewById(R.id.btnRet)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dspBrowser();
                    }
                });

                ((Button) view.findViewById(R.id.btnEdt)).setEnabled(false);
                ((Button) view.findViewById(R.id.btnEdt)).setVisibility(View.INVISIBLE);

                ((TextView) view.findViewById(R.id.tvBr)).setEnabled(false);
                ((TextView) view.findViewById(R.id.tvBr)).setVisibility(View.INVISIBLE);

                ((TextView) view.findViewById(R.id.tvKoumoku)).setText("お気に入り\nURL一覧");
                ((TextView) view.findViewById(R.id.tvKoumoku)).setTextColor(Color.RED);
                ((TextView) view.findViewById(R.id.tvKoumoku)).setTextSize(14);
                ((TextView) view.findViewById(R.id.tvKoumoku)).setGravity(Gravity.CENTER);
                ((TextView) view.findViewById(R.id.tvKoumoku)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

                ((Button) view.findViewById(R.id.btnDel)).setEnabled(false);
                ((Button) view.findViewById(R.id.btnDel)).setVisibility(View.INVISIBLE);
                ((Button) view.findViewById(R.id.btnAdd)).setEnabled(true);
                ((Button) view.findViewById(R.id.btnAdd)).setVisibility(View.VISIBLE);
                ((Button) view.findViewById(R.id.btnAdd)).setText("追加");
                ((Button) view.findViewById(R.id.btnAdd)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A null entry with position 0 opens the edit screen in add mode.
                        dspScrn3(null, 0);
                    }
                });

                ((Button) view.findViewById(R.id.btnSav)).setEnabled(false);
                ((Button) view.findViewById(R.id.btnSav)).setVisibility(View.INVISIBLE);
                ((Button) view.findViewById(R.id.btnSav)).setText("保存");
                ((Button) view.findViewById(R.id.btnSav)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                ((Button) view.findViewById(R.id.btnLod)).setEnabled(false);
                ((Button) view.findViewById(R.id.btnLod)).setVisibility(View.INVISIBLE);
                ((Button) view.findViewById(R.id.btnLod)).setText("読込");
                ((Button) view.findViewById(R.id.btnLod)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            } else {
                selKoumokuNum = position;
                ((Button) view.findViewById(R.id.btnUp)).setEnabled(true);
                ((Button) view.findViewById(R.id.btnUp)).setVisibility(View.VISIBLE);
                ((Button) view.findViewById(R.id.btnUp)).setText("↑");
                ((Button) view.findViewById(R.id.btnUp)).setOnClickListener(new View.OnClickListener() {
                    private int pos = selKoumokuNum;

                    @Override
                    public void onClick(View v) {
                        Koumoku data = null;
                        // Entry 1 cannot move above the header. Otherwise the entry above is moved
                        // below this one: with [null,A,B,C] and pos 3, removing index 2 gives
                        // [null,A,C], and inserting B at 3 gives [null,A,C,B].
                        if (pos <= 1) {
                            // 何もしない
                        } else {
                            data = OkiniiriUrls.remove(pos - 1);
                            OkiniiriUrls.add(pos, data);
                            dspOkiniiriList();
                            setSharedPrefOkiniiriUrls();
                        }
                    }
                });

                ((Button) view.findViewById(R.id.btnDwn)).setEnabled(true);
                ((Button) view.findViewById(R.id.btnDwn)).setVisibility(View.VISIBLE);
                ((Button) view.findViewById(R.id.btnDwn)).setText("↓");
                ((Button) view.findViewById(R.id.btnDwn)).setOnClickListener(new View.OnClickListener() {
                    private int pos = selKoumokuNum;

                    @Override
                    public void onClick(View v) {
                        Koumoku data = null;
                        // The last entry, at size-1, cannot move down. With [null,A,B,C] and pos
                        // 1, removing A gives [null,B,C], and inserting it at 2 gives
                        // [null,B,A,C].
                        if (pos >= OkiniiriUrls.size() - 1) {
                            // 何もしない
                        } else {
                            data = OkiniiriUrls.remove(pos);
                            OkiniiriUrls.add(pos + 1, data);
                            dspOkiniiriList();
                            setSharedPrefOkiniiriUrls();
                        }
                    }
                });

                ((Button) view.findViewById(R.id.btnRet)).setEnabled(false);
                ((Button) view.findViewById(R.id.btnRet)).setVisibility(View.INVISIBLE);

                ((Button) view.findViewById(R.id.btnEdt)).setEnabled(true);
                ((Button) view.findViewById(R.id.btnEdt)).setVisibility(View.VISIBLE);
                ((Button) view.findViewById(R.id.btnEdt)).setText("編集");
                ((Button) view.findViewById(R.id.btnEdt)).setOnClickListener(new View.OnClickListener() {
                    private int pos = selKoumokuNum;

                    @Override
                    public void onClick(View v) {
                        Koumoku data = OkiniiriUrls.get(pos);
                        // Records which list the edit screen's delete button must change.
                        Koumokus = OkiniiriUrls;
                        dspScrn3(data, pos);
                    }
                });

                ((TextView) view.findViewById(R.id.tvBr)).setEnabled(true);
                ((TextView) view.findViewById(R.id.tvBr)).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.tvKoumoku)).setTextColor(Color.WHITE);
                ((TextView) view.findViewById(R.id.tvKoumoku)).setGravity(Gravity.LEFT);
                ((TextView) view.findViewById(R.id.tvKoumoku)).setText("" + OkiniiriUrls.get(position).getKoumokuMei());
                ((TextView) view.findViewById(R.id.tvKoumoku)).setTextSize(20);
                ((TextView) view.findViewById(R.id.tvKoumoku)).setOnClickListener(new View.OnClickListener() {
                    private int pos = selKoumokuNum;

                    @Override
                    public void onClick(View v) {
                        // Tapping a name opens its URL in a newly built browser screen.
                        nowUrl = OkiniiriUrls.get(pos).getKoumokuNaiyou();
                        dspBrowser();
                    }
                });
                ((Button) view.findViewById(R.id.btnDel)).setEnabled(true);
                ((Button) view.findViewById(R.id.btnDel)).setVisibility(View.VISIBLE);
                ((Button) view.findViewById(R.id.btnDel)).setText("削除");
                ((Button) view.findViewById(R.id.btnDel)).setOnClickListener(new View.OnClickListener() {
                    private int pos = selKoumokuNum;

                    @Override
                    public void onClick(View v) {
                        // Asks before removing. The dialog removes, redraws and saves.
                        dspDialogDelOkiniiriUrls(pos);
                    }
                });

                ((Button) view.findViewById(R.id.btnAdd)).setEnabled(false);
                ((Button) view.findViewById(R.id.btnAdd)).setVisibility(View.INVISIBLE);

                ((Button) view.findViewById(R.id.btnSav)).setEnabled(false);
                ((Button) view.findViewById(R.id.btnSav)).setVisibility(View.INVISIBLE);
                ((Button) view.findViewById(R.id.btnLod)).setEnabled(false);
                ((Button) view.findViewById(R.id.btnLod)).setVisibility(View.INVISIBLE);
            }
            return view;
        }

        @Override
        public void add(Koumoku aData) {
            super.add(aData);
        }
    }

    //　オリジナルArrayAdapter
    private class SurfingListArrayAdapter extends ArrayAdapter<Koumoku> {
        /**
         * Same row scheme as the bookmark adapter. Here the header also has clear, save and load
         * buttons, with the up button relabelled as clear.
         */
        private LayoutInflater inflater;
        private int layout;
        private int selKoumokuNum = 0;


        public SurfingListArrayAdapter(Context context, int viewResourceId) {
            super(context, viewResourceId);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layout = viewResourceId;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            if (convertView != null) {
                view = convertView;
            } else {
                view = inflater.inflate(layout, null);
            }
            if (position == 0) {
                ((Button) view.findViewById(R.id.btnUp)).setEnabled(true);
                ((Button) view.findViewById(R.id.btnUp)).setVisibility(View.VISIBLE);
                ((Button) view.findViewById(R.id.btnUp)).setText("クリア");
                ((Button) view.findViewById(R.id.btnUp)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 再確認要
                        SurfingUrls = new ArrayList<>();
                        SurfingUrls.add(null);
                        dspSurfingList();
                        setSharedPrefSurfingUrls();
                    }
                });
                ((Button) view.findViewById(R.id.btnDwn)).setEnabled(false);
                ((Button) view.findViewById(R.id.btnDwn)).setVisibility(View.INVISIBLE);

                ((Button) view.findViewById(R.id.btnRet)).setEnabled(true);
                ((Button) view.findViewById(R.id.btnRet)).setVisibility(View.VISIBLE);
                ((Button) view.findViewById(R.id.btnRet)).setText("戻る");
                ((Button) view.findViewById(R.id.btnRet)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dspBrowser();
                    }
                });

                ((Button) view.findViewById(R.id.btnEdt)).setEnabled(false);
                ((Button) view.findViewById(R.id.btnEdt)).setVisibility(View.INVISIBLE);

                ((TextView) view.findViewById(R.id.tvBr)).setEnabled(false);
                ((TextView) view.findViewById(R.id.tvBr)).setVisibility(View.INVISIBLE);

                ((TextView) view.findViewById(R.id.tvKoumoku)).setText("サーフィン\nURL一覧");
                ((TextView) view.findViewById(R.id.tvKoumoku)).setTextColor(Color.RED);
                ((TextView) view.findViewById(R.id.tvKoumoku)).setTextSize(14);
                ((TextView) view.findViewById(R.id.tvKoumoku)).setGravity(Gravity.CENTER);
                ((TextView) view.findViewById(R.id.tvKoumoku)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

                ((Button) view.findViewById(R.id.btnDel)).setEnabled(false);
                ((Button) view.findViewById(R.id.btnDel)).setVisibility(View.INVISIBLE);
                ((Button) view.findViewById(R.id.btnAdd)).setEnabled(true);
                ((Button) view.findViewById(R.id.btnAdd)).setVisibility(View.VISIBLE);
                ((Button) view.findViewById(R.id.btnAdd)).setText("追加");
                ((Button) view.findViewById(R.id.btnAdd)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dspScrn3(null, 0);
                    }
                });

                ((Button) view.findViewById(R.id.btnSav)).setEnabled(true);
                ((Button) view.findViewById(R.id.btnSav)).setVisibility(View.VISIBLE);
                ((Button) view.findViewById(R.id.btnSav)).setText("保存");
                ((Button) view.findViewById(R.id.btnSav)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Save mode: the file list shows the new-file button, and tapping a file
                        // writes the cycling list into it.
                        swt_file = FILE_SAVE;
                        // ファイル一覧を読込み
                        dspFileIchiran();
                    }
                });
                ((Button) view.findViewById(R.id.btnLod)).setEnabled(true);
                ((Button) view.findViewById(R.id.btnLod)).setVisibility(View.VISIBLE);
                ((Button) view.findViewById(R.id.btnLod)).setText("読込");
                ((Button) view.findViewById(R.id.btnLod)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Load mode: tapping a file replaces the cycling list with the file's
                        // content.
                        swt_file = FILE_LOAD;
                        // ファイル一覧を読込み
                        dspFileIchiran();
                    }
                });
            } else {
                selKoumokuNum = position;
                ((Button) view.findViewById(R.id.btnUp)).setEnabled(true);
                ((Button) view.findViewById(R.id.btnUp)).setVisibility(View.VISIBLE);
                ((Button) view.findViewById(R.id.btnUp)).setText("↑");
                ((Button) view.findViewById(R.id.btnUp)).setOnClickListener(new View.OnClickListener() {
                    private int pos = selKoumokuNum;

                    @Override
                    public void onClick(View v) {
                        Koumoku data = null;
                        // Same up move as in the bookmark list, applied to SurfingUrls and its
                        // preference keys.
                        if (pos <= 1) {
                            // 何もしない
                        } else {
                            data = SurfingUrls.remove(pos - 1);
                            SurfingUrls.add(pos, data);
                            dspSurfingList();
                            setSharedPrefSurfingUrls();
                        }
                    }
                });

                ((Button) view.findViewById(R.id.btnDwn)).setEnabled(true);
                ((Button) view.findViewById(R.id.btnDwn)).setVisibility(View.VISIBLE);
                ((Button) view.findViewById(R.id.btnDwn)).setText("↓");
                ((Button) view.findViewById(R.id.btnDwn)).setOnClickListener(new View.OnClickListener() {
                    private int pos = selKoumokuNum;

                    @Override
                    public void onClick(View v) {
                        Koumoku data = null;
                        // Same down move as in the bookmark list. The last entry stays where it
                        // is.
                        if (pos >= SurfingUrls.size() - 1) {
                            // 何もしない
                        } else {
                            data = SurfingUrls.remove(pos);
                            SurfingUrls.add(pos + 1, data);
                            dspSurfingList();
                            setSharedPrefSurfingUrls();
                        }
                    }
                });

                ((Button) view.findViewById(R.id.btnRet)).setEnabled(false);
                ((Button) view.findViewById(R.id.btnRet)).setVisibility(View.INVISIBLE);

                ((Button) view.findViewById(R.id.btnEdt)).setEnabled(true);
                ((Button) view.findViewById(R.id.btnEdt)).setVisibility(View.VISIBLE);
                ((Button) view.findViewById(R.id.btnEdt)).setText("編集");
                ((Button) view.findViewById(R.id.btnEdt)).setOnClickListener(new View.OnClickListener() {
                    private int pos = selKoumokuNum;

                    @Override
                    public void onClick(View v) {
                        Koumoku data = SurfingUrls.get(pos);
                        // The edit screen's delete button will then remove from the cycling list.
                        Koumokus = SurfingUrls;
                        dspScrn3(data, pos);
                    }
                });

                ((TextView) view.findViewById(R.id.tvBr)).setEnabled(true);
                ((TextView) view.findViewById(R.id.tvBr)).setVisibility(View.VISIBLE);

                ((TextView) view.findViewById(R.id.tvKoumoku)).setTextColor(Color.WHITE);
                ((TextView) view.findViewById(R.id.tvKoumoku)).setGravity(Gravity.LEFT);
                ((TextView) view.findViewById(R.id.tvKoumoku)).setText("" + SurfingUrls.get(position).getKoumokuMei());
                ((TextView) view.findViewById(R.id.tvKoumoku)).setTextSize(20);
                ((TextView) view.findViewById(R.id.tvKoumoku)).setOnClickListener(new View.OnClickListener() {
                    private int pos = selKoumokuNum;

                    @Override
                    public void onClick(View v) {
                        // Opens the tapped entry's URL in a newly built browser screen.
                        nowUrl = SurfingUrls.get(pos).getKoumokuNaiyou();
                        dspBrowser();
                    }
                });

                ((Button) view.findViewById(R.id.btnDel)).setEnabled(true);
                ((Button) view.findViewById(R.id.btnDel)).setVisibility(View.VISIBLE);
                ((Button) view.findViewById(R.id.btnDel)).setText("削除");
                ((Button) view.findViewById(R.id.btnDel)).setOnClickListener(new View.OnClickListener() {
                    private int pos = selKoumokuNum;

                    @Override
                    public void onClick(View v) {
                        // This dialog also rewrites the current CSV file, if there is one.
                        dspDialogDelSurfingUrls(pos);
                    }
                });


                ((Button) view.findViewById(R.id.btnAdd)).setEnabled(false);
                ((Button) view.findViewById(R.id.btnAdd)).setVisibility(View.INVISIBLE);

                ((Button) view.findViewById(R.id.btnSav)).setEnabled(false);
                ((Button) view.findViewById(R.id.btnSav)).setVisibility(View.INVISIBLE);
                ((Button) view.findViewById(R.id.btnLod)).setEnabled(false);
                ((Button) view.findViewById(R.id.btnLod)).setVisibility(View.INVISIBLE);


            }
            return view;
        }

        @Override
        public void add(Koumoku aData) {
            super.add(aData);
        }
    }

    //　オリジナルArrayAdapter
    private class FileIchiranArrayAdapter extends ArrayAdapter<File> {
        /**
         * Lists the CSV files found at startup plus any created since. Row 0 is the header with
         * the back button and, in save mode, the new-file button.
         */
        private LayoutInflater inflater;
        private int layout;
        private int selFileNum = 0;


        public FileIchiranArrayAdapter(Context context, int viewResourceId) {
            super(context, viewResourceId);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layout = viewResourceId;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            if (convertView != null) {
                view = convertView;
            } else {
                view = inflater.inflate(layout, null);
            }
            if (position == 0) {
                ((Button) view.findViewById(R.id.btnFileDel)).setEnabled(false);
                ((Button) view.findViewById(R.id.btnFileDel)).setVisibility(View.INVISIBLE);
                ((Button) view.findViewById(R.id.btnRet)).setEnabled(true);
                ((Button) view.findViewById(R.id.btnRet)).setVisibility(View.VISIBLE);
                ((Button) view.findViewById(R.id.btnRet)).setText("戻る");
                ((Button) view.findViewById(R.id.btnRet)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // サーフィンリストを表示
                        dspSurfingList();
                    }
                });
                ((TextView) view.findViewById(R.id.tvFileName)).setText("《CSVファイル一覧》");
                ((TextView) view.findViewById(R.id.tvFileName)).setGravity(Gravity.CENTER);
                // The new-file button is offered only when saving.
                switch (swt_file) {
                    case FILE_SAVE:
                        ((Button) view.findViewById(R.id.btnFileMake)).setEnabled(true);
                        ((Button) view.findViewById(R.id.btnFileMake)).setVisibility(View.VISIBLE);
                        break;
                    case FILE_LOAD:
                        ((Button) view.findViewById(R.id.btnFileMake)).setEnabled(false);
                        ((Button) view.findViewById(R.id.btnFileMake)).setVisibility(View.INVISIBLE);
                        break;
                }
                ((Button) view.findViewById(R.id.btnFileMake)).setText("新規");
                ((Button) view.findViewById(R.id.btnFileMake)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //  新規ファイル生成処理
                        dspNewFile();
                    }
                });
            } else {
                selFileNum = position;
                ((Button) view.findViewById(R.id.btnFileDel)).setEnabled(true);
                ((Button) view.findViewById(R.id.btnFileDel)).setVisibility(View.VISIBLE);
                ((Button) view.findViewById(R.id.btnFileDel)).setText("削除");
                ((Button) view.findViewById(R.id.btnFileDel)).setOnClickListener(new View.OnClickListener() {
                    // Each row captures its own position for the delete dialog, as in the URL
                    // adapters.
                    private int pos = selFileNum;

                    @Override
                    public void onClick(View v) {
                        dspDialogDelFile(pos);
                    }
                });

                ((Button) view.findViewById(R.id.btnRet)).setEnabled(false);
                ((Button) view.findViewById(R.id.btnRet)).setVisibility(View.INVISIBLE);


                ((TextView) view.findViewById(R.id.tvFileName)).setGravity(Gravity.LEFT);
                ((TextView) view.findViewById(R.id.tvFileName)).setText("  " + allCsvFiles.get(position).getName());
                ((TextView) view.findViewById(R.id.tvFileName)).setTextSize(20);
                ((TextView) view.findViewById(R.id.tvFileName)).setOnClickListener(new View.OnClickListener() {
                    private int pos = selFileNum;

                    @Override
                    public void onClick(View v) {
                        // ファイル内容を選択リストに読込
                        FileName = allCsvFiles.get(pos).getName().substring(0, allCsvFiles.get(pos).getName().toLowerCase().indexOf(".csv"));
                        switch (swt_file) {
                            // The confirmation toast is shown before the write. If the write
                            // fails, writeDataFile shows its own failure toast afterwards.
                            case FILE_SAVE:
                                displayMessage("保存しました");
                                FileKoumokus = SurfingUrls;
                                writeDataFile(FileName);
                                break;
                            case FILE_LOAD:
                                // readDataFile leaves the parsed list in FileKoumokus, or null on
                                // failure.
                                readDataFile(pos);
                                // 読込失敗時は現在のリストを残す
                                if (FileKoumokus != null) {
                                    // On success the loaded list object becomes the cycling list
                                    // and is saved to preferences. A running cycling thread
                                    // switches to it on its next pass.
                                    SurfingUrls = FileKoumokus;
                                    setSharedPrefSurfingUrls();
                                }
                                break;
                        }
                        // サーフィンリストを表示
                        dspSurfingList();
                    }
                });

                ((Button) view.findViewById(R.id.btnFileMake)).setEnabled(false);
                ((Button) view.findViewById(R.id.btnFileMake)).setVisibility(View.INVISIBLE);
            }
            return view;
        }

        @Override
        public void add(File aData) {
            super.add(aData);
        }
    }

}
