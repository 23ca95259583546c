/*
 * Checks MyLog writing to the file named by setLogFile. After clear(), only lines appended later
 * remain, and each line ends with a newline, so the file holds just "after\n".
 */
package org.cs.lib;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyLogTest {

	@Test
	public void linesAppendedAfterAClearAreWritten() throws Exception {
		File file = File.createTempFile("mylog", ".txt");
		MyLog.setLogFile(file.getPath());
		MyLog.append("before");
		MyLog.clear();
		MyLog.append("after");
		MyLog.close();
		assertEquals("after\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
	}
}
