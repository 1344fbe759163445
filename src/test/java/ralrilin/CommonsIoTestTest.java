/*
 * Tests backing up a simulated camera card with a progress bar. Before each test, setup writes
 * five 100-byte files into a temporary card folder with fixed modification times, and records the
 * backup file name and content each file should produce. Every test goes through backupAll, which
 * runs the backup in copy or move mode and checks the backup folder against those expectations.
 * The tests then check which files remain on the card.
 */
package ralrilin;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CommonsIoTestTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Recreated under the temporary folder before each test, so each test starts with a full card
	 * and an empty backup folder.
	 */
	private File card;
	private File backup;
	// バックアップ先に期待するファイル名と内容
	private Map<String, byte[]> expected = new HashMap<String, byte[]>();

	// カードの代わり：MOD 2つ(午前と午後の同じ時刻)、同じ日時で内容の違う JPG 2つ、対象外の MOI 1つ、各100バイト
	@Before
	public void makeCard() throws IOException {
		card = tmp.newFolder("card");
		backup = tmp.newFolder("backup");
		// The expected names follow yyMMdd_HHmmss from the modification time; 14:20:05 and
		// 02:20:05 must give different names.
		put("SD_VIDEO/PRG001/MOV001.MOD", "2026-11-03T14:20:05", "261103_142005.mpg");
		put("SD_VIDEO/PRG001/MOV002.MOD", "2026-11-03T02:20:05", "261103_022005.mpg");
		put("DCIM/100JVCSO/PIC0001.JPG", "2026-11-04T10:10:10", "261104_101010.JPG");
		// The second file with the same time is expected to get a _1 suffix.
		put("DCIM/100JVCSO/PIC0002.JPG", "2026-11-04T10:10:10", "261104_101010_1.JPG");
		// A null backup name keeps the MOI file out of the expected set, so the backup must skip
		// it.
		put("SD_VIDEO/PRG001/MOV001.MOI", "2026-11-03T14:20:05", null);
	}

	@Test
	public void copyKeepsCardFiles() throws IOException {
		// 100 is the progress bar selection after a finished run.
		assertEquals(100, backupAll(true, true));
		assertEquals(5, FileUtils.listFiles(card, null, true).size());
	}

	@Test
	public void moveEmptiesCardOfMovedFiles() throws IOException {
		assertEquals(100, backupAll(false, true));
		// After a move, only the skipped MOI file is left on the card.
		assertEquals(Set.of(new File(card, "SD_VIDEO/PRG001/MOV001.MOI")), new HashSet<File>(FileUtils.listFiles(card, null, true)));
	}

	// コピー済みのバックアップ先へ同じファイルを移動すると失敗を返し、カードにファイルを残す
	@Test
	public void moveOntoEarlierCopyReportsFailure() throws IOException {
		backupAll(true, true);
		// The failed move leaves the fresh bar at 0, and the backup folder must still match the
		// first copy.
		assertEquals(0, backupAll(false, false));
		assertEquals(5, FileUtils.listFiles(card, null, true).size());
	}

	// 画面と同じくプログレスバーを渡してバックアップし、結果とバックアップ先を確かめて進捗値を返す
	private int backupAll(boolean copy, boolean ok) throws IOException {
		Shell shell = new Shell(Display.getDefault());
		try {
			ProgressBar progressBar = new ProgressBar(shell, SWT.SMOOTH);
			assertEquals(ok, new CommonsIoTest(card.getPath(), backup.getPath()).copyFiles(progressBar, copy));

			// ファイル名の一覧と、日時ごとの内容(同じ日時の JPG 2つはどちらが連番付きでもよい)
			assertEquals(expected.keySet(), new HashSet<String>(Arrays.asList(backup.list())));
			Set<String> want = new HashSet<String>(), got = new HashSet<String>();
			for (Map.Entry<String, byte[]> e : expected.entrySet()) {
				// The first 13 characters are the time part, e.g. "261104_101010_1.JPG" gives
				// "261104_101010". Comparing time plus content as sets lets either JPG take the
				// suffix.
				String time = e.getKey().substring(0, 13);
				want.add(time + Arrays.toString(e.getValue()));
				got.add(time + Arrays.toString(FileUtils.readFileToByteArray(new File(backup, e.getKey()))));
			}
			assertEquals(want, got);
			return progressBar.getSelection();
		} finally {
			// Disposed even when an assertion fails, so shells do not pile up on the shared
			// display.
			shell.dispose();
		}
	}

	private void put(String path, String time, String backupName) throws IOException {
		File file = new File(card, path);
		byte[] data = new byte[100];
		// Each byte of the content comes from the path's hash, so the content depends on which
		// file it is.
		Arrays.fill(data, (byte) path.hashCode());
		FileUtils.writeByteArrayToFile(file, data);
		// The time string is read as local time in the system default zone.
		file.setLastModified(LocalDateTime.parse(time).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
		if (backupName != null) expected.put(backupName, data);
	}

}
