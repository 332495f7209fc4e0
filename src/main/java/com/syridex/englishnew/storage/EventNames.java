/*
 * Holds string constants used as event names, grouped by feature prefix; each value is the
 * lowercase form of its constant's name. The class has no state and no behavior.
 */
package com.syridex.englishnew.storage;

public class EventNames {
	/**
	 * Guided reading talk, record and end-of-replay events.
	 */
	public static final String GUIDEDREADING_TALK = "guidedreading_talk";
	public static final String GUIDEDREADING_RECORD = "guidedreading_record";
	public static final String GUIDEDREADING_END_REPLAY = "guidedreading_end_replay";

	/**
	 * Easy reading tap, download, suggestion, book entry and delete events.
	 */
	public static final String TAP_EASYREADING = "tap_easyreading";
	public static final String EASYREADING_DOWNLOAD = "easyreading_download";
	public static final String EASYREADING_SUGGEST_MORE = "easyreading_suggest_more";
	public static final String EASYREADING_BOOKENTER = "easyreading_bookenter";
	public static final String EASYREADING_DELETE = "easyreading_delete";

	/**
	 * Easy reading talk, record and directory events.
	 */
	public static final String EASYREADING_TALK = "easyreading_talk";
	public static final String EASYREADING_RECORD = "easyreading_record";
	public static final String EASYREADING_DIRECTORY = "easyreading_directory";

	/**
	 * Dub events for the tap, my records, units, videos and the recording steps.
	 */
	public static final String TAP_DUB = "tap_dub";
	public static final String DUB_TAP_MYRECORD = "dub_tap_myrecord";
	public static final String DUB_TAP_MYRECORD_PLAY = "dub_tap_myrecord_play";
	public static final String DUB_UNIT = "dub_unit";
	public static final String DUB_UNIT_VIDEO = "dub_unit_video";
	public static final String DUB_MYVIDEO = "dub_myvideo";
	public static final String DUB_TAP_RECORD = "dub_tap_record";
	public static final String DUB_VIDEO_RECORD = "dub_video_record";
	public static final String DUB_VIDEO_FINISH = "dub_video_finish";
	public static final String DUB_VIDEO_BACK = "dub_video_back";
	public static final String DUB_VIDEO_SAVE = "dub_video_save";

	/**
	 * Events prefixed bluefat, for the tap and for the start and stop of recording.
	 */
	public static final String TAP_BLUEFAT = "tap_bluefat";
	public static final String BLUEFAT_RECORD_BEGIN = "bluefat_record_begin";
	public static final String BLUEFAT_RECORD_STOP = "bluefat_record_stop";

	/**
	 * Guided reading tap, book, pause and replay events.
	 */
	public static final String TAP_GUIDEDREADING = "tap_guidedreading";
	public static final String GUIDEDREADING_BOOK = "guidedreading_book";
	public static final String GUIDEDREADING_PAUSE = "guidedreading_pause";
	public static final String GUIDEDREADING_REPLAY = "guidedreading_replay";

	public EventNames() {

	}
}
