/*
 * GUI tests for the main window through its config.xml file. Each test saves the file's bytes
 * first and writes them back afterwards. start writes the settings, queues the test steps on the
 * default display, and then calls main, which does not return until the window closes. The queued
 * steps run once the event loop is going. They collect the window's Text and Button children and
 * work the controls from there.
 */
package ralrilin;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.configuration.XMLConfiguration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class VC_RalriLinTest {

	private File configFile = new File("config.xml");
	private byte[] original;
	private Shell shell;
	private List<Text> texts = new ArrayList<Text>();
	private List<Button> buttons = new ArrayList<Button>();

	@Before
	public void saveConfig() throws Exception {
		original = Files.readAllBytes(configFile.toPath());
	}

	@After
	public void restoreConfig() throws Exception {
		Files.write(configFile.toPath(), original);
	}

	// 起動時に構成ファイルの設定を表示し、キャンセルで構成ファイルへ保存する
	@Test
	public void startShowsAndCloseSavesConfig() throws Exception {

		File dirA = Files.createTempDirectory("pcA").toFile();
		File dirB = Files.createTempDirectory("pcB").toFile();
		List<Object> seen = new ArrayList<Object>();

		// The steps must end by pressing キャンセル, or main never returns and the test hangs.
		start(dirA.getPath(), false, true, () -> {
			seen.add(shell.getText());
			seen.add(texts.get(0).getText());
			seen.add(texts.get(1).getText());
			seen.add(find("コピー").getSelection());
			seen.add(find("移動").getSelection());
			seen.add(find("実行").getEnabled());

			texts.get(1).setText(dirB.getPath());
			find("コピー").setSelection(true);
			find("移動").setSelection(false);
			find("キャンセル").notifyListeners(SWT.Selection, null);
		});

		// In order: the title, the first text field (empty at start), the second field showing
		// pc_dir, copy unselected, move selected (matching opt1 false and opt2 true), and the run
		// button disabled.
		assertEquals(List.of("Evrio Backup Tool", "", dirA.getPath(), false, true, false), seen);
		XMLConfiguration config = new XMLConfiguration("config.xml");
		assertEquals(dirB.getPath(), config.getString("pc_dir"));
		assertTrue(config.getBoolean("opt1"));
		assertFalse(config.getBoolean("opt2"));
	}

	// コピーも移動も選ばれていない時の実行はコピーで、カードにファイルを残す
	@Test
	public void executeWithoutChoiceCopies() throws Exception {

		File card = Files.createTempDirectory("card").toFile();
		File backup = Files.createTempDirectory("pc").toFile();
		File mod = new File(card, "MOV001.MOD");
		Files.write(mod.toPath(), new byte[100]);

		start(backup.getPath(), false, false, () -> {
			texts.get(0).setText(card.getPath());
			// メッセージボックスが開いたら Enter で閉じる
			Display display = shell.getDisplay();
			// After one second, an Enter press and release is posted. The timer then rearms itself
			// every 500 ms, for as long as the display runs, so the message box from the run is
			// closed without a person.
			display.timerExec(1000, new Runnable() {
				public void run() {
					for (int type : new int[] {SWT.KeyDown, SWT.KeyUp}) {
						Event key = new Event();
						key.type = type;
						// SWT.CR serves as both key code and character.
						key.keyCode = key.character = SWT.CR;
						display.post(key);
					}
					display.timerExec(500, this);
				}
			});
			// notifyListeners runs the run button's listeners at once, so the backup and its
			// message box happen before cancel is pressed.
			find("実行").notifyListeners(SWT.Selection, null);
			find("キャンセル").notifyListeners(SWT.Selection, null);
		});

		assertTrue(mod.exists());
		// Only one file may appear in the backup folder, and the card keeps its source file, as a
		// copy would leave it.
		assertEquals(1, backup.list().length);
	}

	// 構成ファイルに設定を書いて起動し、メインウィンドウが開いた後に steps を行う
	private void start(String pcDir, boolean opt1, boolean opt2, Runnable steps) throws Exception {
		XMLConfiguration config = new XMLConfiguration("config.xml");
		config.setProperty("pc_dir", pcDir);
		config.setProperty("opt1", opt1);
		config.setProperty("opt2", opt2);
		config.save();

		Display display = Display.getDefault();
		display.asyncExec(() -> {
			// The main window is taken to be the display's first shell.
			shell = display.getShells()[0];
			for (Control c : shell.getChildren()) {
				if (c instanceof Text) texts.add((Text) c);
				if (c instanceof Button) buttons.add((Button) c);
			}
			steps.run();
		});
		// This blocks in the window's event loop, so the queued steps above must have been added
		// first.
		VC_RalriLin.main(new String[0]);
	}

	private Button find(String text) {
		for (Button b : buttons) {
			if (b.getText().equals(text)) return b;
		}
		// The missing label is the error message, so the failing button is easy to spot.
		throw new AssertionError(text);
	}

}
