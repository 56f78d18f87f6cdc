/*
 * Loads static text and table data from bundled resources when init runs: two string lists from
 * the help file, a flag from switch.bin, then tables, labels and entries from d1.bin. Each step
 * catches its own exceptions, so a missing or short file leaves its fields null or at their
 * defaults while later steps still run. findTable and the entry arrays are usable only after init
 * has read d1.bin.
 */
package unnamed;

import java.io.DataInputStream;

import game.GlobalData;

/**
 *  读取帮助、关于文字，检测开关文件，以及 /bin/d1.bin 中的表和文字数据
 */
public final class ResourceLoader {

	public static String[] aboutTexts;
	public static String[] helpTexts;

	private static String helpPath = "/bin/help_about.bin";


	public static boolean switchFlag = true;

	private static short[][] tables = null;

	public static short entryCount = 0;
	public static byte[] entryBytes = null;						//每项对应一个字节
	public static String[] entryNames = null;
	public static String[] entryDescriptions = null;

	/**
	 * 读取帮助和关于文字、开关文件，然后读取 d1.bin
	 */
	public static void init() {
		DataInputStream infile = new DataInputStream("1".getClass().getResourceAsStream(helpPath));
		try {
			int len;
			// The file holds two blocks, each an int count followed by that many UTF strings. The
			// first block goes to aboutTexts and the second to helpTexts.
			aboutTexts = new String[len = infile.readInt()];
			(new StringBuffer()).append("helps len =").append(len).toString();
			for (int p = 0; p < len; p++) {
				aboutTexts[p] = infile.readUTF();
				(new StringBuffer()).append("helps[").append(p).append("]=").append(aboutTexts[p]).toString();
			}
			helpTexts = new String[len = infile.readInt()];
			(new StringBuffer()).append("strAbout len =").append(len).toString();
			for (int p = 0; p < len; p++) {
				helpTexts[p] = infile.readUTF();
				(new StringBuffer()).append("strAbout[").append(p).append("]=").append(helpTexts[p]).toString();
			}
			infile.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			DataInputStream inFile = new DataInputStream("".getClass().getResourceAsStream("/bin/switch.bin"));
			// switchFlag becomes false only when the first byte of switch.bin is the character
			// '9'; a missing file keeps it true.
			switchFlag = inFile.readByte() != '9';
		} catch (Exception e) {
			ErrorLog.logError("！！！！导入检测文件异常！！！！检查此文件");
		}

		loadBinaryTables();
	}

	/**
	 *  判断模拟器或者是真机器的方法
	 * @return 判断结果
	 */
	public static final boolean isEmulated() {
		// Two class lookups are tried, by names built from byte arrays, and finding either counts
		// as emulated. Failing both, a total memory of exactly 8000000 bytes also counts.
		boolean flag = false;
		try {
			Class cls;
			if ((cls = Class.forName(new String(new byte []{0x6A,0x61,0x76,0x61,0x2E,0x61,0x70,0x70,0x6C,0x65,0x74,0x2E,0x41,0x70,0x70,0x6C,0x65,0x74}))) != null) {
				flag = true;
			}
		} catch (ClassNotFoundException se) {}
		try {
			if (!flag) {
				Class cls = Class.forName(new String(new byte []{0x65,0x6D,0x75,0x6C,0x61,0x74,0x6F,0x72,0x2E,0x45,0x6D,0x75,0x6C,0x61,0x74,0x6F,0x72}));
				if (cls != null) {
					flag = true;
				}
			}
		} catch (ClassNotFoundException se) {}
		if (!flag && Runtime.getRuntime().totalMemory() == 8000000L) {
			flag = true;
		}
		return flag;
	}

	/**
	 *  读取 /bin/d1.bin 中的表和文字数据
	 */
	private static void loadBinaryTables() {
		try {
			DataInputStream infile = new DataInputStream("".getClass().getResourceAsStream("/bin/d1.bin"));
			// d1.bin holds, in order: a short table count; each table as a short length and its
			// shorts; a short label count with its strings; a short entry count; then that many
			// bytes, names and descriptions. Reading must follow this order exactly.
			short size = infile.readShort();
			tables = new short[size][];
			for (byte i = 0; i < tables.length; i++) {
				tables[i] = new short[infile.readShort()];
				for (byte j = 0; j < tables[i].length; j++) {
					tables[i][j] = infile.readShort();							//读表里的数据
				}
			}

			// Three strings are stored per label, so a label count of 10 reads 30 UTF strings.
			GlobalData.labels = new String[(GlobalData.labelCount = infile.readShort()) * 3];
			for (byte i = 0; i < GlobalData.labels.length; i++) {
				GlobalData.labels[i] = infile.readUTF();
			}

			entryBytes = new byte[entryCount = infile.readShort()];
			for (byte i = 0; i < entryCount; i++) {
				entryBytes[i] = infile.readByte();
			}

			entryNames = new String[entryCount];
			for (byte i = 0; i < entryCount; i++) {
				entryNames[i] = infile.readUTF();
			}

			entryDescriptions = new String[entryCount];
			for (byte i = 0; i < entryCount; i++) {
				entryDescriptions[i] = infile.readUTF();
			}
			infile.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 *  根据一个索引值在table表里查询
	 * @param index 要查询的索引值
	 * @return 查询结果
	 */
	public static short[] findTable(short index) {
		// Linear search keyed on each table's first element. The first match is returned, or null
		// when none matches.
		for (byte i = 0; i < tables.length; i++) {
			if (index == tables[i][0]) {
				return tables[i];
			}
		}
		return null;
	}

}
