/*
 * Stores each book in its own directory under one root, picked once at construction: external
 * storage when mounted, otherwise the app cache directory, and marked with a .nomedia file.
 * Downloaded resources are named by the MD5 of their URL inside the book directory. Book metadata
 * is serialized through ObjectStore to info.part, renamed to info.ok once the download completes,
 * and loadBooks reads those .ok files back. Most path getters create the book directory as a side
 * effect.
 */
package com.syridex.englishnew.storage;

import android.os.Environment;
import android.support.annotation.NonNull;

import com.syridex.common.util.FileMd5Util;
import com.syridex.englishnew.HimiApp;
import com.syridex.englishnew.bean.BookListData;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BookFileStore {

	/**
	 * Set before the constructor body runs, so ensureDir and ensureNoMedia already see the root;
	 * it always ends with a separator, so later paths are built by plain concatenation.
	 */
	private String rootDir = defaultRoot();

	/**
	 * The holder class creates the single instance on the first call, so the directory setup in
	 * the constructor runs once.
	 */
	public static BookFileStore getInstance() {
		return BookFileStore.Holder.instance;
	}

	private BookFileStore() {
		this.ensureDir(this.rootDir);
		this.ensureNoMedia();
	}

	private void ensureNoMedia() {
		File noMedia = new File(this.rootDir, ".nomedia");
		if (!noMedia.exists()) {
			try {
				noMedia.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Keeps the extension from the URL's file name, e.g. a/page.mp3?v=2 gives the name page.mp3
	 * and the path bookDir + md5(url) + .mp3; a name without a dot gets no extension.
	 */
	public String getFilePath(String bookId, String url) {
		String path = this.getBookDir(bookId) + FileMd5Util.md5(url);
		String name = ViewUtils.getFileName(url);
		int ext = name.lastIndexOf(".");
		if (ext != -1) {
			path = path + name.substring(ext, name.length());
		}

		return path;
	}

	public String getDirectory(String bookId, String url) {
		String path = this.getBookDir(bookId) + FileMd5Util.md5(url) + File.separator;
		if (!new File(path).exists()) {
			this.ensureDir(path);
		}

		return path;
	}

	/**
	 * getDirectory creates the directory, so this is true only when it holds at least one entry.
	 */
	public boolean hasFiles(String bookId, String url) {
		File dir = new File(this.getDirectory(bookId, url));
		boolean result = false;
		if (dir.exists()) {
			File[] files = dir.listFiles();
			if (files != null && files.length > 0) {
				result = true;
			}
		}

		return result;
	}

	public String getInfoPartPath(String bookId) {
		return this.getBookDir(bookId) + "info.part";
	}

	/**
	 * Returns false when info.part is absent or the rename fails; info.ok is the name loadBooks
	 * looks for.
	 */
	public boolean completeDownload(String bookId) {
		boolean result = false;
		File part = new File(this.getInfoPartPath(bookId));
		File ok = new File(this.getInfoOkPath(bookId));
		if (part.exists()) {
			result = part.renameTo(ok);
		}

		return result;
	}

	@NonNull
	public String getInfoOkPath(String bookId) {
		return this.getBookDir(bookId) + "info.ok";
	}

	public String getBookDir(String bookId) {
		String path = this.rootDir + bookId + File.separator;
		this.ensureDir(path);
		return path;
	}

	private String defaultRoot() {
		String base = "mounted".equals(Environment.getExternalStorageState()) ? this.externalDir().getPath() : HimiApp.context.getCacheDir().getPath();
		return base + File.separator + "TEXTBOOK" + File.separator;
	}

	private File externalDir() {
		String tail = "/" + HimiApp.appDirName + "/";
		String path = Environment.getExternalStorageDirectory().getPath() + tail;
		return new File(path);
	}

	public void saveInfo(BookListData.BookBean book) {
		String infoPath = this.getInfoPartPath(String.valueOf(book.getId()));
		ObjectStore.save(book, infoPath);
	}

	public boolean deleteBook(String bookId) {
		return this.deleteRecursive(new File(this.getBookDir(bookId)));
	}

	/**
	 * A missing file counts as deleted; the result reflects only the deletion of the top-level
	 * file or directory.
	 */
	private boolean deleteRecursive(File file) {
		boolean result;
		if (!file.exists()) {
			result = true;
		} else {
			if (file.isDirectory()) {
				File[] children = file.listFiles();
				int count = children.length;

				for (int i = 0; i < count; ++i) {
					File f = children[i];
					if (f.isFile()) {
						f.delete();
					} else if (file.isDirectory()) {
						this.deleteRecursive(f);
					}
				}
			}

			result = file.delete();
		}

		return result;
	}

	/**
	 * Returns null when the root was missing and had to be created; otherwise keeps only non-empty
	 * directories, since listFiles returns null for plain files.
	 */
	public File[] listDirs() {
		File rootDir = new File(this.rootDir);
		File[] result = null;
		if (!rootDir.exists()) {
			this.ensureDir(this.rootDir);
		} else {
			result = rootDir.listFiles(new FileFilter() {
				@Override
				public boolean accept(File pathname) {
					return pathname.listFiles() != null && pathname.listFiles().length > 0;
				}
			});
		}

		return result;
	}

	public List<BookListData.BookBean> loadBooks() {
		File[] dirs = this.listDirs();
		List<BookListData.BookBean> books = new ArrayList<>();
		if (dirs != null) {
			int count = dirs.length;

			for (int i = 0; i < count; ++i) {
				File dir = dirs[i];
				String[] files = dir.list(new FilenameFilter() {
					@Override
					public boolean accept(File dir, String name) {
						return name.endsWith(".ok");
					}
				});
				// Only the first .ok name returned is read, and a failed load adds a null entry to
				// the list.
				if (files != null && files.length > 0) {
					String path = (new File(dir, files[0])).getAbsolutePath();
					BookListData.BookBean bookListData = (BookListData.BookBean) ObjectStore.load(path);
					books.add(bookListData);
				}
			}
		}

		return books;
	}

	/**
	 * True when the path is already a directory; a plain file in the way is deleted and replaced
	 * by new directories, and false is returned if that delete fails.
	 */
	private boolean ensureDir(String dir) {
		File fileDir = new File(dir);
		return fileDir.exists() ? (!fileDir.isDirectory() ? !fileDir.delete() ? false : fileDir.mkdirs() : true) : fileDir.mkdirs();
	}

	private static class Holder {
		private static final BookFileStore instance = new BookFileStore();

		private Holder() {

		}
	}

}
