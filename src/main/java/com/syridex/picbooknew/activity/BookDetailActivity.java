/*
 * Shows a decoded picture book one page per ViewPager page and plays the first section audio of
 * the current page, moving on after it ends when auto-reading is on. initData fetches the book
 * with a cache-only request, and BookDecoder plus Gson turn it into a DecodeBook. BookPagerAdapter
 * is then installed on the UI thread, and from there onPageSelected drives the progress bar,
 * playback and the dubbing button. Playback goes through the inherited player from onResume,
 * onPause, the play button and onCompletion. Three event-bus subscriptions reset, finish or switch
 * mode and are disposed in onDestroy.
 */
package com.syridex.picbooknew.activity;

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
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syridex.core.ToastUtil;
import com.syridex.core.activity.ReadingBaseActivity;
import com.syridex.core.analytics.Analytics;
import com.syridex.core.bean.RawBook;
import com.syridex.corenew.activity.DubbingActivity;
import com.syridex.network.ApiRequest;
import com.syridex.network.ApiUrls;
import com.syridex.picbook.bean.DecodeBook;
import com.syridex.picbook.event.FinishEvent;
import com.syridex.picbook.event.PlayEvent;
import com.syridex.picbook.event.ResetEvent;
import com.syridex.picbook.ui.PageView;
import com.syridex.picbook.util.BookDecoder;
import com.syridex.picbooknew.R;
import com.syridex.rx.ApiCallback;
import com.syridex.rx.EventBus;
import com.syridex.rx.event.RequestEndEvent;
import com.syridex.rx.event.RequestStartEvent;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class BookDetailActivity extends ReadingBaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

	/**
	 * In MODE_READ, goToNextPage can move forward; in MODE_PLAY it does nothing, and a PlayEvent
	 * received in MODE_PLAY closes the screen.
	 */
	public static final int MODE_READ = 0;
	public static final int MODE_PLAY = 1;

	private TextView titleView;
	private ProgressBar progressBar;
	private View titleBar;
	private ImageView backButton;
	private ImageView playButton;
	private ImageView retryButton;
	private ImageView autoReadButton;
	private ImageView dubbingButton;
	private ViewPager viewPager;
	private BookPagerAdapter pagerAdapter;
	private Handler handler = new Handler();
	private Disposable playSubscription;
	private Disposable resetSubscription;
	private Disposable finishSubscription;
	private RawBook rawBook;
	private DecodeBook decodeBook;
	private int mode;
	private boolean autoReading;

	/**
	 * A single shared instance, so showControls can cancel the pending hide with removeCallbacks
	 * before posting a new one.
	 */
	private Runnable hideControlsTask = new Runnable() {
		@Override
		public void run() {
			hideControls();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.pb_activity_book_detail_new);
		// The "type" extra defaults to MODE_READ when absent; BookShelfActivity always sends
		// MODE_READ.
		mode = getIntent().getIntExtra("type", MODE_READ);
		initViews();
	}

	private void initViews() {
		titleView = (TextView) findView(R.id.tv_title);
		progressBar = (ProgressBar) findView(R.id.progressbar);
		viewPager = (ViewPager) findView(R.id.pager);
		viewPager.setOnTouchListener(new View.OnTouchListener() {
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
		dubbingButton = (ImageView) findView(R.id.btn_dubbing);
		backButton.setOnClickListener(this);
		playButton.setOnClickListener(this);
		retryButton.setOnClickListener(this);
		dubbingButton.setOnClickListener(this);
		// Toggles autoReading and swaps the drawable to match; onCompletion reads the flag to
		// decide whether to advance after a page's audio ends.
		autoReadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!autoReading) {
					autoReadButton.setBackgroundResource(R.drawable.pb_btn_auto_stop);
					autoReading = true;
				} else {
					autoReadButton.setBackgroundResource(R.drawable.pb_btn_auto_begin);
					autoReading = false;
				}
			}
		});
		// Must run after the views are found because it touches titleBar, playButton and
		// retryButton; it also starts the first 3-second hide timer.
		showControls();
		resetSubscription = EventBus.getInstance().toObservable(ResetEvent.class).subscribe(new Consumer<ResetEvent>() {
			@Override
			public void accept(ResetEvent event) throws Exception {
				resetPager();
			}
		});
		finishSubscription = EventBus.getInstance().toObservable(FinishEvent.class).subscribe(new Consumer<FinishEvent>() {
			@Override
			public void accept(FinishEvent event) throws Exception {
				finish();
			}
		});
		// Every PlayEvent returns to page one. The first one switches to MODE_PLAY, and one
		// arriving while already in MODE_PLAY shows a toast and finishes.
		playSubscription = EventBus.getInstance().toObservable(PlayEvent.class).subscribe(new Consumer<PlayEvent>() {
			@Override
			public void accept(PlayEvent event) throws Exception {
				resetPager();
				if (mode == MODE_PLAY) {
					ToastUtil.show("暂未开放play功能");
					finish();
				} else {
					mode = MODE_PLAY;
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// player is inherited and checked for null, and this activity is registered as its
		// listener again. State 0 starts the current page over, state 2 resumes with the pause
		// icon, and any other state is left alone.
		if (player != null) {
			player.setListener(this);
			switch (player.getState()) {
				case 0:
					playPage();
					break;
				case 2:
					player.resume();
					playButton.setImageResource(R.drawable.pb_btn_pause);
					break;
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only state 1 is paused here, which is what puts the player into the state that
		// onResume's resume branch handles.
		if (player != null && player.getState() == 1) {
			player.pause();
			playButton.setImageResource(R.drawable.pb_btn_play);
		}
	}

	/**
	 * Moving to item 0 fires onPageSelected only if the pager was on another page. Auto-reading is
	 * switched off either way.
	 */
	private void resetPager() {
		if (viewPager != null) {
			viewPager.setCurrentItem(0);
			autoReadButton.setBackgroundResource(R.drawable.pb_btn_auto_begin);
			autoReading = false;
		}
	}

	@Override
	protected void initData() {
		loadBook(getIntent().getStringExtra("book"));
	}

	/**
	 * Any touch anywhere on the screen restarts the hide timer before the event is dispatched
	 * normally.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		showControls();
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_back) {
			finish();
		} else if (id == R.id.btn_play) {
			// Same state switch as onResume, plus state 1, which pauses and shows the play icon.
			if (player != null) {
				Analytics.onEvent(this, "island_guidedreading_play");
				switch (player.getState()) {
					case 0:
						playPage();
						break;
					case 1:
						player.pause();
						playButton.setImageResource(R.drawable.pb_btn_play);
						break;
					case 2:
						Analytics.onEvent(this, "guidedreading_pause");
						player.resume();
						playButton.setImageResource(R.drawable.pb_btn_pause);
						break;
				}
			}
		} else if (id == R.id.btn_retry) {
			Analytics.onEvent(BookDetailActivity.this, "guidedreading_replay");
			// Replays the current page's audio from the start through playPage.
			playPage();
		} else if (id == R.id.btn_dubbing) {
			Analytics.onEvent(this, "guidedreading_talk");
			Intent intent = new Intent(this, DubbingActivity.class);
			// Quiz entries use 1-based page numbers: pager item 2 matches page_num 3. The first
			// match is attached, and no QuizData extra is sent if none matches.
			for (RawBook.QuizData data : rawBook.quiz_data) {
				if (data.page_num == viewPager.getCurrentItem() + 1) {
					intent.putExtra("QuizData", data);
					break;
				}
			}
			intent.putExtra("background_img", rawBook.background_img);
			intent.putExtra("book", getIntent().getStringExtra("book"));
			intent.putExtra("dub_type", 1);
			startActivity(intent);
		}
	}

	private void showControls() {
		// Cancelling first keeps repeated touches from stacking hides, so the controls hide 3000
		// ms after the latest call.
		handler.removeCallbacks(hideControlsTask);
		titleBar.setVisibility(View.VISIBLE);
		playButton.setVisibility(View.VISIBLE);
		retryButton.setVisibility(View.VISIBLE);
		handler.postDelayed(hideControlsTask, 3000);
	}

	/**
	 * Only the title bar, play and retry buttons are hidden; the auto-read and dubbing buttons
	 * stay as they are.
	 */
	private void hideControls() {
		titleBar.setVisibility(View.GONE);
		playButton.setVisibility(View.GONE);
		retryButton.setVisibility(View.GONE);
	}

	private void loadBook(String bookId) {
		EventBus.getInstance().post(new RequestStartEvent());
		// The request is cache-only and not observed on the main thread, so decoding and parsing
		// run off the UI thread. Only the view work is posted back with runOnUiThread.
		addRequest(ApiRequest.create(this, 1, ApiUrls.bookUrl)
				.setCache(true)
				.setCacheOnly(true)
				.setObserveOnMain(false)
				.setType(new TypeToken<RawBook>() {
				}.getType())
				.addParams("action", "get_book", "book", bookId)
				.execute(new ApiCallback<RawBook>() {
					@Override
					public void onSuccess(RawBook data) {
						onBookLoaded(data);
					}

					public void onBookLoaded(RawBook data) {
						rawBook = data;
						String decodedData = BookDecoder.decode(data.book_encoded, data.nonce);
						decodeBook = new Gson().fromJson(decodedData, DecodeBook.class);
						// If the decoded JSON yields null, nothing is shown and no RequestEndEvent
						// is posted.
						if (decodeBook != null) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									EventBus.getInstance().post(new RequestEndEvent());
									// The first load creates the adapter and calls
									// onPageSelected(0) by hand, because setCurrentItem(0) on a
									// pager already at 0 does not notify listeners. Later loads
									// only refresh the existing adapter.
									if (pagerAdapter == null) {
										pagerAdapter = new BookPagerAdapter();
										viewPager.setAdapter(pagerAdapter);
										viewPager.addOnPageChangeListener(BookDetailActivity.this);
										viewPager.setCurrentItem(0);
										onPageSelected(0);
									} else {
										pagerAdapter.notifyDataSetChanged();
									}
									titleView.setText(decodeBook.title);
								}
							});
						}
					}
				}));
	}

	@Override
	protected void onDestroy() {
		// Pending hide tasks are dropped and the bus subscriptions disposed, so no timer or event
		// reaches the activity after it is destroyed.
		handler.removeCallbacksAndMessages(null);
		handler = null;
		disposeSubscription(playSubscription);
		disposeSubscription(resetSubscription);
		disposeSubscription(finishSubscription);
		super.onDestroy();
	}

	private void disposeSubscription(Disposable subscription) {
		// Skips null or already disposed subscriptions, so each call is harmless to repeat.
		if (subscription != null && !subscription.isDisposed()) {
			subscription.dispose();
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Integer percentage: index 1 of 4 pages gives 2*100/4 = 50, and the last page always
		// gives 100. getCount needs decodeBook to be loaded.
		progressBar.setProgress((position + 1) * 100 / pagerAdapter.getCount());
		// Every page change starts that page's audio, whether it came from a swipe, auto-reading
		// or a reset.
		playPage();
		if (hasQuizOnPage(viewPager.getCurrentItem() + 1)) {
			dubbingButton.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the button's layout space on pages without a quiz.
			dubbingButton.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * Reads section 0 of the current page. Empty audio skips straight to the next page, and that
	 * page's onPageSelected calls playPage again, so a run of silent pages is passed over in read
	 * mode. Without a player it calls initPlayer instead of play. Nothing happens before the book
	 * is decoded.
	 */
	private void playPage() {
		if (decodeBook != null) {
			playButton.setImageResource(R.drawable.pb_btn_pause);
			String audio = decodeBook.pages.get(viewPager.getCurrentItem()).sections.get(0).section_audio;
			if (TextUtils.isEmpty(audio)) {
				goToNextPage();
			} else if (player != null) {
				player.play(audio);
			} else {
				initPlayer();
			}
		}
	}

	private boolean hasQuizOnPage(int pageNum) {
		if (rawBook != null && rawBook.quiz_data != null) {
			for (int i = 0; i < rawBook.quiz_data.size(); i++) {
				if (rawBook.quiz_data.get(i).page_num == pageNum) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Nothing changes on the last page. Elsewhere, auto-reading moves to the next page, which
	 * starts its audio; otherwise the player is stopped and the play icon shown.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		if (!isLastPage()) {
			if (autoReading) {
				goToNextPage();
			} else {
				player.stop();
				playButton.setImageResource(R.drawable.pb_btn_play);
			}
		}
	}

	private void goToNextPage() {
		if (mode == MODE_READ) {
			// ViewPager clamps the index to the last page, and MODE_PLAY never advances.
			viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);//滚动到下一页
		}
	}

	private boolean isLastPage() {
		// Compares the 1-based current page with the page count: with 5 pages, item 4 is the last.
		return pagerAdapter.getCount() == viewPager.getCurrentItem() + 1;
	}

	/**
	 * Builds one PageView per page on demand and returns the view itself as the key, so
	 * isViewFromObject is an identity check. getCount reads decodeBook, so the adapter is created
	 * only after the book is decoded.
	 */
	private class BookPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return decodeBook.pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			PageView pageView = new PageView(BookDetailActivity.this);
			pageView.setPage(decodeBook.pages.get(position));
			container.addView(pageView);
			return pageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
