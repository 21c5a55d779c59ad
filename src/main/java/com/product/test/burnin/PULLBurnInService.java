/*
 * Converts burn-in settings between a list of BurnIn objects and a flat XML document whose root
 * element is settings, using Android's XmlSerializer to write and XmlPullParser to read. Each
 * object is written as eight sibling elements with no wrapper element, starting with Looper. The
 * reader relies on that layout and treats each Looper start tag as the start of a new object. Both
 * methods are static, so neither uses the Debug helper the constructor builds.
 */
package com.product.test.burnin;

import android.util.Xml;
import android.widget.TextView;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class PULLBurnInService {
	private static final String TAG = "PULLBurnInService";
	
	Debug m_debug = null;
	TextView debug_tv;
	
	public PULLBurnInService(TextView tv)
	{
		debug_tv = tv;
		m_debug = new Debug(debug_tv);
	}

	/**
	 * Writes the list as UTF-8 XML, then flushes and closes outStream, so the caller must not
	 * write to it afterwards. An empty list gives only an empty settings element. Values are
	 * written with toString: an Integer 30 becomes 30 and a Boolean becomes true or false, which
	 * are the forms getBurnIn parses back.
	 */
	public static void save(List<BurnIn> burnin, OutputStream outStream)
	        throws Exception {
		XmlSerializer serializer = Xml.newSerializer();
		
		serializer.setOutput(outStream, "UTF-8");
		
		serializer.startDocument("UTF-8", true);
		serializer.startTag(null, "settings");
		for (BurnIn m_burnin : burnin) {
			// Looper must be the first element of each object, because getBurnIn starts a new
			// object on it.
			serializer.startTag(null, "Looper");
			serializer.text(m_burnin.getLooper_counts().toString());
			serializer.endTag(null, "Looper");
			
			serializer.startTag(null, "CPU_Time");
			serializer.text(m_burnin.getCPU_time().toString());
			serializer.endTag(null, "CPU_Time");
			
			serializer.startTag(null, "CPU_Enable");
			serializer.text(m_burnin.getCPU_status().toString());
			serializer.endTag(null, "CPU_Enable");
			
			serializer.startTag(null, "GPU_Time");
			serializer.text(m_burnin.getGPU_time().toString());
			serializer.endTag(null, "GPU_Time");
			
			serializer.startTag(null, "GPU_Enable");
			serializer.text(m_burnin.getGPU_status().toString());
			serializer.endTag(null, "GPU_Enable");
			
			serializer.startTag(null, "Video_Time");
			serializer.text(m_burnin.getVideo_time().toString());
			serializer.endTag(null, "Video_Time");
			
			serializer.startTag(null, "Video_Enable");
			serializer.text(m_burnin.getVideo_status().toString());
			serializer.endTag(null, "Video_Enable");
			
			serializer.startTag(null, "Video_Url");
			serializer.text(m_burnin.getVideo_url());
			serializer.endTag(null, "Video_Url");
		}
		
		serializer.endTag(null, "settings");
		serializer.endDocument();
		outStream.flush();
		outStream.close();
	}

	/**
	 * Parse XML file to get BurnIn object.
	 */
	public static List<BurnIn> getBurnIn(InputStream inStream) throws Exception {
		// burnin is the object being filled. It stays null until the first Looper, so any field
		// tags seen before that are skipped.
		BurnIn burnin = null;
		List<BurnIn> burnin_list = null;
		
		XmlPullParser pullParser = Xml.newPullParser();
		pullParser.setInput(inStream, "UTF-8");
		int event = pullParser.getEventType();

		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_DOCUMENT:

				// The list is created here because START_DOCUMENT is the parser's first event,
				// before any tag is seen.
				burnin_list = new ArrayList<BurnIn>();
				break;
			case XmlPullParser.START_TAG:

				if ("Looper".equals(pullParser.getName())) {
					if (burnin != null) {
						burnin_list.add(burnin);
					}
					burnin = new BurnIn();
					// nextText returns the element's text and leaves the parser on its end tag, so
					// the next() at the bottom of the loop moves past the element. Text that is
					// not a number throws NumberFormatException out of this method.
					burnin.setLooper_counts(new Integer(pullParser
					        .nextText()));
				}
				if (burnin != null) {
					if ("CPU_Time".equals(pullParser.getName())) {
						burnin
						        .setCPU_time(new Integer(pullParser
						                .nextText()));
					}
					if ("CPU_Enable".equals(pullParser.getName())) {
						// new Boolean(String) gives true only for the text true, in any letter
						// case; any other text, such as 1 or yes, gives false.
						burnin
						        .setCPU_status(new Boolean(pullParser
						                .nextText()));
					}
					if ("GPU_Time".equals(pullParser.getName())) {
						burnin
						        .setGPU_time(new Integer(pullParser
						                .nextText()));
					}
					if ("GPU_Enable".equals(pullParser.getName())) {
						burnin
						        .setGPU_status(new Boolean(pullParser
						                .nextText()));
					}
					if ("Video_Time".equals(pullParser.getName())) {
						burnin
						        .setVideo_time(new Integer(pullParser
						                .nextText()));
					}
					if ("Video_Enable".equals(pullParser.getName())) {
						burnin.setVideo_status(new Boolean(pullParser
						        .nextText()));
					}
					if ("Video_Url".equals(pullParser.getName())) {
						burnin.setVideo_url(pullParser.nextText());
					}

				}
				break;
			case XmlPullParser.END_TAG:
				// The object open when </settings> is reached is added here. Each earlier object
				// is added when the next <Looper> starts a new one.
				if ("settings".equals(pullParser.getName())) {
					burnin_list.add(burnin);
					burnin = null;
				}

				break;
			}
			event = pullParser.next();
		}
		// For a document with two Looper blocks, the list holds two objects: the first is added
		// when the second Looper starts, and the second is added at the settings end tag.
		return burnin_list;
	}
	
}
