/*
 * Builds an SWT window for backing up a device's files. It finds the device drive by a marker path
 * on each filesystem root, lets the user pick a destination folder and a copy or move mode, and
 * runs CommonsIoTest on the UI thread when the run button is pressed. The destination and mode are
 * read from config.xml at startup and written back on close. checkExeButton is called after each
 * change to either path and enables the run button only while both paths exist.
 */
package ralrilin;

import java.io.File;

import org.apache.commons.configuration.XMLConfiguration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

// SWT GUI部品クラス:VC_RalriLin
  public class VC_RalriLin {
    // SWT GUI部品：メインウィンドウ
	private Shell sShell = null;

    // 処理ロジッククラス
    private CommonsIoTest logic = null;

    private Label label = null;
    /**
     * Shows the detected drive root; it is disabled and read-only and is filled only from
     * searchEvrioDrive.
     */
    private Text text = null;
    /**
     * Destination folder; because it is disabled, it changes only through the folder dialog or the
     * value loaded from config.xml.
     */
    private Text text1 = null;
    private Button button = null;
    private Button button1 = null;
    private Label label1 = null;
    private Label label2 = null;
    /**
     * Copy mode; radioButton1 is move mode.
     */
    private Button radioButton = null;
    private Button radioButton1 = null;

    private ProgressBar progressBar = null;
    /**
     * Run button, disabled until checkExeButton finds both paths present.
     */
    private Button button2 = null;
    private Button button3 = null;


    public static void main(String[] args)
      {

        // Eclipseが生成するコード
        Display display = Display.getDefault();

        // SWT GUI部品：メインウィンドウクラス
        VC_RalriLin thisClass = new VC_RalriLin();
        thisClass.createSShell();

        // Eclipseが生成するコード
        thisClass.sShell.open();
        // Standard SWT event loop, which runs until the shell is disposed and then frees the
        // display.
        while (!thisClass.sShell.isDisposed()) {
          if (!display.readAndDispatch()) {
            display.sleep();
          }
        }
        display.dispose();

      }

    private void createSShell()
      {

        // GUI部品を初期化
        sShell = new Shell();
        sShell.setText("Evrio Backup Tool");	// ウィンドウタイトル
        // With no layout, every widget is placed by its absolute setBounds rectangle.
        sShell.setLayout(null);
        sShell.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        // ウィンドウサイズ指定
        sShell.setSize(new Point(482, 133));

        // ★ウィンドウクローズイベント処理（設定を保存するリスナーを登録する）
        sShell.addShellListener(new ShellAdapter() {
        	public void shellClosed(ShellEvent e) {
        		// On a close event this handler registers a further listener, which saves the
        		// destination path and both radio states to config.xml.
        		sShell.addShellListener(new ShellAdapter() {
            		public void shellClosed(ShellEvent e) {
            			// 設定を構成ファイルへ保存
            			try {

        					// 構成ファイル名
             				XMLConfiguration config = new XMLConfiguration("config.xml");

             				// backup先ドライブ
             				config.setProperty("pc_dir", text1.getText());	// バックアップ先ディレクトリ
             				// Both radio states are stored separately, opt1 for copy and opt2 for
             				// move, and restored separately at startup.
             				config.setProperty("opt1", radioButton.getSelection());	// 処理内容：コピー
             				config.setProperty("opt2", radioButton1.getSelection());	// 処理内容：移動
             				config.save();

        				} catch (Exception ex) {
             				ex.printStackTrace();
        				}
            		}
            	});
        	}
        });


        // ラベル部品のセット
        label = new Label(sShell, SWT.NONE);
        label.setBounds(new Rectangle(3, 13, 111, 13));
        label.setFont(new Font(Display.getDefault(), "MS UI Gothic", 10, SWT.NORMAL));
        label.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        label.setText("Evrioドライブ文字列：");
        // テキストボックス部品のセット
        text = new Text(sShell, SWT.BORDER);
        text.setBounds(new Rectangle(123, 9, 55, 20));
        text.setEnabled(false);
        text.setText("");
        text.setEditable(false);
        // テキストボックス部品のセット
        text1 = new Text(sShell, SWT.BORDER);
        text1.setBounds(new Rectangle(123, 33, 295, 19));
        text1.setEnabled(false);
        text1.setEditable(true);

        // ボタン部品のセット
        button = new Button(sShell, SWT.NONE);
        button.setBounds(new Rectangle(423, 33, 43, 19));
        button.setText("参照");
        button.addSelectionListener(new SelectionAdapter() {

        	// 参照ボタン押下イベント処理
        	public void widgetSelected(SelectionEvent e) {

        		// フォルダ選択ダイアログ表示
        		DirectoryDialog dd = new DirectoryDialog(sShell);
        		dd.setMessage("ﾊﾞｯｸｱｯﾌﾟ先のﾌｫﾙﾀﾞを選択してください。");
        		// The dialog opens at the current destination, if any.
        		dd.setFilterPath(text1.getText());

        		// 選択されたフォルダを表示
                String path = dd.open();
                // A cancelled dialog returns null, so the destination field is cleared.
                if( path == null ) { path = ""; }
                text1.setText(path);

        		// 実行ボタンの使用可不可を設定
        		checkExeButton();

        	}

        });
        // ボタン部品のセット
        button1 = new Button(sShell, SWT.NONE);
        button1.setBounds(new Rectangle(183, 9, 103, 18));
        button1.setText("Evrioドライブ検索");
        button1.addSelectionListener(new SelectionAdapter() {

        	// Evrioドライブ検索ボタン押下イベント処理
        	public void widgetSelected(SelectionEvent e) {

        		// Evrioドライブを検索し、テキストボックス等の値を設定
        		text.setText(searchEvrioDrive());

                // 実行ボタンの使用可不可を設定
                checkExeButton();

        	}

        });

        // ラベル部品のセット
        label1 = new Label(sShell, SWT.NONE);
        label1.setBounds(new Rectangle(3, 36, 76, 13));
        label1.setFont(new Font(Display.getDefault(), "MS UI Gothic", 10, SWT.NORMAL));
        label1.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        label1.setText("バックアップ先：");
        // ラベル部品のセット
        label2 = new Label(sShell, SWT.NONE);
        label2.setBounds(new Rectangle(3, 61, 89, 13));
        label2.setFont(new Font(Display.getDefault(), "MS UI Gothic", 10, SWT.NORMAL));
        label2.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        label2.setText("バックアップ方法：");
        // ラジオボタン部品のセット
        radioButton = new Button(sShell, SWT.RADIO);
        radioButton.setBounds(new Rectangle(123, 57, 49, 21));
        radioButton.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        radioButton.setText("コピー");
        // ラジオボタン部品のセット
        radioButton1 = new Button(sShell, SWT.RADIO);
        radioButton1.setBounds(new Rectangle(177, 57, 49, 21));
        radioButton1.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        radioButton1.setText("移動");

        // プログレスバー部品のセット
        progressBar = new ProgressBar(sShell, SWT.SMOOTH);
        progressBar.setBounds(new Rectangle(3, 81, 463, 13));
        progressBar.setMinimum(0);
        progressBar.setMaximum(100);
        progressBar.setSelection(0);

        // ボタン部品のセット
        button2 = new Button(sShell, SWT.NONE);
        button2.setBounds(new Rectangle(279, 57, 91, 19));
        button2.setEnabled(false);
        button2.setText("実行");
        button2.addSelectionListener(new SelectionAdapter() {

        	// 実行ボタン押下イベント処理
        	public void widgetSelected(SelectionEvent e) {

        		// 実行ボタンの使用可不可を設定
        		if(!checkExeButton()) {
        			// Checked again here because a path may have disappeared since the button was
        			// enabled.
        			MessageBox msgbox = new MessageBox(sShell, SWT.OK);
        			msgbox.setMessage("指定されたﾌｧｲﾙ(ﾌｫﾙﾀﾞ)が存在しません。");
        			msgbox.open();
        			return;
        		}

        		// 処理ロジッククラスにパラメーター(Evrioドライブ,PCバックアップ先)を渡す
        		logic = new CommonsIoTest(text.getText(), text1.getText());
        		// 処理を実行(移動が選ばれた時だけ移動する)
    			boolean ok = logic.copyFiles(progressBar, !radioButton1.getSelection());

    			// 処理結果メッセージボックス表示
    	        MessageBox box = new MessageBox(sShell, SWT.OK);
    			box.setMessage(ok ? "ﾊﾞｯｸｱｯﾌﾟ完了しました。" : "ﾊﾞｯｸｱｯﾌﾟできなかったﾌｧｲﾙがあります。");
    			box.open();

    			// プログレスバーリセット
    			progressBar.setSelection(0);

        	}

        });

        // ボタン部品のセット
        button3 = new Button(sShell, SWT.NONE);
        button3.setBounds(new Rectangle(375, 57, 91, 19));
        button3.setText("キャンセル");
        button3.addSelectionListener(new SelectionAdapter() {

        	public void widgetSelected(SelectionEvent e) {

        		// ウィンドウクローズイベントを行う
        		sShell.close();

        	}

        });


        // 初期値の設定
        try {

			// 構成ファイル名
 			XMLConfiguration config = new XMLConfiguration("config.xml");

 			// Evrioドライブ(検索)、バックアップ先ドライブ、処理内容(構成ファイルから取得)の設定
 			text.setText(searchEvrioDrive());
 			// Any exception here, such as from loading config.xml, skips the remaining steps,
 			// leaving the run button in its initial disabled state.
 			text1.setText(config.getString("pc_dir"));
 			radioButton.setSelection(config.getBoolean("opt1"));
 			radioButton1.setSelection(config.getBoolean("opt2"));

 			// 実行ボタンの使用可不可を設定
 			checkExeButton();


		} catch (Exception ex) {
 			ex.printStackTrace();
 		}

    }


    // evrioドライブを検索
    private String searchEvrioDrive() {

    	String ret = "";

    	// ドライブ取得
		File[] drives = File.listRoots();

		// ドライブの数だけループ
		for(int i=0;i<drives.length;i++){

			// Evrio識別ファイル
			File file = new File(drives[i].getPath() + "PRIVATE" + File.separator + "JVC" + File.separator + "XML");

			// ファイルが存在したら変数へセット
			if(file.exists()) {
				// There is no break, so when several roots match, the last one listed wins.
				ret = drives[i].getPath();
			}

		}

		return ret;

    }


    // 実行ボタンの使用可不可を設定
    private boolean checkExeButton() {

    	// 戻り値
    	boolean ret = false;

        // ファイル情報を構成
		File file1 = new File(text.getText());
		// A field whose path no longer exists is cleared, so the window does not keep showing a
		// stale path.
		if(!file1.exists()) { text.setText(""); }
		File file2 = new File(text1.getText());
		if(!file2.exists()) { text1.setText(""); }

		// どちらも存在する場合のみ実行ボタン有効とする
		if( file1.exists() && file2.exists()) {
		    ret = true;
			button2.setEnabled(true);
		}else {
			ret = false;
			button2.setEnabled(false);
		}

		return ret;

    }


  }
