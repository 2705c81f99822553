/*
 * Checks that every `R.type.name` constant named in the app's sources has the same hex value in
 * the checked-in `R.java` as in the one that aapt generated under `target/gen`. Both files are
 * read with one regex and flattened into maps keyed "type.name". Then each `.java` file under
 * `src/main/java` is scanned for `R.x.y` references. The generated file must exist, so the test
 * needs the generate-resources phase to have run first.
 */
package com.lorvirel.edu.ott.child;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** Every R constant the code names has the number that aapt gives it (target/gen, made at generate-resources). */
public class RNumbersTest {

	/**
	 * Group 1 matches an inner class header such as "class id {". Groups 2 and 3 match a field
	 * written as "int name=0x…;" with no spaces around "=" and lowercase hex digits only. Fields
	 * written in any other layout are not collected.
	 */
	private static final Pattern FIELD = Pattern.compile("class (\\w+) \\{|int (\\w+)=(0x[0-9a-f]+);");

	private static Map<String, String> numbers(String path) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		// Holds the most recent class header, so each field is keyed under the inner class it
		// follows. For example, "class id {" followed by "int title=0x…;" gives the key
		// "id.title".
		String type = "";
		Matcher m = FIELD.matcher(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
		while (m.find()) {
			if (m.group(1) != null) {
				type = m.group(1);
			} else {
				// Values stay as the hex text, so the two files must write a number in exactly the
				// same form to compare equal.
				map.put(type + "." + m.group(2), m.group(3));
			}
		}
		return map;
	}

	@Test
	public void usedConstantsMatchAapt() throws Exception {
		String r = "com/lorvirel/edu/ott/child/R.java";
		Map<String, String> given = numbers("src/main/java/" + r);
		Map<String, String> aapt = numbers("target/gen/" + r);
		Pattern use = Pattern.compile("\\bR\\.(\\w+)\\.(\\w+)");
		// Walks the whole source tree. Non-Java files and `R.java` itself are skipped, so the
		// constants' own declarations are not counted as uses.
		for (File f : Files.walk(new File("src/main/java").toPath()).map(p -> p.toFile()).toArray(File[]::new)) {
			if (!f.getName().endsWith(".java") || f.getName().equals("R.java")) {
				continue;
			}
			Matcher m = use.matcher(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
			while (m.find()) {
				String key = m.group(1) + "." + m.group(2);
				// References that are not declared in the checked-in `R.java`, such as `android.R`
				// fields, are skipped. If a declared name is missing from the aapt map, `get`
				// returns null and the assertion fails with the file name and key as its message.
				if (given.containsKey(key)) {
					assertEquals(f.getName() + " R." + key, given.get(key), aapt.get(key));
				}
			}
		}
	}
}
