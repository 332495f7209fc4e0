/*
 * Plays a picture book page by page. initData loads the book, decodes its encoded payload into
 * pages, and puts one PageView per page into a ViewPager. Each page selection updates the progress
 * bar, plays the page's first section audio, and shows the dubbing button only when quiz data
 * exists for that 1-based page number. When audio ends, onCompletion turns the page, stops, or on
 * the last page posts a finished event and opens BookCompleteActivity, whose ResetEvent and
 * FinishEvent are handled here through event-bus subscriptions. The title bar and the play and
 * retry buttons hide 3 seconds after the last touch.
 */
package com.syridex.picbook.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syridex.rx.ApiCallback;
import com.syridex.rx.EventBus;
import com.syridex.rx.event.RequestEndEvent;
import com.syridex.rx.event.RequestStartEvent;
import com.syridex.core.ToastUtil;
import com.syridex.corenew.activity.DubbingActivity;
import com.syridex.core.activity.ReadingBaseActivity;
import com.syridex.core.bean.RawBook;
import com.syridex.core.analytics.Analytics;
import com.syridex.network.ApiRequest;
import com.syridex.network.ApiUrls;
import com.syridex.picbook.R;
import com.syridex.picbook.bean.DecodeBook;
import com.syridex.picbook.event.AutoReadFinishedEvent;
import com.syridex.picbook.event.FinishEvent;
import com.syridex.picbook.event.ManualReadFinishedEvent;
import com.syridex.picbook.event.PlayEvent;
import com.syridex.picbook.event.ResetEvent;
import com.syridex.picbook.ui.PageView;
import com.syridex.picbook.util.BookDecoder;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * 绘本详情界面
 */
public class BookDetailActivity extends ReadingBaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * These are the values of the "type" extra held in mode. Only auto mode lets nextPage skip
     * ahead, and the mode also decides which finished event onCompletion posts.
     */
    public final static int TYPE_AUTO = 0;
    public final static int TYPE_MANUAL = 1;

	private int mode;
	private TextView titleView;
    private ProgressBar progressBar;
	private ViewPager pager;

    private View titleBar;
	private ImageView backButton;
	private ImageView playButton;
	private ImageView retryButton;
	private ImageView autoReadButton;
	private ImageView dubbingButton;
	private RelativeLayout autoReadLayout;

	private Disposable playSubscription;
	private Disposable resetSubscription;
	private Disposable finishSubscription;

	private RawBook rawBook;
	private DecodeBook decodedBook;
	private PagesPagerAdapter pageAdapter;

    private Handler handler = new Handler();
    private Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            hideControls();
        }
    };

	/**
	 * Set by the auto-read toggle and cleared by resetToFirstPage. When true, onCompletion turns
	 * the page instead of stopping the player.
	 */
	private boolean autoReading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentLayout(R.layout.pb_activity_book_detail);

		// A missing "type" extra falls back to auto mode.
		mode = getIntent().getIntExtra("type", TYPE_AUTO);
		initViews();
	}

	private void initViews() {
		titleView = (TextView) findView(R.id.tv_title);
		progressBar = (ProgressBar) findView(R.id.progressbar);
		pager = (ViewPager) findView(R.id.pager);
		// Never consumes touches
		pager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		titleBar = findView(R.id.rl_title);
		backButton = (ImageView) findView(R.id.btn_back);
		playButton = (ImageView) findView(R.id.btn_play);
        retryButton = (ImageView) findView(R.id.btn_retry);
        autoReadButton = (ImageView) findView(R.id.btn_auto_read);
        autoReadLayout = (RelativeLayout) findView(R.id.rl_auto_read);
        dubbingButton = (ImageView) findView(R.id.btn_dubbing);

        backButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);
        dubbingButton.setOnClickListener(this);

        // Toggles auto-reading and swaps the button art: the begin drawable while it is on, the
        // stop drawable while it is off.
        autoReadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!autoReading) {
                    autoReadButton.setBackgroundResource(R.drawable.pb_btn_auto_begin);
                    autoReading = true;
                } else {
                    autoReadButton.setBackgroundResource(R.drawable.pb_btn_auto_stop);
                    autoReading = false;
                }
            }
        });

        // Shows the controls at once and arms the first 3-second hide timer.
        showControls();

        // ResetEvent comes from the redo button on the completion screen and sends the reader back
        // to page one with auto-reading off.
        resetSubscription = EventBus.getInstance().toObservable(ResetEvent.class).subscribe(new Consumer<ResetEvent>() {
            @Override
            public void accept(ResetEvent resetEvent) throws Exception {
                resetToFirstPage();
            }
        });

        finishSubscription = EventBus.getInstance().toObservable(FinishEvent.class).subscribe(new Consumer<FinishEvent>() {
            @Override
            public void accept(FinishEvent finishEvent) throws Exception {
                finish();
            }
        });

        // The first PlayEvent in auto mode rewinds and switches to manual mode. A later one, now
        // in manual mode, shows a toast and closes the screen.
        playSubscription = EventBus.getInstance().toObservable(PlayEvent.class).subscribe(new Consumer<PlayEvent>() {
            @Override
            public void accept(PlayEvent playEvent) throws Exception {
                resetToFirstPage();
                if (mode == TYPE_MANUAL) {
                    ToastUtil.show("暂未开放play功能");
                    finish();
                } else {
                    mode = TYPE_MANUAL;
                }
            }
        });
	}

	@Override
	protected void onResume() {
		super.onResume();
        // The player field is inherited and may be null, in which case nothing is resumed.
        if (player == null)
            return;

        player.setListener(this);

		// State 0 starts the current page and state 2 resumes. Any other state leaves playback as
		// it is.
		switch (player.getState()) {
			case 0:
				playCurrentPage();
				break;
			case 2:
				player.resume();
				playButton.setImageResource(R.drawable.pb_btn_pause);
				break;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();

		// Only state 1 is paused, and the button then shows the play image.
		if (player != null && player.getState() == 1) {
			player.pause();
			playButton.setImageResource(R.drawable.btn_play);
		}
	}

	/**
	 * The pager null check guards calls that arrive through events. Moving to item 0 fires
	 * onPageSelected when the page actually changes, which restarts playback there.
	 */
	private void resetToFirstPage(){
        if (pager != null) {
            pager.setCurrentItem(0);
            autoReadButton.setBackgroundResource(R.drawable.pb_btn_auto_stop);
            autoReading = false;
        }
	}

    @Override
    protected void initData() {
        String bookId = getIntent().getStringExtra("book");
        loadBook(bookId);
    }

    /**
     * Any touch on the screen shows the controls and restarts the hide timer before the touch is
     * passed on normally.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        showControls();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.btn_back) {
            finish();
        } else if (id == R.id.btn_play) {
            if (player == null)
                return;

            Analytics.onEvent(this, "island_guidedreading_play");
            // A tap in state 0 plays the page, in state 1 pauses, and in state 2 resumes, with the
            // icon set to match.
            switch (player.getState()) {
                case 0:
                    playCurrentPage();
                    break;
                case 1:
                    player.pause();
                    playButton.setImageResource(R.drawable.btn_play);
                    break;
                case 2:
                    player.resume();
                    playButton.setImageResource(R.drawable.pb_btn_pause);
                    break;
            }
        } else if (id == R.id.btn_retry) {
            Analytics.onEvent(this, "island_guidedreading_read");
            playCurrentPage();
        } else if (id == R.id.btn_dubbing) {
            Intent intent = new Intent(this, DubbingActivity.class);
            // quiz_data page numbers are 1-based, so pager item 2 matches page_num 3. Only the
            // first match is sent, and with no match the QuizData extra is left out.
            for (RawBook.QuizData m : rawBook.quiz_data) {
                if (m.page_num == pager.getCurrentItem() + 1) {
                    intent.putExtra("QuizData", m);
                    break;
                }
            }

            intent.putExtra("background_img", rawBook.background_img);
            intent.putExtra("book", getIntent().getStringExtra("book"));
            intent.putExtra("dub_type", 1);
            startActivity(intent);
        }
    }

	/**
	 * Removing any pending hide first keeps only one timer alive, so the controls stay up for 3000
	 * ms after the latest touch rather than the first.
	 */
	private void showControls() {
        handler.removeCallbacks(hideControlsTask);

        titleBar.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.VISIBLE);

        handler.postDelayed(hideControlsTask, 3000);
	}

    private void hideControls() {
        titleBar.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
    }

	/**
	 * Posts RequestStartEvent before the request. The matching RequestEndEvent is posted only from
	 * the success path below.
	 */
	private void loadBook(String bookId) {
		EventBus.getInstance().post(new RequestStartEvent());

		// The callback is not set to observe on the main thread, which is why the pager and title
		// updates below are wrapped in runOnUiThread. Decoding and the Gson parse run before any
		// UI work.
		ApiRequest.create(this, 1, ApiUrls.bookUrl)
				.setCache(true)
                .setCacheOnly(true)
                .setObserveOnMain(false)
				.setType(new TypeToken<RawBook>() {
				}.getType())
				.addParams("action", "get_book",
						"book", bookId)
				.execute(new ApiCallback() {

			@Override
			public void onSuccess(Object result) {
				RawBook book = (RawBook) result;
				rawBook = book;
				// The decoded JSON becomes the DecodeBook whose pages back the adapter. The raw
				// book is kept for the quiz_data and background_img that dubbing uses.
				String json = BookDecoder.decode(book.book_encoded, book.nonce);
				decodedBook = new Gson().fromJson(json, DecodeBook.class);

				// If this is null, the pager stays empty and RequestEndEvent is never posted.
				if (decodedBook != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getInstance().post(new RequestEndEvent());
                            // On the first load the adapter and page listener are attached.
                            // setCurrentItem(0) does not report a selection when the pager is
                            // already at 0, so onPageSelected(0) is called directly to set
                            // progress and start page one. Later loads only refresh the adapter.
                            if (pageAdapter == null) {
                                pageAdapter = new PagesPagerAdapter();
                                pager.setAdapter(pageAdapter);
                                pager.addOnPageChangeListener(BookDetailActivity.this);
                                pager.setCurrentItem(0);
                                onPageSelected(0);
                            } else {
                                pageAdapter.notifyDataSetChanged();
                            }
                            titleView.setText(decodedBook.title);
                        }
                    });
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
        // Drops the pending hide task so it cannot run after the views are gone.
        handler.removeCallbacksAndMessages(null);
        handler = null;

		// Disposing the three event subscriptions stops events from reaching a destroyed activity.
		unsubscribe(playSubscription);
		unsubscribe(resetSubscription);
		unsubscribe(finishSubscription);
		super.onDestroy();
	}

	private void unsubscribe(Disposable subscription) {
		if (subscription != null && !subscription.isDisposed()) {
			subscription.dispose();
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Integer percentage of pages reached: index 2 of 5 pages gives 3 * 100 / 5 = 60, and
		// index 0 of 3 gives 33.
		progressBar.setProgress((position + 1) * 100 / pageAdapter.getCount());
        playCurrentPage();

        // INVISIBLE rather than GONE keeps the button's space in the layout when the page has no
        // quiz.
        if(hasQuizForPage(pager.getCurrentItem() + 1))
            dubbingButton.setVisibility(View.VISIBLE);
        else
            dubbingButton.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * Builds one PageView per decoded page on demand and removes it when the pager discards it.
	 * The view itself serves as the page key, hence the identity check in isViewFromObject.
	 */
	private class PagesPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Read on every call, so notifyDataSetChanged after a reload picks up the new page
			// count.
			return decodedBook.pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			return view == o;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			PageView view = new PageView(BookDetailActivity.this);
			view.setPage(decodedBook.pages.get(position));
			container.addView(view);

			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	/**
	 * Only the current page's first section audio is played. In auto mode an empty audio string
	 * skips the page, and the page change calls back into this method, so a run of silent pages is
	 * passed over one by one; in manual mode the page stays. With no player yet, initPlayer is
	 * called instead of play.
	 */
	private void playCurrentPage() {
		if (decodedBook != null) {
			playButton.setImageResource(R.drawable.pb_btn_pause);
			String audio = decodedBook.pages.get(pager.getCurrentItem()).sections.get(0).section_audio;
			if (TextUtils.isEmpty(audio)) {
				nextPage();
			} else {
                if (player != null) {
                    player.play(audio);
                } else {
                    initPlayer();
                }
			}
		}
	}

    /**
     * Scans quiz_data for a 1-based page number. It returns false while the book is not loaded or
     * has no quiz data.
     */
    private boolean hasQuizForPage(int pageNum)
    {
        if(rawBook == null || rawBook.quiz_data == null)
            return false;

        for(int i = 0; i < rawBook.quiz_data.size(); i++)
        {
            if(rawBook.quiz_data.get(i).page_num == pageNum)
                return true;
        }

        return false;
    }

	private void nextPage() {
        if (mode == TYPE_AUTO) {
            pager.setCurrentItem(pager.getCurrentItem() + 1, true);
        }
	}

	/**
	 * On the last page, posts ManualReadFinishedEvent or AutoReadFinishedEvent by mode and opens
	 * the completion screen with the book's uid and the task_id extra, which is 0 if absent.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		boolean lastPage = isLastPage();
		if (lastPage) {
			int taskId = getIntent().getIntExtra("task_id", 0);
			EventBus.getInstance().post(mode == TYPE_MANUAL ? new ManualReadFinishedEvent() : new AutoReadFinishedEvent());

            Intent intent = new Intent(BookDetailActivity.this, BookCompleteActivity.class);
            intent.putExtra("id", decodedBook.book_uid);
            intent.putExtra("task_id", taskId);
            startActivity(intent);
		} else {
			// With auto-reading on, turning the page triggers onPageSelected, which plays the next
			// page. Otherwise the player stops and waits for a tap.
			if(autoReading) {
				pager.setCurrentItem(pager.getCurrentItem() + 1, true);
			} else {
				player.stop();
				playButton.setImageResource(R.drawable.btn_play);
			}
		}
	}

	/**
	 * True when the current index is the last one, for example index 4 of 5 pages.
	 */
	private boolean isLastPage() {
		return pageAdapter.getCount() == pager.getCurrentItem() + 1;
	}
}
