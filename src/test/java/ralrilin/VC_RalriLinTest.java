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
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

public class VC_RalriLinTest {

	// 起動時に構成ファイルの設定を表示し、キャンセルで構成ファイルへ保存する
	@Test
	public void startShowsAndCloseSavesConfig() throws Exception {

		File configFile = new File("config.xml");
		byte[] original = Files.readAllBytes(configFile.toPath());
		File dirA = Files.createTempDirectory("pcA").toFile();
		File dirB = Files.createTempDirectory("pcB").toFile();
		List<Object> seen = new ArrayList<Object>();

		try {
			XMLConfiguration config = new XMLConfiguration("config.xml");
			config.setProperty("pc_dir", dirA.getPath());
			config.setProperty("opt1", false);
			config.setProperty("opt2", true);
			config.save();

			// メインウィンドウが開いた後に部品を確認し、設定を変えてキャンセルを押す
			Display display = Display.getDefault();
			display.asyncExec(() -> {
				Shell shell = display.getShells()[0];
				seen.add(shell.getText());
				List<Text> texts = new ArrayList<Text>();
				List<Button> buttons = new ArrayList<Button>();
				for (Control c : shell.getChildren()) {
					if (c instanceof Text) texts.add((Text) c);
					if (c instanceof Button) buttons.add((Button) c);
				}
				Button copy = find(buttons, "コピー"), move = find(buttons, "移動");
				seen.add(texts.get(0).getText());
				seen.add(texts.get(1).getText());
				seen.add(copy.getSelection());
				seen.add(move.getSelection());
				seen.add(find(buttons, "実行").getEnabled());

				texts.get(1).setText(dirB.getPath());
				copy.setSelection(true);
				move.setSelection(false);
				find(buttons, "キャンセル").notifyListeners(SWT.Selection, null);
			});
			VC_RalriLin.main(new String[0]);

			assertEquals(List.of("Evrio Backup Tool", "", dirA.getPath(), false, true, false), seen);
			config = new XMLConfiguration("config.xml");
			assertEquals(dirB.getPath(), config.getString("pc_dir"));
			assertTrue(config.getBoolean("opt1"));
			assertFalse(config.getBoolean("opt2"));
		} finally {
			Files.write(configFile.toPath(), original);
		}
	}

	private static Button find(List<Button> buttons, String text) {
		for (Button b : buttons) {
			if (b.getText().equals(text)) return b;
		}
		throw new AssertionError(text);
	}

}
