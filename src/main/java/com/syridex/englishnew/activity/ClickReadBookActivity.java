package com.syridex.englishnew.activity;

import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.syridex.rx.EventBus;
import com.syridex.common.util.DensityUtil;
import com.syridex.core.util.FileUtils;
import com.syridex.core.ToastUtil;
import com.syridex.core.analytics.Analytics;
import com.syridex.core.bean.RawBook;
import com.syridex.corenew.activity.DubbingActivity;
import com.syridex.corenew.base.BaseActivity;
import com.syridex.englishnew.adapter.ClickReadPagerAdapter;
import com.syridex.englishnew.adapter.MenuAdapter;
import com.syridex.englishnew.bean.ClickReadBookData;
import com.syridex.englishnew.bookindex.pairs.IntPair;
import com.syridex.englishnew.bookindex.pairs.IntRange;
import com.syridex.englishnew.bookindex.pairs.IntSize;
import com.syridex.englishnew.bookindex.pairs.IntValue;
import com.syridex.englishnew.storage.DepthPageTransformer;
import com.syridex.englishnew.storage.TrackedMediaPlayer;
import com.syridex.zuoyehe.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ClickReadBookActivity extends BaseActivity implements ViewPager.OnPageChangeListener, DrawerLayout.DrawerListener, View.OnClickListener {
    /**
     * Codes sent from the loading thread to handler; both failure codes show a toast and finish
     * the activity.
     */
    private static final int MSG_BOOK_JSON_FAILED = 1;
    private static final int MSG_FILE_MISSING = 2;
    private static final int MSG_DATA_READY = 100;

    /**
     * MODE_MANUAL plays only the requested track and then stops; MODE_CLICK_READ moves on to the
     * next track and then the next page after each track finishes.
     */
    private static final int MODE_MANUAL = 1;
    private static final int MODE_CLICK_READ = 2;

    private String folderPath;
    private ClickReadBookData bookData;
    private List<RawBook.QuizData> quizList;

    private DrawerLayout drawer;
    private RecyclerView recyclerView;
    private MenuAdapter listAdapter;
    private ViewPager pager;
    private ClickReadPagerAdapter pagerAdapter;
    private ImageView playButton;
    private TextView pageIndexView;
    private TextView selectText;

    private List<Disposable> subscriptions;

    /**
     * One player is reused for all tracks; playTrack reloads it only when the next track's file
     * differs from the current data source.
     */
    private TrackedMediaPlayer player;
    private String currentAudioPath;
    /**
     * Millisecond position captured by pausePlayer when it pauses a playing player; reset to 0 on
     * each page change.
     */
    private int savedPosition;
    private boolean userPaused;

    /**
     * Fires onTrackFinished on its own thread after a track's duration; cancelTimer cancels it and
     * sets it to null, so a fresh Timer is created on the next schedule.
     */
    private Timer timer;
    /**
     * Index into the current page's track_info; it may run one past the end, which
     * playCurrentOrNext treats as the page being finished.
     */
    private int currentTrack;
    private int currentPage;
    private boolean playLocked;
    /**
     * Counts onTrackFinished calls for the current track and is reset by playTrack; it limits how
     * often the end check is postponed.
     */
    private int retryCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The folder is checked first; on failure finishSelf runs before subscriptions exists, which
     * is why finishSelf null-checks that list.
     */
    @Override
    protected void beforeSetContent() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        folderPath = getIntent().getStringExtra("folderPath");
        if (TextUtils.isEmpty(folderPath) || !new File(folderPath).exists()) {
            ToastUtil.show("传递的目录为空");
            finishSelf();
            return;
        }
        // Each subscription is kept so finishSelf can dispose it; all four deliver on the main
        // thread because they touch views and playback state.
        subscriptions = new ArrayList<>();
        subscriptions.add(EventBus.getInstance().toObservable(IntValue.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<IntValue>() {
                    @Override
                    public void accept(IntValue event) throws Exception {
                        drawer.closeDrawers();
                        // pageNumber is 1-based and pager positions are 0-based, so page 5
                        // smoothly scrolls to item 4.
                        pager.setCurrentItem(event.pageNumber - 1, true);
                    }
                }));
        subscriptions.add(EventBus.getInstance().toObservable(IntPair.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<IntPair>() {
                    @Override
                    public void accept(IntPair event) throws Exception {
                        // Events for another page are dropped, so a stale page cannot stop or
                        // start audio for the page now shown.
                        if (currentPage == event.page) {
                            currentTrack = event.track;
                            stopPlaying();
                        }
                    }
                }));
        subscriptions.add(EventBus.getInstance().toObservable(IntSize.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<IntSize>() {
                    @Override
                    public void accept(IntSize event) throws Exception {
                        if (currentPage == event.page) {
                            currentTrack = event.track;
                            playTrack();
                        }
                    }
                }));
        subscriptions.add(EventBus.getInstance().toObservable(IntRange.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<IntRange>() {
                    @Override
                    public void accept(IntRange event) throws Exception {
                        // startTrack only calls playTrack, so IntRange and IntSize events have the
                        // same effect.
                        if (currentPage == event.page) {
                            currentTrack = event.track;
                            startTrack();
                        }
                    }
                }));

        player = new TrackedMediaPlayer();
    }

    @Override
    protected void initData() {
        // Only finds views and wires listeners here; the adapters are attached later by the
        // handler once the data has loaded.
        drawer = (DrawerLayout) findView(R.id.dl_left);
        drawer.addDrawerListener(this);

        recyclerView = (RecyclerView) findView(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        pager = (ViewPager) findView(R.id.pager);
        pager.setPageTransformer(true, new DepthPageTransformer());
        pager.addOnPageChangeListener(this);

        playButton = (ImageView) findView(R.id.btn_play);
        pageIndexView = (TextView) findView(R.id.page_index);
        playButton.setOnClickListener(this);

        selectText = (TextView) findView(R.id.select_text);

        findView(R.id.btn_pingce).setOnClickListener(this);
        findView(R.id.btn_back).setOnClickListener(this);
        findView(R.id.page_index).setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.content_click_read_book;
    }

    @Override
    protected void afterInitView() {
        // The loading view stays up until MSG_DATA_READY hides it; a failure finishes the activity
        // instead.
        showLoading();
        new Thread() {
            @Override
            public void run() {
                // Checks the inherited finished flag, so a thread that starts after the activity
                // began finishing does no work.
                if (finished) {
                    return;
                }
                // folderPath is joined to file names with no separator, so it must end with "/",
                // as MainActivity's ".../clickread/" does.
                String jsonText = FileUtils.readFile(folderPath + "book.json");
                if (TextUtils.isEmpty(jsonText)) {
                    handler.sendEmptyMessage(MSG_BOOK_JSON_FAILED);
                } else {
                    Gson gson = new Gson();
                    try {
                        // Malformed JSON and a null result are both reported as
                        // MSG_BOOK_JSON_FAILED.
                        bookData = gson.fromJson(jsonText, ClickReadBookData.class);
                    } catch (JsonSyntaxException e) {
                        bookData = null;
                    }
                    if (bookData == null) {
                        handler.sendEmptyMessage(MSG_BOOK_JSON_FAILED);
                    } else {
                        // Maps bookpage list positions to the audio path of the book item that
                        // lists them.
                        Map<Integer, String> audioMap = new HashMap<>();
                        quizList = new ArrayList<>();
                        List<MenuAdapter.MenuItem> menuItems = new ArrayList<>();
                        // Menu rows: one top header, a unit header each time a non-empty unit
                        // differs from the previous one, and one title row per item; units A, A, B
                        // give A-header, title, title, B-header, title.
                        menuItems.add(new MenuAdapter.MenuItem(MenuAdapter.MenuItem.TYPE_TOP, "目录"));
                        String unit = "";
                        for (ClickReadBookData.BookItem bookItem : bookData.bookaudio.bookitem) {
                            if (!TextUtils.isEmpty(bookItem.unit) && !bookItem.unit.equals(unit)) {
                                unit = bookItem.unit;
                                menuItems.add(new MenuAdapter.MenuItem(MenuAdapter.MenuItem.TYPE_UNIT, unit));
                            }
                            menuItems.add(new MenuAdapter.MenuItem(MenuAdapter.MenuItem.TYPE_TITLE, bookItem.title, bookItem.page));
                            // Example: on a 1080-wide screen with folderPath/hiq/ present,
                            // lesson1.mp3 resolves to folderPath/hiq/lesson1.mp3; a narrower
                            // screen or no hiq folder gives folderPath/lesson1.mp3.
                            if (DensityUtil.screenWidth >= 720 && new File(folderPath + "hiq/").exists()) {
                                bookItem.mp3_local_path = folderPath + "hiq/" + bookItem.mp3name;
                            } else {
                                bookItem.mp3_local_path = folderPath + bookItem.mp3name;
                            }
                            if (!new File(bookItem.mp3_local_path).exists()) {
                                Message message = handler.obtainMessage(MSG_FILE_MISSING);
                                message.obj = bookItem.mp3_local_path;
                                handler.sendMessage(message);
                                return;
                            }
                            bookItem.mp3_local_path = "file://" + bookItem.mp3_local_path;

                            // Each pageindex value is a bookpage list position, looked up later
                            // with the loop index i.
                            for (Integer index : bookItem.pageindex) {
                                audioMap.put(index, bookItem.mp3_local_path);
                            }
                        }
                        for (int i = 0; i < bookData.bookpage.size(); i++) {
                            ClickReadBookData.BookPage bookPage = bookData.bookpage.get(i);
                            // The page image falls back to page_url when the bookshow folder lacks
                            // the file.
                            bookPage.page_local_path = folderPath + "bookshow/" + bookPage.page_name;
                            if (!new File(bookPage.page_local_path).exists()) {
                                bookPage.page_local_path = bookPage.page_url;
                            } else {
                                bookPage.page_local_path = "file://" + bookPage.page_local_path;
                            }
                            // Null when no book item lists this position in its pageindex.
                            bookPage.mp3_local_path = audioMap.get(i);

                            List<RawBook.QuizData.PageQuiz> pageQuizList = new ArrayList<>();
                            for (ClickReadBookData.TrackInfo trackInfo : bookPage.track_info) {
                                // Same high-quality folder rule as for book items.
                                if (DensityUtil.screenWidth >= 720 && new File(folderPath + "hiq/").exists()) {
                                    trackInfo.mp3_local_path = folderPath + "hiq/" + trackInfo.mp3name;
                                } else {
                                    trackInfo.mp3_local_path = folderPath + trackInfo.mp3name;
                                }
                                if (!new File(trackInfo.mp3_local_path).exists()) {
                                    Message message = handler.obtainMessage(MSG_FILE_MISSING);
                                    message.obj = trackInfo.mp3_local_path;
                                    handler.sendMessage(message);
                                    return;
                                }
                                trackInfo.mp3_local_path = "file://" + trackInfo.mp3_local_path;

                                trackInfo.rectF = new RectF();
                                // Converts seconds to milliseconds; the int cast truncates, so
                                // 1.25 gives 1250 and 3.9996 gives 3999.
                                trackInfo.startTime = (int) (trackInfo.track_austart * 1000);
                                trackInfo.endTime = (int) (trackInfo.track_auend * 1000);

                                // Only tracks with text become quiz items.
                                if (!TextUtils.isEmpty(trackInfo.track_txt)) {
                                    RawBook.QuizData.PageQuiz pageQuiz = new RawBook.QuizData.PageQuiz();
                                    pageQuiz.id = trackInfo.track_id + trackInfo.startTime + trackInfo.endTime;

                                    // cn falls back to the English text when track_genre is empty.
                                    pageQuiz.cn = TextUtils.isEmpty(trackInfo.track_genre) ? trackInfo.track_txt : trackInfo.track_genre;
                                    pageQuiz.en = trackInfo.track_txt;

                                    pageQuiz.audio = new RawBook.QuizData.PageQuiz.Audio();
                                    pageQuiz.audio.begin = trackInfo.startTime;
                                    pageQuiz.audio.end = trackInfo.endTime;

                                    pageQuizList.add(pageQuiz);
                                }
                            }

                            // A null entry keeps quizList aligned with pager positions, so
                            // quizList.get(currentPage) in onClick finds that page's quiz or null.
                            if (pageQuizList.size() == 0) {
                                quizList.add(null);
                            } else {
                                RawBook.QuizData quizData = new RawBook.QuizData();
                                quizData.audio_url = bookPage.mp3_local_path;
                                quizData.file_md5 = "";
                                quizData.page_num = i;
                                quizData.page_quiz = pageQuizList;
                                quizList.add(quizData);
                            }
                        }
                        // The adapters are built off the main thread but attached to views only by
                        // the handler.
                        listAdapter = new MenuAdapter(menuItems);
                        pagerAdapter = new ClickReadPagerAdapter(bookData.bookpage);
                        handler.sendEmptyMessage(MSG_DATA_READY);
                    }
                }
            }
        }.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the lock on every return to the screen so the play button responds again.
        playLocked = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finishSelf();
                break;

            case R.id.btn_play:
                togglePlay();
                break;

            case R.id.page_index:
                Analytics.onEvent(this, "easyreading_directory");
                drawer.openDrawer(GravityCompat.START);
                break;

            case R.id.btn_pingce:
                // Stops audio first so it does not keep playing under DubbingActivity; a page
                // without quiz data shows a toast and launches nothing.
                stopPlaying();
                RawBook.QuizData quizData = quizList.get(currentPage);
                if (quizData == null) {
                    ToastUtil.show("没有评测数据");
                    return;
                }
                Analytics.onEvent(this, "easyreading_talk");
                Intent intent = new Intent(this, DubbingActivity.class);
                intent.putExtra("source_from", "dinadu");
                intent.putExtra("QuizData", quizData);
                intent.putExtra("book", getIntent().getStringExtra("book"));
                intent.putExtra("dub_type", 1);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Pausing and cancelling the timer keeps a pending onTrackFinished from advancing tracks
        // in the background; manual mode already shows the play icon, set by stopPlaying.
        pausePlayer();
        cancelTimer();
        if (playMode == MODE_CLICK_READ) {
            playButton.setImageResource(R.drawable.diandu_button_play);
        }
    }

    @Override
    protected void finishSelf() {
        super.finishSelf();

        pausePlayer();
        cancelTimer();
        // Null when beforeSetContent finished early on a bad folder.
        if (subscriptions != null) {
            for (Disposable subscription : subscriptions) {
                subscription.dispose();
            }
            subscriptions.clear();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending handler work, including a delayed playCurrentOrNext from onPageSelected,
        // before the player is released.
        handler.removeCallbacksAndMessages(null);
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void updatePageIndex() {
        // Example: currentPage 2 in a 12-page book shows "3 / 12".
        pageIndexView.setText((currentPage + 1) + " / " + pagerAdapter.getCount());
    }

    private void pausePlayer() {
        // The position is saved only while playing, so a second call keeps the first saved
        // position.
        if (player != null && player.isPlaying()) {
            savedPosition = player.getCurrentPosition();
            player.pause();
        }
    }

    /**
     * Falls back to manual mode, so a finishing track will not advance, and resets the icon to
     * play.
     */
    private void stopPlaying() {
        cancelTimer();
        pausePlayer();

        playMode = MODE_MANUAL;
        userPaused = false;
        playButton.setImageResource(R.drawable.diandu_button_play);
    }

    /**
     * Same stop as stopPlaying but switches to click-read mode and leaves the icon unchanged.
     */
    private void enterAutoMode() {
        cancelTimer();
        pausePlayer();

        playMode = MODE_CLICK_READ;
        userPaused = false;
    }

    /**
     * Stops audio but keeps the mode, so togglePlay can resume later.
     */
    private void pauseAll() {
        cancelTimer();
        pausePlayer();
    }

    /**
     * Replays the current track from its start through playTrack; savedPosition is not used here.
     */
    private void resumeTrack() {
        startTrack();
    }

    /**
     * @see ClickReadBookActivity#playTrack()
     */
    private void startTrack() {
        playTrack();
    }

    /**
     * Millisecond offsets within the current audio file; duration is end minus start, and a
     * non-positive duration means nothing is played.
     */
    private static final class PlayRange {
        public int start;
        public int end;
        public int duration;
    }

    private void playTrack() {
        playLocked = false;
        retryCount = 0;
        cancelTimer();
        // currentPage and currentTrack must index an existing track, or get throws
        // IndexOutOfBoundsException.
        ClickReadBookData.BookPage bookPage = bookData.bookpage.get(currentPage);
        final ClickReadBookData.TrackInfo trackInfo = bookPage.track_info.get(currentTrack);

        int duration = -1;
        if (!TextUtils.isEmpty(trackInfo.track_genre)) {
            selectText.setVisibility(View.VISIBLE);
            selectText.setText(trackInfo.track_genre);
        } else {
            selectText.setVisibility(View.INVISIBLE);
        }
        try {
            if (player == null) {
                player = new TrackedMediaPlayer();

                player.setDataSource(trackInfo.mp3_local_path);
                player.prepare();
            } else if (!player.isDataSourceSet() || !player.getDataSource().equals(trackInfo.mp3_local_path)) {
                player.reset();
                player.setDataSource(trackInfo.mp3_local_path);
                player.prepare();
            }
            PlayRange range = getPlayRange();
            duration = range.duration;
            if (duration > 0) {
                // Seeks before starting so playback begins at the track's start offset.
                player.seekTo(range.start);
                player.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
            duration = -1;
        }
        // On failure no timer is armed, so click-read mode does not advance past this track.
        if (duration <= 0) {
            selectText.setVisibility(View.INVISIBLE);
            ToastUtil.show("语音播放失败... " + duration);
            pagerAdapter.resumePage(currentPage);
        } else {
            if (timer == null) {
                timer = new Timer();
            }
            // Fires after the range's duration, e.g. a range of 2000 to 5200 ms arms a 3200 ms
            // timer.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    onTrackFinished();
                }
            }, duration);
        }
    }

    /**
     * Runs on the Timer thread; view changes and track advancing are posted to the main-thread
     * handler.
     */
    private void onTrackFinished() {
        if (player == null) {
            return;
        }
        retryCount += 1;
        // Captured before posting, so the runnable resets the page that played even if currentPage
        // changes meanwhile.
        final int pageIndex = currentPage;
        PlayRange range = getPlayRange();
        int playPos = player.getCurrentPosition();
        // Example: with end 8000 and position 7200 on the first call, it waits 800 ms more; a 3000
        // ms gap or a third call finishes the track. Because playTrack resets retryCount, each
        // track gets at most two extra waits.
        if (playPos < range.end && range.end - playPos <= 2500 && retryCount <= 2) {
            if (timer == null) {
                timer = new Timer();
            }
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    onTrackFinished();
                }
            }, range.end - playPos);
        } else {
            pausePlayer();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    selectText.setVisibility(View.INVISIBLE);
                    pagerAdapter.resumePage(pageIndex);
                    if (playMode == MODE_MANUAL) {
                        //ignore
                    } else if (playMode == MODE_CLICK_READ) {
                        // May step one past the last track; playCurrentOrNext then moves to the
                        // next page or stops.
                        currentTrack += 1;
                        ClickReadBookActivity.this.playCurrentOrNext();
                    }
                }
            });
        }
    }

    /**
     * Past the last track it moves the pager on, or stops at the end of the book; otherwise the
     * adapter is told which track is current.
     */
    private void playCurrentOrNext() {
        List<ClickReadBookData.TrackInfo> trackInfos = bookData.bookpage.get(currentPage).track_info;
        if (trackInfos == null || trackInfos.size() == 0) {
            stopPlaying();
            ToastUtil.show("当前页没有点读数据...");
            playButton.setImageResource(R.drawable.diandu_button_play);
        } else if (currentTrack >= trackInfos.size()) {
            if (currentPage == bookData.bookpage.size() - 1) {
                // the book has ended: the next play starts the last page again
                currentTrack = 0;
                stopPlaying();
            } else {
                // The page change calls onPageSelected, which resets the track to 0 and schedules
                // playback.
                pager.setCurrentItem(currentPage + 1);
            }
        } else {
            pagerAdapter.updatePageTrack(currentPage, currentTrack);
        }
    }

    private void togglePlay() {
        // Playing is ignored while playLocked is set; onResume and playTrack clear it.
        if (playLocked) {
            return;
        }
        if (playMode == MODE_CLICK_READ) {
            // No player: start the page from its first track.
            if (player == null) {
                currentTrack = 0;
                playCurrentOrNext();
                playButton.setImageResource(R.drawable.diandu_button_pause);
            } else if (player.isPlaying()) {
                userPaused = true;
                pauseAll();
                playButton.setImageResource(R.drawable.diandu_button_play);
            } else {
                // Resuming replays the current track from its start.
                resumeTrack();
                playButton.setImageResource(R.drawable.diandu_button_pause);
            }
        } else if (playMode == MODE_MANUAL) {
            // From manual mode, switches to click-read and plays from currentTrack, which is 0
            // after the book-end stop.
            playButton.setImageResource(R.drawable.diandu_button_pause);
            enterAutoMode();
            playCurrentOrNext();
        }
    }

    /**
     * A cancelled Timer cannot schedule again, so the field is nulled and later schedules create a
     * new one.
     */
    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Runs on the main thread and ignores messages that arrive after the activity has finished.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (finished) {
                return;
            }
            switch (msg.what) {
                case MSG_BOOK_JSON_FAILED:
                    ToastUtil.show("数据准备失败-book.json");
                    finishSelf();
                    break;

                case MSG_FILE_MISSING:
                    ToastUtil.show("数据准备失败-文件缺失 path = " + msg.obj);
                    finishSelf();
                    break;

                case MSG_DATA_READY:
                    updatePageIndex();

                    recyclerView.setAdapter(listAdapter);
                    pager.setAdapter(pagerAdapter);
                    List<ClickReadBookData.BookItem> items = bookData.bookaudio.bookitem;
                    // bookitem pages are 1-based and the pager is 0-based, so a first item on page
                    // 3 opens index 2. Page 0 is already showing once the adapter is set, so
                    // onPageSelected is called directly for it.
                    currentPage = items != null && items.size() > 0 ? items.get(0).page - 1 : 0;
                    if (currentPage == 0) {
                        onPageSelected(0);
                    } else {
                        pager.setCurrentItem(currentPage);
                    }

                    ToastUtil.show("数据准备成功～");
                    hideLoading();
                    break;
            }
        }
    };

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        // ignore
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // ignore
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        // ignore
    }

    @Override
    public void onDrawerStateChanged(int newState) {
        // ignore
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // ignore
    }

    /**
     * Resets track state and switches to click-read mode. It clears pending handler work, so a
     * quick series of swipes only plays the page where the pager stops, and it starts that page
     * 1000 ms later.
     */
    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        currentTrack = 0;
        savedPosition = 0;
        currentAudioPath = bookData.bookpage.get(position).mp3_local_path;

        updatePageIndex();
        pagerAdapter.pauseOthers(position);
        cancelTimer();
        enterAutoMode();
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                playCurrentOrNext();
            }
        }, 1000);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // ignore
    }

    /**
     * In click-read mode the range runs on to the next track's start in the same file, or to the
     * file's end. Example: a track at 2000–4500 whose next track starts at 5200 in the same file
     * gives end 5200 and duration 3200; manual mode gives 2500. A page's last track keeps its own
     * endTime only when the next page's first track uses the same file.
     */
    public PlayRange getPlayRange() {
        List<ClickReadBookData.TrackInfo> trackInfos = bookData.bookpage.get(currentPage).track_info;
        ClickReadBookData.TrackInfo trackInfo = trackInfos.get(currentTrack);
        PlayRange range = new PlayRange();
        range.start = trackInfo.startTime;
        range.end = trackInfo.endTime;
        if (playMode == MODE_CLICK_READ && player != null && player.isDataSourceSet()) {
            if (currentTrack == trackInfos.size() - 1) {
                if (currentPage == bookData.bookpage.size() - 1) {
                    range.end = player.getDuration();
                } else {
                    List<ClickReadBookData.TrackInfo> nextPageTracks = bookData.bookpage.get(currentPage + 1).track_info;
                    if (nextPageTracks.size() > 0) {
                        if (!player.getDataSource().equals(nextPageTracks.get(0).mp3_local_path)) {
                            range.end = player.getDuration();
                        }
                    } else {
                        range.end = player.getDuration();
                    }
                }
            } else {
                ClickReadBookData.TrackInfo nextTrack = trackInfos.get(currentTrack + 1);
                if (player.getDataSource().equals(nextTrack.mp3_local_path)) {
                    range.end = nextTrack.startTime;
                } else {
                    range.end = player.getDuration();
                }
            }
        }
        range.duration = range.end - range.start;
        return range;
    }

    /**
     * Starts in click-read mode, so the first page plays automatically after the data loads.
     */
    private int playMode = MODE_CLICK_READ;
}
