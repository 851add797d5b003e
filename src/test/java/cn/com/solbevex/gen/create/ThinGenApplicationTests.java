package cn.com.solbevex.gen.create;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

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

	private Path generate(String outputDir, String... settings) {
		String[] args = { "--thinker.project.output-dir=" + out.resolve(outputDir), "--thinker.project.parent-name=Shop",
				"--thinker.project.module-names=Order,User", "--thinker.project.sdk-names=Order" };
		ThinGenApplication.main(ArrayUtils.addAll(args, settings));
		return out.resolve(outputDir).resolve("Shop");
	}

	@Test
	void startingListenerPrintsBeforeRunner(CapturedOutput output) {
		generate("gen");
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
		Path shop = generate("gen", "--thinker.project.dao-choice=MYBATIS");
		assertThat(shop.resolve("pom.xml")).content().contains("<module>Order</module>", "<module>Order-sdk</module>",
				"<module>User</module>").doesNotContain("User-sdk");
		assertThat(shop.resolve("Order/pom.xml")).content().contains("<artifactId>Order</artifactId>",
				"mybatis-spring-boot-starter").doesNotContain("data-jpa");
		assertThat(shop.resolve("User/src/main/java/shop/user/Application.java")).content().contains("package shop.user;");
		assertThat(shop.resolve("Order-sdk/pom.xml")).exists();
		assertThat(shop.resolve("User-sdk")).doesNotExist();
		assertThat(shop.resolve("Order/src/main/resources/bootstrap.yml")).doesNotExist();
	}

	@Test
	void genStrategyPicksParentOrChildren() {
		Path parent = generate("parent", "--thinker.project.gen-strategy=parent");
		assertThat(parent.resolve("pom.xml")).exists();
		assertThat(parent.resolve("Order")).doesNotExist();
		Path children = generate("children", "--thinker.project.gen-strategy=CHILDREN");
		assertThat(children.resolve("Order/pom.xml")).exists();
		assertThat(children.resolve("pom.xml")).doesNotExist();
	}

	@Test
	void distributedWritesBootstrapWithEurekaServer() {
		Path shop = generate("gen", "--thinker.project.distributed=true",
				"--thinker.project.eureka-server=http://localhost:8761/eureka/");
		assertThat(shop.resolve("User/src/main/resources/bootstrap.yml")).content().contains("name: User",
				"defaultZone: http://localhost:8761/eureka/");
	}

	@Test
	void rendersTemplatesFromTemplateDir() throws IOException {
		Path templates = out.resolve("templates");
		for (String dir : new String[] { "@_parentName", "@_moduleName", "@_moduleName-sdk" }) {
			Files.createDirectories(templates.resolve(dir));
			Files.writeString(templates.resolve(dir + "/a.txt"), dir + " $parentName $moduleName");
		}
		Path shop = generate("gen", "--thinker.project.template-dir=" + templates);
		assertThat(shop.resolve("a.txt")).hasContent("@_parentName Shop ");
		assertThat(shop.resolve("User/a.txt")).hasContent("@_moduleName Shop User");
		assertThat(shop.resolve("Order-sdk/a.txt")).hasContent("@_moduleName-sdk Shop Order");
		assertThat(shop.resolve("Order/pom.xml")).doesNotExist();
	}
}
