/*
 * Loads the system build.prop file from the Android root directory into a Properties object on
 * each load() call and answers lookups from that snapshot; load() throws IOException when the file
 * cannot be read.
 */
package xtom.frame.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class BuildProp {
	private final Properties props;

	private BuildProp() throws IOException {
		props = new Properties();
		props.load(new FileInputStream(new File(Environment.getRootDirectory(), "build.prop")));
	}

	public String getProperty(String name) {
		return props.getProperty(name);
	}

	public static BuildProp load() throws IOException {
		return new BuildProp();
	}
}
