package util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ShellUtil {
	
	/**
	 * Reads the command's output (its error output is read and dropped meanwhile), then waits for it
	 * to end, and joins the lines with their line breaks dropped. Any failure returns what was read
	 * so far, possibly empty.
	 */
	public static String runCommand(String cmd) {
		
		String result = "";
		Process process = null;

		try {
			process = Runtime.getRuntime().exec(cmd); // 这个cmd可以是命令也可以是自己写的文件
			final InputStream errIs = process.getErrorStream();
			new Thread() {
				public void run() {
					try {
						while (errIs.read() != -1) {
						}
					} catch (Exception e) {

					}
				}
			}.start();

			final InputStream inIs = process.getInputStream();

			BufferedReader br = new BufferedReader(new InputStreamReader(inIs));
			String line = null;
			while ((line = br.readLine()) != null) {
				result += line;
			}
			process.waitFor();
			br.close();
			inIs.close();

		} catch (Exception e) {

		} finally {
			try {
				// process is still null if exec threw, and the catch here absorbs that.
				process.destroy();
			} catch (Exception e) {

			}
		}

		return result;
	}

}
