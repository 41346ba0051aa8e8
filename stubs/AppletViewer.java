// A plain stand-in for the applet host (browser / appletviewer), enough to run this applet:
// no host of that kind runs on today's Java.
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.awt.Toolkit;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses a page's first applet tag, creates the named applet with its parameters, shows it above a
 * status label, and answers its stub and context calls.
 */
public class AppletViewer extends Frame implements AppletStub, AppletContext {

	static final Pattern ATTR = Pattern.compile("([\\w-]+)\\s*=\\s*(\"[^\"]*\"|'[^']*'|[^\\s>]+)");

	public Applet m_Applet;
	public Label m_Status = new Label();
	private URL m_Page;
	private Hashtable m_Params = new Hashtable();
	private boolean m_bActive = false;

	public static void main(String args[]) throws Exception{
		new AppletViewer(new File(args[0]).getAbsoluteFile());
	}
	/**
	 * Reads the page's first applet tag, then creates, initialises, shows and starts the applet.
	 */
	public AppletViewer(File page) throws Exception{
		super("Applet Viewer");
		m_Page = page.toURI().toURL();
		String html = new String(Files.readAllBytes(page.toPath()),"UTF-8");
		Matcher m = Pattern.compile("(?is)<applet\\b([^>]*)>(.*?)(</applet|$)").matcher(html);
		m.find();
		Hashtable tag = attrs(m.group(1));
		Matcher p = Pattern.compile("(?i)<param\\b([^>]*)>").matcher(m.group(2));
		while(p.find()){
			Hashtable param = attrs(p.group(1));
			if(param.get("name") != null && param.get("value") != null)
				m_Params.put(((String)param.get("name")).toLowerCase(),param.get("value"));
		}
		String code = ((String)tag.get("code")).replaceFirst("\\.class$","");
		m_Applet = (Applet)Class.forName(code).getDeclaredConstructor().newInstance();
		m_Applet.setStub(this);
		Dimension size = new Dimension(Integer.parseInt((String)tag.get("width")),
			Integer.parseInt((String)tag.get("height")));
		m_Applet.setSize(size);
		m_Applet.setPreferredSize(size);
		m_Applet.init();
		add(m_Applet,BorderLayout.CENTER);
		add(m_Status,BorderLayout.SOUTH);
		pack();
		show();
		m_bActive = true;
		m_Applet.start();
		System.out.println(m_Applet.getAppletInfo());
	}
	// Attribute names in lower case, values without their quotes
	static Hashtable attrs(String s){
		Hashtable h = new Hashtable();
		Matcher m = ATTR.matcher(s);
		while(m.find()){
			String v = m.group(2);
			if(v.startsWith("\"") || v.startsWith("'"))v = v.substring(1,v.length() - 1);
			h.put(m.group(1).toLowerCase(),v);
		}
		return h;
	}
	// Closing the window stops and destroys the applet, as appletviewer's Quit did
	public boolean handleEvent(Event evt){
		if(evt.id == Event.WINDOW_DESTROY){
			m_bActive = false;
			m_Applet.stop();
			m_Applet.destroy();
			dispose();
			return true;
		}
		return super.handleEvent(evt);
	}

	// AppletStub
	public boolean isActive(){
		return m_bActive;
	}
	public URL getDocumentBase(){
		return m_Page;
	}
	public URL getCodeBase(){
		try {
			return new URL(m_Page,".");
		}catch (Exception e){
			return m_Page;
		}
	}
	public String getParameter(String name){
		return (String)m_Params.get(name.toLowerCase());
	}
	public AppletContext getAppletContext(){
		return this;
	}
	public void appletResize(int width,int height){
		m_Applet.setPreferredSize(new Dimension(width,height));
		pack();
	}

	// AppletContext
	public AudioClip getAudioClip(URL url){
		return Applet.newAudioClip(url);
	}
	public Image getImage(URL url){
		return Toolkit.getDefaultToolkit().getImage(url);
	}
	public void showStatus(String status){
		m_Status.setText(status);
	}
	public Applet getApplet(String name){
		return null;
	}
	public Enumeration getApplets(){
		// Gives null, unlike a real applet context, which gives an enumeration of the page's
		// applets that includes this one.
		return null;
	}
	public void showDocument(URL url){
	}
	public void showDocument(URL url,String target){
	}
	/**
	 * Drops the stream, unlike the AppletContext contract, under which getStream then returns it
	 * for that key.
	 */
	public void setStream(String key,InputStream stream){
	}
	public InputStream getStream(String key){
		return null;
	}
	public Iterator getStreamKeys(){
		return null;
	}
}
