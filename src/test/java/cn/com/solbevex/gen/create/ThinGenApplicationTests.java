package cn.com.solbevex.gen.create;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

@ExtendWith(OutputCaptureExtension.class)
class ThinGenApplicationTests {

	@TempDir
	Path	out;

	@Test
	void startingListenerPrintsBeforeRunner(CapturedOutput output) {
		ThinGenApplication.main(new String[] { "--thinker.project.output-dir=" + out, "--thinker.project.parent-name=Shop",
				"--thinker.project.module-names=Order", "--thinker.project.sdk-names=Order" });
		assertThat(output.getOut()).containsSubsequence("服务启动前执行，ApplicationListener::onApplicationEvent",
				"服务启动时执行，CommandLineRunner::run");
	}

	@Test
	void emptyModuleNamesAbortStartup() {
		assertThatThrownBy(() -> ThinGenApplication.main(new String[] { "--thinker.project.module-names=" }))
				.hasMessage("Module Name Must Set Value !");
	}
}
