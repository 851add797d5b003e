package cn.com.solbevex.tools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;

/**
 * Renders Velocity templates, from the file system or the classpath, into UTF-8 files.
 */
public class VelocityUtils {

	private final static VelocityUtils	INSTANCE	= new VelocityUtils();

	private final VelocityEngine		engine		= new VelocityEngine();

	private VelocityUtils() {
		// One engine is set up once and shared by every call through the single instance.
		engine.init();
	}

	public static VelocityUtils instance() {
		return INSTANCE;
	}

	/**
	 * Renders the template at a file-system path, absolute or relative to the working folder.
	 */
	public void absPathToFile(VelocityContext context, String templatePath, String outputPath) {
		try (InputStream in = FileUtils.openInputStream(new File(templatePath))) {
			toFile(context, templatePath, in, outputPath);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Renders the template found under that name on the classpath.
	 */
	public void classPathToFile(VelocityContext context, String templateName, String outputPath) {
		// Resource names are relative to the classpath root, with no leading slash.
		try (InputStream in = VelocityUtils.class.getClassLoader().getResourceAsStream(templateName)) {
			// A missing resource comes back as null, not as an exception; turning it into an
			// IOException makes both public methods fail the same way.
			if (in == null) {
				throw new IOException("Template not found on the classpath: " + templateName);
			}
			toFile(context, templateName, in, outputPath);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * The template is always read as UTF-8. The name is only used to label errors from the engine.
	 */
	private void toFile(VelocityContext context, String templateName, InputStream in, String outputPath) throws IOException {
		Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
		StringWriter writer = new StringWriter();
		engine.evaluate(context, writer, templateName, reader);
		// The whole output is rendered in memory first, so a failing template writes nothing.
		// Missing parent folders are created and an existing file is replaced.
		FileUtils.writeStringToFile(new File(outputPath), writer.toString(), StandardCharsets.UTF_8);
	}
}
