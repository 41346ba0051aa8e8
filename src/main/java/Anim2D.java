/*
 * Applet front end for a frame animation. init reads the applet parameters, picks Japanese or
 * English labels and creates the separate Screen2D window that loads and plays the frames. It then
 * lays out the buttons, mode checkboxes, speed bar and an optional sound choice in a grid bag.
 * User events arrive through action and handleEvent and are passed to Screen2D as state, mode,
 * frame-step and speed changes, and Screen2D writes back into the public checkboxes and speed
 * label. Sound names become URLs, which are then replaced in place by loaded clips.
 */
import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Scrollbar;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

public class Anim2D extends Applet {

	public String M_FILE = "ファイル";
	public String M_FILE_EXIT = "終了";
	public String M_OPE = "操作";
	public String M_OPE_PLAY = "順方向再生";
	public String M_OPE_STOP = "停止";
	public String M_OPE_REVERSE = "逆方向再生";
	public String M_MOD = "モード";
	public String M_MOD_NORMAL = "通常";
	public String M_MOD_REPEAT = "連続";
	public String M_MOD_BOUND = "バウンド";
	public String M_DIS = "表示";
	public String M_DIS_RESET = "リセット";

	public static final String I_PLAY_NORM = ">>";
	public static final String I_PLAY_REV = "<<";
	public static final String I_INC = ">";
	public static final String I_DEC = "<";
	/**
	 * Copied from M_OPE_STOP at construction, so setLang must reassign it when it switches
	 * language; action matches both button text and choice text against it.
	 */
	public String I_STOP = M_OPE_STOP;

	private Screen2D m_Screen2D;	
	private int m_FRAME;
	private String m_IMAGESOURCE = "";

	public Checkbox m_cbNormal;
	public Checkbox m_cbRepeat;
	public Checkbox m_cbBound;

	public String m_SoundLabel = "サウンド";
	/**
	 * Holds URLs after parseSounds and AudioClips after fetchSounds, in the same order as the
	 * choice items that follow the stop item.
	 */
	Vector m_Sounds;
	AudioClip m_Soundtrack;
	URL m_SoundSource;
	private boolean m_bSoundOn = false;
	public Choice m_SoundChoice;

	static String m_SpeedLabel = "スピード：";
	private Scrollbar m_SpeedBar;
	public Label m_nSpeedLabel;

	private String m_LANG = "ja_JP";
	
	public String getAppletInfo(){
		return "名前: Animator2D PLUS\r\n" +
		"著作者: Hanako\r\n";
	}
	public void init(){
		String s;
		// 言語チェック

		if((s = getParameter("LANG")) != null && s.equalsIgnoreCase("C"))m_LANG = "C";
		// Must run before any label, button or Screen2D menu is built, because each of them reads
		// these strings when it is created.
		setLang();
		// フレーム数
		if((s = getParameter("FRAME")) != null) m_FRAME = Integer.parseInt(s);
		else m_FRAME = 0;
		// 画像ソース
		m_IMAGESOURCE = getParameter("IMAGESOURCE");

		setFont(new Font("Helvetica",Font.PLAIN,12));

		// A missing IMAGESOURCE passes null, and Screen2D then loads the frames straight from the
		// document base.
		m_Screen2D = new Screen2D(this, m_FRAME, m_IMAGESOURCE);
		// 表示サイズ
		Dimension appDim = getSize();
		// FRAMEWIDTH and FRAMEHEIGHT override the applet's own size only for the animation window,
		// not for the control panel.
		if((s = getParameter("FRAMEWIDTH")) !=null) 
			appDim.width = Integer.parseInt(s);
		if((s = getParameter("FRAMEHEIGHT")) !=null) 
			appDim.height = Integer.parseInt(s);
		// サイズのセット
		m_Screen2D.setSize(appDim.width,appDim.height);
		m_Screen2D.show();
		// Layout
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		setFont(new Font("Helvetica",Font.PLAIN,14));
		setLayout(gridbag);
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1.0;
		// 操作ボタン
		Label p_lab_ope = new Label(M_OPE + ":");
		gridbag.setConstraints(p_lab_ope, c);
		add(p_lab_ope);
		Button p_btn;
		p_btn = new Button(I_PLAY_REV);
		gridbag.setConstraints(p_btn, c);
		add(p_btn);
		p_btn = new Button(I_DEC);
		gridbag.setConstraints(p_btn, c);
		add(p_btn);
		p_btn = new Button(I_STOP);
		gridbag.setConstraints(p_btn, c);
		add(p_btn);
		p_btn = new Button(I_INC);
		gridbag.setConstraints(p_btn, c);
		add(p_btn);
		p_btn = new Button(I_PLAY_NORM);
		// REMAINDER closes the row, so the label and five buttons share one row and the mode
		// checkboxes start the next one.
		c.gridwidth = GridBagConstraints.REMAINDER;
		gridbag.setConstraints(p_btn, c);
		add(p_btn);
		// モード
		CheckboxGroup p_mode = new CheckboxGroup();
		c.gridwidth = 2;
		m_cbNormal = new Checkbox(M_MOD_NORMAL,p_mode,true);
		gridbag.setConstraints(m_cbNormal, c);
		add(m_cbNormal);
		m_cbRepeat = new Checkbox(M_MOD_REPEAT,p_mode,false);
		gridbag.setConstraints(m_cbRepeat, c);
		add(m_cbRepeat);
		c.gridwidth = GridBagConstraints.REMAINDER;
		m_cbBound = new Checkbox(M_MOD_BOUND,p_mode,false);
		gridbag.setConstraints(m_cbBound, c);
		add(m_cbBound);
		// スピード
		c.gridwidth = 1;
		Label p_lab = new Label(m_SpeedLabel);
		gridbag.setConstraints(p_lab, c);
		add(p_lab);
		m_nSpeedLabel = new Label(Integer.toString(m_Screen2D.getSpeed()));
		add(m_nSpeedLabel);
		c.gridwidth = GridBagConstraints.REMAINDER;
		// With a visible amount of 100 and a maximum of 300, the value runs from 0 to 200;
		// Screen2D sleeps 300 minus it, so the initial 200 gives 100 ms per frame.
		m_SpeedBar = new Scrollbar(Scrollbar.HORIZONTAL,m_Screen2D.getSpeed(),100,0,300);
		gridbag.setConstraints(m_SpeedBar, c);
		add(m_SpeedBar);

		try {
			// The directory must be set before parseSounds, which resolves each name against it;
			// the trailing slash makes names resolve inside the directory.
			if((s = getParameter("SOUNDSOURCE")) == null)
				m_SoundSource = new URL(getDocumentBase(),"audio/");
			else 
				m_SoundSource = new URL(getDocumentBase(),s + "/");
			if((s = getParameter("SOUNDS")) == null)
				m_Sounds = null;
			else
				m_Sounds = parseSounds(s);
			if(m_Sounds == null)return;
			// If any clip fails to load, no sound row is added and the status line shows the
			// error.
			if(fetchSounds() != null){
				String errMsg = null;
				if(m_LANG.equals("C"))errMsg="Can not read sound file!";
				else errMsg="サウンドの読み込みエラー";
				showMsg(errMsg);
				return;
			}
			// 選択肢登録
			c.gridwidth = 1;
			Label sound_lab = new Label(m_SoundLabel + ":");
			gridbag.setConstraints(sound_lab, c);
			add(sound_lab);
			c.gridwidth = GridBagConstraints.REMAINDER;
			m_SoundChoice.select(0);
			gridbag.setConstraints(m_SoundChoice, c);
			add(m_SoundChoice);
		}catch (MalformedURLException e) {
			String errMsg2=null;
			if(m_LANG.equals("C"))errMsg2="Can not parse Sound parameter";
			else errMsg2="サウンドパラメータが解析できません";
			showMsg(errMsg2);
			return;
		}
	}
	public boolean action(Event evt,Object what){
		if(evt.target instanceof Button){
			String buttonName =((Button)evt.target).getLabel();
			if(I_STOP.equals(buttonName))m_Screen2D.chgStat(Screen2D.ANIM_STOP);
			else if(I_PLAY_NORM.equals(buttonName))
				m_Screen2D.chgStat(Screen2D.ANIM_PLAY);
			else if(I_PLAY_REV.equals(buttonName))
				m_Screen2D.chgStat(Screen2D.ANIM_REVERSE);
			else if(I_INC.equals(buttonName))m_Screen2D.chgFrame(1);
			else if(I_DEC.equals(buttonName))m_Screen2D.chgFrame(-1);
		}else if(evt.target instanceof Checkbox){
			Checkbox source = (Checkbox)evt.target;
			if(source == m_cbRepeat)m_Screen2D.chgMode(true ,false);
			if(source == m_cbBound)m_Screen2D.chgMode(false,true);
			if(source == m_cbNormal)m_Screen2D.chgMode(false,false);
		}else if(evt.target instanceof Choice){
			// Choosing the stop item ends the loop; any other item starts its clip.
			if(I_STOP.equals(what))SoundStop();
			else SoundPlay();
		}
		return true;
	}
	// スクロールバーイベント
	public boolean handleEvent(Event evt){
		if(evt.target instanceof Scrollbar){
			Scrollbar source = (Scrollbar)evt.target;
			if(evt.target.equals(m_SpeedBar))
				m_Screen2D.chgSpeed(source.getValue());
			return true;
		}
		return super.handleEvent(evt);
	}
	// サウンド開始
	public void SoundPlay(){
		// Choice items are one ahead of the clips because of the leading stop item: with items
		// stop, a, b, choosing b gives index 2 and clip 1.
		int soundChoice = m_SoundChoice.getSelectedIndex() - 1;
		// Stopping the current clip first means the previous loop ends before the new one starts.
		if(m_bSoundOn)SoundStop();
		m_bSoundOn = true;
		m_Soundtrack = (AudioClip)m_Sounds.elementAt(soundChoice);
		if(m_Soundtrack != null)m_Soundtrack.loop();
	}
	// サウンド停止
	public void SoundStop(){
		m_bSoundOn = false;
		if(m_Soundtrack != null)m_Soundtrack.stop();
	}
	public void start(){
		m_Screen2D.start();
	}
	public void stop()
	{
		m_Screen2D.dispose();
		destroy();
	}
	public void destroy()
	{
		System.exit(1);
	}
	/**
	 * Splits the parameter on '|', resolves each non-empty name against m_SoundSource and adds it
	 * to the choice after the stop item; for "a.au||b.au" the empty middle part is skipped, giving
	 * two URLs and three choice items.
	 */
	Vector parseSounds(String soundParam) throws MalformedURLException{
		int i;
		Vector v = new Vector();
		m_SoundChoice = new Choice();
		m_SoundChoice.addItem(I_STOP);
		for(i=0;i<soundParam.length();i++){
			int j = soundParam.indexOf('|',i);
			if(j == -1)j = soundParam.length();
			String soundName = soundParam.substring(i,j);
			if(soundName.length() == 0)continue;
			v.addElement(new URL(m_SoundSource,soundName));
			m_SoundChoice.addItem(soundName);
			// Jumping to the separator lets the loop's i++ start just past it; after an empty part
			// i is not moved, and i++ alone steps over the separator.
			i = j;
		}
		return v;
	}
	/**
	 * Swaps each URL for its loaded clip in place and returns the first URL whose load threw, or
	 * null when every entry loaded; entries that are already clips are skipped by the instanceof
	 * test.
	 */
	URL fetchSounds(){       
		for(int i = 0; i < m_Sounds.size();i++){
			Object o = m_Sounds.elementAt(i);
			if(o instanceof URL){
				URL source = (URL) o;
				showMsg(source,m_SoundLabel);
				try {
					m_Sounds.setElementAt(getAudioClip(source),i);
				}catch (Exception e){
					return source;
				}
			}
		} 
		return null;
	}
	void showMsg(String msg){
		showStatus("Animator2D plus: " + msg);
	}
	void showMsg(String src,String type){
		showMsg("Loading " + type + " " + src);
	}
	void showMsg(URL url,String type){
		showMsg(url.toExternalForm(),type);
	}
	void clearMsg(){
		showStatus("");
	}
	/**
	 * Switches every visible string to English for LANG=C; I_STOP is reassigned because it copied
	 * the Japanese stop label when the object was built.
	 */
	void setLang(){
		if(m_LANG.equals("C")){
			M_FILE = "File";
			M_FILE_EXIT = "Exit";
			M_OPE = "Animation";
			M_OPE_PLAY = "Play";
			M_OPE_STOP = "Stop";
			M_OPE_REVERSE = "Reverse";
			M_MOD = "Mode";
			M_MOD_NORMAL = "Normal";
			M_MOD_REPEAT = "Repeat";
			M_MOD_BOUND = "Bound";
			M_DIS = "Screen";
			M_DIS_RESET = "Reset";
			I_STOP = M_OPE_STOP;
			m_SoundLabel = "Sound";
			m_SpeedLabel = "Speed:";
		}
	}
}
