/*
 * Collects the files with a mod, MOD, jpg or JPG extension anywhere under a source directory tree,
 * then copies or moves each one into a single flat destination directory, naming it after its
 * last-modified time. The constructor lists the files and sums their sizes once. copyFiles then
 * walks that same list and drives a progress bar from the bytes placed so far, measured against
 * that total. So both the list and the total reflect the tree as it was when the object was built.
 */
package ralrilin;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import org.apache.commons.io.FileUtils;
import org.eclipse.swt.widgets.ProgressBar;

public class CommonsIoTest {

	public String ev_dir;
	public String pc_dir;

	/**
	 * Raw collection of File objects from FileUtils.listFiles, fixed at construction and read by
	 * both copyFiles and setCopyFilesSize.
	 */
	private Collection files;

	// 進捗監視用ファイルサイズ(1/100単位で進捗させる)
	private long completeFilesSize;
	private long copyFilesSize;

	public CommonsIoTest(String ev_dir, String pc_dir) {

		this.ev_dir = ev_dir;
		this.pc_dir = pc_dir;

		File dir = new File(ev_dir);
		String[] extensions = {"mod", "MOD", "jpg", "JPG"};
		files = FileUtils.listFiles(dir, extensions, true);

		// 監視用ファイルサイズ合計を算出
		setCopyFilesSize();

	}

	public boolean copyFiles(ProgressBar progressBar, boolean copy) {

		String ext = "";
		completeFilesSize = 0;
		boolean ret = true;

		// ファイルリストを繰り返し
		Iterator i = files.iterator();
		while(i.hasNext()){

			// EV上のファイルを取得し、拡張子を別変数に
			File ev_file = (File)i.next();
			ext = "";
			String fileName = ev_file.getPath();
			// listFiles only returns names ending in one of the four extensions, so a dot is
			// present and the extension is whatever follows the last one.
			int pos = fileName.lastIndexOf('.');
			if( pos != -1 )
				ext = fileName.substring(pos+1);

			// EV上でのファイル更新日時を取得
			if(ext.equals("MOD")) ext = "mpg";	//拡張子をMODからmpgに変換
			long tm = ev_file.lastModified();
			Date da = new Date(tm);

			// ファイル更新日時のフォーマットを整形
			SimpleDateFormat formatter = new SimpleDateFormat("yyMMdd_HHmmss");
			// Two-digit year, month, day, then hour, minute and second, so two files changed in
			// the same second get the same base name.
			String timeStr = formatter.format(da);

			// バックアップ先ファイル情報の作成
			File pc_file = new File(pc_dir + File.separator + timeStr + "." + ext);

			// コンソールへファイル名を出力
			System.out.println(ev_file.getName());

			try {

				// 同じ日時・拡張子で内容の違うファイルが既にあれば連番を付ける
				for(int n = 1; pc_file.exists() && !FileUtils.contentEquals(ev_file, pc_file); n++)
					pc_file = new File(pc_dir + File.separator + timeStr + "_" + n + "." + ext);

				if(copy) {
					// バックアップ先へファイルをコピー
					FileUtils.copyFile(ev_file, pc_file);
				} else {
					// バックアップ先へファイルを移動
					FileUtils.moveFile(ev_file, pc_file);
				}

				// 進捗監視ファイルサイズに加算しプログレスバー表示値を更新
				completeFilesSize += pc_file.length();
				// With a total of 5000 bytes the unit is 50, so 1200 bytes done gives a selection
				// of 24; integer division truncates.
				int selection = (int) (completeFilesSize / (copyFilesSize / 100));
				progressBar.setSelection(selection);

			} catch (IOException e) {
				// A failing file is logged and the loop moves on, so one error makes the result
				// false without stopping the other files.
				e.printStackTrace();
				ret = false;
			}

		}

		return ret;

	}

	public long getCopyFilesSize() {
		return copyFilesSize;
	}

	/**
	 * Public, so the total can be recomputed, but it always sums the same list fixed at
	 * construction.
	 */
	public void setCopyFilesSize() {

		// ファイルサイズ合計を算出し、処理前進捗値を設定
		this.copyFilesSize = 0;

		// ファイルリストを繰り返してファイルサイズの合計を算出
		Iterator i = files.iterator();
		while(i.hasNext()){
			File ev_file = (File)i.next();
			copyFilesSize += ev_file.length();
		}

	}

	public long getCompleteFilesSize() {
		return completeFilesSize;
	}

	public void setCompleteFilesSize(long completeFilesSize) {
		this.completeFilesSize = completeFilesSize;
	}

}
