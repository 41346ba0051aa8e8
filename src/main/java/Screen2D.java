/*
 * Separate window that loads frames T1.gif to Tn.gif, sizes itself to the first frame and plays
 * them on its own thread. run loads the frames once and then loops forever: each pass sleeps 300
 * minus the speed in milliseconds and, depending on m_nStat, steps the current frame forward or
 * back, applying the normal, repeat or bound rule at the ends. Painting is double-buffered through
 * an off-screen image that is rebuilt on resize, with an XOR crosshair drawn while the mouse is
 * held down. Menu commands and the applet's controls both change the shared state through chgStat,
 * chgMode, chgFrame and chgSpeed, which keep the menus and checkboxes in step.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.Rectangle;

public class Screen2D extends Frame implements Runnable{

	/**
	 * Animation thread; null until start, and set back to null by stop so that start can create a
	 * new one.
	 */
	private Thread m_Screen2D;
	private Graphics m_Graphics;
	private Image m_Images[];
	private int m_nCurrImage;
	private Dimension m_ImgSize;
	private Point m_ImgPoint;
	/**
	 * Set only when run loaded at least one frame without error; until then paint shows a loading
	 * message.
	 */
	private boolean m_fAllLoaded = false;

	static final int ANIM_STOP = 0;
	static final int ANIM_PLAY = 1;
	static final int ANIM_REVERSE = 2;

	private int m_nStat = ANIM_STOP;
	private boolean m_fRepeat = false;	// 繰り返し表示
	private boolean m_fBound = false;	// 逆戻り
	private int m_nSpeed = 200;			// アニメーションスピード
	
	private Rectangle m_ScreenRect;
	private Rectangle m_OldScreenRect;
	private Image m_OffScrImage;
	private Graphics m_OffScrGC;
	private int m_nCursor;

	private int m_nFRAME;					// フレーム数
	private String m_IMAGESOURCE;			// 画像ソース
	private Anim2D m_App;
	private Point m_MousePoint = new Point(0, 0);
	private boolean m_fDrag = false;
	private boolean m_bDrawLine = false;

	// メニュー
	public MenuBar m_MenuBar;
	public MenuItem m_MenuExit;
	public MenuItem m_MenuPlay;
	public MenuItem m_MenuStop;
	public MenuItem m_MenuReverse;
	public MenuItem m_MenuNormal;
	public MenuItem m_MenuRepeat;
	public MenuItem m_MenuBound;
	public MenuItem m_MenuReset;

	public Screen2D(Anim2D app,int nFRAME,String IMAGESOURCE){
		super("Animator2D Screen");
		m_App = app;
		m_nFRAME = nFRAME;
		m_IMAGESOURCE = IMAGESOURCE;
		m_OldScreenRect = new Rectangle(0,0,0,0);

		// メニューバー設定
		m_MenuBar = new MenuBar();
		// ファイルメニュー
		Menu p_menu = new Menu(m_App.M_FILE);
		p_menu.add(m_MenuExit = new MenuItem(m_App.M_FILE_EXIT));
		m_MenuBar.add(p_menu);
		// 操作メニュー
		p_menu = new Menu(m_App.M_OPE);
		p_menu.add(m_MenuPlay = new MenuItem(m_App.M_OPE_PLAY));
		p_menu.add(m_MenuStop = new MenuItem(m_App.M_OPE_STOP));
		p_menu.add(m_MenuReverse = new MenuItem(m_App.M_OPE_REVERSE));
		m_MenuBar.add(p_menu);
		// モードメニュー
		p_menu = new Menu(m_App.M_MOD);
		p_menu.add(m_MenuNormal = new MenuItem(m_App.M_MOD_NORMAL));
		p_menu.add(m_MenuRepeat = new MenuItem(m_App.M_MOD_REPEAT));
		p_menu.add(m_MenuBound = new MenuItem(m_App.M_MOD_BOUND));
		m_MenuBar.add(p_menu);
		// 表示メニュー
		p_menu = new Menu(m_App.M_DIS);
		p_menu.add(m_MenuReset = new MenuItem(m_App.M_DIS_RESET));
		m_MenuBar.add(p_menu);
		setMenuBar(m_MenuBar);

	}
	/**
	 * paint draws the whole window from the off-screen image, so the default clear is skipped.
	 */
	public void update(Graphics gc){
		paint(gc);
	}
	private void displayImage(Graphics gc){
		if(!m_fAllLoaded)return;
		m_OffScrGC.clearRect(0,0,m_ScreenRect.width,m_ScreenRect.height);
		Insets insets = getInsets();
		// Scales the current frame to the client area inside the insets, so resizing the window
		// stretches the image.
		m_OffScrGC.drawImage(m_Images[m_nCurrImage],insets.left,insets.top,
			m_ScreenRect.width - (insets.left + insets.right),
			m_ScreenRect.height - (insets.top + insets.bottom),this);
		if(m_bDrawLine){
			// XOR against black keeps the crosshair visible over any frame colours; setPaintMode
			// below restores normal drawing before the buffer is reused.
			m_OffScrGC.setXORMode(Color.black);
			m_OffScrGC.drawLine(0,m_MousePoint.y,
								m_ScreenRect.width,m_MousePoint.y);                          
			m_OffScrGC.drawLine(m_MousePoint.x,0,
								m_MousePoint.x,m_ScreenRect.height);                          
			// The ellipse is a tenth of the window in each direction, placed around the press
			// point; at 400x300 it is 41x31 and starts 19 px left of and 14 px above the point.
			m_OffScrGC.drawOval(m_MousePoint.x - (m_ScreenRect.width / 20) + 1,
								m_MousePoint.y - (m_ScreenRect.height / 20) + 1,
								(m_ScreenRect.width / 10) + 1, (m_ScreenRect.height / 10) + 1);
			m_OffScrGC.drawString("(" + m_MousePoint.x + "," + m_MousePoint.y + ")",
				m_MousePoint.x + (m_ScreenRect.width / 20) + 1,
				m_MousePoint.y + (m_ScreenRect.height / 20) + 1);
			m_OffScrGC.setPaintMode();

		}
		gc.drawImage(m_OffScrImage,0,0,this); 
	}
	public void paint(Graphics gc){
		String str;
		Dimension size = getSize();
		Insets insets = getInsets();
		int w = size.width;
		int h = size.height;
		// Width and height are the full frame including insets, and the rectangle also carries the
		// inset origin, so a change in either rebuilds the buffer.
		m_ScreenRect = new Rectangle(insets.left,insets.top,w,h);
		if(!m_ScreenRect.equals(m_OldScreenRect)){
			m_OffScrImage = createImage(w,h);
			m_OffScrGC = m_OffScrImage.getGraphics();
			m_OffScrGC.setColor(Color.lightGray);
			m_OldScreenRect = m_ScreenRect;
		}
		if(m_fAllLoaded)displayImage(gc);
		else {str="Now Loading Images...";m_App.showMsg(str);gc.drawString(str,10,20);}
	}
	public void start(){
		if(m_Screen2D == null){
			m_Screen2D = new Thread(this);
			m_Screen2D.start();
		}
	}
	public void stop(){
		if(m_Screen2D != null){
			m_Screen2D.stop();
			m_Screen2D = null;
		}
	}
	public void run(){
		m_nCurrImage = 0;
		if(!m_fAllLoaded){
		repaint();
		m_Graphics = getGraphics();
		m_Images = new Image[m_nFRAME];
		// メディアトラッカーでイメージの読み込みをチェック
		MediaTracker tracker = new MediaTracker(this);
		// イメージの読み込み
		for(int i=1;i<=m_nFRAME;i++){
			StringBuffer p_img = null;
			if(m_IMAGESOURCE == null){
				p_img = new StringBuffer("T");
				p_img.append(i).append(".gif");
			}else {
				p_img = new StringBuffer(m_IMAGESOURCE);
				p_img.append("/T").append(i).append(".gif");
			}
			m_Images[i-1] = m_App.getImage(m_App.getDocumentBase(),p_img.toString()); 
			m_App.showMsg(p_img.toString());
			tracker.addImage(m_Images[i-1],0); 
		}
		// イメージの読み込みが完了するまで待つ
		try{
			tracker.waitForAll(); 
			// A FRAME of zero or any image error leaves the flag false, so the thread stops before
			// the animation loop.
			m_fAllLoaded = m_nFRAME > 0 && !tracker.isErrorAny(); 
		}catch(InterruptedException e){
			m_App.showMsg("画像の読み込みが中断されました");
		}
		if(!m_fAllLoaded){
			m_App.showMsg("画像の読み込みエラー!");
			m_Graphics.drawString("画像の読み込みエラー!",10,40);
			stop();
			return;
		}
		// 幅が設定されるまで待つ
		do{
			m_ImgSize = new Dimension(m_Images[0].getWidth(this),m_Images[0].getHeight(this));
		}while(m_Images[0].getWidth(this) == -1 || m_Images[0].getHeight(this) == -1);
		// 表示ウィンドウのサイズを変更
		Insets insets = getInsets();
		// Fits the window to the first frame plus its borders; the Reset menu repeats this.
		setSize(m_ImgSize.width + insets.left + insets.right,
				m_ImgSize.height + insets.bottom + insets.top);
		repaint();
		m_MousePoint = new Point(0, 0);
		} // end of if(!m_fAllLoaded)
		
		while(true){
			try{
				// An interrupt only shortens one wait; the loop carries on.
				Thread.sleep(300 - m_nSpeed);
			}catch (InterruptedException e){
			}
			// While stopped the thread keeps polling at the same rate, so a later chgStat resumes
			// play without a restart.
			if(m_nStat == ANIM_STOP){
				m_App.showMsg(m_nCurrImage + " Frame STOP");
				continue;
			}
			repaint();
			m_App.showMsg(m_nCurrImage + " Frame");
			if(m_nStat == ANIM_PLAY){
				// With 3 frames and the current frame at 2, advancing gives 3: repeat wraps to 0,
				// bound stays at 2 and turns to reverse, and normal stays at 2 and stops.
				if(++m_nCurrImage >= m_nFRAME){
					if(m_fRepeat)m_nCurrImage=0;
					else if(m_fBound){
						m_nCurrImage = m_nFRAME -1;
						m_nStat = ANIM_REVERSE;
					}
					else {
						m_nCurrImage = m_nFRAME -1 ;
						m_nStat = ANIM_STOP;
					}
				}
				repaint();
				m_App.showMsg(m_nCurrImage + " Frame");
			}else if(m_nStat == ANIM_REVERSE){
				// At frame 0, stepping back gives -1: repeat wraps to the last frame, bound stays
				// at 0 and turns forward, and normal stops at 0.
				if(--m_nCurrImage < 0){
					if(m_fRepeat)m_nCurrImage = m_nFRAME -1; 
					else if(m_fBound){
						m_nCurrImage = 0;
						m_nStat = ANIM_PLAY;
					}
					else {
						m_nCurrImage = 0;
						m_nStat = ANIM_STOP;
					}
				}
			}else m_nCurrImage = 0;
		}
	}

	// マウスダウン
	public boolean mouseDown(Event evt,int x,int y){
		m_MousePoint.x = x;		// マウスドラッグ開始位置
		m_MousePoint.y = y;
		m_bDrawLine = true;
		repaint();		// 再描画
		return true;
	}
	// マウスアップ
	public boolean mouseUp(Event evt,int x,int y){
		m_bDrawLine = false;
		return true;
	}
	// マウスドラッグ
	public boolean mouseDrag(Event evt,int x,int y){
		m_MousePoint.x = x;
		m_MousePoint.y = y;
		repaint();
		return true;
	}
	// カーソルエンター
	public boolean mouseEnter(Event evt,int x,int y){
		// Saves the current cursor so that mouseExit can restore it.
		m_nCursor = getCursorType();
		setCursor(Frame.CROSSHAIR_CURSOR);	// カーソル変更
		return true;
	}
	// カーソルエグジット
	public boolean mouseExit(Event evt,int x,int y){
		setCursor(m_nCursor);				// カーソル復帰
		return true;
	}

	public void chgStat(int stat){
		// All three items are re-enabled first and only the one for the new state is then
		// disabled; a value outside the constants leaves all three enabled.
		m_nStat = stat;
		m_MenuPlay.setEnabled(true);
		m_MenuStop.setEnabled(true);
		m_MenuReverse.setEnabled(true);
		switch(m_nStat){
		  case ANIM_PLAY:
			  m_MenuPlay.setEnabled(false);break;
		  case ANIM_STOP:
			  m_MenuStop.setEnabled(false);break;
		  case ANIM_REVERSE:
			  m_MenuReverse.setEnabled(false);break;
		}
	}
	public void chgMode(boolean repeat,boolean bound){
		// Repeat takes precedence when both flags are true; setting the applet checkbox keeps it
		// in step when the change comes from the menu.
		m_fRepeat = repeat;
		m_fBound = bound;
		m_MenuNormal.setEnabled(true);
		m_MenuRepeat.setEnabled(true);
		m_MenuBound.setEnabled(true);
		if(m_fRepeat){
			m_MenuRepeat.setEnabled(false);
			m_App.m_cbRepeat.setState(true);
			return;
		}else if(m_fBound){
			m_MenuBound.setEnabled(false);
			m_App.m_cbBound.setState(true);
			return;
		}
		m_MenuNormal.setEnabled(false);
		m_App.m_cbNormal.setState(true);
	}
	// 指定コマ数ですすめる
	public void chgFrame(int i){
		// Any step also stops playback.
		m_nStat = ANIM_STOP;		// 停止状態
		// The frame moves only within 0 to m_nFRAME-1; at frame 0 a step of -1 just stops
		// playback.
		if(m_nCurrImage+i < m_nFRAME && m_nCurrImage+i >= 0){
			m_nCurrImage += i;
			repaint();			// 再描画
		}
	}
	// スピードをスクロールバーに従って変更
	public void chgSpeed(int sp){
		m_nSpeed = sp;
		// Also updates the number shown beside the speed bar.
		m_App.m_nSpeedLabel.setText(Integer.toString(m_nSpeed));
	}
	public int getSpeed(){
		return m_nSpeed;
	}
	// ウィンドウイベントは、ここで処理
	public boolean handleEvent(Event evt){
		if(evt.id == Event.WINDOW_DESTROY){
			// ウィンドウを閉じるイベント
			m_App.stop();
			return true;
		}
		return super.handleEvent(evt);
	}
	// メニュー処理
	public boolean action(Event evt,Object what){
		if(evt.target instanceof MenuItem){
			MenuItem source = (MenuItem)evt.target;
			if(m_MenuReset == source){
				// Before loading has finished there is no image size, so Reset falls through and
				// returns false.
				if(m_ImgSize != null){
					Insets insets = getInsets();
					setSize(m_ImgSize.width + insets.left + insets.right,
							m_ImgSize.height + insets.bottom + insets.top);
					return true;
				}
			}else if(m_MenuPlay == source)chgStat(ANIM_PLAY);
			else if(m_MenuStop == source)chgStat(ANIM_STOP);
			else if(m_MenuReverse == source)chgStat(ANIM_REVERSE);
			else if(m_MenuNormal == source)chgMode(false,false);
			else if(m_MenuRepeat == source)chgMode(true,false);
			else if(m_MenuBound == source)chgMode(false,true);
			else if(m_MenuExit == source)m_App.stop();
		}
		// Every menu command except a successful Reset reports the event as not handled.
		return false;
	}
}
