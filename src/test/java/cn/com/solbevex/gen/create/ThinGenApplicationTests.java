/*
 * Runs the generator's main end to end with command-line properties and checks the files it writes
 * into a JUnit temporary folder. The generate helper fixes parent Shop, modules Order and User,
 * and an SDK only for Order, then appends extra settings, so each test changes one setting and
 * inspects the Shop folder under its own output subfolder. Captured console output checks the
 * startup order, and one test packs the compiled classes into a jar to read templates the way a
 * packaged program would.
 */
package cn.com.solbevex.gen.create;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.google.common.collect.Lists;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

@ExtendWith(OutputCaptureExtension.class)
class ThinGenApplicationTests {

	@TempDir
	Path	out;

	/**
	 * The extra settings come after the fixed ones, and the returned path is the output folder
	 * plus Shop, where the generated files are expected.
	 */
	private Path generate(String outputDir, String... settings) {
		String[] args = { "--thinker.project.output-dir=" + out.resolve(outputDir), "--thinker.project.parent-name=Shop",
				"--thinker.project.module-names=Order,User", "--thinker.project.sdk-names=Order" };
		ThinGenApplication.main(ArrayUtils.addAll(args, settings));
		return out.resolve(outputDir).resolve("Shop");
	}

	@Test
	void startingListenerPrintsBeforeRunner(CapturedOutput output) {
		generate("gen");
		// Passes only if the ApplicationListener line appears in stdout before the
		// CommandLineRunner line; other output may sit between them.
		assertThat(output.getOut()).containsSubsequence("服务启动前执行，ApplicationListener::onApplicationEvent",
				"服务启动时执行，CommandLineRunner::run");
	}

	@Test
	void emptyModuleNamesAbortStartup() {
		assertThatThrownBy(() -> ThinGenApplication.main(new String[] { "--thinker.project.module-names=" }))
				.hasMessage("Module Name Must Set Value !");
	}

	@Test
	void generatesParentModulesAndSdkFromClasspath() throws IOException {
		// Only Order is in sdk-names, so only Order gets an SDK module, and the MYBATIS choice
		// pulls in the MyBatis starter without JPA; distributed is not set, so no bootstrap.yml is
		// expected.
		Path shop = generate("gen", "--thinker.project.dao-choice=MYBATIS");
		assertThat(shop.resolve("pom.xml")).content().contains("<module>Order</module>", "<module>Order-sdk</module>",
				"<module>User</module>").doesNotContain("User-sdk");
		assertThat(shop.resolve("Order/pom.xml")).content().contains("<artifactId>Order</artifactId>",
				"mybatis-spring-boot-starter").doesNotContain("data-jpa");
		// Names are given as Shop and User, but the expected folder path and package are
		// lower-case.
		assertThat(shop.resolve("User/src/main/java/shop/user/Application.java")).content().contains("package shop.user;");
		assertThat(shop.resolve("Order-sdk/pom.xml")).exists();
		assertThat(shop.resolve("User-sdk")).doesNotExist();
		assertThat(shop.resolve("Order/src/main/resources/bootstrap.yml")).doesNotExist();
	}

	@Test
	void genStrategyPicksParentOrChildren() {
		// The strategy value is given once in lower case and once in upper case; parent writes
		// only the top pom, children only the module folders.
		Path parent = generate("parent", "--thinker.project.gen-strategy=parent");
		assertThat(parent.resolve("pom.xml")).exists();
		assertThat(parent.resolve("Order")).doesNotExist();
		Path children = generate("children", "--thinker.project.gen-strategy=CHILDREN");
		assertThat(children.resolve("Order/pom.xml")).exists();
		assertThat(children.resolve("pom.xml")).doesNotExist();
	}

	@Test
	void missingSdkNamesGenerateNoSdkModule() {
		// Uses no helper, since the helper always sets sdk-names; spring.config.name=none keeps
		// the usual application configuration files from being read, so sdk-names stays unset.
		ThinGenApplication.main(new String[] { "--spring.config.name=none", "--thinker.project.output-dir=" + out,
				"--thinker.project.parent-name=Shop", "--thinker.project.module-names=Order,User" });
		assertThat(out.resolve("Shop/User/pom.xml")).exists();
		assertThat(out.resolve("Shop/Order-sdk")).doesNotExist();
	}

	@Test
	void rendersClasspathTemplatesFromJar() throws Exception {
		// target/classes packed into a jar and run on its own class loader, as the packaged program reads them
		Path classes = Path.of("target/classes"), jar = out.resolve("app.jar");
		// The jar comes first, so the program's classes and templates are loaded from it.
		List<URL> urls = Lists.newArrayList(jar.toUri().toURL());
		try (JarOutputStream zip = new JarOutputStream(Files.newOutputStream(jar)); Stream<Path> files = Files.walk(classes)) {
			// skip(1) drops the root folder, which would otherwise become an entry named "/".
			for (Path file : (Iterable<Path>) files.skip(1)::iterator) {
				// Jar entry names need forward slashes, and directory entries end with a slash.
				zip.putNextEntry(new JarEntry(FilenameUtils.separatorsToUnix(classes.relativize(file) + (Files.isDirectory(file) ? "/" : ""))));
				if (Files.isRegularFile(file)) {
					Files.copy(file, zip);
				}
			}
		}
		// Class-path entries under target are left out, so the program's own files come only from
		// the jar, while dependency jars are kept.
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			if (!Path.of(entry).toAbsolutePath().startsWith(Path.of("target").toAbsolutePath())) {
				urls.add(Path.of(entry).toUri().toURL());
			}
		}
		// With the platform loader as parent, classes on the test's class path are not found ahead
		// of the jar.
		ClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getPlatformClassLoader());
		// Code that finds resources through the thread's loader then sees the jar; the finally
		// block restores the test loader for later tests.
		Thread.currentThread().setContextClassLoader(loader);
		try {
			// Called by reflection because this class, loaded by the new loader, differs from the
			// one the test compiled against; only output-dir is passed, so the parent, module and
			// SDK names must come from configuration inside the jar.
			loader.loadClass(ThinGenApplication.class.getName()).getMethod("main", String[].class).invoke(null,
					(Object) new String[] { "--thinker.project.output-dir=" + out });
		} finally {
			Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
		}
		assertThat(out.resolve("Shop/Order/pom.xml")).content().contains("<artifactId>Order</artifactId>");
		assertThat(out.resolve("Shop/Order-sdk/pom.xml")).exists();
	}

	@Test
	void distributedWritesBootstrapWithEurekaServer() {
		// Distributed mode adds a bootstrap.yml for each module, naming it after the module and
		// pointing defaultZone at the given server.
		Path shop = generate("gen", "--thinker.project.distributed=true",
				"--thinker.project.eureka-server=http://localhost:8761/eureka/");
		assertThat(shop.resolve("User/src/main/resources/bootstrap.yml")).content().contains("name: User",
				"defaultZone: http://localhost:8761/eureka/");
	}

	@Test
	void rendersTemplatesFromTemplateDir() throws IOException {
		// a folder not named templates, with "templates" earlier in its path
		Path templates = out.resolve("templates/own");
		for (String dir : new String[] { "@_parentName", "@_moduleName", "@_moduleName-sdk" }) {
			Files.createDirectories(templates.resolve(dir));
			// Each file holds its folder name and two Velocity references, so the output shows
			// which folder was used and which values were bound.
			Files.writeString(templates.resolve(dir + "/a.txt"), dir + " $parentName $moduleName");
		}
		Path shop = generate("gen", "--thinker.project.template-dir=" + templates);
		// For the parent file, $moduleName renders as empty text, so the content ends with "Shop"
		// and a space.
		assertThat(shop.resolve("a.txt")).hasContent("@_parentName Shop ");
		assertThat(shop.resolve("User/a.txt")).hasContent("@_moduleName Shop User");
		assertThat(shop.resolve("Order-sdk/a.txt")).hasContent("@_moduleName-sdk Shop Order");
		// When a template folder is given, the bundled templates are not rendered, so no pom.xml
		// is written.
		assertThat(shop.resolve("Order/pom.xml")).doesNotExist();
	}
}
