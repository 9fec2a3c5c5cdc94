package cn.uc.paysdk.dex;

import android.util.Xml;

import cn.uc.paysdk.face.Commands;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Reads entry.xml:
 * {@code <entry version="2.0.0" memory="2"><core name="core" class="..." jar="core.jar"/>
 * <command name="InitSdk" core="core"/>...</entry>}. Cores keep their order in the file, which is
 * their load order.
 */
public class JarEntryParser {
	private String version;
	private int requiredMemoryMb = 2;
	private final HashMap<Commands, String> commandCores = new HashMap<Commands, String>();
	private final LinkedHashMap<String, DispatcherPath> cores = new LinkedHashMap<String, DispatcherPath>();

	public static class DispatcherPath {
		public String entryClass;
		public String entryjar;
	}

	public void parse(String xmlFilePath) throws IOException, XmlPullParserException {
		InputStream in = new FileInputStream(xmlFilePath);
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event != XmlPullParser.START_TAG) {
					continue;
				}
				if ("entry".equals(parser.getName())) {
					version = parser.getAttributeValue(null, "version");
					String memory = parser.getAttributeValue(null, "memory");
					if (memory != null) {
						requiredMemoryMb = Integer.parseInt(memory);
					}
				} else if ("core".equals(parser.getName())) {
					DispatcherPath path = new DispatcherPath();
					path.entryClass = parser.getAttributeValue(null, "class");
					path.entryjar = parser.getAttributeValue(null, "jar");
					cores.put(parser.getAttributeValue(null, "name"), path);
				} else if ("command".equals(parser.getName())) {
					commandCores.put(Commands.valueOf(parser.getAttributeValue(null, "name")),
							parser.getAttributeValue(null, "core"));
				}
			}
		} finally {
			in.close();
		}
	}

	/** @return the free MB needed to copy the jars */
	public int getRequiredMemoryMb() {
		return requiredMemoryMb;
	}

	/** @return each command's core name */
	public HashMap getCommandCores() {
		return commandCores;
	}

	/** @return each core's entry class and jar, in file order */
	public LinkedHashMap getCores() {
		return cores;
	}

	/** @return the file's version */
	public String getVersion() {
		return version;
	}
}
