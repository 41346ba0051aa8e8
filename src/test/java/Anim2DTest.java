import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Scrollbar;
import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Vector;
import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Hosts the real applet through the stand-in AppletViewer on a page of its own, presses its
 * controls with the old-style events they post, and reads the status line, windows and pixels.
 */
public class Anim2DTest {

	@Rule public TemporaryFolder m_Dir = new TemporaryFolder();

	// every status the host shows, in order: some last only a moment
	static Vector s_Log = new Vector();
	private int m_nMark;
	private AppletViewer m_Viewer;
	private Anim2D m_App;
	private Screen2D m_Screen;

	// FRAME=3 with the example frames, then the given name/value pairs (a null value leaves the
	// parameter out); waits for the loading
	void open(String... params) throws Exception{
		String page = "<applet code=Anim2D.class width=520 height=120>\n"
			+ "<param name=FRAME value=3>\n"
			+ "<param name=IMAGESOURCE value=\"file:" + new File("example/img").getAbsolutePath() + "\">\n";
		for(int i = 0; i < params.length; i += 2)
			if(params[i + 1] == null)page = page.replaceAll("<param name=" + params[i] + " .*\n","");
			else page += "<param name=" + params[i] + " value=\"" + params[i + 1] + "\">\n";
		File file = new File(m_Dir.getRoot(),"page.html");
		Files.write(file.toPath(),(page + "</applet>\n").getBytes("UTF-8"));
		s_Log.removeAllElements();
		m_nMark = 0;
		m_Viewer = new AppletViewer(file){
			public void showStatus(String status){
				s_Log.addElement(status);
				super.showStatus(status);
			}
		};
		m_App = (Anim2D)m_Viewer.m_Applet;
		for(Frame f : Frame.getFrames())
			if(f instanceof Screen2D && f.isDisplayable())m_Screen = (Screen2D)f;
		// stopping the thread while it loads breaks the JVM's image classes
		waitStatus("(0 Frame STOP|画像の読み込みエラー!)");
	}
	@After
	public void close(){
		// without peers the thread holds no AWT lock when it is stopped
		for(Frame f : Frame.getFrames())f.dispose();
		if(m_Screen != null)m_Screen.stop();
	}
	// index of the first status since the mark that reads "Animator2D plus: " + regex
	int waitStatus(String regex) throws Exception{
		for(long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(5)){
			for(int i = m_nMark; i < s_Log.size(); i++)
				if(((String)s_Log.elementAt(i)).matches("Animator2D plus: " + regex))return i;
		}
		fail("no status " + regex + " in " + s_Log.subList(m_nMark,s_Log.size()));
		return -1;
	}
	// the first status after one that reads msg that differs from it; later waits start there
	String nextAfter(String msg) throws Exception{
		int i = waitStatus(msg);
		for(long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(5)){
			for(m_nMark = i + 1; m_nMark < s_Log.size(); m_nMark++)
				if(!s_Log.elementAt(m_nMark).equals(s_Log.elementAt(i)))
					return ((String)s_Log.elementAt(m_nMark)).substring(17);
		}
		return null;
	}
	void post(Component c,Object arg){
		m_nMark = s_Log.size();
		c.postEvent(new Event(c,Event.ACTION_EVENT,arg));
	}
	void press(String label){
		for(Component c : m_App.getComponents())
			if(c instanceof Button && ((Button)c).getLabel().equals(label))post(c,label);
	}
	void check(Checkbox cb){
		cb.setState(true);
		post(cb,Boolean.TRUE);
	}
	void menu(MenuItem item){
		m_nMark = s_Log.size();
		m_Screen.action(new Event(item,Event.ACTION_EVENT,item.getLabel()),item.getLabel());
	}
	void mouse(int id,int x,int y){
		m_Screen.postEvent(new Event(m_Screen,0,id,x,y,0,0));
	}
	// the screen's pixel at x,y of the window, once it is c (or is not, as wanted), or after 2 s
	Color pixel(int x,int y,Color c,boolean wanted) throws Exception{
		Point p = m_Screen.getLocationOnScreen();
		Robot robot = new Robot();
		Color seen = null;
		for(int i = 0; i < 200; i++,Thread.sleep(10))
			if(c.equals(seen = robot.getPixelColor(p.x + x,p.y + y)) == wanted)break;
		return seen;
	}
	// the window's client area once it is the frames' size, or after 2 s: the window system
	// confirms each resize later
	Dimension clientSize() throws Exception{
		Dimension frame = new Dimension(320,200),d = null;
		for(int i = 0; i < 200 && !frame.equals(d); i++,Thread.sleep(10)){
			Insets insets = m_Screen.getInsets();
			d = new Dimension(m_Screen.getWidth() - insets.left - insets.right,
				m_Screen.getHeight() - insets.top - insets.bottom);
		}
		return d;
	}

	@Test
	public void loadsTheFramesAndFitsTheWindowToThem() throws Exception{
		open();
		assertEquals(new Dimension(320,200),clientSize());
	}
	@Test
	public void missingFrameIsALoadError() throws Exception{
		open("FRAME","6");
		waitStatus("画像の読み込みエラー!");
		close();
		// no FRAME parameter: no frames at all
		open("FRAME",null);
		waitStatus("画像の読み込みエラー!");
	}
	@Test
	public void playRunsToTheLastFrameAndStops() throws Exception{
		open();
		press(">>");
		assertFalse(m_Screen.m_MenuPlay.isEnabled());
		waitStatus("2 Frame STOP");
		press("停止");
		assertFalse(m_Screen.m_MenuStop.isEnabled());
		assertTrue(m_Screen.m_MenuPlay.isEnabled());
	}
	@Test
	public void reverseRunsBackToFrameZero() throws Exception{
		open();
		press(">>");
		waitStatus("2 Frame STOP");
		press("<<");
		assertFalse(m_Screen.m_MenuReverse.isEnabled());
		assertEquals("1 Frame",nextAfter("2 Frame"));
		waitStatus("0 Frame STOP");
	}
	@Test
	public void stepMovesOneFrameWithinTheEndsAndStops() throws Exception{
		open();
		press("<");
		waitStatus("0 Frame STOP");
		press(">");
		waitStatus("1 Frame STOP");
		press(">");
		press(">");
		waitStatus("2 Frame STOP");
		// Repeat would play on for ever
		check(m_App.m_cbRepeat);
		press(">>");
		waitStatus("\\d Frame");
		press(">");
		waitStatus("\\d Frame STOP");
	}
	@Test
	public void modesWrapOrTurnBackAndKeepMenuAndCheckboxInStep() throws Exception{
		open();
		check(m_App.m_cbRepeat);
		assertFalse(m_Screen.m_MenuRepeat.isEnabled());
		assertTrue(m_Screen.m_MenuNormal.isEnabled());
		press(">>");
		assertEquals("0 Frame",nextAfter("2 Frame"));
		menu(m_Screen.m_MenuBound);
		assertTrue(m_App.m_cbBound.getState());
		assertFalse(m_App.m_cbRepeat.getState());
		assertFalse(m_Screen.m_MenuBound.isEnabled());
		assertTrue(m_Screen.m_MenuRepeat.isEnabled());
		assertEquals("1 Frame",nextAfter("2 Frame"));
		assertEquals("1 Frame",nextAfter("0 Frame"));
		menu(m_Screen.m_MenuNormal);
		assertTrue(m_App.m_cbNormal.getState());
		waitStatus("[02] Frame STOP");
	}
	@Test
	public void speedBarShowsItsValue() throws Exception{
		open();
		for(Component c : m_App.getComponents())
			if(c instanceof Scrollbar){
				((Scrollbar)c).setValue(150);
				c.postEvent(new Event(c,Event.SCROLL_ABSOLUTE,150));
			}
		assertEquals("150",m_App.m_nSpeedLabel.getText());
	}
	@Test
	public void soundsAreOfferedAndPlayed() throws Exception{
		open("SOUNDS","low.au|high.au","SOUNDSOURCE","file:" + new File("example/audio").getAbsolutePath());
		assertEquals(3,m_App.m_SoundChoice.getItemCount());
		assertEquals("停止",m_App.m_SoundChoice.getItem(0));
		assertEquals("high.au",m_App.m_SoundChoice.getItem(2));
		m_App.m_SoundChoice.select(2);
		post(m_App.m_SoundChoice,"high.au");
		assertSame(m_App.m_Sounds.elementAt(1),m_App.m_Soundtrack);
		// the stop entry ends the loop
		m_App.m_SoundChoice.select(0);
		post(m_App.m_SoundChoice,"停止");
	}
	@Test
	public void badSoundSourceIsReportedInEnglishWithLangC() throws Exception{
		open("LANG","C","SOUNDS","a.au","SOUNDSOURCE","nosuch:snd");
		waitStatus("Can not parse Sound parameter");
	}
	@Test
	public void langCPutsEnglishOnControlsAndMenus() throws Exception{
		open();
		assertEquals("停止",m_Screen.m_MenuStop.getLabel());
		assertEquals("ファイル",m_Screen.m_MenuBar.getMenu(0).getLabel());
		assertEquals("通常",m_App.m_cbNormal.getLabel());
		close();
		open("LANG","C");
		String labels = "";
		for(Component c : m_App.getComponents())
			if(c instanceof Button)labels += ((Button)c).getLabel() + " ";
		assertEquals("<< < Stop > >> ",labels);
		assertEquals("Normal",m_App.m_cbNormal.getLabel());
		assertEquals("Bound",m_App.m_cbBound.getLabel());
		assertEquals("File",m_Screen.m_MenuBar.getMenu(0).getLabel());
		assertEquals("Screen",m_Screen.m_MenuBar.getMenu(3).getLabel());
		assertEquals("Reset",m_Screen.m_MenuReset.getLabel());
		assertEquals("Reverse",m_Screen.m_MenuReverse.getLabel());
	}
	@Test
	public void crosshairCursorAndFramesKeepTheirColours() throws Exception{
		open();
		// out of the screen window's way
		m_Viewer.setLocation(0,600);
		mouse(Event.MOUSE_ENTER,100,100);
		assertEquals(Frame.CROSSHAIR_CURSOR,m_Screen.getCursorType());
		mouse(Event.MOUSE_EXIT,100,100);
		assertEquals(Frame.DEFAULT_CURSOR,m_Screen.getCursorType());
		Color t1 = new Color(ImageIO.read(new File("example/img/T1.gif")).getRGB(10,10));
		Color t2 = new Color(ImageIO.read(new File("example/img/T2.gif")).getRGB(10,10));
		int x = m_Screen.getInsets().left + 10;
		mouse(Event.MOUSE_DOWN,200,150);
		// the crosshair's line runs across the window at the mouse's y
		assertNotEquals(t1,pixel(x,150,t1,false));
		mouse(Event.MOUSE_UP,200,150);
		press(">");
		assertEquals(t2,pixel(x,150,t2,true));
	}
	@Test
	public void resetGivesTheWindowTheFrameSize() throws Exception{
		open();
		m_Screen.setSize(500,400);
		menu(m_Screen.m_MenuReset);
		assertEquals(new Dimension(320,200),clientSize());
	}
	@Test
	public void exitDisposesTheWindowAndEndsTheProgram() throws Exception{
		open();
		final int status[] = {-1};
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager(){
			public void checkPermission(Permission p){
			}
			public void checkExit(int s){
				status[0] = s;
				throw new SecurityException("exit refused");
			}
		});
		try {
			menu(m_Screen.m_MenuExit);
			fail("no exit");
		}catch (SecurityException e){
		}finally {
			System.setSecurityManager(old);
		}
		assertEquals(1,status[0]);
		assertFalse(m_Screen.isDisplayable());
	}
}
